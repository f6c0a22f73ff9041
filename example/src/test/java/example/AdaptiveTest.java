package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.client.data.ClientAdaptiveState;
import ru.renvovia.mmorpg.client.screens.AdaptiveScreen;
import ru.renvovia.mmorpg.core.adaptive.AdaptiveProgression;

class AdaptiveTest {
    static final String ZOMBIE = "minecraft:zombie";

    static AdaptiveProgression.Entry entry(String id) {
        return AdaptiveProgression.INSTANCE.snapshot().stream().filter(e -> e.getId().equals(id)).findFirst().orElse(null);
    }

    @Test
    void dsmGrantsPointsThatTheBuildSpendsAndTheScreenShows() {
        AdaptiveProgression p = AdaptiveProgression.INSTANCE;
        p.resetProfile(ZOMBIE);
        assertEquals(1, Game.HOST.run("/dsm add " + ZOMBIE + " 50"));
        AdaptiveProgression.Entry zombie = entry(ZOMBIE);
        assertEquals(50, zombie.getPoints());
        assertEquals(50, Arrays.stream(zombie.getBuild()).sum());
        assertTrue(p.handleAction(ZOMBIE, 0, 0f).contains("очки 50/"));
        assertEquals(ZOMBIE + ": очков теперь 60", p.handleAction(ZOMBIE, 3, 10f));

        Game.HOST.run("/dsm");
        assertInstanceOf(AdaptiveScreen.class, Minecraft.getInstance().f_91080_);
        assertEquals(60, ClientAdaptiveState.INSTANCE.getEntries().stream()
                .filter(e -> e.getId().equals(ZOMBIE)).findFirst().orElseThrow().getPoints());

        p.handleAction(ZOMBIE, 2, 0f);
        assertEquals(0, entry(ZOMBIE).getPoints());
    }

    @Test
    void actionsKeepTheirBounds() {
        AdaptiveProgression p = AdaptiveProgression.INSTANCE;
        assertEquals(0, p.grantPoints("minecraft:not_a_mob", 5));
        assertEquals("моб не выбран", p.handleAction("", 3, 10f));
        p.handleAction("", 4, 7f);
        assertEquals(1f, p.getExploreFraction());
        Game.HOST.run("/dsm explore 0.08");
        assertEquals(0.08f, p.getExploreFraction(), 1e-6);
    }
}
