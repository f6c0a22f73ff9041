/*
 * Handles a client's choice of mage soul sceptre variant. On the server it checks, in order, menu
 * permission, capability data, the variant name, the mage class and that no sceptre is bound yet.
 * It then needs the sceptre item unless m_150110_().f_35937_ is set. On success it binds the
 * variant, fires the achievement hook, uses up one item, reports the choice and syncs "class".
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.core.achievements.MorpgAchievements
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.permission.MorpgPermissions
import ru.renvovia.mmorpg.core.registry.ModItems

/**
 * C2S: выбор варианта скипетра мага.
 * [variant] = "power" | "veil"
 */
data class MageSceptreSelectPayload(val variant: String) {

    companion object {
        fun encode(msg: MageSceptreSelectPayload, buf: FriendlyByteBuf) {
            buf.m_130070_(msg.variant)
        }

        fun decode(buf: FriendlyByteBuf) = MageSceptreSelectPayload(buf.m_130277_())

        fun handle(msg: MageSceptreSelectPayload, ctx: Supplier<NetworkEvent.Context>) {
            val c = ctx.get()
            c.enqueueWork {
                val player = c.sender ?: return@enqueueWork
                if (!MorpgPermissions.hasMenu(player, "mage_sceptre")) {
                    MorpgPermissions.deny(player, "mmorpg.menu.mage_sceptre")
                    return@enqueueWork
                }
                val data = MorpgCapabilities.get(player) ?: return@enqueueWork
                // Lowercased before the check, so "POWER" is accepted and stored as "power".
                val variant = msg.variant.lowercase()
                if (variant != "power" && variant != "veil") {
                    player.m_5661_(Component.m_237115_("message.dispersion.mage_sceptre.invalid"), false)
                    return@enqueueWork
                }
                if (!data.classId.equals("mage", ignoreCase = true)) {
                    player.m_5661_(Component.m_237115_("command.dispersion.sceptre.mage_only"), false)
                    return@enqueueWork
                }
                // Any non-empty soulSceptreId blocks a new binding, so a player binds only once.
                if (data.soulSceptreId.isNotEmpty()) {
                    player.m_5661_(Component.m_237115_("command.dispersion.sceptre.already_bound"), false)
                    return@enqueueWork
                }
                // Ищем предмет в инвентаре
                val slot = findSceptreSlot(player)
                // slot is -1 when no stack matches. The bind goes ahead without the item only when
                // the flag is set.
                if (slot < 0 && !player.m_150110_().f_35937_) {
                    player.m_5661_(Component.m_237115_("command.dispersion.sceptre.item_missing"), false)
                    return@enqueueWork
                }
                data.soulSceptreId = "mage"
                data.mageSoulSceptreVariant = variant
                MorpgAchievements.onSoulSceptreBound(player)
                // Расходуем предмет (не в creative)
                if (!player.m_150110_().f_35937_ && slot >= 0) {
                    player.m_150109_().m_8020_(slot).m_41774_(1)
                }
                // After the earlier check, any variant other than "power" must be "veil".
                val variantKey = if (variant == "power")
                    "sceptre.dispersion.mage_power" else "sceptre.dispersion.mage_veil"
                player.m_5661_(
                    Component.m_237110_("command.dispersion.sceptre.mage_selected",
                        Component.m_237115_(variantKey)),
                    false
                )
                // Runs after the data changes, so the sync carries the new binding.
                MorpgNetworking.syncPlayer(player, "class")
            }
            c.setPacketHandled(true)
        }

        /**
         * Scans slots from index 0 upward and returns the first slot holding SOUL_SCEPTRE, or -1
         * if there is none.
         */
        private fun findSceptreSlot(player: ServerPlayer): Int {
            for (i in 0 until player.m_150109_().m_6643_()) {
                if (player.m_150109_().m_8020_(i).m_41720_() == ModItems.SOUL_SCEPTRE.get()) return i
            }
            return -1
        }
    }
}
