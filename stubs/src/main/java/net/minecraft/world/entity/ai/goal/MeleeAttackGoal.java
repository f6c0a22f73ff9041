// Stand-in for the host (Minecraft 1.20.1): the goal of chasing the target and hitting it in reach.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    public final PathfinderMob f_25540_;
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    private int ticksUntilNextAttack;
    private final int attackInterval = 20;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.f_25540_ = mob;
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Minecraft also needs a path to the target, or the target within reach, before the goal
        // can start; this stub only needs a live target.
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive()) return false;
        if (!followingTargetEvenIfNotSeen) return !mob.getNavigation().isDone();
        return !(target instanceof net.minecraft.world.entity.player.Player player) || !player.isSpectator() && !player.isCreative();
    }

    @Override
    public void m_8056_() {
        LivingEntity target = mob.getTarget();
        // The path is set once here and never recomputed in tick, whereas Minecraft repaths as the
        // target moves.
        if (target != null) mob.getNavigation().moveTo(target, speedModifier);
        mob.setAggressive(true);
        ticksUntilNextAttack = 0;
    }

    @Override
    public void m_8041_() {
        // Minecraft also clears the mob's target here when it is a creative or spectator player;
        // this stub keeps it.
        mob.setAggressive(false);
        mob.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        m_6739_(target, mob.distanceToSqr(target));
    }

    public void m_6739_(LivingEntity enemy, double distToEnemySqr) {
        if (distToEnemySqr <= m_6639_(enemy) && ticksUntilNextAttack <= 0) {
            resetAttackCooldown();
            mob.swing(InteractionHand.MAIN_HAND);
            mob.doHurtTarget(enemy);
        }
    }

    protected void resetAttackCooldown() {
        ticksUntilNextAttack = adjustedTickDelay(attackInterval);
    }

    public double m_6639_(LivingEntity enemy) {
        return (double) (mob.getBbWidth() * 2.0F * mob.getBbWidth() * 2.0F + enemy.getBbWidth());
    }

}
