// Stand-in for the host (Forge 47): the game's directories (game dir = working directory unless the host sets it).
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(),
    MODSDIR("mods"),
    CONFIGDIR("config"),
    FMLCONFIG(false, CONFIGDIR, "fml.toml");

    private static Path root = Paths.get("").toAbsolutePath().normalize();

    private final String[] relative;
    private final boolean isDirectory;
    private final FMLPaths parent;

    FMLPaths(String... path) {
        this(true, null, path);
    }

    FMLPaths(boolean isDirectory, FMLPaths parent, String... path) {
        this.relative = path;
        this.isDirectory = isDirectory;
        this.parent = parent;
    }

    /** Moves every path under a new game directory (and creates the directories). */
    public static void loadAbsolutePaths(Path rootPath) {
        root = rootPath.toAbsolutePath().normalize();
        for (FMLPaths p : values()) {
            if (p.isDirectory) p.get();
        }
    }

    public static Path getOrCreateGameRelativePath(Path path) {
        Path resolved = root.resolve(path);
        try {
            Files.createDirectories(resolved);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return resolved;
    }

    public Path relative() {
        Path p = parent == null ? Paths.get("") : parent.relative();
        for (String s : relative) p = p.resolve(s);
        return p;
    }

    /** The absolute path; a directory is created when missing. */
    public Path get() {
        Path p = root.resolve(relative()).normalize();
        if (isDirectory && !Files.isDirectory(p)) {
            try {
                Files.createDirectories(p);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return p;
    }
}
