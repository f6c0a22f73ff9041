/*
 * Exposes OpenBookPayload.Companion.handle as a bound two-argument function object that takes the
 * payload and a supplier of the network event context.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraftforge.network.NetworkEvent

class OpenBookPayloadHandleRef(receiver: Any) : FunctionReferenceImpl(2, receiver, OpenBookPayload.Companion::class.java, "handle", "handle(Lru/renvovia/mmorpg/core/network/OpenBookPayload;Ljava/util/function/Supplier;)V", 0), Function2<Any?, Any?, Any?> {
    /**
     * The receiver is held as Any and cast to the companion on each call, so a mismatched receiver
     * fails only when a payload is handled.
     */
    fun invoke(payload: OpenBookPayload, context: Supplier<NetworkEvent.Context>) {
        (receiver as OpenBookPayload.Companion).handle(payload, context)
    }

    override fun invoke(first: Any?, second: Any?) {
        invoke(first as OpenBookPayload, second as Supplier<NetworkEvent.Context>)
    }
}
