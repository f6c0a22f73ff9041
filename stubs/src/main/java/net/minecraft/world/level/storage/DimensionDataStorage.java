// Stand-in for the host (Minecraft 1.20.1): a level's saved data by name, loaded from and saved to its data folder.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final File dataFolder;

    public DimensionDataStorage(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    private File getDataFile(String name) {
        return new File(dataFolder, name + ".dat");
    }

    /** The data kept under the name: cached, else loaded from its file, else made by the factory (and kept). */
    public <T extends SavedData> T computeIfAbsent(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        T data = get(loader, name);
        if (data != null) return data;
        T created = factory.get();
        set(name, created);
        return created;
    }

    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        return computeIfAbsent(loader, factory, name);
    }

    /** The data kept under the name, loading it from its file when present; null otherwise. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(Function<CompoundTag, T> loader, String name) {
        SavedData cached = cache.get(name);
        if (cached == null && !cache.containsKey(name)) {
            cached = readSavedData(loader, name);
            cache.put(name, cached);
        }
        return (T) cached;
    }

    private <T extends SavedData> T readSavedData(Function<CompoundTag, T> loader, String name) {
        File file = getDataFile(name);
        if (!file.exists()) return null;
        try {
            CompoundTag root = readTagFromDisk(name, 3465);
            return loader.apply(root.getCompound("data"));
        } catch (Exception e) {
            System.err.println("Error loading saved data: " + name + ": " + e);
            return null;
        }
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    public CompoundTag readTagFromDisk(String name, int dataVersion) throws IOException {
        return NbtIo.readCompressed(getDataFile(name));
    }

    /** Writes every dirty saved data to <data folder>/<name>.dat. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (e.getValue() != null) e.getValue().save(getDataFile(e.getKey()));
        }
    }

}
