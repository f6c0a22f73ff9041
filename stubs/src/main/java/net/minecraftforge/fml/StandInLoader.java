// Stand-in for the host (Forge 47): the mod loader (mods.toml discovery, @Mod construction, bus subscribers, loading events).
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLDedicatedServerSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.moddiscovery.ModFile;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Loads the mods found on the class path, as FML does:
 * <ol>
 * <li>every META-INF/mods.toml on the class path names a mod file (its jar or class directory)
 * and its [[mods]] (modId, version, displayName); when there is none, every class directory of
 * java.class.path holding a @Mod class is taken as a mod file;</li>
 * <li>each mod, in file order, is constructed: its @Mod(modId) class (found by scanning the mod
 * file's classes with ASM) is instantiated while the mod is the active container (so
 * FMLJavaModLoadingContext.get().getModEventBus() is its own bus), then every
 * {@literal @}Mod.EventBusSubscriber class of the file whose modid is this mod (and whose dists
 * include FMLEnvironment.dist) is registered on its bus (MOD: the mod's bus, FORGE:
 * MinecraftForge.EVENT_BUS);</li>
 * <li>then, on every mod bus: RegisterEvent once per registry (DeferredRegisters fill their
 * entries), EntityAttributeCreationEvent (kept in ForgeHooks.getAttributesView()),
 * RegisterCapabilitiesEvent, FMLCommonSetupEvent (then its enqueued work), and on the client
 * the language (every mod file's assets/&lt;namespace&gt;/lang/en_us.json read into Language),
 * FMLClientSetupEvent (then its work), RegisterKeyMappingsEvent,
 * EntityRenderersEvent.RegisterLayerDefinitions and RegisterRenderers,
 * RegisterColorHandlersEvent.Block and Item; on a dedicated server FMLDedicatedServerSetupEvent;
 * last FMLLoadCompleteEvent.</li>
 * </ol>
 * Set FMLEnvironment.dist (or call loadMods(Dist)) before loading. Errors thrown by a mod
 * propagate (wrapped in a RuntimeException naming the mod when they are checked exceptions).
 */
public final class StandInLoader {
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    /** Vanilla's registry creation order (the order RegisterEvent fires in); others follow. */
    private static final List<String> REGISTRY_ORDER = List.of(
            "game_event", "sound_event", "fluid", "mob_effect", "block", "enchantment", "entity_type", "item", "potion",
            "particle_type", "block_entity_type", "painting_variant", "custom_stat", "chunk_status", "rule_test",
            "rule_block_entity_modifier", "pos_rule_test", "menu", "recipe_type", "recipe_serializer", "attribute",
            "position_source_type", "command_argument_type", "stat_type", "villager_type", "villager_profession",
            "point_of_interest_type", "memory_module_type", "sensor_type", "schedule", "activity", "loot_pool_entry_type",
            "loot_function_type", "loot_condition_type", "loot_number_provider_type", "loot_nbt_provider_type",
            "loot_score_provider_type", "float_provider_type", "int_provider_type", "height_provider_type",
            "block_predicate_type", "worldgen/carver", "worldgen/feature", "worldgen/structure_placement",
            "worldgen/structure_piece", "worldgen/structure_type", "worldgen/placement_modifier_type",
            "worldgen/block_state_provider_type", "worldgen/foliage_placer_type", "worldgen/trunk_placer_type",
            "worldgen/root_placer_type", "worldgen/tree_decorator_type", "worldgen/feature_size_type",
            "worldgen/biome_source", "worldgen/chunk_generator", "worldgen/material_condition", "worldgen/material_rule",
            "worldgen/density_function_type", "worldgen/structure_processor", "worldgen/structure_pool_element",
            "cat_variant", "frog_variant", "banner_pattern", "instrument", "decorated_pot_patterns", "creative_mode_tab");

    private static final List<ModContainer> MODS = new ArrayList<>();
    private static ModContainer minecraft;
    private static volatile boolean loaded;

    /** What the class scan found in one mod file. */
    private record ScanResult(Map<String, String> modClasses, List<Subscriber> subscribers) {
    }

    private record Subscriber(String className, String modid, Mod.EventBusSubscriber.Bus bus, Set<Dist> dists) {
    }

    private StandInLoader() {
    }

    /** Sets FMLEnvironment.dist, then loads (see {@link #loadMods()}). */
    public static synchronized List<ModContainer> loadMods(Dist dist) {
        if (!loaded) FMLEnvironment.dist = dist;
        return loadMods();
    }

    /** Loads every mod on the class path of the context class loader; later calls return the loaded mods. */
    public static synchronized List<ModContainer> loadMods() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loadMods(loader != null ? loader : StandInLoader.class.getClassLoader());
    }

    public static synchronized List<ModContainer> loadMods(ClassLoader loader) {
        if (loaded) return getMods();
        loaded = true;
        minecraftContainer();
        Map<ModFile, ScanResult> files = discover(loader);
        List<ModContainer> constructed = new ArrayList<>();
        for (Map.Entry<ModFile, ScanResult> file : files.entrySet()) {
            for (var info : file.getKey().getModInfos()) {
                ModContainer container = new ModContainer(info);
                MODS.add(container);
                ModList.get().add(container);
                constructed.add(container);
                // Each mod is constructed in turn on the calling thread, and the first error stops
                // the load. FML instead constructs mods in parallel and gathers their failures
                // into one loading error.
                constructMod(container, file.getValue(), loader);
            }
        }
        postRegisterEvents();
        ForgeHooks.modifyAttributes();
        postModBusEvent(c -> new RegisterCapabilitiesEvent());
        dispatchParallel(FMLCommonSetupEvent::new);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            loadLanguage(files.keySet());
            dispatchParallel(FMLClientSetupEvent::new);
            postClientEvent("net.minecraftforge.client.event.RegisterKeyMappingsEvent");
            postClientEvent("net.minecraftforge.client.event.EntityRenderersEvent$RegisterLayerDefinitions");
            postClientEvent("net.minecraftforge.client.event.EntityRenderersEvent$RegisterRenderers");
            postClientEvent("net.minecraftforge.client.event.RegisterColorHandlersEvent$Block");
            postClientEvent("net.minecraftforge.client.event.RegisterColorHandlersEvent$Item");
        } else {
            dispatchParallel(FMLDedicatedServerSetupEvent::new);
        }
        dispatchParallel(FMLLoadCompleteEvent::new);
        return List.copyOf(constructed);
    }

    /** True once loadMods ran. */
    public static boolean isLoaded() {
        return loaded;
    }

    /** The loaded mods in load order (without the built-in "minecraft" and "forge"). */
    public static synchronized List<ModContainer> getMods() {
        return List.copyOf(MODS);
    }

    /** The container of the game itself, active whenever no mod is (also lists "forge" in ModList). */
    public static synchronized ModContainer minecraftContainer() {
        if (minecraft == null) {
            Path self = codeSource(StandInLoader.class);
            ModFile file = new ModFile(self, "All Rights Reserved");
            // Both built-in mods get the fixed versions written here and share one file, the code
            // source of this class. Where that source can't be found, the file is the working
            // directory.
            ModInfo mcInfo = new ModInfo(file, "minecraft", "Minecraft", "", "1.20.1");
            ModInfo forgeInfo = new ModInfo(file, "forge", "Forge", "", "47.2.0");
            file.addMod(mcInfo);
            file.addMod(forgeInfo);
            minecraft = new ModContainer(mcInfo);
            ModList.get().add(minecraft);
            ModList.get().add(new ModContainer(forgeInfo));
        }
        return minecraft;
    }

    /**
     * Posts an event on every mod bus, each mod being the active container while its bus runs.
     * The factory is called once per mod.
     */
    public static void postModBusEvent(Function<ModContainer, ? extends Event> factory) {
        for (ModContainer c : getMods()) {
            Event event = factory.apply(c);
            withActive(c, () -> c.getEventBus().post(event));
        }
    }

    /** Posts one event object on every mod bus (as FML does for registration events). */
    public static void postToModBuses(Event event) {
        for (ModContainer c : getMods()) withActive(c, () -> c.getEventBus().post(event));
    }

    private static void withActive(ModContainer c, Runnable action) {
        ModLoadingContext ctx = ModLoadingContext.get();
        ModContainer previous = ctx.getActiveContainer();
        ctx.setActiveContainer(c);
        try {
            action.run();
        } finally {
            ctx.setActiveContainer(previous == minecraft ? null : previous);
        }
    }

    /**
     * Each mod's event is posted in turn on the calling thread, and the enqueued work runs only
     * after every mod has run. FML dispatches these lifecycle events to the mods in parallel.
     */
    private static void dispatchParallel(Function<ModContainer, ? extends ParallelDispatchEvent> factory) {
        postModBusEvent(factory);
        ParallelDispatchEvent.runEnqueuedWork();
    }

    // --- registries

    private static void postRegisterEvents() {
        Map<ResourceLocation, ResourceKey<? extends Registry<?>>> keys = new LinkedHashMap<>();
        Map<ResourceLocation, Registry<?>> registries = new LinkedHashMap<>();
        Registry<? extends Registry<?>> root = BuiltInRegistries.REGISTRY;
        for (ResourceLocation id : new ArrayList<>(root.keySet())) {
            keys.put(id, ResourceKey.createRegistryKey(id));
            registries.put(id, root.get(id));
        }
        for (ResourceKey<? extends Registry<?>> key : DeferredRegister.targetedRegistries()) keys.putIfAbsent(key.location(), key);
        List<ResourceLocation> order = new ArrayList<>();
        for (String path : REGISTRY_ORDER) {
            ResourceLocation id = new ResourceLocation(path);
            if (keys.containsKey(id)) order.add(id);
        }
        List<ResourceLocation> rest = new ArrayList<>(keys.keySet());
        rest.removeAll(order);
        Collections.sort(rest);
        order.addAll(rest);
        for (ResourceLocation id : order) {
            postToModBuses(new RegisterEvent(keys.get(id), registries.get(id)));
        }
    }

    // --- the client's language

    /**
     * As the game's client does at start: every mod file's assets/<namespace>/lang/en_us.json is
     * read into the current Language (later files win on equal keys).
     */
    private static void loadLanguage(Collection<ModFile> files) {
        Language.MapLanguage language = (Language.MapLanguage) Language.getInstance();
        for (ModFile file : files) {
            Path assets = file.findResource("assets");
            if (!Files.isDirectory(assets)) continue;
            try (Stream<Path> namespaces = Files.list(assets)) {
                for (Path namespace : (Iterable<Path>) namespaces.sorted()::iterator) {
                    Path lang = namespace.resolve("lang").resolve(Language.DEFAULT + ".json");
                    if (!Files.isRegularFile(lang)) continue;
                    try (InputStream in = Files.newInputStream(lang)) {
                        Language.loadFromJson(in, language::put);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read the language files of " + file.getFilePath(), e);
            }
        }
    }

    // --- client events (classes of the client part of the stand-in, built by reflection)

    private static void postClientEvent(String className) {
        Class<?> eventClass;
        try {
            // A client event class that isn't on the class path is silently skipped. Forge always
            // posts these events on the client.
            eventClass = Class.forName(className, true, StandInLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return;
        }
        if (!Event.class.isAssignableFrom(eventClass) || Modifier.isAbstract(eventClass.getModifiers())) return;
        Constructor<?> best = null;
        for (Constructor<?> ctor : eventClass.getDeclaredConstructors()) {
            if (best == null || ctor.getParameterCount() < best.getParameterCount()) best = ctor;
        }
        if (best == null) return;
        Object[] args = new Object[best.getParameterCount()];
        Class<?>[] types = best.getParameterTypes();
        // The event's shortest constructor gets a default for each argument. A primitive gets zero
        // or false, and any other type gets a new instance from its no-argument constructor, or
        // null where that fails. Forge builds these events from the game's live objects, such as
        // the block colors.
        for (int i = 0; i < args.length; i++) args[i] = defaultArgument(types[i]);
        try {
            best.setAccessible(true);
            postToModBuses((Event) best.newInstance(args));
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause(), "constructing " + className);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + className, e);
        }
    }

    private static Object defaultArgument(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == char.class) return '\0';
        if (type.isPrimitive()) {
            if (type == long.class) return 0L;
            if (type == float.class) return 0F;
            if (type == double.class) return 0D;
            if (type == byte.class) return (byte) 0;
            if (type == short.class) return (short) 0;
            return 0;
        }
        try {
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    // --- construction

    private static void constructMod(ModContainer container, ScanResult scan, ClassLoader loader) {
        String modId = container.getModId();
        withActive(container, () -> {
            String className = scan.modClasses().get(modId);
            if (className != null) {
                try {
                    Class<?> modClass = Class.forName(className, true, loader);
                    container.setMod(instantiate(modClass, container));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("Mod " + modId + ": class " + className + " not found", e);
                }
            } else {
                System.err.println("[StandInLoader] mod " + modId + " has no @Mod class; only its subscribers are registered");
            }
            for (Subscriber s : scan.subscribers()) {
                String target = s.modid().isEmpty() ? modId : s.modid();
                if (!target.equals(modId) || !s.dists().contains(FMLEnvironment.dist)) continue;
                IEventBus bus = s.bus() == Mod.EventBusSubscriber.Bus.MOD ? container.getEventBus() : MinecraftForge.EVENT_BUS;
                try {
                    bus.register(Class.forName(s.className(), true, loader));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("Mod " + modId + ": subscriber " + s.className() + " not found", e);
                }
            }
        });
    }

    private static Object instantiate(Class<?> modClass, ModContainer container) {
        try {
            for (Constructor<?> ctor : modClass.getDeclaredConstructors()) {
                Class<?>[] params = ctor.getParameterTypes();
                Object[] args = new Object[params.length];
                boolean ok = true;
                for (int i = 0; i < params.length; i++) {
                    if (params[i] == IEventBus.class) args[i] = container.getEventBus();
                    else if (params[i] == ModContainer.class) args[i] = container;
                    else if (params[i] == net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext.class) {
                        args[i] = net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext.get();
                    } else if (params[i] == Dist.class) args[i] = FMLEnvironment.dist;
                    else ok = false;
                }
                if (ok) {
                    ctor.setAccessible(true);
                    return ctor.newInstance(args);
                }
            }
            // A Kotlin object: its INSTANCE.
            Field instance = modClass.getDeclaredField("INSTANCE");
            return instance.get(null);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause(), "constructing mod " + container.getModId());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + container.getModId() + " (" + modClass.getName() + ")", e);
        }
    }

    private static RuntimeException rethrow(Throwable t, String what) {
        if (t instanceof RuntimeException r) throw r;
        if (t instanceof Error e) throw e;
        throw new RuntimeException("Failed " + what, t);
    }

    // --- discovery

    private static Map<ModFile, ScanResult> discover(ClassLoader loader) {
        Map<ModFile, ScanResult> out = new LinkedHashMap<>();
        Set<Path> roots = new LinkedHashSet<>();
        try {
            Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                Path root = rootOf(url);
                if (root == null || !roots.add(root)) continue;
                CommentedConfig toml;
                try (InputStream in = url.openStream(); Reader reader = new java.io.InputStreamReader(in, StandardCharsets.UTF_8)) {
                    toml = TomlFormat.instance().createParser().parse(reader);
                }
                ModFile file = new ModFile(root, toml.getOrElse("license", ""));
                String jarVersion = jarVersion(root);
                Object mods = toml.get("mods");
                if (mods instanceof List<?> list) {
                    for (Object o : list) {
                        if (!(o instanceof Config mod)) continue;
                        String modId = mod.get("modId");
                        if (modId == null) continue;
                        String version = String.valueOf(mod.getOrElse("version", "1")).replace("${file.jarVersion}", jarVersion);
                        file.addMod(new ModInfo(file, modId, mod.getOrElse("displayName", modId), mod.getOrElse("description", ""), version));
                    }
                }
                out.put(file, scan(root));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the mods.toml files", e);
        }
        if (out.isEmpty()) {
            // No mods.toml: every class directory on the class path with @Mod classes is a mod file.
            for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
                if (entry.isEmpty()) continue;
                Path root = Paths.get(entry).toAbsolutePath().normalize();
                if (!Files.isDirectory(root) || !roots.add(root)) continue;
                ScanResult scan = scan(root);
                if (scan.modClasses().isEmpty()) continue;
                ModFile file = new ModFile(root, "");
                for (String modId : scan.modClasses().keySet()) file.addMod(new ModInfo(file, modId, modId, "", "0.0NONE"));
                out.put(file, scan);
            }
        }
        return out;
    }

    private static String jarVersion(Path root) {
        try {
            if (Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    Manifest mf = jar.getManifest();
                    String v = mf == null ? null : mf.getMainAttributes().getValue("Implementation-Version");
                    if (v != null) return v;
                }
            } else {
                Path mf = root.resolve("META-INF/MANIFEST.MF");
                if (Files.isRegularFile(mf)) {
                    try (InputStream in = Files.newInputStream(mf)) {
                        String v = new Manifest(in).getMainAttributes().getValue("Implementation-Version");
                        if (v != null) return v;
                    }
                }
            }
        } catch (IOException ignored) {
            // Fall through to the development version.
        }
        return "0.0NONE";
    }

    /** The jar or directory holding a META-INF/mods.toml resource. */
    private static Path rootOf(URL url) {
        try {
            if (url.getProtocol().equals("jar")) {
                JarURLConnection conn = (JarURLConnection) url.openConnection();
                return Paths.get(conn.getJarFileURL().toURI()).toAbsolutePath().normalize();
            }
            if (url.getProtocol().equals("file")) {
                return Paths.get(url.toURI()).getParent().getParent().toAbsolutePath().normalize();
            }
        } catch (IOException | URISyntaxException | RuntimeException e) {
            return null;
        }
        return null;
    }

    private static Path codeSource(Class<?> c) {
        try {
            var cs = c.getProtectionDomain().getCodeSource();
            if (cs != null && cs.getLocation() != null) return Paths.get(cs.getLocation().toURI()).toAbsolutePath().normalize();
        } catch (URISyntaxException | RuntimeException ignored) {
            // Unknown location.
        }
        return Paths.get("").toAbsolutePath();
    }

    /** Reads the class headers of a mod file for @Mod and @Mod.EventBusSubscriber. */
    private static ScanResult scan(Path root) {
        Map<String, String> modClasses = new TreeMap<>();
        List<Subscriber> subscribers = new ArrayList<>();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> walk = Files.walk(root)) {
                    for (Path p : (Iterable<Path>) walk.filter(f -> f.toString().endsWith(".class")).sorted()::iterator) {
                        scanClass(Files.readAllBytes(p), modClasses, subscribers);
                    }
                }
            } else if (Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    List<JarEntry> entries = Collections.list(jar.entries());
                    entries.sort((a, b) -> a.getName().compareTo(b.getName()));
                    for (JarEntry e : entries) {
                        if (!e.getName().endsWith(".class") || e.getName().startsWith("META-INF/")) continue;
                        try (InputStream in = jar.getInputStream(e)) {
                            scanClass(in.readAllBytes(), modClasses, subscribers);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot scan mod file " + root, e);
        }
        subscribers.sort((a, b) -> a.className().compareTo(b.className()));
        return new ScanResult(modClasses, subscribers);
    }

    private static void scanClass(byte[] bytes, Map<String, String> modClasses, List<Subscriber> subscribers) {
        ClassReader reader;
        try {
            reader = new ClassReader(bytes);
        } catch (RuntimeException e) {
            return;
        }
        String className = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals(MOD_DESC)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("value".equals(name)) modClasses.put(String.valueOf(value), className);
                        }
                    };
                }
                if (descriptor.equals(SUBSCRIBER_DESC)) {
                    String[] modid = {""};
                    Mod.EventBusSubscriber.Bus[] bus = {Mod.EventBusSubscriber.Bus.FORGE};
                    Set<Dist> dists = new LinkedHashSet<>();
                    boolean[] distsGiven = {false};
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("modid".equals(name)) modid[0] = String.valueOf(value);
                        }

                        @Override
                        public void visitEnum(String name, String descriptor, String value) {
                            if ("bus".equals(name)) bus[0] = Mod.EventBusSubscriber.Bus.valueOf(value);
                        }

                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            if (!"value".equals(name)) return null;
                            distsGiven[0] = true;
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String n, String descriptor, String value) {
                                    dists.add(Dist.valueOf(value));
                                }
                            };
                        }

                        @Override
                        public void visitEnd() {
                            Set<Dist> sides = distsGiven[0] ? dists : Set.of(Dist.CLIENT, Dist.DEDICATED_SERVER);
                            subscribers.add(new Subscriber(className, modid[0], bus[0], sides));
                        }
                    };
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
