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
