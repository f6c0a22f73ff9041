// Stand-in for the host (Minecraft 1.20.1): the per-state behaviour of blocks, their properties and state base.
package net.minecraft.world.level.block.state;

import com.google.common.collect.ImmutableMap;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final boolean hasCollision;
    protected final float explosionResistance;
    protected final boolean isRandomlyTicking;
    protected final SoundType soundType;
    protected final float friction;
    protected final float speedFactor;
    protected final float jumpFactor;
    protected final boolean dynamicShape;
    protected final Properties properties;
    protected ResourceLocation drops;

    public BlockBehaviour(Properties properties) {
        this.hasCollision = properties.hasCollision;
        this.drops = properties.drops;
        this.explosionResistance = properties.explosionResistance;
        this.isRandomlyTicking = properties.isRandomlyTicking;
        this.soundType = properties.soundType;
        this.friction = properties.friction;
        this.speedFactor = properties.speedFactor;
        this.jumpFactor = properties.jumpFactor;
        this.dynamicShape = properties.dynamicShape;
        this.properties = properties;
    }

    /** The block this behaviour belongs to (every behaviour is a Block). */
    protected abstract Block asBlock();

    public Properties properties() {
        return properties;
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    public float getFriction() {
        return friction;
    }

    /** The loot table id, "namespace:blocks/path" unless the properties name another. */
    public final ResourceLocation getLootTable() {
        if (drops == null) {
            ResourceLocation key = BuiltInRegistries.BLOCK.getKey(asBlock());
            drops = key == null ? new ResourceLocation("empty") : new ResourceLocation(key.getNamespace(), "blocks/" + key.getPath());
        }
        return drops;
    }

    // ---- Per-state behaviour; BlockStateBase calls these, subclasses override them. Where the mod
    // overrides the SRG spelling, that spelling holds the default body and the other one forwards. ----

    public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    public BlockState rotate(BlockState state, Rotation rotation) {
        return state;
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return rotate(state, rotation);
    }

    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return m_5940_(state, level, pos, context);
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hasCollision ? state.getShape(level, pos, context) : Shapes.empty();
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getCollisionShape(state, level, pos, context);
    }

    public boolean isRandomlyTicking(BlockState state) {
        return m_6724_(state);
    }

    public boolean m_6724_(BlockState state) {
        return isRandomlyTicking;
    }

    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        m_213898_(state, level, pos, random);
    }

    /**
     * Empty here, so a random tick does nothing unless a subclass overrides it; Minecraft's
     * default hands random ticks on to tick.
     */
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        tick(state, level, pos, random);
    }

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return use(state, level, pos, player, hand, hit);
    }

    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    /**
     * Empty here; Minecraft's default removes the block entity at pos when a block that has one is
     * replaced by a different block.
     */
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
    }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        return canSurvive(state, level, pos);
    }

    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    public PushReaction getPistonPushReaction(BlockState state) {
        return properties.pushReaction;
    }

    /**
     * The items the block drops. Loot tables are not loaded in the stand-in, so a block drops its
     * own item (nothing for blocks without one), the way most vanilla block loot tables do.
     */
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        Item item = asBlock().asItem();
        return item == Items.AIR ? List.of() : List.of(new ItemStack(item));
    }

    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        return getDrops(state, params);
    }

    public float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Here the player's tool and mining speed are ignored and the divisor is always 30,
        // whereas Minecraft divides the player's mining speed by the hardness and by 30 with the
        // correct tool or 100 without. Hardness is floored at 0.05, so hardness 0 gives 1 / 0.05 /
        // 30 ≈ 0.67 rather than Minecraft's instant break; hardness 1.5 gives 1 / 1.5 / 30 ≈
        // 0.022, and any negative hardness gives 0.
        float hardness = state.getDestroySpeed(level, pos);
        return hardness < 0.0F ? 0.0F : 1.0F / Math.max(hardness, 0.05F) / 30.0F;
    }

    /** The builder-style settings of a block. */
    public static class Properties {
        Function<BlockState, MapColor> mapColor = state -> MapColor.NONE;
        boolean hasCollision = true;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        float explosionResistance;
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        boolean isRandomlyTicking;
        float friction = 0.6F;
        float speedFactor = 1.0F;
        float jumpFactor = 1.0F;
        ResourceLocation drops;
        boolean canOcclude = true;
        boolean isAir;
        boolean ignitedByLava;
        boolean liquid;
        boolean forceSolidOff;
        boolean forceSolidOn;
        PushReaction pushReaction = PushReaction.NORMAL;
        boolean spawnParticlesOnBreak = true;
        /**
         * Allows every spawn here; Minecraft's default needs a sturdy top face and light emission
         * below 14.
         */
        StateArgumentPredicate<EntityType<?>> isValidSpawn = (state, level, pos, type) -> true;
        /**
         * Every state conducts here; Minecraft's default needs a full-block collision shape.
         */
        StatePredicate isRedstoneConductor = (state, level, pos) -> true;
        /**
         * Blocking motion is enough here; Minecraft's default for this and for isViewBlocking also
         * needs a full-block collision shape.
         */
        StatePredicate isSuffocating = (state, level, pos) -> state.blocksMotion();
        StatePredicate isViewBlocking = (state, level, pos) -> state.blocksMotion();
        StatePredicate hasPostProcess = (state, level, pos) -> false;
        StatePredicate emissiveRendering = (state, level, pos) -> false;
        boolean dynamicShape;
        boolean replaceable;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        public static Properties m_284310_() {
            return of();
        }

        /** A copy of another block's settings. */
        public static Properties copy(BlockBehaviour block) {
            Properties source = block.properties;
            Properties p = new Properties();
            p.mapColor = source.mapColor;
            p.hasCollision = source.hasCollision;
            p.soundType = source.soundType;
            p.lightEmission = source.lightEmission;
            p.explosionResistance = source.explosionResistance;
            p.destroyTime = source.destroyTime;
            p.requiresCorrectToolForDrops = source.requiresCorrectToolForDrops;
            p.isRandomlyTicking = source.isRandomlyTicking;
            p.friction = source.friction;
            p.speedFactor = source.speedFactor;
            p.jumpFactor = source.jumpFactor;
            p.canOcclude = source.canOcclude;
            p.isAir = source.isAir;
            p.ignitedByLava = source.ignitedByLava;
            p.liquid = source.liquid;
            p.forceSolidOff = source.forceSolidOff;
            p.forceSolidOn = source.forceSolidOn;
            p.pushReaction = source.pushReaction;
            p.spawnParticlesOnBreak = source.spawnParticlesOnBreak;
            p.isValidSpawn = source.isValidSpawn;
            p.isRedstoneConductor = source.isRedstoneConductor;
            p.isSuffocating = source.isSuffocating;
            p.isViewBlocking = source.isViewBlocking;
            p.hasPostProcess = source.hasPostProcess;
            p.emissiveRendering = source.emissiveRendering;
            p.dynamicShape = source.dynamicShape;
            p.replaceable = source.replaceable;
            return p;
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = state -> color;
            return this;
        }

        public Properties m_284180_(MapColor color) {
            return mapColor(color);
        }

        public Properties mapColor(Function<BlockState, MapColor> colorByState) {
            this.mapColor = colorByState;
            return this;
        }

        public Properties m_284495_(Function<BlockState, MapColor> colorByState) {
            return mapColor(colorByState);
        }

        public Properties noCollission() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties m_60910_() {
            return noCollission();
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties m_60955_() {
            return noOcclusion();
        }

        public Properties friction(float friction) {
            this.friction = friction;
            return this;
        }

        public Properties speedFactor(float speedFactor) {
            this.speedFactor = speedFactor;
            return this;
        }

        public Properties jumpFactor(float jumpFactor) {
            this.jumpFactor = jumpFactor;
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties m_60918_(SoundType soundType) {
            return sound(soundType);
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties m_60953_(ToIntFunction<BlockState> lightEmission) {
            return lightLevel(lightEmission);
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            return destroyTime(destroyTime).explosionResistance(explosionResistance);
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            return strength(destroyTime, explosionResistance);
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties m_60966_() {
            return instabreak();
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties m_60978_(float strength) {
            return strength(strength);
        }

        public Properties randomTicks() {
            this.isRandomlyTicking = true;
            return this;
        }

        public Properties m_60977_() {
            return randomTicks();
        }

        public Properties dynamicShape() {
            this.dynamicShape = true;
            return this;
        }

        public Properties noLootTable() {
            this.drops = new ResourceLocation("empty");
            return this;
        }

        public Properties ignitedByLava() {
            this.ignitedByLava = true;
            return this;
        }

        public Properties m_278183_() {
            return ignitedByLava();
        }

        public Properties liquid() {
            this.liquid = true;
            return this;
        }

        public Properties forceSolidOn() {
            this.forceSolidOn = true;
            return this;
        }

        public Properties forceSolidOff() {
            this.forceSolidOff = true;
            return this;
        }

        public Properties pushReaction(PushReaction pushReaction) {
            this.pushReaction = pushReaction;
            return this;
        }

        public Properties m_278166_(PushReaction pushReaction) {
            return pushReaction(pushReaction);
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties isValidSpawn(StateArgumentPredicate<EntityType<?>> predicate) {
            this.isValidSpawn = predicate;
            return this;
        }

        public Properties m_60922_(StateArgumentPredicate<EntityType<?>> predicate) {
            return isValidSpawn(predicate);
        }

        public Properties isRedstoneConductor(StatePredicate predicate) {
            this.isRedstoneConductor = predicate;
            return this;
        }

        public Properties m_60924_(StatePredicate predicate) {
            return isRedstoneConductor(predicate);
        }

        public Properties isSuffocating(StatePredicate predicate) {
            this.isSuffocating = predicate;
            return this;
        }

        public Properties m_60960_(StatePredicate predicate) {
            return isSuffocating(predicate);
        }

        public Properties isViewBlocking(StatePredicate predicate) {
            this.isViewBlocking = predicate;
            return this;
        }

        public Properties m_60971_(StatePredicate predicate) {
            return isViewBlocking(predicate);
        }

        public Properties hasPostProcess(StatePredicate predicate) {
            this.hasPostProcess = predicate;
            return this;
        }

        public Properties emissiveRendering(StatePredicate predicate) {
            this.emissiveRendering = predicate;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties m_60999_() {
            return requiresCorrectToolForDrops();
        }

        public Properties destroyTime(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties explosionResistance(float explosionResistance) {
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties noParticlesOnBreak() {
            this.spawnParticlesOnBreak = false;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        // Read access to what was set.

        public float getExplosionResistance() {
            return explosionResistance;
        }

        public SoundType getSoundType() {
            return soundType;
        }

        public boolean isRandomlyTicking() {
            return isRandomlyTicking;
        }

        public PushReaction getPushReaction() {
            return pushReaction;
        }

        public boolean hasCollision() {
            return hasCollision;
        }

        public boolean canOcclude() {
            return canOcclude;
        }
    }

    /** A test on a block state in place. */
    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);

        default boolean m_61035_(BlockState state, BlockGetter level, BlockPos pos) {
            return test(state, level, pos);
        }
    }

    /** A test on a block state in place with one more argument (e.g. an entity type). */
    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, A argument);

        default boolean m_61030_(BlockState state, BlockGetter level, BlockPos pos, A argument) {
            return test(state, level, pos, argument);
        }
    }

    /** What every block state answers, mostly by asking its block. */
    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        private final boolean isAir;
        private final boolean ignitedByLava;
        private final float destroySpeed;
        private final boolean requiresCorrectToolForDrops;
        private final boolean canOcclude;

        protected BlockStateBase(Block owner, ImmutableMap<Property<?>, Comparable<?>> values) {
            super(owner, values);
            Properties p = owner.properties();
            this.isAir = p.isAir;
            this.ignitedByLava = p.ignitedByLava;
            this.destroySpeed = p.destroyTime;
            this.requiresCorrectToolForDrops = p.requiresCorrectToolForDrops;
            this.canOcclude = p.canOcclude;
        }

        protected abstract BlockState asState();

        public Block getBlock() {
            return owner;
        }

        public Block m_60734_() {
            return getBlock();
        }

        public boolean is(Block block) {
            return owner == block;
        }

        public boolean m_60713_(Block block) {
            return is(block);
        }

        public boolean is(TagKey<Block> tag) {
            return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag);
        }

        public boolean m_204336_(TagKey<Block> tag) {
            return is(tag);
        }

        public boolean isAir() {
            return isAir;
        }

        public boolean m_60795_() {
            return isAir();
        }

        /**
         * Worked out here from the liquid flag, the block's key path and a waterlogged property,
         * not from a per-block getFluidState override as in Minecraft; a liquid block whose path
         * is not lava counts as water, and its level property is not read.
         */
        public FluidState getFluidState() {
            if (owner.properties().liquid) {
                ResourceLocation key = BuiltInRegistries.BLOCK.getKey(owner);
                return key != null && key.getPath().equals("lava") ? FluidState.LAVA : FluidState.WATER;
            }
            Property<?> waterlogged = owner.getStateDefinition().getProperty("waterlogged");
            if (waterlogged != null && Boolean.TRUE.equals(getValues().get(waterlogged))) return FluidState.WATER;
            return FluidState.EMPTY;
        }

        public FluidState m_60819_() {
            return getFluidState();
        }

        public boolean liquid() {
            return owner.properties().liquid;
        }

        public boolean ignitedByLava() {
            return ignitedByLava;
        }

        public boolean canBeReplaced() {
            return owner.properties().replaceable || isAir;
        }

        public int getLightEmission() {
            return owner.properties().lightEmission.applyAsInt(asState());
        }

        public MapColor getMapColor(BlockGetter level, BlockPos pos) {
            return owner.properties().mapColor.apply(asState());
        }

        public float getDestroySpeed(BlockGetter level, BlockPos pos) {
            return destroySpeed;
        }

        public float m_60800_(BlockGetter level, BlockPos pos) {
            return getDestroySpeed(level, pos);
        }

        public boolean requiresCorrectToolForDrops() {
            return requiresCorrectToolForDrops;
        }

        public boolean canOcclude() {
            return canOcclude;
        }

        public boolean m_60815_() {
            return canOcclude();
        }

        public SoundType getSoundType() {
            return owner.properties().soundType;
        }

        public PushReaction getPistonPushReaction() {
            return owner.getPistonPushReaction(asState());
        }

        public boolean hasBlockEntity() {
            return owner instanceof EntityBlock;
        }

        public boolean m_155947_() {
            return hasBlockEntity();
        }

        public boolean isRandomlyTicking() {
            return owner.m_6724_(asState());
        }

        public boolean m_60823_() {
            return isRandomlyTicking();
        }

        public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
            owner.m_213898_(asState(), level, pos, random);
        }

        public void m_222972_(ServerLevel level, BlockPos pos, RandomSource random) {
            randomTick(level, pos, random);
        }

        public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
            owner.m_213897_(asState(), level, pos, random);
        }

        public boolean canSurvive(LevelReader level, BlockPos pos) {
            return owner.m_7898_(asState(), level, pos);
        }

        public boolean m_60710_(LevelReader level, BlockPos pos) {
            return canSurvive(level, pos);
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) {
            return getShape(level, pos, CollisionContext.empty());
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.m_5940_(asState(), level, pos, context);
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return getCollisionShape(level, pos, CollisionContext.empty());
        }

        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
            return getCollisionShape(level, pos);
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.m_5939_(asState(), level, pos, context);
        }

        /** Whether the state's collision shape covers the whole face on that side. */
        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
            // Only the bounds of the collision shape are tested: two full-height pillars at x
            // 0–0.2 and x 0.8–1 reach every edge of the top face, so UP counts as sturdy despite
            // the gap, whereas Minecraft compares the actual face of the block's support shape
            // with a full square.
            VoxelShape shape = getCollisionShape(level, pos);
            if (shape.isEmpty()) return false;
            double e = 1.0E-7;
            boolean coversX = shape.min(Direction.Axis.X) <= e && shape.max(Direction.Axis.X) >= 1.0 - e;
            boolean coversY = shape.min(Direction.Axis.Y) <= e && shape.max(Direction.Axis.Y) >= 1.0 - e;
            boolean coversZ = shape.min(Direction.Axis.Z) <= e && shape.max(Direction.Axis.Z) >= 1.0 - e;
            return switch (direction.getAxis()) {
                case X -> coversY && coversZ && (direction == Direction.EAST ? shape.max(Direction.Axis.X) >= 1.0 - e : shape.min(Direction.Axis.X) <= e);
                case Y -> coversX && coversZ && (direction == Direction.UP ? shape.max(Direction.Axis.Y) >= 1.0 - e : shape.min(Direction.Axis.Y) <= e);
                case Z -> coversX && coversY && (direction == Direction.SOUTH ? shape.max(Direction.Axis.Z) >= 1.0 - e : shape.min(Direction.Axis.Z) <= e);
            };
        }

        /** Whether the state stops movement: it has collision and is not air. */
        public boolean blocksMotion() {
            return owner.properties().hasCollision && !isAir;
        }

        /** Whether the state counts as solid (a full-ish block that is not forced otherwise). */
        public boolean isSolid() {
            Properties p = owner.properties();
            if (p.forceSolidOn) return true;
            if (p.forceSolidOff || isAir || p.liquid) return false;
            // Collision alone decides here; without a forced answer Minecraft also needs the
            // collision box to be large enough on average or a full block tall, so a carpet-thin
            // block with collision is solid here but not there.
            return p.hasCollision;
        }

        public boolean m_280296_() {
            return isSolid();
        }

        public boolean isSuffocating(BlockGetter level, BlockPos pos) {
            return owner.properties().isSuffocating.test(asState(), level, pos);
        }

        public boolean m_60828_(BlockGetter level, BlockPos pos) {
            return isSuffocating(level, pos);
        }

        public boolean isViewBlocking(BlockGetter level, BlockPos pos) {
            return owner.properties().isViewBlocking.test(asState(), level, pos);
        }

        public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
            return owner.properties().isRedstoneConductor.test(asState(), level, pos);
        }

        public boolean isValidSpawn(BlockGetter level, BlockPos pos, EntityType<?> type) {
            return owner.properties().isValidSpawn.test(asState(), level, pos, type);
        }

        public BlockState rotate(Rotation rotation) {
            return owner.m_6843_(asState(), rotation);
        }

        public BlockState updateShape(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
            return owner.updateShape(asState(), direction, neighborState, level, pos, neighborPos);
        }

        public InteractionResult use(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return owner.m_6227_(asState(), level, hit.getBlockPos(), player, hand, hit);
        }

        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            owner.onPlace(asState(), level, pos, oldState, movedByPiston);
        }

        public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
            owner.onRemove(asState(), level, pos, newState, movedByPiston);
        }

        public void entityInside(Level level, BlockPos pos, Entity entity) {
            owner.entityInside(asState(), level, pos, entity);
        }

        public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
            return owner.getDestroyProgress(asState(), player, level, pos);
        }

        /** The items this state drops with the given loot parameters (see BlockBehaviour.getDrops). */
        public List<ItemStack> getDrops(LootParams.Builder params) {
            return owner.m_49635_(asState(), params);
        }

        public List<ItemStack> m_287290_(LootParams.Builder params) {
            return getDrops(params);
        }
    }
}
