// Stand-in for the host (Minecraft 1.20.1): a painting hung on a wall.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Painting extends HangingEntity {
    private Holder<PaintingVariant> variant;

    public Painting(EntityType<? extends Painting> type, Level level) {
        super(type, level);
        this.variant = defaultVariant();
    }

    public Painting(Level level, BlockPos pos, Direction direction, Holder<PaintingVariant> variant) {
        super(EntityType.PAINTING, level, pos);
        this.variant = variant;
        setDirection(direction);
    }

    private static Holder<PaintingVariant> defaultVariant() {
        return BuiltInRegistries.PAINTING_VARIANT.getHolderOrThrow(PaintingVariants.KEBAB);
    }

    public Holder<PaintingVariant> getVariant() {
        return variant;
    }

    public void setVariant(Holder<PaintingVariant> variant) {
        this.variant = variant;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ResourceLocation id = BuiltInRegistries.PAINTING_VARIANT.getKey(variant.value());
        tag.putString("variant", id == null ? "minecraft:kebab" : id.toString());
        tag.putByte("facing", (byte) direction.get2DDataValue());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("variant"));
        PaintingVariant value = id == null ? null : BuiltInRegistries.PAINTING_VARIANT.get(id);
        variant = value == null ? defaultVariant() : BuiltInRegistries.PAINTING_VARIANT.wrapAsHolder(value);
        // If "facing" is absent, the current facing stays; the game reads it regardless, so a
        // missing tag gives south.
        if (tag.contains("facing")) direction = Direction.from2DDataValue(tag.getByte("facing"));
    }
}
