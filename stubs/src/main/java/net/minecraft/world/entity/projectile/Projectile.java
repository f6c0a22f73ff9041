// Stand-in for the host (Minecraft 1.20.1): a projectile with an owner. It does not fly by itself; its hit
// handlers run when something calls onHit.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;
    private boolean leftOwner;
    private boolean hasBeenShot;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        m_5602_(owner);
    }

    public void m_5602_(Entity owner) {
        if (owner != null) {
            ownerUUID = owner.getUUID();
            cachedOwner = owner;
        }
    }

    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerUUID != null && level() instanceof ServerLevel server) {
            cachedOwner = server.getEntity(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    public Entity m_19749_() {
        return getOwner();
    }

    public Entity getEffectSource() {
        Entity owner = getOwner();
        return owner != null ? owner : this;
    }

    /** Sets the motion towards the direction at the given speed (with vanilla's random spread). */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 motion = new Vec3(x, y, z).normalize()
                .add(random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy)
                .scale(velocity);
        setDeltaMovement(motion);
        double horizontal = motion.horizontalDistance();
        setYRot((float) (Math.atan2(motion.x, motion.z) * (180F / Math.PI)));
        setXRot((float) (Math.atan2(motion.y, horizontal) * (180F / Math.PI)));
        f_19859_ = getYRot();
        f_19860_ = getXRot();
        // Set when shot here, while the game sets it on the first tick, together with a
        // projectile-shoot game event.
        hasBeenShot = true;
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zRot, float velocity, float inaccuracy) {
        float rad = (float) Math.PI / 180F;
        float x = -(float) Math.sin(yRot * rad) * (float) Math.cos(xRot * rad);
        float y = -(float) Math.sin((xRot + zRot) * rad);
        float z = (float) Math.cos(yRot * rad) * (float) Math.cos(xRot * rad);
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(shooterMotion.x, shooter.onGround() ? 0.0 : shooterMotion.y, shooterMotion.z));
    }

    public void m_37251_(Entity shooter, float xRot, float yRot, float zRot, float velocity, float inaccuracy) {
        shootFromRotation(shooter, xRot, yRot, zRot, velocity, inaccuracy);
    }

    /** Dispatches a hit to onHitEntity or onHitBlock. */
    public void m_6532_(HitResult result) {
        HitResult.Type type = result.getType();
        // Calls m_5790_ and m_8060_ directly, so overrides of onHitEntity or onHitBlock never run
        // from here. After a block hit the game also sends a projectile-land game event, which
        // this stub does not.
        if (type == HitResult.Type.ENTITY) m_5790_((EntityHitResult) result);
        else if (type == HitResult.Type.BLOCK) m_8060_((BlockHitResult) result);
    }

    public void onHit(HitResult result) {
        m_6532_(result);
    }

    public void m_5790_(EntityHitResult result) {
    }

    protected void onHitEntity(EntityHitResult result) {
        m_5790_(result);
    }

    /**
     * Empty here, while the game lets the struck block state react to the projectile.
     */
    public void m_8060_(BlockHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
        m_8060_(result);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        if (leftOwner) tag.putBoolean("LeftOwner", true);
        tag.putBoolean("HasBeenShot", hasBeenShot);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            ownerUUID = tag.getUUID("Owner");
            cachedOwner = null;
        }
        leftOwner = tag.getBoolean("LeftOwner");
        hasBeenShot = tag.getBoolean("HasBeenShot");
    }
}
