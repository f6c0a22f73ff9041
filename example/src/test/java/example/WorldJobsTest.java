package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.core.data.MorpgPlayerData;
import ru.renvovia.mmorpg.core.entity.HoloEntity;

class WorldJobsTest {
    static <T extends Entity> java.util.List<T> near(Class<T> type) {
        return Game.HOST.server.overworld().getEntitiesOfClass(type, Game.HOST.player.getBoundingBox().inflate(96), e -> true);
    }

    @Test
    void theClassAbilityStartsItsActiveWindowAndCooldownOnce() {
        MorpgPlayerData data = Game.serverData();
        Game.HOST.run("/class reset");
        Game.HOST.run("/class apply fury");
        long now = System.currentTimeMillis();
        assertEquals(1, Game.HOST.run("/class ability"));
        assertTrue(data.getActiveEnd("fury_rage") > now);
        long cooldown = data.getCooldownEnd("fury_rage");
        assertTrue(cooldown > now);
        Game.HOST.run("/class ability");
        assertEquals(cooldown, data.getCooldownEnd("fury_rage"));
        Game.HOST.run("/class reset");
    }

    @Test
    void holoSpawnPutsTheHoloNpcBesideThePlayer() {
        assertTrue(near(HoloEntity.class).isEmpty());
        Game.HOST.run("/dholospawn Player");
        assertEquals(1, near(HoloEntity.class).size());
        near(HoloEntity.class).forEach(Entity::discard);
    }
}
