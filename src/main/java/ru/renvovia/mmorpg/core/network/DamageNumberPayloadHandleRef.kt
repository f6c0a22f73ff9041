/*
 * Exposes DamageNumberPayload.Companion.handle as a bound two-argument function object that takes
 * the decoded payload and a supplier of the network event context.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraftforge.network.NetworkEvent

class DamageNumberPayloadHandleRef(receiver: Any) : FunctionReferenceImpl(2, receiver, DamageNumberPayload.Companion::class.java, "handle", "handle(Lru/renvovia/mmorpg/core/network/DamageNumberPayload;Ljava/util/function/Supplier;)V", 0), Function2<Any?, Any?, Any?> {
    fun invoke(payload: DamageNumberPayload, context: Supplier<NetworkEvent.Context>) {
        (receiver as DamageNumberPayload.Companion).handle(payload, context)
    }

    /**
     * Argument order matters: the payload must come first and the context supplier second, or the
     * casts throw ClassCastException.
     */
    override fun invoke(first: Any?, second: Any?) {
        invoke(first as DamageNumberPayload, second as Supplier<NetworkEvent.Context>)
    }
}
