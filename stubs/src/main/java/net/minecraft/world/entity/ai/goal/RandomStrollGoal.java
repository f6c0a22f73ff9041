// Stand-in for the host (Minecraft 1.20.1): the goal of wandering to a random spot now and then.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
    public static final int DEFAULT_INTERVAL = 120;
    protected final PathfinderMob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected final double speedModifier;
    public int f_25730_;
    protected boolean forceTrigger;
    private final boolean checkNoActionTime;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, DEFAULT_INTERVAL);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this(mob, speedModifier, interval, true);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval, boolean checkNoActionTime) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.f_25730_ = interval;
        this.checkNoActionTime = checkNoActionTime;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (mob.isVehicle()) return false;
        // The checkNoActionTime flag is stored but never read here; with it set, Minecraft also
        // refuses to stroll once the mob's no-action time reaches 100.
        if (!forceTrigger && mob.getRandom().nextInt(reducedTickDelay(f_25730_)) != 0) return false;
        Vec3 pos = m_7037_();
        if (pos == null) return false;
        wantedX = pos.x;
        wantedY = pos.y;
        wantedZ = pos.z;
        forceTrigger = false;
        return true;
    }

    public Vec3 m_7037_() {
        return DefaultRandomPos.getPos(mob, 10, 7);
    }

    protected Vec3 getPosition() {
        return m_7037_();
    }

    @Override
    public boolean m_8045_() {
        return !mob.getNavigation().isDone() && !mob.isVehicle();
    }

    @Override
    public void m_8056_() {
        mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier);
    }

    @Override
    public void m_8041_() {
        mob.getNavigation().stop();
    }

    public void trigger() {
        forceTrigger = true;
    }

    public void setInterval(int interval) {
        this.f_25730_ = interval;
    }

    public int getInterval() {
        return f_25730_;
    }
}
