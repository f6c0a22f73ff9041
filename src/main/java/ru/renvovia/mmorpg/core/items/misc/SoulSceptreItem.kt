/*
 * Binds a soul sceptre to the player's current class. The server first checks that a registered
 * class is chosen and that no sceptre is bound yet. Mages are instead sent a selection screen, and
 * nothing else changes. For any other class, the class id is stored as the sceptre id and a chat
 * message names the translated class. An achievement hook runs, one item is consumed outside
 * creative mode, and player data is synced.
 */
package ru.renvovia.mmorpg.core.items.misc

import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level

import ru.renvovia.mmorpg.core.achievements.MorpgAchievements
import ru.renvovia.mmorpg.core.classes.MorpgClassRegistry
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.network.MorpgNetworking

class SoulSceptreItem(properties: Properties) : Item(properties) {
    /**
     * Stacks always render with the enchantment glint.
     */
    override fun m_5812_(stack: ItemStack): Boolean = true

    override fun m_7203_(level: Level, player: Player, usedHand: InteractionHand): InteractionResultHolder<ItemStack> {
        val stack = player.m_21120_(usedHand)
        // The client reports success without touching data.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true)

        // Every server outcome, refusals included, returns consume; the outcomes differ only in
        // whether an item is taken.
        val data = MorpgCapabilities.get(player) ?: return InteractionResultHolder.m_19092_(stack, false)
        val cls = data.classId
        // A class id the registry does not know counts the same as no class.
        if (cls.isEmpty() || MorpgClassRegistry.byId(cls) == null) {
            player.m_5661_(Component.m_237115_("command.dispersion.sceptre.choose_class"), false)
            return InteractionResultHolder.m_19092_(stack, false)
        }
        if (data.soulSceptreId.isNotEmpty()) {
            player.m_5661_(Component.m_237115_("command.dispersion.sceptre.already_bound"), false)
            return InteractionResultHolder.m_19092_(stack, false)
        }

        // The mage check ignores case. For mages, this method neither binds nor consumes anything.
        if (cls.equals("mage", ignoreCase = true)) {
            if (player is ServerPlayer) {
                MorpgNetworking.openMageSceptreSelect(player)
            }
            return InteractionResultHolder.m_19092_(stack, false)
        }

        // The sceptre id is the class id itself, so the already-bound check above sees it as
        // non-empty from now on.
        data.soulSceptreId = cls
        // The translation key for the class name is built by appending the class id to
        // "class.dispersion.".
        player.m_5661_(Component.m_237110_("message.dispersion.soul_sceptre_bound", Component.m_237115_("class.dispersion.$cls")), false)
        MorpgAchievements.onSoulSceptreBound(player)
        if (!player.m_150110_().f_35937_) stack.m_41774_(1)
        if (player is ServerPlayer) {
            MorpgNetworking.syncPlayer(player)
        }
        return InteractionResultHolder.m_19092_(stack, false)
    }
}
