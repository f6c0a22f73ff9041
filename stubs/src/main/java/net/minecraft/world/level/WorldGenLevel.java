// Stand-in for the host (Minecraft 1.20.1): the level view handed to world-generation features.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    default long getSeed() {
        return 0L;
    }

    default long m_7328_() {
        return getSeed();
    }
}
