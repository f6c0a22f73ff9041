/*
 * Forwards an ability-use payload and the Forge network context supplier to the companion's
 * handle, so the handler can be invoked like a two-argument function.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import net.minecraftforge.network.NetworkEvent

private class InitCommonAbilityUseHandleRef(private val receiver: AbilityUsePayload.Companion) {
    operator fun invoke(payload: AbilityUsePayload, context: Supplier<NetworkEvent.Context>) {
        receiver.handle(payload, context)
    }
}
