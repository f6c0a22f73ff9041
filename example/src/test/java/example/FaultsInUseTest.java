/*
 * Checks behaviour across several systems on the shared host player and the overworld: the titan's
 * larger hitbox, the level-set message with its clamped value, the vampire's drain, the arena
 * barrier that follows the Faded Knight's fight (also after a save and load), a spawn event that
 * an earlier listener cancels, and the tourney client's freeze.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerSetSpawnEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.Test;
import ru.renvovia.disptourney.client.TourneyClient;
import ru.renvovia.mmorpg.core.data.MorpgPlayerData;
import ru.renvovia.mmorpg.core.entity.FadedKnightEntity;
import ru.renvovia.mmorpg.core.entity.MorpgEntityTypes;
import ru.renvovia.mmorpg.core.world.ColosseumArenas;
import ru.renvovia.mmorpg.core.world.ColosseumKeeper;

class FaultsInUseTest {
    @Test
    void classResetDropsTheTitanHitbox() {
        Game.HOST.run("/class reset");
        Game.HOST.run("/class apply titan");
        // Titan raises the hitbox height to 2.25, and after a reset plus one tick it must be back
        // to the standing player height of 1.8.
        assertEquals(2.25f, Game.HOST.player.getBbHeight(), 1e-4);
        Game.HOST.run("/class reset");
        Game.HOST.run("tick 1");
        assertEquals(1.8f, Game.HOST.player.getBbHeight(), 1e-4);
    }

    @Test
    void lvlsetReportsTheLevelClampedToTheCap() {
        List<Component> told = new ArrayList<>();
        // The second player's messages are collected into told; the last one must be the level-set
        // message.
        ServerPlayer other = Game.join("Told", told);
        assertEquals(1, Game.HOST.run("/class lvlset Told 100"));
        Game.HOST.server.getPlayerList().remove(other);
        var contents = (TranslatableContents) told.get(told.size() - 1).getContents();
        assertEquals("command.dispersion.class.level_set", contents.getKey());
        // A request of 100 is reported as 30, passed as the only argument.
        assertArrayEquals(new Object[] {30}, contents.getArgs());
    }

    @Test
    void aChargedSwingLetsTheVampireDrain() {
        ServerPlayer player = Game.HOST.player;
        MorpgPlayerData data = Game.serverData();
        Game.HOST.run("/class reset");
        Game.HOST.run("/class apply vampire");
        Zombie zombie = EntityType.ZOMBIE.create(player.level());
        zombie.setPos(player.getX() + 1, player.getY(), player.getZ());
        player.level().addFreshEntity(zombie);
        Game.HOST.run("tick 20");
        player.attack(zombie);
        // A cooldown end above 0 shows that the drain fired on this charged hit.
        assertTrue(data.getCooldownEnd("vampire_proc") > 0);
        zombie.discard();
        Game.HOST.run("/class reset");
    }

    @Test
    void theKnightRaisesTheArenaBarrierWhenHitAndDropsItOnDeath() {
        ServerPlayer player = Game.HOST.player;
        ServerLevel level = Game.HOST.server.overworld();
        BlockPos center = new BlockPos(2000, 64, 2000);
        ColosseumArenas.Companion.get(level).add(center);
        ColosseumKeeper.INSTANCE.ensureKnight(level, center, true);
        // ensureKnight places the knight near the center, and the first knight within 8 blocks is
        // taken.
        FadedKnightEntity knight = level.getEntitiesOfClass(FadedKnightEntity.class,
                new AABB(center).inflate(8), k -> true).get(0);
        player.attack(knight);
        Game.HOST.run("tick 40");
        // The barrier is checked 24 blocks east of the center, 40 ticks after the hit.
        BlockPos ring = center.offset(24, 0, 0);
        assertTrue(level.getBlockState(ring).is(Blocks.BARRIER));
        knight.setHealth(1f);
        // A hit of 5 at health 1 kills the knight, and the barrier must be gone at once, with no
        // tick in between.
        knight.hurt(player.damageSources().playerAttack(player), 5f);
        assertFalse(level.getBlockState(ring).is(Blocks.BARRIER));
    }

    /** A knight saved and loaded mid-fight still knows its arena, so its death drops the barrier. */
    @Test
    void aReloadedKnightDropsTheArenaBarrierOnDeath() {
        ServerLevel level = Game.HOST.server.overworld();
        BlockPos center = new BlockPos(2600, 64, -2600);
        ColosseumArenas.Companion.get(level).add(center);
        ColosseumKeeper.INSTANCE.ensureKnight(level, center, true);
        FadedKnightEntity knight = level.getEntitiesOfClass(FadedKnightEntity.class,
                new AABB(center).inflate(8), k -> true).get(0);
        knight.hurt(level.damageSources().generic(), 1f);
        Game.HOST.run("tick 40");
        BlockPos ring = center.offset(24, 0, 0);
        assertTrue(level.getBlockState(ring).is(Blocks.BARRIER));
        // The knight is saved, discarded and recreated from the tag, so the new entity can know
        // its arena only from the saved data.
        CompoundTag saved = knight.saveWithoutId(new CompoundTag());
        knight.discard();
        FadedKnightEntity reloaded = MorpgEntityTypes.INSTANCE.getFADED_KNIGHT().get().create(level);
        reloaded.load(saved);
        level.addFreshEntity(reloaded);
        reloaded.setHealth(1f);
        reloaded.hurt(level.damageSources().generic(), 5f);
        assertFalse(level.getBlockState(ring).is(Blocks.BARRIER));
    }

    @Test
    void aSpawnPointIsSetEvenWhenAnEarlierListenerCancels() {
        ServerPlayer player = Game.HOST.player;
        Consumer<PlayerSetSpawnEvent> cancel = e -> e.setCanceled(true);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, false, PlayerSetSpawnEvent.class, cancel);
        boolean canceled = MinecraftForge.EVENT_BUS.post(new PlayerSetSpawnEvent(player, Level.OVERWORLD, BlockPos.ZERO, false));
        // The listener is unregistered before the assertion, so a failing check does not leave it
        // canceling later spawn events.
        MinecraftForge.EVENT_BUS.unregister(cancel);
        // post returns false, which means the event ended uncanceled even though the HIGH listener
        // canceled it.
        assertFalse(canceled);
    }

    @Test
    void stoppingTheTourneyFreezesTheClientAgain() {
        // Start and then stop, each followed by one tick; the client must be unfrozen while the
        // tourney runs and frozen again once it stops.
        Game.HOST.run("/dispturnir start");
        Game.HOST.run("tick 1");
        assertFalse(TourneyClient.isFrozen());
        Game.HOST.run("/dispturnir stop");
        Game.HOST.run("tick 1");
        assertTrue(TourneyClient.isFrozen());
    }
}
