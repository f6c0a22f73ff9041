/*
 * Checks game rules the mod's features depend on, with every test driving the one shared server
 * and its player through Game.HOST. Damage is measured by bringing the player to full health,
 * hurting it, reading the loss and refilling health, so that later tests always see a full bar.
 * Tests that create extra players, traders or mobs remove or discard them before returning, since
 * the world and the player persist across every test in the run.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.core.data.MorpgCapabilities;
import ru.renvovia.mmorpg.core.data.MorpgPlayerData;
import ru.renvovia.mmorpg.core.entity.DirewolfSpawner;
import ru.renvovia.mmorpg.core.world.DarkwoodWorld;

/** The game's own rules that the jobs rest on: armour, saved player data, mob creation, biomes, trades. */
class GameRulesTest {
    /**
     * Returns the health lost to a 10-point zombie attack while the given chest item is worn. One
     * tick runs between the equipment change and the hit, and health is refilled both before and
     * after, so each call starts from the same state. The zombie source is created fresh and is
     * never added to the level.
     */
    private static float hitFor10(ItemStack chest) {
        ServerPlayer player = Game.HOST.player;
        player.m_8061_(EquipmentSlot.CHEST, chest);
        Game.HOST.run("tick 1");
        player.setHealth(player.getMaxHealth());
        player.f_19802_ = 0;
        player.hurt(player.damageSources().mobAttack(EntityType.ZOMBIE.create(player.level())), 10.0F);
        float taken = player.getMaxHealth() - player.getHealth();
        player.setHealth(player.getMaxHealth());
        return taken;
    }

    @Test
    void wornArmorAndItsProtectionLowerAHit() {
        // The bare hit is measured last, so the chest slot ends empty for the tests that follow.
        float iron = hitFor10(new ItemStack(Items.IRON_CHESTPLATE));
        ItemStack protectedChest = new ItemStack(Items.IRON_CHESTPLATE);
        // Protection IV on the same iron chest must push the hit below plain iron, which in turn
        // must be below bare.
        protectedChest.enchant(Enchantments.ALL_DAMAGE_PROTECTION, 4);
        float protectedHit = hitFor10(protectedChest);
        float bare = hitFor10(ItemStack.EMPTY);
        assertTrue(iron < bare, iron + " in iron, " + bare + " bare");
        assertTrue(protectedHit < iron, protectedHit + " with Protection IV, " + iron + " without");
    }

    @Test
    void aSwordWearsOnALandedHit() {
        ServerPlayer player = Game.HOST.player;
        // The zombie is placed one block away but never added to the level; the attack targets it
        // directly.
        Monster zombie = EntityType.ZOMBIE.create(player.level());
        zombie.moveTo(player.getX() + 1, player.getY(), player.getZ(), 0, 0);
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        // The stack is read back from the hand so the assertion checks the object the attack
        // actually wore.
        ItemStack sword = player.getMainHandItem();
        // Twenty ticks pass before the swing, so the attack lands at full strength.
        Game.HOST.run("tick 20");
        player.attack(zombie);
        player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        // A single landed hit must cost exactly one point of durability.
        assertEquals(1, sword.getDamageValue());
    }

    @Test
    void aPlayersClassLevelAndLockAreKeptAcrossLogoutAndLogin() {
        var server = Game.HOST.server;
        // Both logins share this profile and so the same UUID, which makes the second player load
        // whatever was saved for the first.
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Keeper");
        ServerPlayer first = new ServerPlayer(server, server.overworld(), profile);
        server.getPlayerList().placeNewPlayer(first);
        server.getCommands().performPrefixedCommand(first.createCommandSourceStack(), "/class apply mage");
        // Run from the host by name, this raises Keeper by 4 levels; the assertion of level 5
        // below expects a starting level of 1.
        Game.HOST.run("/class lvlup Keeper 4");
        // Removing the player is the logout that must save the class, level and lock.
        server.getPlayerList().remove(first);

        ServerPlayer again = new ServerPlayer(server, server.overworld(), profile);
        server.getPlayerList().placeNewPlayer(again);
        MorpgPlayerData data = MorpgCapabilities.INSTANCE.get(again);
        // A result of 0 means the command failed, which is how the lock is seen to hold.
        int paladin = server.getCommands().performPrefixedCommand(again.createCommandSourceStack(), "/class apply paladin");
        server.getPlayerList().remove(again);
        // The assertions come after the removal, so the second player is cleaned up even when one
        // of them fails.
        assertEquals("mage", data.getClassId());
        assertEquals(5, data.getLevel());
        assertEquals(0, paladin, "the class switch stays locked");
    }

    @Test
    void specialMobSummonSucceedsEachTime() {
        // Twenty summons in a row must each return 1, so a summon that only sometimes succeeds
        // fails the test.
        for (int i = 0; i < 20; i++) assertEquals(1, Game.HOST.run("/class summon specialmob"));
        WorldJobsTest.near(Monster.class).forEach(Monster::discard);
    }

    @Test
    void aPositionGenerationMadeDarkwoodIsDarkwood() {
        var level = Game.HOST.server.overworld();
        var pos = Game.HOST.player.blockPosition().offset(5000, 0, 0);
        // The biome is forced at one position far from the player, and only there.
        level.setBiome(pos, DarkwoodWorld.holder());
        assertTrue(DirewolfSpawner.INSTANCE.isDarkwood(level, pos));
        // Sixteen blocks further east lies outside the changed biome cell and must not count as
        // Darkwood.
        assertTrue(!DirewolfSpawner.INSTANCE.isDarkwood(level, pos.offset(16, 0, 0)));
    }

    @Test
    void aModTraderLocksAfterFiveTrades() {
        Game.HOST.run("/traderspawn Player");
        WanderingTrader trader = WorldJobsTest.near(WanderingTrader.class).get(0);
        // Five trades are recorded on the first offer without any player taking part.
        for (int i = 0; i < 5; i++) trader.notifyTrade(trader.getOffers().get(0));
        Game.HOST.run("tick 40");
        // Forty ticks run before the persistent flag is read.
        assertTrue(trader.getPersistentData().getBoolean("mmorpg_trader_locked"));
        trader.discard();
    }
}
