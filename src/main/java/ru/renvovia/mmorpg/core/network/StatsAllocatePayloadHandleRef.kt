/*
 * Exposes StatsAllocatePayload.Companion.handle as a two-argument function object bound to the
 * receiver given at construction. It takes a payload and a supplier of the network event context.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraftforge.network.NetworkEvent

class StatsAllocatePayloadHandleRef(receiver: Any) : FunctionReferenceImpl(2, receiver, StatsAllocatePayload.Companion::class.java, "handle", "handle(Lru/renvovia/mmorpg/core/network/StatsAllocatePayload;Ljava/util/function/Supplier;)V", 0), Function2<Any?, Any?, Any?> {
    fun invoke(payload: StatsAllocatePayload, context: Supplier<NetworkEvent.Context>) {
        (receiver as StatsAllocatePayload.Companion).handle(payload, context)
    }

    /**
     * Untyped entry point. The casts throw ClassCastException if either argument has the wrong
     * type, before handle runs.
     */
    override fun invoke(first: Any?, second: Any?) {
        invoke(first as StatsAllocatePayload, second as Supplier<NetworkEvent.Context>)
    }
}
