// Stand-in for the host (Minecraft 1.20.1): the composter and the table of compostable items.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class ComposterBlock extends Block {
    public static final int READY = 8;
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL_COMPOSTER;
    public static final IntegerProperty f_51913_ = LEVEL;
    /** Chance (0..1) that composting each item raises the level. */
    public static final Map<ItemLike, Float> COMPOSTABLES = new HashMap<>();
    /**
     * Both names share one map, which starts empty here; the host fills it with the vanilla
     * compostables at bootstrap.
     */
    public static final Map<ItemLike, Float> f_51914_ = COMPOSTABLES;

    public ComposterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LEVEL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }
}
