/*
 * Wraps the OpenHoloDialogPayload companion so its handle, taking a payload and a supplier of the
 * network event context, can be passed as a function value.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import net.minecraftforge.network.NetworkEvent

private class OpenHoloDialogPayloadHandleRef(private val receiver: OpenHoloDialogPayload.Companion) : Function2<OpenHoloDialogPayload, Supplier<NetworkEvent.Context>, Unit> {
  override fun invoke(p1: OpenHoloDialogPayload, p2: Supplier<NetworkEvent.Context>) = receiver.handle(p1, p2)
}
