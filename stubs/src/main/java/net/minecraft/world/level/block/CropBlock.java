// Stand-in for the host (Minecraft 1.20.1): a crop with an age that grows on random ticks.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;

public class CropBlock extends Block {
    public static final int MAX_AGE = 7;
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;
    public static final IntegerProperty f_52244_ = AGE;

    public CropBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(getAgeProperty(), 0));
    }

    /** The ground a crop may be planted on (farmland); survival is not checked by the stand-in. */
    protected boolean mayPlaceOn(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos) {
        return state.is(Blocks.FARMLAND);
    }

    protected boolean m_6266_(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos) {
        return mayPlaceOn(state, level, pos);
    }

    protected IntegerProperty getAgeProperty() {
        return AGE;
    }

    public int getMaxAge() {
        return MAX_AGE;
    }

    public int getAge(BlockState state) {
        return state.getValue(getAgeProperty());
    }

    public BlockState getStateForAge(int age) {
        return defaultBlockState().setValue(getAgeProperty(), age);
    }

    public final boolean isMaxAge(BlockState state) {
        return getAge(state) >= getMaxAge();
    }

    public final boolean m_52307_(BlockState state) {
        return isMaxAge(state);
    }

    @Override
    public boolean m_6724_(BlockState state) {
        return !isMaxAge(state);
    }

    /**
     * Grows one stage with the vanilla chance for a base growth speed of 1 (one in 26); light,
     * farmland and neighbouring crops are not looked at.
     */
    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = getAge(state);
        if (age < getMaxAge() && random.nextInt(26) == 0) {
            level.setBlock(pos, getStateForAge(age + 1), 2);
        }
    }

    /** The item planted to grow this crop (its block item). */
    protected ItemLike getBaseSeedId() {
        Item item = asItem();
        return item == Items.AIR ? Items.WHEAT_SEEDS : item;
    }

    @Override
    public ItemStack getCloneItemStack(net.minecraft.world.level.BlockGetter level, BlockPos pos, BlockState state) {
        return new ItemStack(getBaseSeedId());
    }

    /** The seed item; a mature vanilla crop also drops its produce (wheat, beetroot). */
    @Override
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        List<ItemStack> drops = new ArrayList<>();
        Item seed = getBaseSeedId().asItem();
        if (isMaxAge(state)) {
            ResourceLocation key = BuiltInRegistries.BLOCK.getKey(this);
            String id = key == null ? "" : key.toString();
            if (id.equals("minecraft:wheat")) drops.add(new ItemStack(Items.WHEAT));
            else if (id.equals("minecraft:beetroots")) drops.add(new ItemStack(Items.BEETROOT));
        }
        drops.add(new ItemStack(seed));
        return drops;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }
}
