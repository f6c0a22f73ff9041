package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.client.screens.ClassDescriptionScreen;
import ru.renvovia.mmorpg.client.screens.ClassScreen;
import ru.renvovia.mmorpg.core.classes.MorpgClassRegistry;

class ClassScreenTest {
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
        assertEquals(MorpgClassRegistry.all().size() + 1, picker.f_169369_.size());

        button(picker, "class.dispersion.druid").onPress();
        assertInstanceOf(ClassDescriptionScreen.class, Minecraft.getInstance().f_91080_);
        button(Minecraft.getInstance().f_91080_, "screen.dispersion.classes.take").onPress();

        assertEquals("druid", Game.serverData().getClassId());
        assertEquals("druid", Game.clientData().getClassId());
        assertEquals(picker, Minecraft.getInstance().f_91080_);
    }
}
