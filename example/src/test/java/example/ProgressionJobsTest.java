/*
 * Checks how players gain and lose experience and stamina: kill and ore rewards, farming, the
 * share lost on a player kill, sprint drain and its slow, the retrain tome and the chaos egg
 * block. Ore and crop rewards are driven by posting Forge block events straight to
 * MinecraftForge.EVENT_BUS, and time passes through the host's "tick N" lines, so each check reads
 * Game.serverData() before and after one step. Most tests first give the host a class through
 * classed(), and they undo the blocks, entities and flags they set.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BeetrootBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.core.block.ChaosEggBlockEntity;
import ru.renvovia.mmorpg.core.config.MorpgCommonConfig;
import ru.renvovia.mmorpg.core.data.MorpgCapabilities;
import ru.renvovia.mmorpg.core.data.MorpgPlayerData;
import ru.renvovia.mmorpg.core.registry.ModItems;

/** Experience from kills, ore and the chaos egg, the death penalty, stamina and the retrain tome. */
class ProgressionJobsTest {
    /**
     * Posts a break event carrying a diamond ore state at pos without placing any block there, and
     * returns how much total experience the host gained from it; 0 means the break gave nothing.
     */
    private static long breakOre(BlockPos pos) {
        ServerPlayer player = Game.HOST.player;
        long before = Game.serverData().getTotalExp();
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.level(), pos, Blocks.DIAMOND_ORE.defaultBlockState(), player));
        return Game.serverData().getTotalExp() - before;
    }

    /** Experience goes to a player with a class. */
    private static void classed() {
        // Resetting first clears any class a previous test left, so the apply starts from no
        // class.
        Game.HOST.run("/class reset");
        Game.HOST.run("/class apply fury");
    }

    @Test
    void killingAMobGivesExperience() {
        classed();
        ServerPlayer player = Game.HOST.player;
        Zombie zombie = EntityType.ZOMBIE.create(player.level());
        zombie.moveTo(player.getX() + 1, player.getY(), player.getZ(), 0, 0);
        player.level().addFreshEntity(zombie);
        // With 1 health left, the single attack below kills the zombie, so the check sees the kill
        // reward.
        zombie.setHealth(1f);
        long before = Game.serverData().getTotalExp();
        player.attack(zombie);
        assertTrue(Game.serverData().getTotalExp() > before);
        zombie.discard();
    }

    @Test
    void anOreGivesExperienceUnlessAPlayerPlacedIt() {
        classed();
        ServerLevel level = Game.HOST.server.overworld();
        BlockPos pos = Game.HOST.player.blockPosition().offset(-20, 0, 0);
        assertTrue(breakOre(pos) > 0);
        // The real ore is placed and then announced with a place event whose snapshot is taken
        // from it, marking pos as player-placed; the second break at the same spot must then give
        // exactly 0.
        level.setBlock(pos, Blocks.DIAMOND_ORE.defaultBlockState(), 3);
        MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(BlockSnapshot.create(Level.OVERWORLD, level, pos),
                Blocks.STONE.defaultBlockState(), Game.HOST.player));
        assertEquals(0, breakOre(pos));
        level.removeBlock(pos, false);
    }

    /** Fully grown beetroot, whose age stops at 3, gives farming experience. */
    @Test
    void grownBeetrootGivesFarmingExperience() {
        classed();
        ServerPlayer player = Game.HOST.player;
        BlockPos pos = player.blockPosition().offset(-20, 0, 2);
        long before = Game.serverData().getTotalExp();
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.level(), pos,
                Blocks.BEETROOTS.defaultBlockState().setValue(BeetrootBlock.AGE, 3), player));
        assertTrue(Game.serverData().getTotalExp() > before);
    }

    @Test
    void aPlayerKilledByAnotherLosesAFifthOfTheLevelsExperienceToTheKiller() {
        var server = Game.HOST.server;
        ServerPlayer victim = Game.join("Mortal", new ArrayList<>());
        MorpgPlayerData data = MorpgCapabilities.INSTANCE.get(victim);
        // Worked numbers: the victim holds 50 experience and loses a fifth, 10, keeping 40, and
        // the killer's total rises by exactly those 10.
        data.addExp(50);
        long killer = Game.serverData().getTotalExp();
        victim.hurt(victim.damageSources().playerAttack(Game.HOST.player), 1000f);
        // Removing the victim from the player list ends the joined session so it does not linger
        // into later tests.
        server.getPlayerList().remove(victim);
        assertEquals(40, data.getExperience());
        assertEquals(killer + 10, Game.serverData().getTotalExp());
    }

    @Test
    void sprintingDrainsStaminaAndRunningDryLocksTheSprint() {
        Game.HOST.run("/class reset");
        ServerPlayer player = Game.HOST.player;
        MorpgPlayerData data = Game.serverData();
        // Sprinting for 10 ticks from 500 ends at 450, a drain of 5 per tick; with only 5 left,
        // two ticks empty the stamina and the sprint must be switched off.
        data.setStamina(500.0);
        player.setSprinting(true);
        Game.HOST.run("tick 10");
        assertEquals(450.0, data.getStamina(), 1e-6);
        data.setStamina(5.0);
        Game.HOST.run("tick 2");
        assertFalse(player.isSprinting());
        // Stamina is refilled and a tick run so the next test does not start exhausted or locked.
        data.setStamina(data.getMaxStamina());
        Game.HOST.run("tick 1");
    }

    /** An exhausted player who turns creative (instant building) loses the stamina slow. */
    @Test
    void goingCreativeLiftsTheStaminaSlow() {
        ServerPlayer player = Game.HOST.player;
        MorpgPlayerData data = Game.serverData();
        var speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        data.setStamina(0.0);
        Game.HOST.run("tick 1");
        // The slow is found by its attribute modifier's name on movement speed, read once at 0
        // stamina and again after the abilities flag is set.
        boolean slowed = speed.getModifiers().stream().anyMatch(m -> m.getName().equals("mmorpg_stamina_slow"));
        player.getAbilities().f_35937_ = true;
        Game.HOST.run("tick 1");
        boolean slowedInCreative = speed.getModifiers().stream().anyMatch(m -> m.getName().equals("mmorpg_stamina_slow"));
        // The flag and stamina are put back and a tick run before asserting, so a failing assert
        // does not leave the host slowed.
        player.getAbilities().f_35937_ = false;
        data.setStamina(data.getMaxStamina());
        Game.HOST.run("tick 1");
        assertTrue(slowed, "out of stamina the player is slowed");
        assertFalse(slowedInCreative, "in creative the slow is gone");
    }

    @Test
    void theRetrainTomeCostsExperienceAndFreesTheClassChoice() {
        ServerPlayer player = Game.HOST.player;
        MorpgPlayerData data = Game.serverData();
        classed();
        // The extra 500 experience gives the tome something to take; afterwards the class id is
        // empty and applying another class must answer 1.
        data.addExp(500);
        long total = data.getTotalExp();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.INSTANCE.getRETRAIN_TOME().get()));
        player.getMainHandItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        assertEquals("", data.getClassId());
        assertTrue(data.getTotalExp() < total);
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals(1, Game.HOST.run("/class apply mage"));
        Game.HOST.run("/class reset");
    }

    @Test
    void aPlacedChaosEggGivesExperienceEachSecondAndBoostsOre() {
        ServerPlayer player = Game.HOST.player;
        MorpgPlayerData data = Game.serverData();
        classed();
        // A zero cooldown end keeps an earlier placement's cooldown from blocking this one.
        data.setChaosEggCooldownEnd(0L);
        BlockPos pos = player.blockPosition().offset(0, 0, 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.INSTANCE.getCHAOS_EGG().get()));
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
        long total = data.getTotalExp();
        // 20 ticks is one second, so the total must grow by exactly the configured per-second
        // amount.
        Game.HOST.run("tick 20");
        assertEquals(total + MorpgCommonConfig.INSTANCE.getCHAOS_EGG_EXPERIENCE_PER_SECOND().get(), data.getTotalExp());
        // The ore one block beside the egg must give more than the ore 20 blocks away from it.
        assertTrue(breakOre(pos.offset(1, 0, 0)) > breakOre(pos.offset(-20, 0, 0)));
        player.level().removeBlock(pos, false);
    }

    /** An egg whose owner has logged out gives no one nearby experience. */
    @Test
    void anEggWhoseOwnerLeftGivesNoOneExperience() {
        ServerPlayer player = Game.HOST.player;
        classed();
        ServerPlayer owner = Game.join("Hatcher", new ArrayList<>());
        BlockPos pos = player.blockPosition().offset(0, 0, -3);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.INSTANCE.getCHAOS_EGG().get()));
        owner.getMainHandItem().useOn(new UseOnContext(owner, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
        // The block entity is read before the owner leaves and the egg is removed, so its type can
        // still be checked afterwards.
        BlockEntity egg = player.level().getBlockEntity(pos);
        // With the owner gone, one second of ticks must leave the host's total unchanged.
        Game.HOST.server.getPlayerList().remove(owner);
        long total = Game.serverData().getTotalExp();
        Game.HOST.run("tick 20");
        player.level().removeBlock(pos, false);
        assertTrue(egg instanceof ChaosEggBlockEntity);
        assertEquals(total, Game.serverData().getTotalExp());
    }
}
