// Stand-in for the host (Minecraft 1.20.1 / Forge 47): the loot tables of the loaded mods' data, read from
// data/<ns>/loot_tables/<path>.json, each handed to Forge's LootTableLoadEvent as it loads.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.LootTableLoadEvent;

public class LootDataManager {
    private final ResourceManager resources;
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    public LootDataManager(ResourceManager resources) {
        this.resources = resources;
    }

    /** The table with the id (pools of a constant rolls count and weighted item entries), else EMPTY. */
    public LootTable getLootTable(ResourceLocation id) {
        return tables.computeIfAbsent(id, this::read);
    }

    private LootTable read(ResourceLocation id) {
        Optional<Resource> file = resources.getResource(new ResourceLocation(id.getNamespace(), "loot_tables/" + id.getPath() + ".json"));
        // The game's own tables (namespace minecraft) load too; the stand-in has no vanilla data, so they load empty.
        if (file.isEmpty()) return id.getNamespace().equals("minecraft") ? loaded(id, new LootTable(List.of())) : LootTable.EMPTY;
        List<LootPool> pools = new ArrayList<>();
        try (Reader reader = new InputStreamReader(file.get().open(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (JsonElement p : json.getAsJsonArray("pools")) {
                JsonObject pool = p.getAsJsonObject();
                LootPool.Builder builder = LootPool.lootPool().setRolls(ConstantValue.exactly(pool.get("rolls").getAsFloat()));
                for (JsonElement e : pool.getAsJsonArray("entries")) {
                    JsonObject entry = e.getAsJsonObject();
                    builder.add(LootItem.lootTableItem(BuiltInRegistries.ITEM.get(new ResourceLocation(entry.get("name").getAsString())))
                        .setWeight(entry.has("weight") ? entry.get("weight").getAsInt() : 1));
                }
                pools.add(builder.build());
            }
        } catch (Exception e) {
            System.err.println("Couldn't load loot table " + id + ": " + e);
            return LootTable.EMPTY;
        }
        return loaded(id, new LootTable(pools));
    }

    /** Forge: a loaded table goes through LootTableLoadEvent, whose listeners may edit or replace it; a cancel empties it. */
    private static LootTable loaded(ResourceLocation id, LootTable table) {
        LootTableLoadEvent event = new LootTableLoadEvent(id, table);
        return MinecraftForge.EVENT_BUS.post(event) ? LootTable.EMPTY : event.getTable();
    }
}
