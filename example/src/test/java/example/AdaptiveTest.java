/*
 * Checks the adaptive progression singleton through commands and through its own calls: points
 * granted with /dsm, spent on the build, read back by handleAction, mirrored to the client screen,
 * and kept within bounds. Every test shares AdaptiveProgression.INSTANCE and the host's one
 * server, so each one resets the profiles it touched. The direwolf test saves a wolf, discards it
 * and loads the save into a new wolf. It then checks for the slow that the wolf's howl puts on the
 * player, once for each wolf.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.client.data.ClientAdaptiveState;
import ru.renvovia.mmorpg.client.screens.AdaptiveScreen;
import ru.renvovia.mmorpg.core.adaptive.AdaptiveProgression;
import ru.renvovia.mmorpg.core.entity.DirewolfEntity;
import ru.renvovia.mmorpg.core.entity.MorpgEntityTypes;

class AdaptiveTest {
    static final String ZOMBIE = "minecraft:zombie";

    /**
     * Scans a fresh snapshot for the id and gives null when no entry matches, so a test must grant
     * points before reading the entry.
     */
    static AdaptiveProgression.Entry entry(String id) {
        return AdaptiveProgression.INSTANCE.snapshot().stream().filter(e -> e.getId().equals(id)).findFirst().orElse(null);
    }

    @Test
    void dsmGrantsPointsThatTheBuildSpendsAndTheScreenShows() {
        AdaptiveProgression p = AdaptiveProgression.INSTANCE;
        // The singleton may still hold points from another test, and starting at zero makes the 50
        // below exact.
        p.resetProfile(ZOMBIE);
        assertEquals(1, Game.HOST.run("/dsm add " + ZOMBIE + " 50"));
        AdaptiveProgression.Entry zombie = entry(ZOMBIE);
        assertEquals(50, zombie.getPoints());
        // All 50 granted points end up spread over the build's slots.
        assertEquals(50, Arrays.stream(zombie.getBuild()).sum());
        assertTrue(p.handleAction(ZOMBIE, 0, 0f).contains("очки 50/"));
        // Action 3 with 10 adds ten points, so 50 becomes 60, and the reply names the new total.
        assertEquals(ZOMBIE + ": очков теперь 60", p.handleAction(ZOMBIE, 3, 10f));

        // With no arguments /dsm opens AdaptiveScreen on the client, and the client's state must
        // show the 60 just set.
        Game.HOST.run("/dsm");
        assertInstanceOf(AdaptiveScreen.class, Minecraft.getInstance().f_91080_);
        assertEquals(60, ClientAdaptiveState.INSTANCE.getEntries().stream()
                .filter(e -> e.getId().equals(ZOMBIE)).findFirst().orElseThrow().getPoints());

        // Action 2 takes the points to zero, which leaves the profile clean for other tests.
        p.handleAction(ZOMBIE, 2, 0f);
        assertEquals(0, entry(ZOMBIE).getPoints());
    }

    @Test
    void actionsKeepTheirBounds() {
        AdaptiveProgression p = AdaptiveProgression.INSTANCE;
        // An id that is no mob gets nothing, and the call returns 0.
        assertEquals(0, p.grantPoints("minecraft:not_a_mob", 5));
        assertEquals("моб не выбран", p.handleAction("", 3, 10f));
        // Action 4 sets the explore fraction, and 7 is clamped to 1. The command then sets 0.08,
        // which is compared with a float tolerance.
        p.handleAction("", 4, 7f);
        assertEquals(1f, p.getExploreFraction());
        Game.HOST.run("/dsm explore 0.08");
        assertEquals(0.08f, p.getExploreFraction(), 1e-6);
    }

    /** A direwolf that leaves and comes back under the same UUID, its tick count reset, howls again at once. */
    @Test
    void aDirewolfBackUnderItsUuidHowlsAgain() {
        String direwolf = "dispersion:direwolf";
        ServerPlayer player = Game.HOST.player;
        ServerLevel level = Game.HOST.server.overworld();
        Game.HOST.run("/dsm add " + direwolf + " 360");
        DirewolfEntity wolf = MorpgEntityTypes.INSTANCE.getDIREWOLF().get().create(level);
        wolf.moveTo(player.getX() + 7, player.getY(), player.getZ(), 0, 0);
        level.addFreshEntity(wolf);
        wolf.setTarget(player);
        // Twenty server ticks give the wolf time to howl at its target.
        Game.HOST.run("tick 20");
        boolean howled = player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN);
        // The save keeps the wolf's UUID, so the wolf loaded from it comes back under the same
        // one.
        CompoundTag saved = wolf.saveWithoutId(new CompoundTag());
        wolf.discard();
        // Clearing the slow means the second check sees only a new howl.
        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        Game.HOST.run("tick 1");
        DirewolfEntity back = MorpgEntityTypes.INSTANCE.getDIREWOLF().get().create(level);
        back.load(saved);
        level.addFreshEntity(back);
        back.setTarget(player);
        Game.HOST.run("tick 20");
        boolean howledAgain = player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN);
        back.discard();
        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        // Cleanup runs before the assertions, so a failure leaves no wolf, slow or points behind.
        AdaptiveProgression.INSTANCE.resetProfile(direwolf);
        assertTrue(howled, "the first howl");
        assertTrue(howledAgain, "no howl after coming back");
    }
}
