// Stand-in for the host (Minecraft 1.20.1): the goal of swimming up in liquids.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        return mob.isInWater() || mob.isInLava();
    }

    @Override
    public void m_8037_() {
        mob.getJumpControl().jump();
    }
}
