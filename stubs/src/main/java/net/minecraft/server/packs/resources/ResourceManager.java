// Stand-in for the host (Minecraft 1.20.1): net.minecraft.server.packs.resources.ResourceManager, looks up and lists resources by location.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);

    default Optional<Resource> m_213713_(ResourceLocation location) {
        return getResource(location);
    }

    /** Every resource under the folder path (in all namespaces) whose location passes the filter. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    default Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        return listResources(path, filter);
    }
}
