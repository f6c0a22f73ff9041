/*
 * Wraps the HoloDialogActionPayload companion so its handle, taking a payload and a supplier of
 * the network event context, can be passed as a function value returning Unit.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import net.minecraftforge.network.NetworkEvent

private class HoloDialogActionPayloadHandleRef(private val receiver: HoloDialogActionPayload.Companion) : Function2<HoloDialogActionPayload, Supplier<NetworkEvent.Context>, Unit> {
  override fun invoke(p1: HoloDialogActionPayload, p2: Supplier<NetworkEvent.Context>) = receiver.handle(p1, p2)
}
