package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.core.MorpgCore;

class StartTest {
    @Test
    void loadingTheModsFinishesSetupAndRegistersBothModsCommands() {
        var root = Game.HOST.server.getCommands().getDispatcher().getRoot();
        assertTrue(MorpgCore.initialized);
        for (String name : List.of("class", "classes", "stats", "party", "hud", "schem", "dsm", "dispturnir", "displeaderbord")) {
            assertNotNull(root.getChild(name), name);
        }
        assertEquals(1, Game.HOST.run("/classes info"));
    }
}
