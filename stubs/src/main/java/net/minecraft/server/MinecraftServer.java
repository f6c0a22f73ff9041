// Stand-in for the host (Minecraft 1.20.1): the server (levels, players, commands, tasks, tick count); the host drives its ticks.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Lifecycle;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer implements Executor, AutoCloseable {
    private final File serverDirectory;
    private final Path worldDirectory;
    private final boolean dedicated;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final ServerScoreboard scoreboard = new ServerScoreboard(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager(PackType.SERVER_DATA);
    private final LootDataManager lootData = new LootDataManager(resourceManager);
    private final WorldData worldData;
    private final RegistryAccess registryAccess;
    private final Deque<Runnable> pendingTasks = new ArrayDeque<>();
    private Commands commands;
    private Thread serverThread;
    private int tickCount;
    private boolean runningTask;
    private boolean running = true;
    private String motd = "A Minecraft Server";

    /** A dedicated server in the working directory whose world folder is ./world, with one overworld. */
    public MinecraftServer() {
        this(Paths.get("."), Paths.get("world"), 0L, true);
    }

    /**
     * A server whose world lives in worldDirectory (resolved against serverDirectory when relative),
     * with the given world seed and one overworld ServerLevel; it knows the advancements of the
     * loaded mods' data.
     */
    public MinecraftServer(Path serverDirectory, Path worldDirectory, long seed, boolean dedicated) {
        this.serverDirectory = serverDirectory.toFile();
        this.worldDirectory = serverDirectory.resolve(worldDirectory).normalize();
        this.dedicated = dedicated;
        this.worldData = new PrimaryLevelData("world", new WorldOptions(seed, true, false));
        this.registryAccess = RegistryAccess.HOST;
        this.playerList = new PlayerList(this);
        this.commands = new Commands();
        this.serverThread = Thread.currentThread();
        loadDatapackBiomes();
        createLevel(Level.OVERWORLD);
        advancements.load(resourceManager);
    }

    /** The biomes that loaded mods ship in their data (data/<ns>/worldgen/biome/<name>.json) join the biome registry as <ns>:<name>. */
    private void loadDatapackBiomes() {
        Registry<Biome> biomes = registryAccess.registryOrThrow(Registries.BIOME);
        if (!(biomes instanceof WritableRegistry<Biome> writable)) return;
        for (ResourceLocation file : resourceManager.listResources("worldgen/biome", id -> id.getPath().endsWith(".json")).keySet()) {
            String path = file.getPath();
            ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME,
                    new ResourceLocation(file.getNamespace(), path.substring("worldgen/biome/".length(), path.length() - ".json".length())));
            if (!biomes.containsKey(key)) writable.register(key, new Biome(), Lifecycle.stable());
        }
    }

    /** Adds a ServerLevel for the dimension (or returns the existing one). */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key));
    }

    // ---- levels ----

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel m_129783_() {
        return overworld();
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return getLevel(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    public Iterable<ServerLevel> m_129785_() {
        return getAllLevels();
    }

    // ---- parts ----

    public PlayerList getPlayerList() {
        return playerList;
    }

    public PlayerList m_6846_() {
        return getPlayerList();
    }

    public Commands getCommands() {
        return commands;
    }

    /** A console source: at the overworld spawn, permission level 4, named "Server". */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        BlockPos spawn = level == null ? BlockPos.ZERO : level.getSharedSpawnPos();
        return new CommandSourceStack(new Vec3(spawn.getX(), spawn.getY(), spawn.getZ()), level, 4, "Server",
            Component.literal("Server"), this, null);
    }

    /** Replaces the Commands object (its dispatcher holds the registered commands). */
    public void setCommands(Commands commands) {
        this.commands = commands;
    }

    public ServerScoreboard getScoreboard() {
        return scoreboard;
    }

    public ServerScoreboard m_129896_() {
        return getScoreboard();
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public ServerAdvancementManager m_129889_() {
        return getAdvancements();
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    public StructureTemplateManager m_236738_() {
        return getStructureManager();
    }

    public LootDataManager getLootData() {
        return lootData;
    }

    /** The server's data resources (data/<namespace>/... on the class path and in added roots). */
    public ReloadableResourceManager getResourceManager() {
        return resourceManager;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public WorldData m_129910_() {
        return getWorldData();
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public RegistryAccess m_206579_() {
        return registryAccess();
    }

    // ---- directories ----

    public File getFile(String name) {
        return new File(serverDirectory, name);
    }

    /** The folder (or file) of the world for the resource, e.g. ROOT gives ./world. */
    public Path getWorldPath(LevelResource resource) {
        return worldDirectory.resolve(resource.getId()).normalize();
    }

    public Path m_129843_(LevelResource resource) {
        return getWorldPath(resource);
    }

    // ---- state ----

    public int getTickCount() {
        return tickCount;
    }

    public int m_129921_() {
        return getTickCount();
    }

    public boolean isDedicatedServer() {
        return dedicated;
    }

    public boolean m_6982_() {
        return isDedicatedServer();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isStopped() {
        return !running;
    }

    public int getPlayerCount() {
        return playerList.getPlayerCount();
    }

    public int getMaxPlayers() {
        return playerList.getMaxPlayers();
    }

    public int getOperatorUserPermissionLevel() {
        return 4;
    }

    /** The permission level of the profile: its op level, or 0. */
    public int getProfilePermissions(GameProfile profile) {
        return playerList.getOpLevel(profile.getId());
    }

    // ---- tasks ----

    /**
     * Runs the task at once when called on the server thread outside another task (as vanilla
     * does); otherwise it waits for the next tick.
     */
    @Override
    public void execute(Runnable task) {
        if (!runningTask && Thread.currentThread() == serverThread) task.run();
        else tell(task);
    }

    /** Queues the task; a TickTask runs at the first tick whose count reaches its tick, others on the next tick. */
    public void tell(Runnable task) {
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
    }

    public void m_6937_(Runnable task) {
        tell(task);
    }

    public CompletableFuture<Void> submit(Runnable task) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        execute(() -> {
            try {
                task.run();
                future.complete(null);
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        CompletableFuture<V> future = new CompletableFuture<>();
        execute(() -> {
            try {
                future.complete(task.get());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    /** Runs every queued task that is due (TickTasks wait for their tick). */
    public void runPendingTasks() {
        List<Runnable> due = new ArrayList<>();
        synchronized (pendingTasks) {
            Iterator<Runnable> it = pendingTasks.iterator();
            while (it.hasNext()) {
                Runnable task = it.next();
                if (task instanceof TickTask tickTask && tickTask.getTick() > tickCount) continue;
                due.add(task);
                it.remove();
            }
        }
        runningTask = true;
        try {
            for (Runnable task : due) task.run();
        } finally {
            runningTask = false;
        }
    }

    // ---- ticking (driven by the host) ----

    /**
     * One server tick, inside the Forge server tick events: the tick count grows, due tasks run,
     * then every level ticks (clock, entities).
     */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        serverThread = Thread.currentThread();
        net.minecraftforge.event.ForgeEventFactory.onPreServerTick(hasTimeLeft, this);
        tickCount++;
        runPendingTasks();
        tickChildren(hasTimeLeft);
        net.minecraftforge.event.ForgeEventFactory.onPostServerTick(hasTimeLeft, this);
    }

    public void tickServer() {
        tickServer(() -> true);
    }

    /** Ticks every level once. */
    public void tickChildren(BooleanSupplier hasTimeLeft) {
        for (ServerLevel level : getAllLevels()) level.tick(hasTimeLeft);
    }

    // ---- saving and stopping ----

    /** Writes the dirty saved data of every level. */
    public boolean saveAllChunks(boolean suppressLog, boolean flush, boolean forced) {
        for (ServerLevel level : getAllLevels()) level.saveLevelData();
        return true;
    }

    /** Writes the online players' data and every level's saved data. */
    public void save() {
        playerList.saveAll();
        saveAllChunks(true, true, true);
    }

    /** Saves every level's data and marks the server stopped. */
    public void stopServer() {
        save();
        running = false;
    }

    @Override
    public void close() {
        if (running) stopServer();
    }
}
