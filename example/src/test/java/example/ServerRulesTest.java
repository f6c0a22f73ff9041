/*
 * Checks the game rules and saved records the mod changes: an extra pool in dungeon chest loot,
 * the bed as spawn point, the ender pearl cooldown, achievements with their list command, and HUD
 * settings read back by load(). Events are posted straight to MinecraftForge.EVENT_BUS, whose post
 * returns true when a listener cancelled the event, and players joined through Game.join are
 * removed again before the asserts. Values are captured first and the world put back before
 * asserting, so a failure leaves no bed, pearl or changed settings behind.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.client.data.ClientHudSettings;

/** The game's rules and records the mod changes: chest loot, the bed spawn, the pearl cooldown, achievements, saved settings. */
class ServerRulesTest {
    @Test
    void dungeonChestTablesGainTheRetrainTomePool() {
        var loot = Game.HOST.server.getLootData();
        assertNotNull(loot.getLootTable(new ResourceLocation("minecraft", "chests/simple_dungeon")).getPool("mmorpg_retrain_tome"));
        // The weaponsmith table is the counter-case: the pool must go to dungeon chests, not to
        // every chest table.
        assertNull(loot.getLootTable(new ResourceLocation("minecraft", "chests/village/village_weaponsmith")).getPool("mmorpg_retrain_tome"));
    }

    @Test
    void rightClickingABedSetsTheSpawnThere() {
        ServerPlayer player = Game.HOST.player;
        BlockPos bed = player.blockPosition().offset(6, 0, -6);
        player.level().setBlockAndUpdate(bed, Blocks.RED_BED.defaultBlockState());
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, bed,
                new BlockHitResult(Vec3.atCenterOf(bed), Direction.UP, bed, false)));
        // The bed is gone before the assert; the respawn position is expected to stay at the bed
        // position already recorded.
        player.level().removeBlock(bed, false);
        assertEquals(bed, player.getRespawnPosition());
    }

    @Test
    void anEnderPearlThrowRefusesTheNextOneForItsCooldown() {
        ServerPlayer player = Game.HOST.player;
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ENDER_PEARL));
        boolean first = MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
        // Both clicks come back to back with no tick between, so the second falls inside the
        // cooldown the first started; post returning true means it was cancelled.
        boolean second = MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertFalse(first, "the first throw goes");
        assertTrue(second, "the second is refused");
        assertTrue(player.getCooldowns().isOnCooldown(Items.ENDER_PEARL));
    }

    /** A hit from another player after a throw keeps the pearl's vanilla cooldown as long as the server's. */
    @Test
    void aHitAfterAPearlThrowKeepsTheLongerCooldownVisible() {
        ServerPlayer thrower = Game.join("Thrower", new ArrayList<>());
        thrower.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ENDER_PEARL));
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(thrower, InteractionHand.MAIN_HAND));
        thrower.hurt(thrower.damageSources().playerAttack(Game.HOST.player), 1f);
        // 41 ticks is just over 2 seconds at 20 ticks per second, so the cooldown must still be
        // running that long after the hit.
        Game.HOST.run("tick 41");
        boolean cooling = thrower.getCooldowns().isOnCooldown(Items.ENDER_PEARL);
        Game.HOST.server.getPlayerList().remove(thrower);
        assertTrue(cooling, "the pearl still cools down 2 s after the hit");
    }

    @Test
    void anAbilityEarnsItsAchievementAndAchListsIt() {
        List<Component> told = new ArrayList<>();
        ServerPlayer breth = Game.join("Breth", told);
        Game.run(breth, "/class apply breth");
        Game.run(breth, "/class ability");
        // Messages from joining and from using the ability are dropped, so index 0 is the first
        // line /ach sends, its header.
        told.clear();
        Game.run(breth, "/ach");
        Game.HOST.server.getPlayerList().remove(breth);
        var header = (TranslatableContents) told.get(0).getContents();
        assertEquals("command.dispersion.achievements.header", header.getKey());
        // The header's arguments are compared as a literal pair, and the next line must end with
        // the earned ability's name.
        assertArrayEquals(new Object[] {1, 43}, header.getArgs());
        assertTrue(told.get(1).getString().endsWith("Hellfire"), told.get(1).getString());
    }

    @Test
    void hudSettingsAreReadBackAtTheNextStart() {
        Game.HOST.run("/hud scale 1.5");
        Game.HOST.run("/hud partypos 12 -7");
        // What the client's first tick after a start does.
        ClientHudSettings.INSTANCE.load();
        float scale = ClientHudSettings.INSTANCE.getHudScale();
        int partyY = ClientHudSettings.INSTANCE.getPartyOffsetY();
        // Reset after reading so the saved values do not carry into later tests; the asserts use
        // the copies taken before.
        Game.HOST.run("/hud reset");
        assertEquals(1.5f, scale);
        assertEquals(-7, partyY);
    }
}
