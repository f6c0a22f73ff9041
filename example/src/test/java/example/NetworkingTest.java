/*
 * Sends mod packets in both directions within the one running game, then compares the server's
 * player data with the client's copy. A StatsAllocatePayload sent to the server spends one unspent
 * point on strength, and syncPlayer pushes the level and a screen choice to the client. Each test
 * then checks that the screen held by the Minecraft instance is the expected class.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.client.screens.MyClassScreen;
import ru.renvovia.mmorpg.client.screens.StatsScreen;
import ru.renvovia.mmorpg.core.data.MorpgPlayerData;
import ru.renvovia.mmorpg.core.network.MorpgNetworking;
import ru.renvovia.mmorpg.core.network.StatsAllocatePayload;

class NetworkingTest {
    @Test
    void statsAllocateFromTheClientSpendsAPointAndTheSyncReachesTheClient() {
        MorpgPlayerData server = Game.serverData();
        int str = server.getBaseStr();
        int unspent = server.getUnspentPoints();
        // The assertions right after this call expect the handler and its sync to have run
        // already.
        MorpgNetworking.INSTANCE.toServer(new StatsAllocatePayload("STR", 1));
        assertEquals(str + 1, server.getBaseStr());
        assertEquals(unspent - 1, server.getUnspentPoints());
        // The handler's sync carries the new values to the client and opens the stats screen.
        assertEquals(server.getBaseStr(), Game.clientData().getBaseStr());
        assertEquals(server.getUnspentPoints(), Game.clientData().getUnspentPoints());
        assertInstanceOf(StatsScreen.class, Minecraft.getInstance().f_91080_);
    }

    @Test
    void syncPlayerCarriesLevelAndScreenChoice() {
        Game.serverData().setLevelExact(7);
        MorpgNetworking.INSTANCE.syncPlayer(Game.HOST.player, "my_class");
        assertEquals(7, Game.clientData().getLevel());
        assertInstanceOf(MyClassScreen.class, Minecraft.getInstance().f_91080_);
        // Once the sync has happened, the stats command must still succeed.
        assertEquals(1, Game.HOST.run("/stats add str 1"));
    }
}
