// Stand-in for the host (Minecraft 1.20.1): the time of day of a level.
package net.minecraft.world.level;

public interface LevelTimeAccess extends LevelReader {
    default long dayTime() {
        return 0L;
    }

    default long m_8044_() {
        return dayTime();
    }

    default int getMoonPhase() {
        return (int) (dayTime() / 24000L % 8L + 8L) % 8;
    }

    default int m_46941_() {
        return getMoonPhase();
    }

    default float getMoonBrightness() {
        return 1.0F;
    }

    default float getTimeOfDay(float partialTick) {
        return 0.0F;
    }
}
