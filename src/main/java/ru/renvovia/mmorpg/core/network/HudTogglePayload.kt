/*
 * Server-to-client toggle for the ability HUD: a single boolean that the client hands to
 * ClientHudSettings.setAbilityHudEnabled, turning the HUD on or off.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.client.data.ClientHudSettings

data class HudTogglePayload(val visible: Boolean) {
    companion object {
        fun encode(msg: HudTogglePayload, buf: FriendlyByteBuf) {
            buf.writeBoolean(msg.visible)
        }

        fun decode(buf: FriendlyByteBuf) = HudTogglePayload(buf.readBoolean())

        fun handle(msg: HudTogglePayload, ctx: Supplier<NetworkEvent.Context>) {
            ctx.client { ClientHudSettings.setAbilityHudEnabled(msg.visible) }
        }
    }
}
