/*
 * An empty server-to-client signal: encode writes no bytes, decode builds a new instance without
 * reading, and handle calls ClientPacketHandlers.openMageSceptre within client(ctx), so only the
 * packet's arrival matters.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.client.network.ClientPacketHandlers

class OpenMageSceptreSelectPayload {
    companion object {
        fun encode(msg: OpenMageSceptreSelectPayload, buf: FriendlyByteBuf) {}
        fun decode(buf: FriendlyByteBuf): OpenMageSceptreSelectPayload = OpenMageSceptreSelectPayload()
        fun handle(msg: OpenMageSceptreSelectPayload, ctx: Supplier<NetworkEvent.Context>) {
            client(ctx) {
                ClientPacketHandlers.openMageSceptre()
            }
        }
    }
}
