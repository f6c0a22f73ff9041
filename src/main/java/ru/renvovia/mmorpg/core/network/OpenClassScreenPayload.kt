/*
 * Carries no data: encode leaves the buffer untouched and decode returns a fresh instance without
 * reading anything, so the two sides cannot drift apart; handle only calls
 * ClientPacketHandlers.openClassScreen inside client(ctx).
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.client.network.ClientPacketHandlers

/**
 * S → C: открыть экран выбора класса.
 */
class OpenClassScreenPayload {
    companion object {
        fun encode(msg: OpenClassScreenPayload, buf: FriendlyByteBuf) {}
        fun decode(buf: FriendlyByteBuf): OpenClassScreenPayload = OpenClassScreenPayload()
        fun handle(msg: OpenClassScreenPayload, ctx: Supplier<NetworkEvent.Context>) {
            client(ctx) {
                ClientPacketHandlers.openClassScreen()
            }
        }
    }
}
