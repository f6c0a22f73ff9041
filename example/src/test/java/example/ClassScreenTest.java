/*
 * Drives the class screens from the test host: commands open a screen, the test presses its
 * buttons by their translated label, and then checks the class on both the server and the client
 * copy of the player data. The first test goes from the picker to the description screen and back.
 * The second opens MyClassScreen while the player has no class, then checks that a later apply
 * turns its buttons on. Both tests begin with "/class reset" so a class left by an earlier test
 * cannot change the outcome.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.client.screens.ClassDescriptionScreen;
import ru.renvovia.mmorpg.client.screens.ClassScreen;
import ru.renvovia.mmorpg.client.screens.MyClassScreen;
import ru.renvovia.mmorpg.core.classes.MorpgClassRegistry;

class ClassScreenTest {
    /**
     * Returns the first Button in the screen's f_169369_ whose message equals the translatable
     * component for key. When no button matches, orElseThrow throws NoSuchElementException, which
     * fails the test without an assertion message.
     */
    static Button button(Screen screen, String key) {
        return screen.f_169369_.stream().filter(r -> r instanceof Button b && b.getMessage().equals(Component.translatable(key)))
                .map(r -> (Button) r).findFirst().orElseThrow();
    }

    @Test
    void classCommandOpensThePickerAndTakingAClassAppliesItOnTheServer() {
        Game.HOST.run("/class reset");
        Game.HOST.run("/class");
        Screen picker = Minecraft.getInstance().f_91080_;
        assertInstanceOf(ClassScreen.class, picker);
        // One entry per registered class plus one more, so adding a class to MorpgClassRegistry
        // changes the expected count.
        assertEquals(MorpgClassRegistry.all().size() + 1, picker.f_169369_.size());

        button(picker, "class.dispersion.druid").onPress();
        assertInstanceOf(ClassDescriptionScreen.class, Minecraft.getInstance().f_91080_);
        button(Minecraft.getInstance().f_91080_, "screen.dispersion.classes.take").onPress();

        // Both copies must agree: the server data holds the applied class, and the client data
        // shows it has been synced back.
        assertEquals("druid", Game.serverData().getClassId());
        assertEquals("druid", Game.clientData().getClassId());
        // Taking a class returns to the very picker instance that was opened, not to a new screen.
        assertEquals(picker, Minecraft.getInstance().f_91080_);
    }

    /** My class opened with no class: when the class arrives by sync, its class buttons turn on. */
    @Test
    void myClassScreenEnablesItsClassButtonsWhenAClassArrives() {
        String before = Game.serverData().getClassId();
        Game.HOST.run("/class reset");
        Game.HOST.run("/myclass");
        Screen screen = Minecraft.getInstance().f_91080_;
        assertInstanceOf(MyClassScreen.class, screen);
        Game.HOST.run("/class apply druid");
        // The three button states are read into locals here and asserted only after the reset and
        // restore below, so a failing assertion still leaves the player's earlier class in place.
        boolean detail = button(screen, "screen.dispersion.my_class.class_description").f_93623_;
        boolean stats = button(screen, "screen.dispersion.stats.title").f_93623_;
        boolean talents = button(screen, "screen.dispersion.talents.title").f_93623_;
        Game.HOST.run("/class reset");
        // An empty id means the player had no class before the test, so there is nothing to apply
        // again.
        if (!before.isEmpty()) Game.HOST.run("/class apply " + before);
        assertTrue(detail, "detail");
        assertTrue(stats, "stats");
        assertTrue(talents, "talents");
    }
}
