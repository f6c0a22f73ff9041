/*
 * Passes a druid radial action payload and its Forge network context supplier straight to the
 * companion's handle, letting the handler be called as a plain two-argument function.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import net.minecraftforge.network.NetworkEvent

private class InitCommonDruidRadialActionHandleRef(private val receiver: DruidRadialActionPayload.Companion) {
    operator fun invoke(payload: DruidRadialActionPayload, context: Supplier<NetworkEvent.Context>) {
        receiver.handle(payload, context)
    }
}
