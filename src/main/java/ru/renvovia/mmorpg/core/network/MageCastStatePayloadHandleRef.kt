/*
 * Binds MageCastStatePayload.Companion.handle to a given receiver as a two-argument function
 * taking a payload and a supplier of the network event context.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraftforge.network.NetworkEvent

internal class MageCastStatePayloadHandleRef(receiver: Any) : FunctionReferenceImpl(2, receiver, MageCastStatePayload.Companion::class.java, "handle", "handle(Lru/renvovia/mmorpg/core/network/MageCastStatePayload;Ljava/util/function/Supplier;)V", 0), Function2<MageCastStatePayload, Supplier<NetworkEvent.Context>, Any?> {
    /**
     * The supplier is passed on without being called, and the receiver is cast to the companion on
     * every call.
     */
    override fun invoke(payload: MageCastStatePayload, contextSupplier: Supplier<NetworkEvent.Context>) {
        (receiver as MageCastStatePayload.Companion).handle(payload, contextSupplier)
    }
}
