// Stand-in for the host (Minecraft 1.20.1): an arrow-like projectile (damage and pick-up rule kept).
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    private int knockback;
    private boolean critArrow;
    private byte pierceLevel;
    protected boolean inGround;
    public Pickup pickup = Pickup.DISALLOWED;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level) {
        this(type, level);
        setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ(), level);
        setOwner(shooter);
        if (shooter instanceof net.minecraft.world.entity.player.Player) pickup = Pickup.ALLOWED;
    }

    public double getBaseDamage() {
        return baseDamage;
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    public int getKnockback() {
        return knockback;
    }

    public void setKnockback(int knockback) {
        this.knockback = knockback;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.putDouble("damage", baseDamage);
        tag.putBoolean("crit", critArrow);
        tag.putByte("PierceLevel", pierceLevel);
        // The game also saves the arrow's life, in-ground state and block, shake, hit sound and
        // crossbow flag.
        tag.putByte("pickup", (byte) pickup.ordinal());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.contains("damage")) baseDamage = tag.getDouble("damage");
        critArrow = tag.getBoolean("crit");
        pierceLevel = tag.getByte("PierceLevel");
        pickup = Pickup.byOrdinal(tag.getByte("pickup"));
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY;

        public static Pickup byOrdinal(int ordinal) {
            return ordinal < 0 || ordinal >= values().length ? DISALLOWED : values()[ordinal];
        }
    }
}
