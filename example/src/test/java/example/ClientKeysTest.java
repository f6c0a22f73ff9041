/*
 * Presses client keys through the host's "key" command and checks where each press lands: the
 * class ability in the server-side player data, the HUD flag in ClientState, and the class screen.
 * Screens are cleared before keys are pressed, and the third test clears the screen it opened.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.client.data.ClientState;
import ru.renvovia.mmorpg.client.screens.ClassScreen;
import ru.renvovia.mmorpg.core.data.MorpgPlayerData;

/** The client's keys as the program's `key` lines press them; an open screen would take the keys. */
class ClientKeysTest {
    private static void closeScreens() {
        Minecraft.getInstance().setScreen(null);
    }

    /**
     * Resets, applies the class and then clears the screen, so each ability test starts from a
     * fresh class with no screen open.
     */
    private static void apply(String classId) {
        Game.HOST.run("/class reset");
        Game.HOST.run("/class apply " + classId);
        closeScreens();
    }

    @Test
    void theAbilityKeyActivatesTheClassAbilityThenMeetsItsCooldown() {
        apply("fury");
        MorpgPlayerData data = Game.serverData();
        long now = System.currentTimeMillis();
        Game.HOST.run("key r");
        // The rage must be active past the time read just before the press.
        assertTrue(data.getActiveEnd("fury_rage") > now);
        long cooldown = data.getCooldownEnd("fury_rage");
        // A second press during the cooldown must not restart it, so the cooldown end stays the
        // exact value read after the first press.
        Game.HOST.run("key r");
        assertEquals(cooldown, data.getCooldownEnd("fury_rage"));
    }

    @Test
    void holdingTheAbilityKeyAsMageCastsTheSpellOfTheRadial() {
        apply("mage");
        long now = System.currentTimeMillis();
        // The 12 is passed on to the key command together with r; the test only checks that
        // mage_black_hole went on cooldown after the time read before the press.
        Game.HOST.run("key r 12");
        assertTrue(Game.serverData().getCooldownEnd("mage_black_hole") > now);
    }

    @Test
    void theClassAndHudKeysOpenTheClassScreenAndToggleTheHud() {
        closeScreens();
        Game.HOST.run("tick");
        // The flag is compared with its own earlier value rather than with a fixed one, so the
        // test holds whichever way an earlier test left the HUD.
        boolean hud = ClientState.INSTANCE.getHudVisible();
        Game.HOST.run("key h");
        assertNotEquals(hud, ClientState.INSTANCE.getHudVisible());
        Game.HOST.run("key o");
        assertInstanceOf(ClassScreen.class, Minecraft.getInstance().f_91080_);
        closeScreens();
    }
}
