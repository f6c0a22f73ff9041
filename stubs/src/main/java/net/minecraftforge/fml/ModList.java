// Stand-in for the host (Forge 47): the loaded mods (filled by StandInLoader from mods.toml).
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> containers = new LinkedHashMap<>();
    private final Map<String, IModFileInfo> files = new LinkedHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** Adds a mod (the loader calls this while reading mods.toml). */
    public synchronized void add(ModContainer container) {
        containers.put(container.getModId(), container);
        IModFileInfo file = container.getModInfo().getOwningFile();
        if (file != null) files.put(container.getModId(), file);
    }

    public synchronized boolean isLoaded(String modId) {
        return containers.containsKey(modId);
    }

    /** The file holding the mod, null for an unknown mod id. */
    public synchronized IModFileInfo getModFileById(String modId) {
        return files.get(modId);
    }

    public synchronized List<IModInfo> getMods() {
        List<IModInfo> out = new ArrayList<>();
        for (ModContainer c : containers.values()) out.add(c.getModInfo());
        return out;
    }

    public synchronized int size() {
        return containers.size();
    }

}
