// Stand-in for the host (Minecraft 1.20.1): the vertical build range of a level or chunk (-64..320).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/**
 * Height 384 and minimum -64 are fixed here, where the game reads them from the dimension type, so
 * every level spans -64 to 319.
 */
public interface LevelHeightAccessor {
    default int getHeight() {
        return 384;
    }

    default int m_141928_() {
        return getHeight();
    }

    default int getMinBuildHeight() {
        return -64;
    }

    default int m_141937_() {
        return getMinBuildHeight();
    }

    default int getMaxBuildHeight() {
        return getMinBuildHeight() + getHeight();
    }

    default int m_151558_() {
        return getMaxBuildHeight();
    }

    default int getSectionsCount() {
        return getMaxSection() - getMinSection();
    }

    default int getMinSection() {
        return getMinBuildHeight() >> 4;
    }

    default int getMaxSection() {
        return ((getMaxBuildHeight() - 1) >> 4) + 1;
    }

    default int getSectionIndex(int y) {
        return getSectionIndexFromSectionY(y >> 4);
    }

    default int m_151564_(int y) {
        return getSectionIndex(y);
    }

    default int getSectionIndexFromSectionY(int sectionY) {
        return sectionY - getMinSection();
    }

    default int getSectionYFromSectionIndex(int index) {
        return index + getMinSection();
    }

    default boolean isOutsideBuildHeight(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY());
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinBuildHeight() || y >= getMaxBuildHeight();
    }

    default boolean m_151570_(BlockPos pos) {
        return isOutsideBuildHeight(pos);
    }
}
