// Stand-in for the host (Minecraft 1.20.1): the goal of looking at a nearby entity of a kind.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    public static final float DEFAULT_PROBABILITY = 0.02F;
    protected final Mob mob;
    protected Entity lookAt;
    protected final float lookDistance;
    protected final float probability;
    protected final Class<? extends LivingEntity> lookAtType;
    private final boolean onlyHorizontal;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this(mob, lookAtType, lookDistance, DEFAULT_PROBABILITY);
    }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability) {
        this(mob, lookAtType, lookDistance, probability, false);
    }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability, boolean onlyHorizontal) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        this.probability = probability;
        this.onlyHorizontal = onlyHorizontal;
        m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (mob.getRandom().nextFloat() >= probability) return false;
        // A current target is kept and no search is made; Minecraft takes the target too, but then
        // always replaces it with the nearest entity of the kind that it finds.
        if (mob.getTarget() != null) lookAt = mob.getTarget();
        else {
            List<? extends LivingEntity> near = mob.level().getEntitiesOfClass(lookAtType,
                    mob.getBoundingBox().inflate(lookDistance, 3.0, lookDistance), e -> e != mob);
            lookAt = near.stream().min((a, b) -> Double.compare(a.distanceToSqr(mob), b.distanceToSqr(mob))).orElse(null);
        }
        return lookAt != null;
    }

    @Override
    public boolean m_8045_() {
        if (lookAt == null || !lookAt.isAlive()) return false;
        if (mob.distanceToSqr(lookAt) > (double) (lookDistance * lookDistance)) return false;
        return lookTime > 0;
    }

    @Override
    public void m_8056_() {
        lookTime = adjustedTickDelay(40 + mob.getRandom().nextInt(40));
    }

    @Override
    public void m_8041_() {
        lookAt = null;
    }

    @Override
    public void m_8037_() {
        if (lookAt == null || !lookAt.isAlive()) return;
        double y = onlyHorizontal ? mob.getEyeY() : lookAt.getEyeY();
        mob.getLookControl().setLookAt(lookAt.getX(), y, lookAt.getZ());
        lookTime--;
    }
}
