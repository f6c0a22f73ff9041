/*
 * A field-free server-to-client signal: encode writes nothing, decode builds a new instance
 * without reading, and handle runs ClientPacketHandlers.openChangeBind inside client(ctx), so the
 * packet's arrival is the whole message.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.client.network.ClientPacketHandlers

//  S2C
class OpenChangeBindPayload {
    companion object {
        fun encode(msg: OpenChangeBindPayload, buf: FriendlyByteBuf) {}
        fun decode(buf: FriendlyByteBuf): OpenChangeBindPayload = OpenChangeBindPayload()
        fun handle(msg: OpenChangeBindPayload, ctx: Supplier<NetworkEvent.Context>) {
            client(ctx) {
                ClientPacketHandlers.openChangeBind()
            }
        }
    }
}
