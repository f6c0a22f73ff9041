/*
 * Drives the host server's player through the mod's commands and items, level-ups, the training
 * tome, parties, the HUD settings, inspection and the trader spawn, and checks the state each
 * leaves behind. Every test runs against the one shared Game.HOST player, so each sets the values
 * it depends on first and puts back what it changed, such as the cap bonus, the gold in the
 * inventory or a spawned trader.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.client.data.ClientHudSettings;
import ru.renvovia.mmorpg.core.data.MorpgPlayerData;
import ru.renvovia.mmorpg.core.inspect.MorpgClientInspect;
import ru.renvovia.mmorpg.core.party.MorpgPartyManager;
import ru.renvovia.mmorpg.core.registry.ModItems;

class PlayerJobsTest {
    @Test
    void adminLevelUpRaisesTheLevelWithinTheCap() {
        MorpgPlayerData data = Game.serverData();
        // Starting from level 1, "lvlup Player 3" must answer 1 and land on 4; an amount of 0
        // answers 0 and leaves the level at 4.
        data.setLevelExact(1);
        assertEquals(1, Game.HOST.run("/class lvlup Player 3"));
        assertEquals(4, data.getLevel());
        assertEquals(0, Game.HOST.run("/class lvlup Player 0"));
        assertEquals(4, data.getLevel());
    }

    @Test
    void aTrainingTomeRaisesTheLevelCapOnce() {
        ServerPlayer player = Game.HOST.player;
        MorpgPlayerData data = Game.serverData();
        // Zeroed first so that any positive bonus afterwards can only come from this use of the
        // tome.
        data.setLevelCapBonus(0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.INSTANCE.getTRAINING_TOME().get()));
        player.getMainHandItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        assertTrue(data.getLevelCapBonus() > 0);
        assertTrue(player.getMainHandItem().isEmpty());
        data.setLevelCapBonus(0);
    }

    @Test
    void aPartyCostsTwoGoldBlocksAndDisbandsWhenItsLeaderLeaves() {
        ServerPlayer player = Game.HOST.player;
        // Without gold this first create must fail; with three gold blocks the second succeeds and
        // two are taken, so exactly one remains.
        Game.HOST.run("/party create Green");
        assertFalse(MorpgPartyManager.allNames().contains("Green"));
        player.getInventory().add(new ItemStack(Items.GOLD_BLOCK, 3));
        Game.HOST.run("/party create Green");
        assertTrue(MorpgPartyManager.allNames().contains("Green"));
        assertEquals(1, player.getInventory().countItem(Items.GOLD_BLOCK));
        Game.HOST.run("/party leave");
        assertFalse(MorpgPartyManager.allNames().contains("Green"));
        // Clears the rest so leftover gold cannot let a later party creation pass.
        player.getInventory().clearContent();
    }

    @Test
    void hudCommandsReachTheClientSettings() {
        Game.HOST.run("/hud scale 1.5");
        assertEquals(1.5f, ClientHudSettings.INSTANCE.getHudScale());
        Game.HOST.run("/hud reset");
        assertEquals(1f, ClientHudSettings.INSTANCE.getHudScale());
        // After reset the scale is back to 1 and the trays stay off.
        assertFalse(ClientHudSettings.INSTANCE.getInventoryTrays(), "reset leaves inventory trays off");
    }

    @Test
    void inspectAsksTheClientForItsModsAndStoresTheReport() {
        assertEquals(1, Game.HOST.run("/inspect Player"));
        assertNotNull(MorpgClientInspect.INSTANCE.get(Game.HOST.player.getUUID()));
    }

    @Test
    void traderSpawnPutsAWanderingTraderNearThePlayer() {
        Game.HOST.run("/traderspawn Player");
        var traders = Game.HOST.server.overworld().getEntitiesOfClass(WanderingTrader.class,
                Game.HOST.player.getBoundingBox().inflate(64), t -> true);
        assertFalse(traders.isEmpty());
        traders.forEach(WanderingTrader::discard);
    }
}
