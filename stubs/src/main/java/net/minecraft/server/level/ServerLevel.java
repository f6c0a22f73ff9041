// Stand-in for the host (Minecraft 1.20.1): a server-side level with its data storage; ticked by the host through its server.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager = new StructureManager();
    public boolean noSave;

    /** Makes a level of the server for the dimension; its saved data lives under the dimension's data folder. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, server.registryAccess());
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dimensionDataFolder(server, dimension).toFile());
        this.chunkSource = new ServerChunkCache(this);
    }

    private static Path dimensionDataFolder(MinecraftServer server, ResourceKey<Level> dimension) {
        Path root = server.getWorldPath(LevelResource.ROOT);
        Path dim;
        if (dimension == Level.OVERWORLD) dim = root;
        else if (dimension == Level.NETHER) dim = root.resolve("DIM-1");
        else if (dimension == Level.END) dim = root.resolve("DIM1");
        else dim = root.resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
        return dim.resolve("data");
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return getServer();
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public ServerLevel m_6018_() {
        return getLevel();
    }

    @Override
    public long getSeed() {
        return server.getWorldData().worldGenOptions().seed();
    }

    @Override
    public long m_7328_() {
        return getSeed();
    }

    @Override
    public Difficulty getDifficulty() {
        return server.getWorldData().getDifficulty();
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    @Override
    public Scoreboard getScoreboard() {
        return server.getScoreboard();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public DimensionDataStorage m_8895_() {
        return getDataStorage();
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public ServerChunkCache m_7726_() {
        return getChunkSource();
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public StructureManager m_215010_() {
        return structureManager();
    }

    public StructureTemplateManager getStructureManager() {
        return server.getStructureManager();
    }

    // ---- entities and players ----

    @Override
    public List<ServerPlayer> players() {
        // Builds a new list from all entities on each call, whereas the game returns its own live
        // list of the level's players.
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntitiesList()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return players();
    }

    public Entity getEntity(UUID uuid) {
        return getEntityByUUID(uuid);
    }

    public Entity m_8791_(UUID uuid) {
        return getEntity(uuid);
    }

    public Iterable<Entity> getAllEntities() {
        return getAllEntitiesList();
    }

    public Iterable<Entity> m_8583_() {
        return getAllEntities();
    }

    public boolean addNewPlayer(ServerPlayer player) {
        return addFreshEntity(player);
    }

    // ---- effects (no-ops) ----

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Sends nothing and gives 0, where the game sends to each player in range and returns how
        // many received it.
        return 0;
    }

    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return sendParticles(particle, x, y, z, count, dx, dy, dz, speed);
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return false;
    }

    /** Sets rain and thunder on or off (the durations are not tracked). */
    public void setWeatherParameters(int clearTime, int rainTime, boolean raining, boolean thundering) {
        // The game instead stores clearTime and rainTime in the server level data and lets its
        // weather cycle change the rain and thunder levels gradually.
        setRainLevel(raining ? 1.0F : 0.0F);
        setThunderLevel(thundering ? 1.0F : 0.0F);
    }

    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) {
        setWeatherParameters(clearTime, rainTime, raining, thundering);
    }

    // ---- ticking and saving ----

    /**
     * One level tick: game and day time advance, every live entity ticks once, removed entities
     * drop out, and block entities with a ticker tick.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        // Only time, entities and block entities advance here; the game's tick also runs the
        // weather cycle, chunk ticks with mob spawning, and raids.
        net.minecraftforge.event.ForgeEventFactory.onPreLevelTick(this, hasTimeLeft);
        tickTime();
        tickEntities();
        tickBlockEntities();
        net.minecraftforge.event.ForgeEventFactory.onPostLevelTick(this, hasTimeLeft);
    }

    public void tick() {
        tick(() -> true);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntities() {
        for (Map.Entry<BlockPos, BlockEntity> e : getBlockEntities().entrySet()) {
            BlockEntity be = e.getValue();
            if (be.isRemoved()) continue;
            BlockState state = getBlockState(e.getKey());
            if (!(state.getBlock() instanceof EntityBlock entityBlock)) continue;
            BlockEntityTicker ticker = entityBlock.getTicker(this, state, be.getType());
            if (ticker != null) ticker.tick(this, e.getKey(), state, be);
        }
    }

    /** Writes every dirty saved data of this level. */
    public void saveLevelData() {
        if (!noSave) dataStorage.save();
    }

    public void save(Object progress, boolean flush, boolean skipSave) {
        // Ignores progress and flush and saves only the level's data, whereas the game also saves
        // the chunks through its chunk source.
        if (!skipSave) saveLevelData();
    }

    @Override
    public void close() {
        saveLevelData();
    }
}
