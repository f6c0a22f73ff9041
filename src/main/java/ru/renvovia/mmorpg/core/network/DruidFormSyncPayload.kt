/*
 * Carries a druid form flag for one entity from server to client. On receipt the flag is stored in
 * ClientState first. Then, if a client level is loaded, the entity is looked up by id and asked to
 * recompute its dimensions. If no level exists or the id matches no entity, the flag is still
 * stored.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.client.Minecraft
import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.client.data.ClientState

data class DruidFormSyncPayload(val entityId: Int, val active: Boolean) {
    companion object {
        fun encode(msg: DruidFormSyncPayload, buf: FriendlyByteBuf) {
            buf.m_130130_(msg.entityId)
            buf.writeBoolean(msg.active)
        }

        fun decode(buf: FriendlyByteBuf) = DruidFormSyncPayload(buf.m_130242_(), buf.readBoolean())

        fun handle(msg: DruidFormSyncPayload, ctx: Supplier<NetworkEvent.Context>) {
            ctx.client {
                ClientState.setDruidForm(msg.entityId, msg.active)
                val level = Minecraft.m_91087_().f_91073_ ?: return@client
                // recompute the entity's dimensions after the form change
                level.m_6815_(msg.entityId)?.m_6210_()
            }
        }
    }
}
