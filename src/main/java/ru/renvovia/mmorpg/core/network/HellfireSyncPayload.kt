/*
 * Syncs an entity's hellfire state and fire tick count from server to client, where the handler
 * stores all three values in ClientState.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.client.data.ClientState

data class HellfireSyncPayload(val entityId: Int, val active: Boolean, val fireTicks: Int) {
    companion object {
        fun encode(msg: HellfireSyncPayload, buf: FriendlyByteBuf) {
            // The field order must match decode: entity id, active flag, then fire ticks.
            buf.m_130130_(msg.entityId)
            buf.writeBoolean(msg.active)
            buf.m_130130_(msg.fireTicks)
        }

        fun decode(buf: FriendlyByteBuf) =
            HellfireSyncPayload(buf.m_130242_(), buf.readBoolean(), buf.m_130242_())

        fun handle(msg: HellfireSyncPayload, ctx: Supplier<NetworkEvent.Context>) {
            ctx.client { ClientState.setHellfire(msg.entityId, msg.active, msg.fireTicks) }
        }
    }
}
