// Stand-in for the host (Minecraft 1.20.1): a thrown projectile shown as an item.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends ThrowableProjectile implements ItemSupplier {
    private ItemStack item = ItemStack.EMPTY;

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, double x, double y, double z, Level level) {
        super(type, x, y, z, level);
    }

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    public void setItem(ItemStack stack) {
        // Keeps any stack at full count, while the game keeps a one-item copy in synced entity
        // data.
        this.item = stack.copy();
    }

    public void m_37446_(ItemStack stack) {
        setItem(stack);
    }

    /** The item this projectile shows when none was set. */
    public Item m_7881_() {
        // The game leaves this abstract, while this stub falls back to the air item.
        return BuiltInRegistries.ITEM.get(new ResourceLocation("air"));
    }

    @Override
    public ItemStack getItem() {
        return item.isEmpty() ? new ItemStack(m_7881_()) : item;
    }

    public ItemStack m_7846_() {
        return getItem();
    }

    static Item itemById(String id) {
        return BuiltInRegistries.ITEM.get(new ResourceLocation(id));
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (!item.isEmpty()) tag.put("Item", item.save(new CompoundTag()));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.contains("Item")) setItem(ItemStack.of(tag.getCompound("Item")));
    }
}
