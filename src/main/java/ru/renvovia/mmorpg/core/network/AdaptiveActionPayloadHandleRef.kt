/*
 * Wraps the AdaptiveActionPayload companion so its handle, taking a payload and a supplier of the
 * network event context, can be passed as a function value.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import net.minecraftforge.network.NetworkEvent

private class AdaptiveActionPayloadHandleRef(private val receiver: AdaptiveActionPayload.Companion) : Function2<AdaptiveActionPayload, Supplier<NetworkEvent.Context>, Unit> {
  override fun invoke(p1: AdaptiveActionPayload, p2: Supplier<NetworkEvent.Context>) = receiver.handle(p1, p2)
}
