// Stand-in for the host (Minecraft 1.20.1): an item stack lying in the world (kept, never picked up by itself).
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final int INFINITE_PICKUP_DELAY = 32767;
    private static final int INFINITE_LIFETIME = -32768;
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private UUID thrower;
    private UUID target;
    public int lifespan = 6000;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, 0.0, 0.0, 0.0);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    public ItemStack getItem() {
        return item;
    }

    public ItemStack m_32055_() {
        return getItem();
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public UUID getOwner() {
        return target;
    }

    public void setTarget(UUID target) {
        this.target = target;
    }

    public void setThrower(UUID thrower) {
        this.thrower = thrower;
    }

    public UUID getThrower() {
        return thrower;
    }

    public int getAge() {
        return age;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setNeverPickUp() {
        pickupDelay = INFINITE_PICKUP_DELAY;
    }

    public void m_32062_() {
        setNeverPickUp();
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    public void setUnlimitedLifetime() {
        age = INFINITE_LIFETIME;
    }

    public void m_149678_() {
        setUnlimitedLifetime();
    }

    /** Counts age and pick-up delay; the item is dropped from the level when its lifespan is over. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only counters change; the game's tick also moves the item, applies gravity and merges
        // nearby stacks.
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
        if (age != INFINITE_LIFETIME) age++;
        if (item.isEmpty() || (age != INFINITE_LIFETIME && age >= lifespan)) discard();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // No "Health" is written or read here, unlike the game.
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        if (thrower != null) tag.putUUID("Thrower", thrower);
        if (target != null) tag.putUUID("Owner", target);
        if (!item.isEmpty()) tag.put("Item", item.save(new CompoundTag()));
        tag.putInt("Lifespan", lifespan);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        age = tag.getShort("Age");
        if (tag.contains("PickupDelay")) pickupDelay = tag.getShort("PickupDelay");
        if (tag.hasUUID("Thrower")) thrower = tag.getUUID("Thrower");
        if (tag.hasUUID("Owner")) target = tag.getUUID("Owner");
        if (tag.contains("Item")) setItem(ItemStack.of(tag.getCompound("Item")));
        if (tag.contains("Lifespan")) lifespan = tag.getInt("Lifespan");
    }
}
