/*
 * Exposes StaminaSyncPayload.Companion.handle as a bound two-argument function object, so the
 * handler can be stored and called through the generic Function2 interface.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraftforge.network.NetworkEvent

class StaminaSyncPayloadHandleRef(receiver: Any) : FunctionReferenceImpl(2, receiver, StaminaSyncPayload.Companion::class.java, "handle", "handle(Lru/renvovia/mmorpg/core/network/StaminaSyncPayload;Ljava/util/function/Supplier;)V", 0), Function2<Any?, Any?, Any?> {
    /**
     * The constructor accepts the receiver as Any. A receiver that is not the companion therefore
     * fails here, on the first call, not when the object is built.
     */
    fun invoke(payload: StaminaSyncPayload, context: Supplier<NetworkEvent.Context>) {
        (receiver as StaminaSyncPayload.Companion).handle(payload, context)
    }

    override fun invoke(first: Any?, second: Any?) {
        invoke(first as StaminaSyncPayload, second as Supplier<NetworkEvent.Context>)
    }
}
