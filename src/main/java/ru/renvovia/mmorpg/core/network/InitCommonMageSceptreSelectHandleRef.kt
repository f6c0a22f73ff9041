/*
 * Hands a sceptre-select payload and the Forge network context supplier straight to the
 * companion's handle, so the handler can be invoked like a two-argument function.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import net.minecraftforge.network.NetworkEvent

private class InitCommonMageSceptreSelectHandleRef(private val receiver: MageSceptreSelectPayload.Companion) {
    operator fun invoke(payload: MageSceptreSelectPayload, context: Supplier<NetworkEvent.Context>) {
        receiver.handle(payload, context)
    }
}
