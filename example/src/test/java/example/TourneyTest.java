/*
 * Checks the tourney mod on the host: players are held in place until the tourney starts, only
 * party members earn points, the board opens its screen, and a newly seen team marks the saved
 * data for writing. Starting a party takes gold blocks, so each test adds two before /party create
 * and leaves the party at the end.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import ru.renvovia.disptourney.client.LeaderboardScreen;
import ru.renvovia.disptourney.client.TourneyClient;
import ru.renvovia.disptourney.game.TourneySavedData;

class TourneyTest {
    @Test
    void playersAreHeldUntilTheStartThenPartiesScoreOnTheBoard() {
        ServerPlayer player = Game.HOST.player;
        TourneySavedData data = TourneySavedData.get(Game.HOST.server);
        assertEquals(1, Game.HOST.run("/dispturnir status"));
        assertFalse(data.isRunning());

        // Frozen since login: a move is pulled back to the anchor on the next tick.
        assertTrue(TourneyClient.isFrozen());
        Vec3 anchor = player.position();
        player.setPos(anchor.x + 5, anchor.y, anchor.z);
        Game.HOST.run("tick 1");
        // The player was pushed 5 blocks along x; after one tick it must stand exactly at the
        // anchor again.
        assertEquals(anchor, player.position());

        assertEquals(1, Game.HOST.run("/dispturnir start"));
        // A tick is run after the start because DispTourney lifts the freeze in its end-of-tick
        // player handler.
        Game.HOST.run("tick 1");
        assertTrue(data.isRunning());
        assertFalse(TourneyClient.isFrozen());

        // Only players in a party score.
        Game.HOST.run("/dispturnir addpoints Player 7");
        // Points given while the player is in no party are ignored, so the score stays 0 until the
        // party exists.
        assertEquals(0, data.points(player));
        player.getInventory().add(new ItemStack(Items.GOLD_BLOCK, 2));
        Game.HOST.run("/party create Red");
        Game.HOST.run("/dispturnir addpoints Player 7");
        assertEquals(7, data.points(player));

        Game.HOST.run("/dispturnir board");
        assertInstanceOf(LeaderboardScreen.class, Minecraft.getInstance().f_91080_);
        Game.HOST.run("/dispturnir stop");
        Game.HOST.run("/party leave");
    }

    /** A player first seen in a party: tracking records the team and marks the data to be saved. */
    @Test
    void aFirstSeenTeamIsSaved() {
        TourneySavedData data = TourneySavedData.get(Game.HOST.server);
        ServerPlayer rook = Game.join("Rook", new ArrayList<>());
        data.ensure(rook);
        rook.getInventory().add(new ItemStack(Items.GOLD_BLOCK, 2));
        Game.run(rook, "/party create Rooks");
        String team = data.teamId(rook);
        // Clearing the flag first means a dirty flag afterwards can only come from trackTeam.
        data.setDirty(false);
        data.trackTeam(rook);
        boolean dirty = data.isDirty();
        // Results are captured before leaving the party and removing Rook, so cleanup runs even
        // when an assert then fails.
        Game.run(rook, "/party leave");
        Game.HOST.server.getPlayerList().remove(rook);
        assertNotNull(team, "Rook is in a party");
        assertTrue(dirty, "the recorded team is to be saved");
    }
}
