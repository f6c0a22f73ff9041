// Stand-in for the host (Minecraft 1.20.1): structure templates by id, loaded from data/<ns>/structures/<path>.nbt on the classpath.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, Optional<StructureTemplate>> structureRepository = new HashMap<>();

    /** The template with the id: cached, else read from the classpath resource, else empty. */
    public Optional<StructureTemplate> get(ResourceLocation id) {
        return structureRepository.computeIfAbsent(id, this::tryLoad);
    }

    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        return get(id);
    }

    public StructureTemplate getOrCreate(ResourceLocation id) {
        Optional<StructureTemplate> found = get(id);
        if (found.isPresent()) return found.get();
        StructureTemplate created = new StructureTemplate();
        structureRepository.put(id, Optional.of(created));
        return created;
    }

    public void register(ResourceLocation id, StructureTemplate template) {
        structureRepository.put(id, Optional.of(template));
    }

    public void remove(ResourceLocation id) {
        structureRepository.remove(id);
    }

    public StructureTemplate readStructure(CompoundTag tag) {
        StructureTemplate template = new StructureTemplate();
        // The tag is read as it is, while the game first upgrades it from its DataVersion (500
        // when absent) with the data fixer.
        template.load(tag);
        return template;
    }

    private Optional<StructureTemplate> tryLoad(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/structures/" + id.getPath() + ".nbt";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = StructureTemplateManager.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            return Optional.of(readStructure(NbtIo.readCompressed(in)));
        } catch (Exception e) {
            System.err.println("Couldn't load structure " + id + ": " + e);
            return Optional.empty();
        }
    }
}
