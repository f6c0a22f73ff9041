// Stand-in for the host (Minecraft 1.20.1): a level holding its entities, blocks, block entities, biomes and clock; no simulation.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46428_ = OVERWORLD;
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46429_ = NETHER;
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("the_end"));
    public static final ResourceKey<Level> f_46430_ = END;
    public static final int MAX_LEVEL_SIZE = 30000000;
    public static final int TICKS_PER_DAY = 24000;

    public final boolean isClientSide;
    public final boolean f_46443_;
    public final RandomSource random;
    public final RandomSource f_46441_;

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Long, Holder<Biome>> biomes = new HashMap<>();
    private final Map<String, MapItemSavedData> maps = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final Scoreboard scoreboard = new Scoreboard();
    private DamageSources damageSources;
    private long gameTime;
    private long dayTime;
    private BlockPos spawnPos = BlockPos.ZERO;
    private float spawnAngle;
    private Difficulty difficulty = Difficulty.NORMAL;
    private float rainLevel;
    private float thunderLevel;
    private int nextMapId;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this(dimension, isClientSide, RegistryAccess.HOST);
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.f_46443_ = isClientSide;
        this.random = RandomSource.create();
        this.f_46441_ = this.random;
        this.registryAccess = registryAccess;
    }

    // ---- identity, clock, weather ----

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension();
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long m_46467_() {
        return getGameTime();
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public long m_46468_() {
        return getDayTime();
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    @Override
    public long dayTime() {
        return dayTime;
    }

    /** Advances game time and day time by one tick (the host calls this through the server tick). */
    public void tickTime() {
        gameTime++;
        dayTime++;
    }

    /**
     * Treats day as a fixed window of day time: for 24500 the remainder is 500, which is day, and
     * 13000 through 22999 is night. The game's isDay instead tests the dimension's fixed time and
     * the sky darkening, so here the nether and end also get days and nights.
     */
    public boolean isDay() {
        long t = Math.floorMod(dayTime, (long) TICKS_PER_DAY);
        return t < 13000L || t >= 23000L;
    }

    public boolean isNight() {
        return !isDay();
    }

    public boolean m_46462_() {
        return isNight();
    }

    /**
     * Looks only at the stored thunder level. The game also needs a dimension with skylight and no
     * ceiling, and it scales thunder by the rain level; this stub does neither.
     */
    public boolean isThundering() {
        return thunderLevel > 0.9F;
    }

    public boolean m_46470_() {
        return isThundering();
    }

    public void setRainLevel(float level) {
        this.rainLevel = level;
    }

    public void setThunderLevel(float level) {
        this.thunderLevel = level;
    }

    @Override
    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public BlockPos getSharedSpawnPos() {
        return spawnPos;
    }

    public BlockPos m_220360_() {
        return getSharedSpawnPos();
    }

    public float getSharedSpawnAngle() {
        return spawnAngle;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    public DamageSources m_269111_() {
        return damageSources();
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    /**
     * Gives null here, whereas every level in the game has a chunk source.
     */
    public ChunkSource getChunkSource() {
        return null;
    }

    public ChunkSource m_7726_() {
        return getChunkSource();
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /**
     * Stores the state (air removes the entry). A block entity is dropped when the block changes,
     * and one is created for an EntityBlock that has none yet. No neighbour updates happen.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos at = pos.immutable();
        BlockState old = getBlockState(at);
        if (state.isAir()) blocks.remove(at.asLong());
        else blocks.put(at.asLong(), state);
        if (old.getBlock() != state.getBlock()) removeBlockEntity(at);
        if (state.getBlock() instanceof EntityBlock entityBlock && !blockEntities.containsKey(at)) {
            BlockEntity created = entityBlock.newBlockEntity(at, state);
            if (created != null) setBlockEntity(created);
        }
        // Returns true even when the same state was already stored; the game returns false when
        // the chunk reports no change.
        return true;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return setBlockAndUpdate(pos, state);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always places air, where the game places the block of the position's fluid. A
        // waterlogged block therefore leaves water behind in the game but air here.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3 | (isMoving ? 64 : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity, int recursionLeft) {
        BlockState old = getBlockState(pos);
        if (old.isAir()) return false;
        // dropBlock and the entity are ignored, so no items drop and no break particles or sound
        // play. Air replaces the block even where the game would leave its fluid.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3, recursionLeft);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        if (be != null && be.isRemoved()) {
            blockEntities.remove(pos);
            return null;
        }
        return be;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.setLevel(this);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) old.setRemoved();
    }

    /** All block entities of this level, by position (a copy). */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return new LinkedHashMap<>(blockEntities);
    }

    /** Block entities whose position lies in the chunk column (a copy). */
    public Map<BlockPos, BlockEntity> getBlockEntitiesInChunk(int chunkX, int chunkZ) {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (Map.Entry<BlockPos, BlockEntity> e : blockEntities.entrySet()) {
            BlockPos p = e.getKey();
            if (p.getX() >> 4 == chunkX && p.getZ() >> 4 == chunkZ && !e.getValue().isRemoved()) out.put(p, e.getValue());
        }
        return out;
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), k -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    @Override
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return getChunk(chunkX, chunkZ);
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && hasChunkAt(pos);
    }

    public boolean m_46749_(BlockPos pos) {
        return isLoaded(pos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            BlockState state = blocks.get(BlockPos.asLong(x, y, z));
            if (state != null && type.isOpaque().test(state)) return y + 1;
        }
        return getMinBuildHeight();
    }

    @Override
    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }

    /** The biome world generation put at the position (kept per 4x4x4 cell, as chunks keep them); plains where none was put. */
    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        Holder<Biome> biome = biomes.get(biomeCell(pos));
        return biome != null ? biome : Biome.plainsHolder();
    }

    /** World generation (the host): puts the biome of the 4x4x4 cell that holds the position. */
    public void setBiome(BlockPos pos, Holder<Biome> biome) {
        biomes.put(biomeCell(pos), biome);
    }

    private static long biomeCell(BlockPos pos) {
        return BlockPos.asLong(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    // ---- entities ----

    /**
     * Keeps the entity (unless one with its UUID is already here), sets its level and posts
     * EntityJoinLevelEvent; a canceled event leaves it out.
     */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity == null || entity.isRemoved()) return false;
        for (Entity other : entities) {
            if (other == entity || (!other.isRemoved() && other.getUUID().equals(entity.getUUID()))) return false;
        }
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }

    /** Drops entities that were removed since the last call, posting EntityLeaveLevelEvent for each. */
    public void purgeRemovedEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isRemoved() && entities.remove(e)) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
        }
    }

    /** The live entities of this level, in the order they joined (a copy). */
    public List<Entity> getAllEntitiesList() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (!e.isRemoved()) out.add(e);
        return out;
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (!e.isRemoved() && e.getId() == id) return e;
        return null;
    }

    public Entity m_6815_(int id) {
        return getEntity(id);
    }

    public Entity getEntityByUUID(UUID uuid) {
        if (uuid == null) return null;
        for (Entity e : entities) if (!e.isRemoved() && uuid.equals(e.getUUID())) return e;
        return null;
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e == except || e.isRemoved()) continue;
            if (!e.getBoundingBox().intersects(box)) continue;
            if (predicate == null || predicate.test(e)) out.add(e);
        }
        return out;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e.isRemoved() || !type.isInstance(e)) continue;
            if (!e.getBoundingBox().intersects(box)) continue;
            T t = type.cast(e);
            if (predicate == null || predicate.test(t)) out.add(t);
        }
        return out;
    }

    @Override
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (!e.isRemoved() && e instanceof Player p) out.add(p);
        return out;
    }

    // ---- effects (no-ops) ----

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, x, y, z, sound, source, volume, pitch);
    }

    public void playSound(Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    public void m_7605_(Entity entity, byte event) {
        broadcastEntityEvent(entity, event);
    }

    /**
     * Only builds the Explosion. The game's explode also runs it and finalizes it, damaging
     * entities and breaking blocks, and this stub calls neither step.
     */
    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return new Explosion(this, source, x, y, z, radius, false, interaction);
    }

    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, interaction);
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return new Explosion(this, source, x, y, z, radius, fire, interaction);
    }

    /**
     * The damage source and the calculator are ignored here.
     */
    public Explosion explode(Entity source, DamageSource damageSource, Object calculator, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return new Explosion(this, source, x, y, z, radius, fire, interaction);
    }

    // ---- maps ----

    // ---- ticking ----

    /** One tick: advances the clock, ticks every live entity once, then drops removed entities. */
    public void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved()) e.tick();
        }
        purgeRemovedEntities();
    }

    /**
     * Closes nothing; the game's close shuts the chunk source.
     */
    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        BLOW
    }
}
