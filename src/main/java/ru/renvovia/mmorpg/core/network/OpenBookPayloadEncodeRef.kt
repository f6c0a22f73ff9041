/*
 * Binds OpenBookPayload.Companion.encode as a two-argument function object forwarding a payload
 * and a FriendlyByteBuf, returning Unit.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

class OpenBookPayloadEncodeRef(receiver: Any) : FunctionReferenceImpl(2, receiver, OpenBookPayload.Companion::class.java, "encode", "encode(Lru/renvovia/mmorpg/core/network/OpenBookPayload;Lnet/minecraft/network/FriendlyByteBuf;)V", 0), Function2<Any?, Any?, Any?> {
    fun invoke(payload: OpenBookPayload, buffer: FriendlyByteBuf) {
        (receiver as OpenBookPayload.Companion).encode(payload, buffer)
    }

    /**
     * Argument order is fixed: payload first, buffer second. Swapping them makes the first cast
     * throw ClassCastException.
     */
    override fun invoke(first: Any?, second: Any?) {
        invoke(first as OpenBookPayload, second as FriendlyByteBuf)
    }
}
