/*
 * Wraps the AdaptiveDataPayload companion so its handle, taking a payload and a supplier of the
 * network event context, can be passed as a function value.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import net.minecraftforge.network.NetworkEvent

private class AdaptiveDataPayloadHandleRef(private val receiver: AdaptiveDataPayload.Companion) : Function2<AdaptiveDataPayload, Supplier<NetworkEvent.Context>, Unit> {
  override fun invoke(p1: AdaptiveDataPayload, p2: Supplier<NetworkEvent.Context>) = receiver.handle(p1, p2)
}
