/*
 * Tracks the server's dragon eggs, keeps them from being lost and periodically tells every player
 * where one is. Egg item entities are recorded in a UUID set when they are spawned or dropped.
 * Death and logout move a player's eggs to the killer or to the ground, and closing a container
 * returns eggs from the ender chest to the player. A once-per-second tick pass recovers eggs that
 * fall below y 0, burn or touch lava. Once any egg activity has been seen, every 300 passes it
 * announces one location, chosen from players first, then chest entries, then ground items.
 */
package ru.renvovia.mmorpg.core.data

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic

import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.ChestMenu
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraftforge.event.TickEvent
import net.minecraftforge.event.entity.EntityJoinLevelEvent
import net.minecraftforge.event.entity.living.LivingDeathEvent
import net.minecraftforge.event.entity.player.PlayerContainerEvent
import net.minecraftforge.event.entity.player.PlayerEvent
import net.minecraftforge.event.level.BlockEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.server.ServerLifecycleHooks

/**
 * # Server-authoritative Dragon Egg module
 *
 * Описывает поведение драконьего яйца (Ender Dragon Egg).
 *
 * Основные задачи:
 *   - Отслеживать нахождение яйца в инвентарях / на земле / в контейнерах (Ender Chest)
 *   - Восстанавливать яйцо после падения ниже нуля, в огонь или в лаву (recovery)
 *   - Периодически рассылать игрокам сообщение с местоположением яйца
 *   - При смерти игрока с яйцом — дать яйцо убийце или сбросить на землю
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object MorpgDragonEgg {
    /**
     * UUIDs of egg item entities; being a set, an entity reported by both drop and the join event
     * is stored once. Entries leave only in the tick sweep.
     */
    private val looseEggs = ConcurrentHashMap.newKeySet<UUID>()
    /**
     * The key is the dimension id plus the packed block position, so the same coordinates in two
     * dimensions stay separate; the announcer reads only the first entry.
     */
    private val chests = ConcurrentHashMap<String, BlockPos>()
    /**
     * Gates announcements; it is set by any egg break, drop or egg item joining a level, and is
     * never cleared here.
     */
    private var active = false
    /**
     * Counts one-second checks while active; 300 of them is about five minutes.
     */
    private var announceTick = 0

    private fun isEgg(stack: ItemStack) = stack.`is`(Items.DRAGON_EGG)

    /**
     * Sums stack counts over every slot index of the player's inventory; it is used only to decide
     * whether to announce this player.
     */
    private fun countEggs(player: Player): Int {
        var n = 0
        repeat(player.inventory.containerSize) { i ->
            val s = player.inventory.getItem(i)
            if (isEgg(s)) n += s.count
        }
        return n
    }

    /**
     * Runs the same scan as countEggs but also empties each egg slot, so the returned total is the
     * only record of the removed eggs and callers must place it somewhere.
     */
    private fun extractEggs(player: Player): Int {
        var n = 0
        repeat(player.inventory.containerSize) { i ->
            val s = player.inventory.getItem(i)
            if (isEgg(s)) {
                n += s.count
                player.inventory.setItem(i, ItemStack.EMPTY)
            }
        }
        return n
    }

    private fun giveOrDrop(level: ServerLevel, player: Player?, pos: BlockPos, count: Int) {
        if (count <= 0) return
        var remaining = count
        player?.let { p ->
            while (remaining > 0) {
                // Splits the count into stacks no larger than the egg's stack limit; when a stack
                // does not fully fit, the loop stops and the rest falls through to
                // drop. With a null player nothing is added and everything is dropped.
                val give = remaining.coerceAtMost(Items.DRAGON_EGG.maxStackSize)
                val before = countEggs(p)
                p.inventory.add(ItemStack(Items.DRAGON_EGG, give))
                val added = countEggs(p) - before
                remaining -= added
                if (added < give) break
            }
        }
        if (remaining > 0) drop(level, pos, remaining)
    }

    private fun drop(level: ServerLevel, pos: BlockPos, count: Int) {
        val stack = ItemStack(Items.DRAGON_EGG, count)
        val item = ItemEntity(level, pos.x + 0.5, pos.y + 0.5, pos.z + 0.5, stack)
        // 20 ticks, one second, before anyone can pick it up.
        item.setPickUpDelay(20)
        level.addFreshEntity(item)
        // Registers the entity for the tick sweep and enables announcements.
        looseEggs.add(item.uuid)
        active = true
    }

    private fun recover(level: ServerLevel, count: Int) {
        // Recovery picks a random online player anywhere on the server and gives the eggs to them.
        val players = level.server?.playerList?.players.orEmpty()
        if (players.isNotEmpty()) {
            val target = players.random()
            giveOrDrop(target.serverLevel(), target, target.blockPosition(), count)
            return
        }

        // nextInt(201) gives 0..200, so x and z land in -100..100 and y lands in 50..90, within
        // the same level the egg was lost in.
        val x = level.random.nextInt(201) - 100
        val y = 50 + level.random.nextInt(41)
        val z = level.random.nextInt(201) - 100
        drop(level, BlockPos(x, y, z), count)
    }

    @SubscribeEvent
    @JvmStatic
    fun onBreak(event: BlockEvent.BreakEvent) {
        // Breaking the egg block only switches announcements on.
        if (event.state.block == Blocks.DRAGON_EGG) active = true
    }

    @SubscribeEvent
    @JvmStatic
    fun onJoin(event: EntityJoinLevelEvent) {
        // Any egg item entity entering a level is tracked, whatever spawned it.
        val item = event.entity as? ItemEntity ?: return
        if (item.item.`is`(Items.DRAGON_EGG)) {
            looseEggs.add(item.uuid)
            active = true
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onContainerClose(event: PlayerContainerEvent.Close) {
        val player = event.entity
        val level = player.level() as? ServerLevel ?: return
        var eggs = 0
        // Counts eggs across the closed menu's slots, excluding the player's own inventory and the
        // ender chest, whose eggs go back to the player below.
        for (slot in event.container.slots) {
            val counted = slot.container !== player.inventory && slot.container !== player.enderChestInventory
            if (counted && isEgg(slot.item)) eggs += slot.item.count
        }
        // The block entity behind the menu, when the first slot outside the player's inventory
        // belongs to one
        val be = event.container.slots.firstOrNull { it.container !== player.inventory }
            ?.container as? BlockEntity
        // Approximation where no block entity was found, as for a double chest: the player's
        // position stands in for the chest position
        if (player.containerMenu != player.inventoryMenu) {
            val pos = be?.blockPos ?: player.blockPosition()
            val key = "${level.dimension().location()}:${pos.asLong()}"
            // The entry is kept while the closed menu held eggs and removed when it held none.
            if (eggs > 0) chests[key] = pos else chests.remove(key)
            if (player.containerMenu is ChestMenu) {
            }
            // Sweep the ender chest inventory and return any eggs to the player
            val ender = player.enderChestInventory
            // Eggs in the ender chest are pulled out on every non-inventory menu close, not only
            // when the ender chest itself was open.
            var extracted = 0
            repeat(ender.containerSize) { i ->
                val s = ender.getItem(i)
                if (isEgg(s)) {
                    extracted += s.count
                    ender.setItem(i, ItemStack.EMPTY)
                }
            }
            if (extracted > 0) {
                // The eggs go back to the player, with any overflow dropped at their feet.
                giveOrDrop(level, player, player.blockPosition(), extracted)
                player.displayClientMessage(Component.translatable("message.dispersion.dragon_egg.ender_chest_returned"), false)
            }
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onDeath(event: LivingDeathEvent) {
        val victim = event.entity as? Player ?: return
        val level = victim.level() as? ServerLevel ?: return
        // All eggs are removed from the victim first, so they can go only to the killer or to the
        // ground.
        val count = extractEggs(victim)
        if (count <= 0) return

        val killer = event.source.entity as? Player
        // A dead killer, or a killer that is not a player, makes the eggs drop where the victim
        // died.
        if (killer != null && killer.isAlive) {
            giveOrDrop(level, killer, killer.blockPosition(), count)
        } else {
            drop(level, victim.blockPosition(), count)
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onLogout(event: PlayerEvent.PlayerLoggedOutEvent) {
        val player = event.entity
        val level = player.level() as? ServerLevel ?: return
        // Eggs do not leave with the player but are dropped where they stood, which keeps them in
        // the world.
        val count = extractEggs(player)
        if (count > 0) drop(level, player.blockPosition(), count)
    }

    @SubscribeEvent
    @JvmStatic
    fun onTick(event: TickEvent.ServerTickEvent) {
        // Work happens only in the END phase and only once per 20 server ticks.
        if (event.phase != TickEvent.Phase.END) return
        val server = ServerLifecycleHooks.getCurrentServer() ?: return
        if (server.tickCount % 20 != 0) return // check once per second

        val gone = mutableListOf<UUID>()
        // Each id is looked up in every level; a level that does not hold it returns no entity and
        // is skipped, so an id missing from all loaded levels stays in the set.
        for (level in server.allLevels) {
            for (id in looseEggs) {
                val entity = level.getEntity(id) as? ItemEntity ?: continue
                if (!entity.isAlive) {
                    gone.add(id)
                    continue
                }
                // Example: an egg stack of 1 at y -3 is discarded, and that 1 egg is recovered to
                // a random player or a random spot.
                if (entity.y < 0.0 || entity.isOnFire || entity.isInLava) {
                    val count = entity.item.count
                    entity.discard()
                    gone.add(id)
                    recover(level, count)
                }
            }
        }
        // Removal waits until both loops finish, so the set is not changed while it is being
        // iterated.
        if (gone.isNotEmpty()) looseEggs.removeAll(gone.toSet())

        if (!active) return
        // The counter advances only once active is set; 300 passes × 20 ticks = 6000 ticks between
        // announcements.
        announceTick++
        if (announceTick < 300) return // every ~5 minutes
        announceTick = 0

        announce(server.overworld())
    }

    /**
     * Sends one message per call, in order of priority: the first player holding an egg, else the
     * first chest entry, else the first tracked ground egg found in any level. When none is
     * found, nothing is sent.
     */
    private fun announce(level: ServerLevel) {
        val server = level.server ?: return
        val players = server.playerList?.players ?: return

        for (player in players) {
            if (countEggs(player) > 0) {
                broadcast(
                    players,
                    Component.translatable(
                        "message.dispersion.dragon_egg.location_player",
                        player.scoreboardName,
                        player.level().dimension().location().toString(),
                        player.blockX,
                        player.blockY,
                        player.blockZ
                    )
                )
                return
            }
        }

        chests.entries.firstOrNull()?.let { (key, pos) ->
            broadcast(
                players,
                Component.translatable(
                    "message.dispersion.dragon_egg.location_chest",
                    key.substringBeforeLast(':'),
                    pos.x,
                    pos.y,
                    pos.z
                )
            )
            return
        }

        for (id in looseEggs) {
            val entity = server.allLevels.firstNotNullOfOrNull { it.getEntity(id) as? ItemEntity } ?: continue
            broadcast(
                players,
                Component.translatable(
                    "message.dispersion.dragon_egg.location_ground",
                    entity.level().dimension().location().toString(),
                    entity.blockX,
                    entity.blockY,
                    entity.blockZ
                )
            )
            return
        }
    }

    private fun broadcast(players: List<ServerPlayer>, msg: Component) {
        // Passing false sends the message to chat rather than the action bar.
        players.forEach { it.displayClientMessage(msg, false) }
    }
}
