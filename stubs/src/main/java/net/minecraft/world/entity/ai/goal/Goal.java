// Stand-in for the host (Minecraft 1.20.1): an AI goal of a mob. Goals are kept by their selectors but never
// run by the stand-in; only code that calls them directly runs them.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public boolean m_8036_() {
        return false;
    }

    public boolean canUse() {
        return m_8036_();
    }

    public boolean m_8045_() {
        return m_8036_();
    }

    public boolean isInterruptable() {
        return true;
    }

    public void m_8056_() {
    }

    public void start() {
        m_8056_();
    }

    public void m_8041_() {
    }

    public void stop() {
        m_8041_();
    }

    public boolean requiresUpdateEveryTick() {
        return false;
    }

    public void m_8037_() {
    }

    public void tick() {
        m_8037_();
    }

    public void m_7021_(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public void setFlags(EnumSet<Flag> flags) {
        m_7021_(flags);
    }

    public EnumSet<Flag> getFlags() {
        return flags;
    }

    protected int adjustedTickDelay(int ticks) {
        return requiresUpdateEveryTick() ? ticks : reducedTickDelay(ticks);
    }

    protected static int reducedTickDelay(int ticks) {
        return (ticks + 1) / 2;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public enum Flag {
        MOVE,
        LOOK,
        JUMP,
        TARGET
    }
}
