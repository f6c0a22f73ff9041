// Stand-in for the host (Minecraft 1.20.1): the goals of a mob by priority (kept, never run).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public GoalSelector() {
    }

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void m_25352_(int priority, Goal goal) {
        addGoal(priority, goal);
    }

    /** Goals are not run by the stand-in. */
    public void tick() {
    }

}
