// Stand-in for the host (Minecraft 1.20.1): a goal with its priority inside a goal selector.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/**
 * Unlike Minecraft's, this wrapper does not pass requiresUpdateEveryTick on to the wrapped goal,
 * so it always reports false.
 */
public class WrappedGoal extends Goal {
    private final Goal goal;
    private final int priority;
    private boolean isRunning;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    @Override
    public boolean m_8036_() {
        return goal.m_8036_();
    }

    @Override
    public boolean m_8045_() {
        return goal.m_8045_();
    }

    @Override
    public boolean isInterruptable() {
        return goal.isInterruptable();
    }

    @Override
    public void m_8056_() {
        if (isRunning) return;
        isRunning = true;
        goal.m_8056_();
    }

    @Override
    public void m_8041_() {
        if (!isRunning) return;
        isRunning = false;
        goal.m_8041_();
    }

    @Override
    public void m_8037_() {
        goal.m_8037_();
    }

    @Override
    public void m_7021_(EnumSet<Flag> flags) {
        goal.m_7021_(flags);
    }

    @Override
    public EnumSet<Flag> getFlags() {
        return goal.getFlags();
    }

    public boolean isRunning() {
        return isRunning;
    }

    public int getPriority() {
        return priority;
    }

    public Goal getGoal() {
        return goal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o != null && getClass() == o.getClass() && goal.equals(((WrappedGoal) o).goal);
    }

    @Override
    public int hashCode() {
        return goal.hashCode();
    }
}
