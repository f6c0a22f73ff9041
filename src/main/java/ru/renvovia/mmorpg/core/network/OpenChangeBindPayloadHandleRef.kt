/*
 * Exposes OpenChangeBindPayload.Companion.handle as a two-argument function object bound to its
 * receiver. It takes a payload and a network event context supplier.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraftforge.network.NetworkEvent

class OpenChangeBindPayloadHandleRef(receiver: Any) : FunctionReferenceImpl(2, receiver, OpenChangeBindPayload.Companion::class.java, "handle", "handle(Lru/renvovia/mmorpg/core/network/OpenChangeBindPayload;Ljava/util/function/Supplier;)V", 0), Function2<Any?, Any?, Any?> {
    fun invoke(payload: OpenChangeBindPayload, context: Supplier<NetworkEvent.Context>) {
        (receiver as OpenChangeBindPayload.Companion).handle(payload, context)
    }

    /**
     * Casts the payload first and the context supplier second. An argument of the wrong type
     * throws ClassCastException, and handle is never reached.
     */
    override fun invoke(first: Any?, second: Any?) {
        invoke(first as OpenChangeBindPayload, second as Supplier<NetworkEvent.Context>)
    }
}
