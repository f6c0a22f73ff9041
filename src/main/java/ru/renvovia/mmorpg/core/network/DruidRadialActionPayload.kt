/*
 * Client-to-server request to run a druid radial-menu action chosen by id. The handler queues the
 * work and marks the packet handled at once. The queued work drops the request silently unless
 * there is a sender, the sender has capability data with class id druid, and the druid ability
 * resolves to a DruidAbility.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.core.ability.MorpgAbilityLookup
import ru.renvovia.mmorpg.core.ability.impl.DruidAbility
import ru.renvovia.mmorpg.core.data.MorpgCapabilities

data class DruidRadialActionPayload(val actionId: String) {
    companion object {
        fun encode(msg: DruidRadialActionPayload, buf: FriendlyByteBuf) {
            buf.m_130070_(msg.actionId)
        }

        fun decode(buf: FriendlyByteBuf) = DruidRadialActionPayload(buf.m_130277_())

        fun handle(msg: DruidRadialActionPayload, ctx: Supplier<NetworkEvent.Context>) {
            val c = ctx.get()
            c.enqueueWork {
                val player = c.sender ?: return@enqueueWork
                val data = MorpgCapabilities.get(player) ?: return@enqueueWork
                if (!data.classId.equals("druid", ignoreCase = true)) return@enqueueWork
                val ability = MorpgAbilityLookup.byId("druid") as? DruidAbility ?: return@enqueueWork
                // The action id is passed on exactly as the client sent it, with the current
                // wall-clock time in milliseconds.
                ability.radial(player, data, System.currentTimeMillis(), msg.actionId)
            }
            c.packetHandled = true
        }
    }
}
