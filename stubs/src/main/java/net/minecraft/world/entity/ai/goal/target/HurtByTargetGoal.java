// Stand-in for the host (Minecraft 1.20.1): the goal of targeting whoever last hurt the mob.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    /**
     * Nothing here sets this to true, so alertOthers never runs from start; Minecraft sets it
     * through setAlertOthers.
     */
    private boolean alertSameType;
    private int timestamp;
    private Class<?>[] toIgnoreAlert;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity attacker = mob.getLastHurtByMob();
        // Minecraft also refuses a player attacker while the universal anger game rule is on; this
        // stub has no such check.
        if (attacker == null || mob.getLastHurtByMobTimestamp() == timestamp) return false;
        for (Class<?> ignored : toIgnoreDamage) {
            if (ignored.isAssignableFrom(attacker.getClass())) return false;
        }
        return canAttack(attacker);
    }

    @Override
    public void m_8056_() {
        mob.setTarget(mob.getLastHurtByMob());
        targetMob = mob.getTarget();
        timestamp = mob.getLastHurtByMobTimestamp();
        unseenMemoryTicks = 300;
        if (alertSameType) alertOthers();
    }

    protected void alertOthers() {
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        LivingEntity attacker = mob.getLastHurtByMob();
        if (attacker == null) return;
        for (Mob other : mob.level().getEntitiesOfClass(mob.getClass(), mob.getBoundingBox().inflate(range, 10.0, range))) {
            if (other == mob || other.getTarget() != null || other.isAlliedTo(attacker)) continue;
            boolean ignore = false;
            if (toIgnoreAlert != null) {
                for (Class<?> c : toIgnoreAlert) if (other.getClass() == c) ignore = true;
            }
            if (!ignore) alertOther(other, attacker);
        }
    }

    protected void alertOther(Mob other, LivingEntity target) {
        other.setTarget(target);
    }
}
