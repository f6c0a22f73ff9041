// Stand-in for the host (Minecraft 1.20.1): a projectile pushed by a constant power (fireballs, skulls).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class AbstractHurtingProjectile extends Projectile {
    public double xPower;
    public double yPower;
    /**
     * Nothing here applies these powers; in the game each tick adds them to the motion, and they
     * are saved under "power".
     */
    public double zPower;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    public AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, double x, double y, double z,
                                     double dx, double dy, double dz, Level level) {
        this(type, level);
        moveTo(x, y, z, getYRot(), getXRot());
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length != 0.0) {
            xPower = dx / length * 0.1;
            yPower = dy / length * 0.1;
            zPower = dz / length * 0.1;
        }
    }

    public AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity shooter,
                                     double dx, double dy, double dz, Level level) {
        this(type, shooter.getX(), shooter.getY(), shooter.getZ(), dx, dy, dz, level);
        setOwner(shooter);
        setRot(shooter.getYRot(), shooter.getXRot());
    }

    private void setRot(float yRot, float xRot) {
        setYRot(yRot);
        setXRot(xRot);
    }
}
