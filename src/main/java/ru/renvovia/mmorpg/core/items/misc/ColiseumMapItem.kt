/*
 * Turns a blank coliseum map into a filled overworld map that points at the nearest arena. A stack
 * that already has a map id is left alone. Otherwise the server searches the overworld, first
 * among the registered arena centers and then through the structure index. It swaps the held stack
 * for a new filled map with a target marker and a custom name. With no target, the player gets an
 * action-bar message and the use fails.
 */
package ru.renvovia.mmorpg.core.items.misc

import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.MapItem
import net.minecraft.world.level.Level
import net.minecraft.world.level.saveddata.maps.MapDecoration
import net.minecraft.world.level.saveddata.maps.MapItemSavedData

import ru.renvovia.mmorpg.core.world.ColosseumArenas
import ru.renvovia.mmorpg.core.world.StructureIndex

class ColiseumMapItem(properties: Properties) : MapItem(properties) {
    override fun m_7203_(level: Level, player: Player, hand: InteractionHand): InteractionResultHolder<ItemStack> {
        val stack = player.m_21120_(hand)
        // A stack that already carries a map id counts as filled, so the use passes without any
        // change.
        if (MapItem.m_151131_(stack) != null) {
            return InteractionResultHolder.m_19098_(stack)
        }

        // The client reports success without changes; only the server resolves the target.
        val serverLevel = level as? ServerLevel ?: return InteractionResultHolder.m_19090_(stack)
        // The search always runs in the overworld, whatever dimension the player is in, yet it
        // measures from the player's block position as it stands.
        val overworld = serverLevel.m_7654_().m_129783_()
        val target = nearestColiseum(overworld, player.m_20183_())
        if (target == null) {
            player.m_5661_(Component.m_237115_("item.dispersion.coliseum_map.no_target"), true)
            return InteractionResultHolder.m_19100_(stack)
        }

        val filled = createFilled(overworld, target)
        // The held stack is replaced outright by the single filled map.
        player.m_21008_(hand, filled)
        return InteractionResultHolder.m_19090_(filled)
    }

    private fun createFilled(level: ServerLevel, target: BlockPos): ItemStack {
        // The map is centered on the target's x and z at scale 2, with both tracking flags set.
        val stack = MapItem.m_42886_(level, target.m_123341_(), target.m_123343_(), 2.toByte(), true, true)
        // The marker is stored under the id "coliseum" at the target and uses the mansion icon.
        MapItemSavedData.m_77925_(stack, target, "coliseum", MapDecoration.Type.MANSION)
        stack.m_41714_(Component.m_237115_("item.dispersion.coliseum_map"))
        return stack
    }

    /** Ищет ближайшую арену: сначала среди известных центров колизеев, если их нет — через StructureIndex. */
    private fun nearestColiseum(level: ServerLevel, from: BlockPos): BlockPos? {
        // Сначала — зарегистрированные центры арен
        val poiBest = ColosseumArenas.get(level).centers()
            .minByOrNull { it.m_123331_(from) }
        if (poiBest != null) return poiBest
        // Иначе — ближайшая структура из индекса
        return StructureIndex.get(level).nearest("dispersion_complex", from)
    }
}
