// Stand-in for the host (Minecraft 1.20.1): where a mob is asked to walk. The request is kept (target and
// speed); no path is computed and the mob is not moved.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected double speedModifier;
    private BlockPos targetPos;
    private boolean canFloat;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public BlockPos getTargetPos() {
        return targetPos;
    }

    public BlockPos m_26567_() {
        return getTargetPos();
    }

    public void setSpeedModifier(double speed) {
        this.speedModifier = speed;
    }

    public void m_26517_(double speed) {
        setSpeedModifier(speed);
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.targetPos = BlockPos.containing(x, y, z);
        this.speedModifier = speed;
        return true;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        return moveTo(x, y, z, speed);
    }

    public boolean m_5624_(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        return m_5624_(entity, speed);
    }

    public boolean isDone() {
        return targetPos == null;
    }

    public boolean m_26571_() {
        return isDone();
    }

    public boolean isStuck() {
        return false;
    }

    public boolean m_26577_() {
        return isStuck();
    }

    public void stop() {
        targetPos = null;
    }

    public void m_26573_() {
        stop();
    }

    /** One navigation update; nothing is walked in the stand-in. */
    public void tick() {
    }

    public boolean canFloat() {
        return canFloat;
    }

}
