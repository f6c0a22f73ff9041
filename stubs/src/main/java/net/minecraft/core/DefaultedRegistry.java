// Stand-in for the host (Minecraft 1.20.1): a registry answering a default value for unknown ids.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface DefaultedRegistry<T> extends Registry<T> {
    ResourceLocation getDefaultKey();
}
