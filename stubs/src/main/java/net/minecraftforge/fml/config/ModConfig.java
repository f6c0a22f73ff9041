// Stand-in for the host (Forge 47): a registered mod config file (<modid>-<type>.toml under the config dir by default).
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModConfig {
    public enum Type {
        /** Loaded on both sides, from the config directory. */
        COMMON,
        /** Loaded on the client only. */
        CLIENT,
        /** Loaded per world in real Forge; from the config directory here. */
        SERVER;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Type type;
    private final IConfigSpec<?> spec;
    private final String fileName;
    private final ModContainer container;
    private CommentedConfig configData;

    public ModConfig(Type type, IConfigSpec<?> spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
        this.container = container;
        load();
    }

    public ModConfig(Type type, IConfigSpec<?> spec, ModContainer activeContainer) {
        this(type, spec, activeContainer, defaultConfigName(type, activeContainer.getModId()));
    }

    private static String defaultConfigName(Type type, String modId) {
        return String.format(Locale.ROOT, "%s-%s.toml", modId, type.extension());
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    @SuppressWarnings("unchecked")
    public <T extends IConfigSpec<T>> IConfigSpec<T> getSpec() {
        return (IConfigSpec<T>) spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public Path getFullPath() {
        return FMLPaths.CONFIGDIR.get().resolve(fileName);
    }

    /**
     * Reads the file (when present), corrects missing or invalid entries to their defaults, writes
     * the file back when something changed (or it did not exist), and hands the data to the spec.
     */
    public synchronized void load() {
        Path path = getFullPath();
        CommentedConfig data;
        boolean exists = Files.isRegularFile(path);
        if (exists) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                data = newConfig();
                TomlFormat.instance().createParser().parse(reader, data, ParsingMode.REPLACE);
            } catch (IOException e) {
                throw new UncheckedIOException("Failed to read config " + path, e);
            } catch (RuntimeException e) {
                System.err.println("[ModConfig] " + path + " is not valid TOML (" + e.getMessage() + "), defaults used");
                data = newConfig();
                exists = false;
            }
        } else {
            data = newConfig();
        }
        int changed = spec.correct(data);
        configData = data;
        if (spec instanceof net.minecraftforge.common.ForgeConfigSpec forgeSpec) forgeSpec.setOwner(this);
        spec.acceptConfig(data);
        if (!exists || changed > 0) save();
    }

    private static CommentedConfig newConfig() {
        return TomlFormat.instance().createConfig(LinkedHashMap::new);
    }

    /** Writes the current data to the file. */
    public synchronized void save() {
        if (configData == null) return;
        Path path = getFullPath();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                TomlFormat.instance().createWriter().write(configData, writer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to write config " + path, e);
        }
    }
}
