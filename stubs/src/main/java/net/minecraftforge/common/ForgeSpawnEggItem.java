// Stand-in for the host (Forge 47): a spawn egg whose entity type is supplied lazily (a RegistryObject).
package net.minecraftforge.common;

import java.util.function.Supplier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;

public class ForgeSpawnEggItem extends Item {
    private final Supplier<? extends EntityType<? extends Mob>> typeSupplier;
    private final int backgroundColor;
    private final int highlightColor;

    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Item.Properties props) {
        super(props);
        this.typeSupplier = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    /** The entity type this egg spawns. */
    public EntityType<?> getDefaultType() {
        return typeSupplier.get();
    }

    public EntityType<?> getType(net.minecraft.nbt.CompoundTag tag) {
        return getDefaultType();
    }

    /** 0 for the background color, 1 for the spots. */
    public int getColor(int tintIndex) {
        return tintIndex == 0 ? backgroundColor : highlightColor;
    }
}
