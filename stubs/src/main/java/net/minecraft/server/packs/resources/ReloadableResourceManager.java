// Stand-in for the host (Minecraft 1.20.1): net.minecraft.server.packs.resources.ReloadableResourceManager, finds <assets|data>/<namespace>/<path> in root folders and on the class path.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

/**
 * Real look-up: location ns:path is the file DIR/ns/path (DIR is "assets" or "data") under each
 * added root folder (last added wins), then the class-path resource of that name. Listing walks
 * the same places.
 */
public class ReloadableResourceManager implements ResourceManager {
    private final PackType type;
    private final List<File> roots = new CopyOnWriteArrayList<>();

    public ReloadableResourceManager(PackType type) {
        this.type = type;
    }

    /** Client assets. */
    public ReloadableResourceManager() {
        this(PackType.CLIENT_RESOURCES);
    }

    public PackType getType() {
        return type;
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : ReloadableResourceManager.class.getClassLoader();
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        String name = type.getDirectory() + "/" + location.getNamespace() + "/" + location.getPath();
        for (File root : roots) {
            File file = new File(root, name);
            if (file.isFile()) return Optional.of(new Resource(root.getName(), () -> new FileInputStream(file)));
        }
        // Falls back to the class path, which the game's manager reads only through the packs
        // loaded into it.
        URL url = loader().getResource(name);
        if (url == null) return Optional.empty();
        return Optional.of(new Resource(location.getNamespace(), url::openStream));
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        String top = type.getDirectory();
        try {
            Enumeration<URL> urls = loader().getResources(top);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    listFolder(Paths.get(url.toURI()), path, filter, out, "classpath");
                } else if ("jar".equals(url.getProtocol())) {
                    listJar(url, top, path, filter, out);
                }
            }
        } catch (IOException | URISyntaxException e) {
            // an unreadable class-path entry contributes nothing
        }
        for (int i = roots.size() - 1; i >= 0; i--) {
            File root = roots.get(i);
            listFolder(new File(root, top).toPath(), path, filter, out, root.getName());
        }
        return out;
    }

    /** Walks dir/<namespace>/<path>/ and adds matching files. */
    private static void listFolder(Path dir, String path, Predicate<ResourceLocation> filter,
            Map<ResourceLocation, Resource> out, String packId) {
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> namespaces = Files.list(dir)) {
            for (Path ns : (Iterable<Path>) namespaces::iterator) {
                Path base = ns.resolve(path);
                if (!Files.isDirectory(base)) continue;
                try (Stream<Path> files = Files.walk(base)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        if (!Files.isRegularFile(file)) continue;
                        String rel = ns.relativize(file).toString().replace(File.separatorChar, '/');
                        ResourceLocation loc = ResourceLocation.tryBuild(ns.getFileName().toString(), rel);
                        if (loc != null && filter.test(loc)) {
                            out.put(loc, new Resource(packId, () -> Files.newInputStream(file)));
                        }
                    }
                }
            }
        } catch (IOException e) {
            // an unreadable folder contributes nothing
        }
    }

    /** Reads the entries of the jar holding top/ and adds the matching ones. */
    private static void listJar(URL url, String top, String path, Predicate<ResourceLocation> filter,
            Map<ResourceLocation, Resource> out) throws IOException {
        URLConnection connection = url.openConnection();
        if (!(connection instanceof JarURLConnection jarConnection)) return;
        URL jarUrl = jarConnection.getJarFileURL();
        JarFile jar = jarConnection.getJarFile();
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            if (entry.isDirectory()) continue;
            String name = entry.getName();
            if (!name.startsWith(top + "/")) continue;
            String rest = name.substring(top.length() + 1);
            int slash = rest.indexOf('/');
            if (slash <= 0) continue;
            String ns = rest.substring(0, slash);
            String rel = rest.substring(slash + 1);
            if (!rel.startsWith(path + "/")) continue;
            ResourceLocation loc = ResourceLocation.tryBuild(ns, rel);
            if (loc != null && filter.test(loc)) {
                URL entryUrl = new URL("jar:" + jarUrl + "!/" + name);
                out.put(loc, new Resource(ns, entryUrl::openStream));
            }
        }
    }
}
