// Stand-in for the host (Minecraft 1.20.1): the goal of targeting the nearest entity of a kind.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private static final int DEFAULT_RANDOM_INTERVAL = 10;
    protected final Class<T> targetType;
    protected final int randomInterval;
    protected LivingEntity target;
    private final Predicate<LivingEntity> selector;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, DEFAULT_RANDOM_INTERVAL, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> selector) {
        this(mob, targetType, DEFAULT_RANDOM_INTERVAL, mustSee, false, selector);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, boolean mustReach) {
        this(mob, targetType, DEFAULT_RANDOM_INTERVAL, mustSee, mustReach, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
                                       Predicate<LivingEntity> selector) {
        super(mob, mustSee, mustReach);
        this.targetType = targetType;
        this.randomInterval = reducedTickDelay(randomInterval);
        this.selector = selector;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
        findTarget();
        return target != null;
    }

    protected AABB getTargetSearchArea(double distance) {
        return mob.getBoundingBox().inflate(distance, 4.0, distance);
    }

    /** The nearest attackable entity of the kind within follow range that passes the selector. */
    protected void findTarget() {
        target = null;
        double best = Double.MAX_VALUE;
        // Candidates come only from this box and are ranked by plain squared distance. Minecraft
        // also limits them to the follow range through targeting conditions, and searches players
        // across the level instead of using the box.
        for (T candidate : mob.level().getEntitiesOfClass(targetType, getTargetSearchArea(getFollowDistance()))) {
            if (!canAttack(candidate)) continue;
            if (selector != null && !selector.test(candidate)) continue;
            double d = mob.distanceToSqr(candidate);
            if (d < best) {
                best = d;
                target = candidate;
            }
        }
    }

    @Override
    public void m_8056_() {
        mob.setTarget(target);
        super.m_8056_();
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }
}
