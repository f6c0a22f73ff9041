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

    public void removeAllGoals(Predicate<Goal> filter) {
        availableGoals.removeIf(wrapped -> filter.test(wrapped.getGoal()));
    }

    public void removeGoal(Goal goal) {
        availableGoals.removeIf(wrapped -> wrapped.getGoal() == goal);
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }

    public Stream<WrappedGoal> getRunningGoals() {
        return availableGoals.stream().filter(WrappedGoal::isRunning);
    }

    /** Goals are not run by the stand-in. */
    public void tick() {
    }

    public void tickRunningGoals(boolean tickAll) {
    }

    public void disableControlFlag(Goal.Flag flag) {
        disabledFlags.add(flag);
    }

    public void enableControlFlag(Goal.Flag flag) {
        disabledFlags.remove(flag);
    }

    public void setControlFlag(Goal.Flag flag, boolean enabled) {
        if (enabled) enableControlFlag(flag);
        else disableControlFlag(flag);
    }
}
