/*
 * Lets a player whose enable flag is set mark two corners of a box with a vanilla axe: a left
 * click on a block stores the first corner and a right click stores the second. Corners are held
 * only in memory, in a map keyed by player UUID, and stay there until clear is called. box yields
 * a pair only once both corners exist. Both handlers deny and cancel the click, so marking a
 * corner has no other effect on the block.
 */
package ru.renvovia.mmorpg.core.world

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.AxeItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraftforge.event.entity.player.PlayerInteractEvent
import net.minecraftforge.eventbus.api.Event
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

/**
 * Выделение области двумя угловыми точками.
 *
 * Включается флагом `dispersion_schem_wand` в persistentData игрока.
 * Первая точка — ЛКМ по блоку, вторая — ПКМ по блоку ванильным топором (без кастом-предмета).
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object SchemWand {

    const val KEY_ENABLED = "dispersion_schem_wand"

    /** Угловые точки выделения по игроку: [0] — первая (ЛКМ), [1] — вторая (ПКМ). */
    private val selection: MutableMap<UUID, Array<BlockPos?>> = ConcurrentHashMap()

    fun isEnabled(player: ServerPlayer): Boolean =
        player.persistentData.m_128471_(KEY_ENABLED)

    fun setEnabled(player: ServerPlayer, on: Boolean) {
        player.persistentData.m_128379_(KEY_ENABLED, on)
    }

    /** Палочка — ванильный топор (без кастом-предметов). */
    fun isWand(stack: ItemStack): Boolean =
        stack.m_41720_() is AxeItem && stack.m_150930_(Items.f_42423_)

    /**
     * Returns null when the player has no selection or when that corner is still unset.
     */
    fun pos(player: ServerPlayer, first: Boolean): BlockPos? =
        selection[player.m_20148_()]?.get(if (first) 0 else 1)

    fun setPos(player: ServerPlayer, first: Boolean, pos: BlockPos) {
        // The two-slot array is created on first use, and setting one corner leaves the other
        // untouched.
        val arr = selection.getOrPut(player.m_20148_()) { arrayOfNulls(2) }
        arr[if (first) 0 else 1] = pos.m_7949_()
    }

    fun clear(player: ServerPlayer) {
        selection.remove(player.m_20148_())
    }

    /**
     * Corners come back in click order, as stored, and are not sorted: a first corner (10,64,5)
     * and a second corner (3,70,9) are returned exactly like that, so callers must take the min
     * and max per axis themselves.
     */
    fun box(player: ServerPlayer): Pair<BlockPos, BlockPos>? {
        val arr = selection[player.m_20148_()] ?: return null
        val a = arr[0] ?: return null
        val b = arr[1] ?: return null
        return a to b
    }

    @JvmStatic
    @SubscribeEvent
    fun onLeftClick(event: PlayerInteractEvent.LeftClickBlock) {
        // Only server-side players are handled; any other entity returns early.
        val player = event.entity as? ServerPlayer ?: return
        if (!isEnabled(player) || !isWand(player.m_21205_())) return
        setPos(player, true, event.pos)
        // отменяем обычное взаимодействие с блоком и предметом
        event.useBlock = Event.Result.DENY
        event.useItem = Event.Result.DENY
        event.isCanceled = true
    }

    @JvmStatic
    @SubscribeEvent
    fun onRightClick(event: PlayerInteractEvent.RightClickBlock) {
        val player = event.entity as? ServerPlayer ?: return
        // Unlike onLeftClick, which checks the stack from player.m_21205_(), this handler checks
        // the event's own itemStack.
        if (!isEnabled(player) || !isWand(event.itemStack)) return
        setPos(player, false, event.pos)
        // отменяем обычное взаимодействие с блоком и предметом
        event.useBlock = Event.Result.DENY
        event.useItem = Event.Result.DENY
        event.isCanceled = true
    }
}
