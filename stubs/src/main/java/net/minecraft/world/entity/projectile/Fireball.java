// Stand-in for the host (Minecraft 1.20.1): a fireball shown as an item.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Fireball extends AbstractHurtingProjectile implements ItemSupplier {
    private ItemStack item = ItemStack.EMPTY;

    public Fireball(EntityType<? extends Fireball> type, Level level) {
        super(type, level);
    }

    public Fireball(EntityType<? extends Fireball> type, LivingEntity shooter, double dx, double dy, double dz, Level level) {
        super(type, shooter, dx, dy, dz, level);
    }

    public void setItem(ItemStack stack) {
        // Keeps a full-count copy in a plain field, while the game keeps a one-item copy in synced
        // entity data.
        this.item = stack.copy();
    }

    @Override
    public ItemStack getItem() {
        return item.isEmpty() ? new ItemStack(ThrowableItemProjectile.itemById("fire_charge")) : item;
    }
}
