/*
 * Exposes HellfireSyncPayload.Companion.handle as a bound two-argument function object that
 * receives a payload together with its network event context supplier.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraftforge.network.NetworkEvent

class HellfireSyncPayloadHandleRef(receiver: Any) : FunctionReferenceImpl(2, receiver, HellfireSyncPayload.Companion::class.java, "handle", "handle(Lru/renvovia/mmorpg/core/network/HellfireSyncPayload;Ljava/util/function/Supplier;)V", 0), Function2<Any?, Any?, Any?> {
    /**
     * Casts the stored receiver on every call, so a receiver of the wrong type only surfaces as
     * ClassCastException when a payload is handled.
     */
    fun invoke(payload: HellfireSyncPayload, context: Supplier<NetworkEvent.Context>) {
        (receiver as HellfireSyncPayload.Companion).handle(payload, context)
    }

    override fun invoke(first: Any?, second: Any?) {
        invoke(first as HellfireSyncPayload, second as Supplier<NetworkEvent.Context>)
    }
}
