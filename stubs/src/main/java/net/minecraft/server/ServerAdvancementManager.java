// Stand-in for the host (Minecraft 1.20.1): the server's known advancements by id, read from the advancements of every loaded mod's data.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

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

    /** Reads data/<ns>/advancements/<path>.json as the advancement ns:path (its parent and criterion names). */
    public void load(ResourceManager resources) {
        Map<ResourceLocation, JsonObject> read = new LinkedHashMap<>();
        resources.listResources("advancements", file -> file.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath();
            ResourceLocation id = new ResourceLocation(file.getNamespace(), path.substring("advancements/".length(), path.length() - 5));
            try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                read.put(id, JsonParser.parseReader(reader).getAsJsonObject());
            } catch (IOException | RuntimeException e) {
                System.err.println("Couldn't load advancement " + id + ": " + e);
            }
        });
        for (ResourceLocation id : read.keySet()) build(id, read);
    }

    /** The advancement with its parent built first; null when it or its parent is missing. */
    private Advancement build(ResourceLocation id, Map<ResourceLocation, JsonObject> read) {
        JsonObject json = read.get(id);
        if (advancements.containsKey(id) || json == null) return advancements.get(id);
        Advancement parent = json.has("parent") ? build(new ResourceLocation(json.get("parent").getAsString()), read) : null;
        if (parent == null && json.has("parent")) return null;
        // Builds only the id, the parent and the criterion names from the JSON; Minecraft also
        // reads each criterion's trigger, the rewards and the display.
        Advancement advancement = new Advancement(id, parent, json.getAsJsonObject("criteria").keySet());
        add(advancement);
        return advancement;
    }
}
