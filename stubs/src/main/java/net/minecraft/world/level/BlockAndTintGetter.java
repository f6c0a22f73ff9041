// Stand-in for the host (Minecraft 1.20.1): block access that also answers light and tint questions.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
    default float getShade(net.minecraft.core.Direction direction, boolean shade) {
        return 1.0F;
    }

    default int getRawBrightness(BlockPos pos, int skyDarken) {
        return 15;
    }

    default int m_45524_(BlockPos pos, int skyDarken) {
        return getRawBrightness(pos, skyDarken);
    }

    default boolean canSeeSky(BlockPos pos) {
        return true;
    }

    default boolean m_45527_(BlockPos pos) {
        return canSeeSky(pos);
    }
}
