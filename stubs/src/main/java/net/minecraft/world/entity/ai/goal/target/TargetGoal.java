// Stand-in for the host (Minecraft 1.20.1): the base of goals that choose a mob's target.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    public final Mob f_26135_;
    protected final Mob mob;
    protected final boolean mustSee;
    /**
     * canAttack here never reads mustReach, whereas Minecraft rejects a target it cannot path to
     * when the flag is set.
     */
    private final boolean mustReach;
    protected LivingEntity targetMob;
    protected int unseenMemoryTicks = 60;

    public TargetGoal(Mob mob, boolean mustSee) {
        this(mob, mustSee, false);
    }

    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.f_26135_ = mob;
        this.mob = mob;
        this.mustSee = mustSee;
        this.mustReach = mustReach;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = mob.getTarget();
        if (target == null) target = targetMob;
        if (target == null || !mob.canAttack(target)) return false;
        double range = getFollowDistance();
        // Unlike Minecraft, a target out of sight is never dropped, so unseenMemoryTicks has no
        // effect, and same-team targets are not rejected.
        if (mob.distanceToSqr(target) > range * range) return false;
        mob.setTarget(target);
        return true;
    }

    protected double getFollowDistance() {
        return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    @Override
    public void m_8056_() {
    }

    @Override
    public void m_8041_() {
        mob.setTarget(null);
        targetMob = null;
    }

    protected boolean canAttack(LivingEntity target) {
        if (target == null || target == mob || !target.isAlive()) return false;
        if (!mob.canAttack(target)) return false;
        return !mustSee || mob.hasLineOfSight(target);
    }

}
