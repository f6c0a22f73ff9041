/*
 * Tells the client whether an entity is a titan. The flag is stored in ClientState, and then the
 * loaded entity is asked to recompute its size.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.client.Minecraft
import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.client.data.ClientState

data class TitanSyncPayload(val entityId: Int, val titan: Boolean) {
    companion object {
        fun encode(msg: TitanSyncPayload, buf: FriendlyByteBuf) {
            buf.writeVarInt(msg.entityId)
            buf.writeBoolean(msg.titan)
        }

        fun decode(buf: FriendlyByteBuf) = TitanSyncPayload(buf.readVarInt(), buf.readBoolean())
        fun handle(msg: TitanSyncPayload, ctx: Supplier<NetworkEvent.Context>) {
            client(ctx) {
                ClientState.setTitan(msg.entityId, msg.titan)
                // With no client world loaded the flag is still stored but no entity is refreshed,
                // and the safe call skips an id with no loaded entity.
                val level = Minecraft.getInstance().level ?: return@client
                level.getEntity(msg.entityId)?.refreshDimensions()
            }
        }
    }
}
