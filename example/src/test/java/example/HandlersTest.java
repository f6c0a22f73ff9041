/*
 * Posts Forge events and runs commands against the shared server to check that the mod's handlers
 * react. It checks that wand clicks record selection corners and that a saved structure passes its
 * self test, that attacks between party members are canceled, and that a possessed vampire's hit
 * drains extra health. It also checks that the client setup ran and that the radial overlay sits
 * on the FORGE bus. MinecraftForge.EVENT_BUS.post returns true when a handler canceled the event,
 * and the wand and party tests assert on exactly that. Each test undoes the mode, party, players
 * or entities it created, because all of them share one world and one player.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.client.overlay.RadialAbilityOverlay;
import ru.renvovia.mmorpg.core.classsystem.MorpgPossessed;
import ru.renvovia.mmorpg.core.party.MorpgPartyManager;
import ru.renvovia.mmorpg.core.registry.ModBlocks;
import ru.renvovia.mmorpg.core.world.SchemWand;

/**
 * Each test relies on Game.HOST having started the game, and so on every mod handler being
 * registered.
 */
class HandlersTest {
    @Test
    void wandClicksSetTheSelectionCornersAndTheSavedStructurePassesTheSelfTest() {
        ServerPlayer player = Game.HOST.player;
        ServerLevel level = Game.HOST.server.overworld();
        // Creation mode is switched on before the clicks and switched off at the end, so that it
        // does not stay on for later tests.
        Game.HOST.run("/dschemcreate on");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42423_));
        var left = new PlayerInteractEvent.LeftClickBlock(player, new BlockPos(100, 64, 100), Direction.UP,
                PlayerInteractEvent.LeftClickBlock.Action.START);
        // True means the handler took the left click and canceled it.
        assertTrue(MinecraftForge.EVENT_BUS.post(left));
        // No hit result is passed; the handler is expected to work from the position alone.
        var right = new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, new BlockPos(102, 65, 101), null);
        assertTrue(MinecraftForge.EVENT_BUS.post(right));
        // The true corner comes from the left click and the false corner from the right click.
        assertEquals(new BlockPos(100, 64, 100), SchemWand.INSTANCE.pos(player, true));
        assertEquals(new BlockPos(102, 65, 101), SchemWand.INSTANCE.pos(player, false));

        // Stone placed inside the selection gives the saved structure some content. Flag 3 both
        // updates neighbours and sends the change to clients.
        level.setBlock(new BlockPos(101, 64, 100), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
        // Save and then test must both return 1; a self test on the saved structure that fails
        // returns 0.
        assertEquals(1, Game.HOST.run("/schem save hut"));
        assertEquals(1, Game.HOST.run("/schem test hut"));
        Game.HOST.run("/dschemcreate off");
    }

    @Test
    void attacksOnAPartyAllyAreCanceled() {
        ServerPlayer player = Game.HOST.player;
        // A name-based UUID gives the ally the same id on every run.
        var profile = new GameProfile(UUID.nameUUIDFromBytes("Ally".getBytes(StandardCharsets.UTF_8)), "Ally");
        ServerPlayer ally = new ServerPlayer(Game.HOST.server, Game.HOST.server.overworld(), profile);
        Game.HOST.server.getPlayerList().placeNewPlayer(ally);
        // Before any party exists, the attack is not canceled.
        assertFalse(MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, ally)));

        // Two gold blocks pay for the party creation; without them the create command fails.
        player.getInventory().add(new ItemStack(Items.GOLD_BLOCK, 2));
        Game.HOST.run("/party create Blue");
        // The ally joins Blue directly through the manager, with an empty string as the third
        // argument.
        assertTrue(MorpgPartyManager.join(ally, "Blue", ""));
        assertTrue(MorpgPartyManager.sameParty(player, ally));
        // Once both players are in the same party, the same attack event is canceled.
        assertTrue(MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, ally)));

        // The host leaves the party and the ally is removed, so no party state reaches other
        // tests.
        Game.HOST.run("/party leave");
        Game.HOST.server.getPlayerList().remove(ally);
    }

    @Test
    void aPossessedVampiresHitDrainsItsTarget() {
        ServerLevel level = Game.HOST.server.overworld();
        assertEquals(1, Game.HOST.run("/class summon specialmob minecraft:zombie vampire 10"));
        // The first possessed monster within 16 blocks of the player is taken to be the summoned
        // vampire.
        Monster vampire = level.getEntitiesOfClass(Monster.class, Game.HOST.player.getBoundingBox().inflate(16),
                MorpgPossessed.INSTANCE::isPossessed).get(0);
        Pig pig = new Pig(EntityType.PIG, level);
        // The pig is placed at the vampire's position and added to the level, so the hit counts as
        // landing on a live entity.
        pig.setPos(vampire.position());
        level.addFreshEntity(pig);
        float before = pig.getHealth();
        // The hit deals 1 point on its own. For a pig at 10 health, the pig must end below 9, and
        // the vampire must record a positive proc value.
        pig.hurt(level.damageSources().mobAttack(vampire), 1f);
        assertTrue(vampire.getPersistentData().getLong("mmorpg_possessed_vampire_proc") > 0);
        assertTrue(pig.getHealth() < before - 1f);
        vampire.discard();
        pig.discard();
    }

    @Test
    void clientSetupAndTheRadialAreOnTheirBuses() {
        // Client setup ran when the mods loaded: the sapling renders cut out.
        assertEquals(RenderType.m_110463_(), ItemBlockRenderTypes.getRenderLayer(ModBlocks.INSTANCE.getDARKWOOD_SAPLING().get()));
        // The radial draws and picks on the FORGE bus; its selection needs a real window, so only
        // its place on the bus is checked.
        EventBus bus = (EventBus) MinecraftForge.EVENT_BUS;
        // Unregistering the overlay class must remove exactly one listener for the Post event,
        // which shows that it was registered for that event. The class is registered again
        // afterward, so later tests keep it.
        int before = bus.listenerCount(RenderGuiOverlayEvent.Post.class);
        bus.unregister(RadialAbilityOverlay.class);
        assertEquals(before - 1, bus.listenerCount(RenderGuiOverlayEvent.Post.class));
        bus.register(RadialAbilityOverlay.class);
    }
}
