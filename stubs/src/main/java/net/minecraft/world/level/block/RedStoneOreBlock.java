// Stand-in for the host (Minecraft 1.20.1): a redstone ore, lit after being touched.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class RedStoneOreBlock extends DropExperienceBlock {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public RedStoneOreBlock(BlockBehaviour.Properties properties) {
        // Drops 0 experience here; Minecraft's redstone ore gives 1 to 5 unless silk-touched.
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }
}
