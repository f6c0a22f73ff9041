/*
 * Exposes HunterMarkPayload.Companion.handle as a two-argument function object bound to its
 * receiver, taking the payload and a network event context supplier.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraftforge.network.NetworkEvent

class HunterMarkPayloadHandleRef(receiver: Any) : FunctionReferenceImpl(2, receiver, HunterMarkPayload.Companion::class.java, "handle", "handle(Lru/renvovia/mmorpg/core/network/HunterMarkPayload;Ljava/util/function/Supplier;)V", 0), Function2<Any?, Any?, Any?> {
    fun invoke(payload: HunterMarkPayload, context: Supplier<NetworkEvent.Context>) {
        (receiver as HunterMarkPayload.Companion).handle(payload, context)
    }

    /**
     * Untyped entry point: the payload comes first and the supplier second, and either one of the
     * wrong type throws ClassCastException.
     */
    override fun invoke(first: Any?, second: Any?) {
        invoke(first as HunterMarkPayload, second as Supplier<NetworkEvent.Context>)
    }
}
