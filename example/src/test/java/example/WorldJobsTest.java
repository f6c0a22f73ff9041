/*
 * Checks world-side features: the class ability's active window and cooldown, placing the Holo NPC
 * at its home chunk and by command, a dragon egg item that falls beneath the player, and which
 * chests holding the egg get announced. The near helper finds entities of a type around the host
 * player, and each test removes the entities, blocks and items it added and restores the host's
 * inventory and position, since every test shares that one player.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.level.ChunkEvent;
import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.core.data.MorpgPlayerData;
import ru.renvovia.mmorpg.core.entity.HoloEntity;
import ru.renvovia.mmorpg.core.entity.HoloPath;

class WorldJobsTest {
    /**
     * Searches the host player's bounding box grown by 96 blocks on each side; the filter accepts
     * every entity of the type.
     */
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
        // Both ends are compared with System.currentTimeMillis taken before the command, so they
        // must lie after it on that clock.
        assertTrue(data.getActiveEnd("fury_rage") > now);
        long cooldown = data.getCooldownEnd("fury_rage");
        assertTrue(cooldown > now);
        // The second use comes while the cooldown runs, so the cooldown end must stay exactly as
        // the first use set it.
        Game.HOST.run("/class ability");
        assertEquals(cooldown, data.getCooldownEnd("fury_rage"));
        Game.HOST.run("/class reset");
    }

    /** The home chunk places its Holo once: after that Holo walked off, a second load adds none. */
    @Test
    void theHomeChunkPlacesItsHoloOnlyOnce() {
        ServerLevel level = Game.HOST.server.overworld();
        HoloPath.Routes routes = HoloPath.Routes.Companion.get(level);
        routes.setHome(new HoloPath.Point(7000.5, 64, 7000.5, 0f));
        AABB around = new AABB(new BlockPos(7000, 64, 7000)).inflate(64);
        // Chunk 437 holds the home: 7000 divided by 16 is 437.5, which rounds down to 437 on both
        // axes.
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(level.getChunk(437, 437), level, false));
        List<HoloEntity> first = level.getEntitiesOfClass(HoloEntity.class, around, e -> true);
        // The first Holo is moved 30 blocks east yet stays inside the search box, which runs from
        // 6936 to 7065 on x; a second load that placed another would make the count 2.
        first.forEach(holo -> holo.moveTo(7030.5, 64, 7000.5, 0, 0));
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(level.getChunk(437, 437), level, false));
        List<HoloEntity> all = level.getEntitiesOfClass(HoloEntity.class, around, e -> true);
        all.forEach(Entity::discard);
        routes.setHome(null);
        assertEquals(1, first.size());
        assertEquals(1, all.size());
    }

    @Test
    void holoSpawnPutsTheHoloNpcBesideThePlayer() {
        assertTrue(near(HoloEntity.class).isEmpty());
        Game.HOST.run("/dholospawn Player");
        assertEquals(1, near(HoloEntity.class).size());
        near(HoloEntity.class).forEach(Entity::discard);
    }

    /** A dragon egg recovered from below the world goes to the player: what fits is kept and only the rest drops beside them. */
    @Test
    void aRecoveredDragonEggThatDoesNotFitDropsAtThePlayer() {
        ServerPlayer player = Game.HOST.player;
        Inventory inventory = player.getInventory();
        List<ItemStack> kept = new ArrayList<>();
        for (int i = 0; i < inventory.items.size(); i++) {
            kept.add(inventory.items.get(i));
            // Slot 0 holds 60 dragon eggs and every other slot a full stack of stone, so only 4 of
            // the 10 eggs fit, topping slot 0 at 64, and the other 6 should be dropped.
            inventory.items.set(i, i == 0 ? new ItemStack(Items.DRAGON_EGG, 60) : new ItemStack(Items.STONE, 64));
        }
        // The 10 eggs are spawned at y -5 under the player; within the next 20 ticks they are
        // expected to end up with the player.
        player.level().addFreshEntity(new ItemEntity(player.level(), player.getX(), -5, player.getZ(), new ItemStack(Items.DRAGON_EGG, 10)));
        Game.HOST.run("tick 20");
        List<ItemEntity> dropped = near(ItemEntity.class).stream().filter(e -> e.getItem().is(Items.DRAGON_EGG)).toList();
        int held = inventory.items.get(0).getCount();
        dropped.forEach(Entity::discard);
        // The saved stacks are put back before asserting so the host's inventory is unchanged even
        // on failure.
        for (int i = 0; i < kept.size(); i++) inventory.items.set(i, kept.get(i));
        assertEquals(64, held);
        assertEquals(6, dropped.stream().mapToInt(e -> e.getItem().getCount()).sum());
    }

    /** Neither a chest emptied from another spot than where its egg went in, nor the ender chest, is announced. */
    @Test
    void noChestIsAnnouncedOnceItsEggIsTakenOrReturned() {
        ServerPlayer player = Game.HOST.player;
        ServerLevel level = Game.HOST.server.overworld();
        BlockPos at = new BlockPos(6000, 64, 6000);
        // Flag 2 sends the change to clients without neighbour updates.
        level.setBlock(at, Blocks.CHEST.defaultBlockState(), 2);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(at);
        Vec3 stood = player.position();
        player.f_36096_ = ChestMenu.threeRows(1, player.getInventory(), chest);
        chest.setItem(0, new ItemStack(Items.DRAGON_EGG));
        // The first close happens 2 blocks east of the chest with the egg inside, the second 2
        // blocks west with the chest emptied, so the two events come from different spots.
        player.moveTo(6002.5, 64, 6000.5);
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(player, player.f_36096_));
        chest.setItem(0, ItemStack.EMPTY);
        player.moveTo(5998.5, 64, 6000.5);
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(player, player.f_36096_));
        player.getEnderChestInventory().setItem(0, new ItemStack(Items.DRAGON_EGG));
        // The same egg flow through the ender chest, whose contents belong to the player rather
        // than to a block.
        player.f_36096_ = ChestMenu.threeRows(2, player.getInventory(), player.getEnderChestInventory());
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(player, player.f_36096_));
        player.getInventory().items.replaceAll(stack -> stack.is(Items.DRAGON_EGG) ? ItemStack.EMPTY : stack);
        player.f_36096_ = player.inventoryMenu;
        player.moveTo(stood.x, stood.y, stood.z);
        // A loose egg item is spawned and then every item entity near the player discarded, so no
        // egg is left in the world before the watcher joins.
        level.addFreshEntity(new ItemEntity(level, stood.x, stood.y, stood.z, new ItemStack(Items.DRAGON_EGG)));
        near(ItemEntity.class).forEach(Entity::discard);
        List<Component> told = new ArrayList<>();
        ServerPlayer watcher = Game.join("Watcher", told);
        // 6000 ticks is five minutes at 20 ticks per second; over that time the watcher must
        // receive no chest-location message.
        Game.HOST.run("tick 6000");
        Game.HOST.server.getPlayerList().remove(watcher);
        assertTrue(told.stream().noneMatch(m -> m.getContents() instanceof TranslatableContents t
                && t.getKey().equals("message.dispersion.dragon_egg.location_chest")), told.toString());
    }
}
