// Stand-in for the host (Minecraft 1.20.1): debug rendering settings of a carver (off by default).
package net.minecraft.world.level.levelgen.carver;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class CarverDebugSettings {
    /**
     * Every state here is air; Minecraft's default debug settings use visible non-air blocks for
     * each.
     */
    public static final CarverDebugSettings DEFAULT = new CarverDebugSettings(false, Blocks.AIR.defaultBlockState(),
        Blocks.AIR.defaultBlockState(), Blocks.AIR.defaultBlockState(), Blocks.AIR.defaultBlockState());
    public static final CarverDebugSettings f_159114_ = DEFAULT;

    private final boolean debugMode;
    private final BlockState airState;
    private final BlockState waterState;
    private final BlockState lavaState;
    private final BlockState barrierState;

    public CarverDebugSettings(boolean debugMode, BlockState airState, BlockState waterState, BlockState lavaState, BlockState barrierState) {
        this.debugMode = debugMode;
        this.airState = airState;
        this.waterState = waterState;
        this.lavaState = lavaState;
        this.barrierState = barrierState;
    }

    public static CarverDebugSettings of(boolean debugMode, BlockState airState) {
        return new CarverDebugSettings(debugMode, airState, DEFAULT.waterState, DEFAULT.lavaState, DEFAULT.barrierState);
    }

}
