/*
 * Exposes OpenClassScreenPayload.Companion.handle as a bound two-argument function object, so the
 * handler can be stored and invoked through the generic Function2 interface.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraftforge.network.NetworkEvent

/**
 * Handle takes the payload and a Supplier rather than the NetworkEvent.Context itself, so the
 * wrapper passes the supplier through without calling it.
 */
class OpenClassScreenPayloadHandleRef(receiver: Any) : FunctionReferenceImpl(2, receiver, OpenClassScreenPayload.Companion::class.java, "handle", "handle(Lru/renvovia/mmorpg/core/network/OpenClassScreenPayload;Ljava/util/function/Supplier;)V", 0), Function2<Any?, Any?, Any?> {
    fun invoke(payload: OpenClassScreenPayload, context: Supplier<NetworkEvent.Context>) {
        (receiver as OpenClassScreenPayload.Companion).handle(payload, context)
    }

    override fun invoke(first: Any?, second: Any?) {
        invoke(first as OpenClassScreenPayload, second as Supplier<NetworkEvent.Context>)
    }
}
