// Stand-in for the host (Minecraft 1.20.1): the server's known advancements by id (empty unless the host adds some).
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    public Advancement getAdvancement(ResourceLocation id) {
        return advancements.get(id);
    }

    public Advancement m_136041_(ResourceLocation id) {
        return getAdvancement(id);
    }

    public void add(Advancement advancement) {
        advancements.put(advancement.getId(), advancement);
    }
}
