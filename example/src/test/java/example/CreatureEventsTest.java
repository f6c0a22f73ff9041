/*
 * Spawns the mod's creatures and fires its world events in the overworld, checking their results
 * right after each action: the direwolf pack sent at a named player, a herd that turns on its
 * attacker, the Faded Knight's rage, challenge and sleep states, the arena's block protection, and
 * the bear's corpse projectile. Spawned entities and the extra player are removed before the
 * assertions, so a failing check does not leave them in the shared level.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.core.entity.CorpseProjectileEntity;
import ru.renvovia.mmorpg.core.entity.DirewolfEntity;
import ru.renvovia.mmorpg.core.entity.FadedKnightEntity;
import ru.renvovia.mmorpg.core.entity.InfectedBearEntity;
import ru.renvovia.mmorpg.core.entity.MorpgEntityTypes;
import ru.renvovia.mmorpg.core.world.ColosseumArenas;

/** The direwolf pack event, the herd, the Faded Knight's modes and the arena's protection. */
class CreatureEventsTest {
    private static final ServerPlayer PLAYER = Game.HOST.player;
    private static final ServerLevel LEVEL = Game.HOST.server.overworld();

    @Test
    void theDirewolfEventSendsAPackAtTheTarget() {
        // A 129 by 129 stone floor one block under the point gives the pack ground to stand on,
        // far from where the other tests work.
        BlockPos at = new BlockPos(-6300, 64, -5800);
        for (int x = -64; x <= 64; x++) {
            for (int z = -64; z <= 64; z++) LEVEL.setBlock(at.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 2);
        }
        // Game.join adds a second player, and the event command finds this player by the name
        // Hunted.
        ServerPlayer target = Game.join("Hunted", new ArrayList<>());
        target.moveTo(at.getX(), at.getY(), at.getZ(), 0, 0);
        // The command's return value is taken as the number of wolves it sent.
        int pack = Game.HOST.run("/class event direwolfs Hunted");
        Game.HOST.server.getPlayerList().remove(target);
        // Every direwolf within 80 blocks is counted and then discarded, and the count must equal
        // the reported pack.
        List<DirewolfEntity> wolves = LEVEL.getEntitiesOfClass(DirewolfEntity.class, new AABB(at).inflate(80), w -> true);
        wolves.forEach(DirewolfEntity::discard);
        assertTrue(pack >= 4, "pack of " + pack);
        assertEquals(pack, wolves.size());
    }

    @Test
    void theHerdTurnsOnThePlayerWhoHitOne() {
        List<Cow> herd = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Cow cow = EntityType.COW.create(LEVEL);
            cow.moveTo(PLAYER.getX() + 6 + i, PLAYER.getY(), PLAYER.getZ() + 6, 0, 0);
            LEVEL.addFreshEntity(cow);
            herd.add(cow);
        }
        // Only the first cow is hit, yet after 21 ticks each of the four, including the three
        // unhit ones, must target the player.
        herd.get(0).hurt(PLAYER.damageSources().playerAttack(PLAYER), 1F);
        Game.HOST.run("tick 21");
        herd.forEach(Cow::discard);
        for (Cow cow : herd) assertEquals(PLAYER, cow.getTarget());
    }

    /** A faded knight dx blocks east of the player. */
    private static FadedKnightEntity knight(double dx) {
        FadedKnightEntity knight = MorpgEntityTypes.INSTANCE.getFADED_KNIGHT().get().create(LEVEL);
        knight.moveTo(PLAYER.getX() + dx, PLAYER.getY(), PLAYER.getZ(), 0, 0);
        LEVEL.addFreshEntity(knight);
        return knight;
    }

    @Test
    void rageAndChallengeModesToggleOnTheNearestKnight() {
        // The knight stands 5 blocks away; each command returns 1, and running it a second time
        // toggles the mode back off.
        FadedKnightEntity knight = knight(5);
        float health = knight.getMaxHealth();
        assertEquals(1, Game.HOST.run("/ragemode"));
        assertEquals(1, Game.HOST.run("/challengemode"));
        boolean rage = knight.isRagemode();
        float challenged = knight.getMaxHealth();
        Game.HOST.run("/ragemode");
        Game.HOST.run("/challengemode");
        knight.discard();
        assertTrue(rage);
        // Challenge mode doubles max health; for example, a max of 100 becomes 200.
        assertEquals(2 * health, challenged, 1e-3);
        assertTrue(!knight.isRagemode() && knight.getMaxHealth() == health);
    }

    /** Sleep after challenge mode gives back the normal max health and ends a cast4 prepare, so damage lands again. */
    @Test
    void sleepEndsChallengeHealthAndTheCast4Prepare() {
        FadedKnightEntity knight = knight(15);
        float health = knight.getMaxHealth();
        Game.HOST.run("/challengemode");
        DamageSource hit = PLAYER.damageSources().playerAttack(PLAYER);
        knight.hurt(hit, 1f);
        // With challenge on, health is set to 40% of the raised max, and up to 60 single ticks run
        // until m_6673_ returns true for this hit, which the failure message reads as the cast4
        // prepare having started.
        knight.setHealth(knight.getMaxHealth() * 0.4f);
        for (int i = 0; i < 60 && !knight.m_6673_(hit); i++) Game.HOST.run("tick 1");
        boolean preparing = knight.m_6673_(hit);
        // After resetToSleep, max health must again equal the value read before challenge mode,
        // and hurt must return true.
        knight.resetToSleep();
        float max = knight.getMaxHealth();
        boolean damaged = knight.hurt(hit, 10f);
        knight.discard();
        assertTrue(preparing, "cast4 never started");
        assertEquals(health, max, 1e-3);
        assertTrue(damaged, "the sleeping knight ignored the hit");
    }

    @Test
    void aPlayerCannotBreakBlocksInAnArena() {
        BlockPos center = new BlockPos(-4700, 64, 5300);
        // Registering the center marks it as an arena; a break 10 blocks east of it must be
        // canceled, which post reports by returning true.
        ColosseumArenas.Companion.get(LEVEL).add(center);
        BlockPos pos = center.offset(10, 0, 0);
        assertTrue(MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(LEVEL, pos, Blocks.STONE.defaultBlockState(), PLAYER)));
    }

    /** The infected bear's corpse strikes once: its hit on a zombie removes it. */
    @Test
    void aThrownCorpseIsGoneAfterItsHit() {
        InfectedBearEntity bear = MorpgEntityTypes.INSTANCE.getINFECTED_BEAR().get().create(LEVEL);
        Zombie zombie = EntityType.ZOMBIE.create(LEVEL);
        zombie.moveTo(PLAYER.getX() + 4, PLAYER.getY(), PLAYER.getZ(), 0, 0);
        LEVEL.addFreshEntity(zombie);
        // The bear is only created and never added to the level; it serves as the corpse's source.
        CorpseProjectileEntity corpse = CorpseProjectileEntity.Companion.createFor(LEVEL, bear);
        LEVEL.addFreshEntity(corpse);
        // m_6532_ is called directly with a hit on the zombie, so no flight or collision is
        // needed.
        corpse.m_6532_(new EntityHitResult(zombie));
        zombie.discard();
        assertTrue(corpse.isRemoved());
    }
}
