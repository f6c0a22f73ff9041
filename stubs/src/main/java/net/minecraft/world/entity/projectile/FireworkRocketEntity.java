// Stand-in for the host (Minecraft 1.20.1): a firework rocket (kept, it neither flies nor explodes by itself).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Projectile implements ItemSupplier {
    private ItemStack item = ItemStack.EMPTY;
    private boolean shotAtAngle;
    private int lifetime;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.FIREWORK_ROCKET, level);
        setPos(x, y, z);
        this.item = stack.copy();
        // Uses 10 for any stack, while the game uses 10 times one plus the stack's flight
        // duration.
        this.lifetime = 10 + random.nextInt(6) + random.nextInt(7);
    }

    public FireworkRocketEntity(Level level, ItemStack stack, Entity shooter, double x, double y, double z, boolean shotAtAngle) {
        this(level, x, y, z, stack);
        setOwner(shooter);
        this.shotAtAngle = shotAtAngle;
    }

    @Override
    public ItemStack getItem() {
        return item;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (lifetime > 0 && f_19797_ > lifetime) discard();
    }
}
