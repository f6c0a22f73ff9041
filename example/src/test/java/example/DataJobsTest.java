/*
 * Runs the mod's data-driven jobs through commands and direct calls, then checks what they leave
 * in the overworld or in the player's progress: the colosseum with its knight and chest, an
 * achievement mirrored onto advancements, the taiga fox shrine with its loot-table chest, and a
 * counted_shapeless recipe that must be rejected.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.core.data.MorpgPlayerData;
import ru.renvovia.mmorpg.core.entity.FadedKnightEntity;
import ru.renvovia.mmorpg.core.registry.ModItems;
import ru.renvovia.mmorpg.core.registry.ModRegistries;
import ru.renvovia.mmorpg.core.world.ColosseumArenas;
import ru.renvovia.mmorpg.core.world.TaigaFoxShrine;

/** The jobs that run on the bundled data: schematics, the shrine template, loot tables and advancements. */
class DataJobsTest {
    private static final ServerLevel LEVEL = Game.HOST.server.overworld();

    @Test
    void colosseumSpawnPlacesTheArenaTheKnightAndTheChestLoot() {
        BlockPos at = new BlockPos(3000, 70, 3000);
        // The command returns 1, and after one tick the arena registry maps the point to itself as
        // its center.
        assertEquals(1, Game.HOST.run("/dspawn colosseum 3000 70 3000"));
        Game.HOST.run("tick 1");
        assertEquals(at, ColosseumArenas.Companion.get(LEVEL).centerOf(at));
        assertEquals(1, LEVEL.getEntitiesOfClass(FadedKnightEntity.class, new net.minecraft.world.phys.AABB(at).inflate(4), e -> true).size());
        ChestBlockEntity chest = (ChestBlockEntity) LEVEL.getBlockEntity(at);
        // The chest sits at the center itself, and its first slot may hold either item, since
        // either result is accepted.
        assertTrue(chest.getItem(0).is(ModItems.INSTANCE.getARTERIUM_NUGGET().get()) || chest.getItem(0).is(net.minecraft.world.item.Items.IRON_INGOT));
    }

    @Test
    void anAchievementIsMirroredOntoItsAdvancementAndCategory() {
        MorpgPlayerData data = Game.serverData();
        // Level 10 is held for 20 ticks so the achievement is granted, then set back to 1 before
        // any assertion, so the level is restored even if a check fails.
        data.setLevelExact(10);
        Game.HOST.run("tick 20");
        data.setLevelExact(1);
        assertTrue(data.hasAchievement("ach_level_10"));
        // Both the achievement's own advancement and the general category advancement must be
        // done.
        for (String path : new String[] {"achievements/ach_level_10", "achievements/general"}) {
            var advancement = Game.HOST.server.getAdvancements().getAdvancement(new ResourceLocation("dispersion", path));
            assertTrue(Game.HOST.player.getAdvancements().getOrStartProgress(advancement).isDone(), path);
        }
    }

    @Test
    void theTaigaFoxShrinePlacesItsTemplateWithTheShrineChest() {
        assertEquals(1, Game.HOST.run("/dtaigafox here"));
        // The second element of the first box is the chest position.
        BlockPos chestAt = TaigaFoxShrine.Data.Companion.get(LEVEL).getBoxes().get(0).getSecond();
        ChestBlockEntity chest = (ChestBlockEntity) LEVEL.getBlockEntity(chestAt);
        // The saved tag must name TaigaFoxShrine.LOOT as its loot table, so the test checks the
        // table name rather than the items.
        assertEquals(TaigaFoxShrine.LOOT, chest.saveWithoutMetadata().getString("LootTable"));
    }

    /** A counted_shapeless recipe with an empty ingredient list is refused with the exception the recipe loader skips. */
    @Test
    void aCountedShapelessRecipeWithoutIngredientsIsRefusedAsABadArgument() {
        JsonObject json = JsonParser.parseString(
                "{\"type\": \"dispersion:counted_shapeless\", \"ingredients\": [], \"result\": {\"item\": \"minecraft:stone\"}}").getAsJsonObject();
        assertThrows(IllegalArgumentException.class,
                () -> ModRegistries.INSTANCE.getCOUNTED_SHAPELESS().get().fromJson(new ResourceLocation("dispersion", "empty"), json));
    }
}
