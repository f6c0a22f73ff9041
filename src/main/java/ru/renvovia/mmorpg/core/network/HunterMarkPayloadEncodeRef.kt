/*
 * Binds HunterMarkPayload.Companion.encode as a two-argument function object. It forwards the
 * payload and the target FriendlyByteBuf and returns Unit.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

class HunterMarkPayloadEncodeRef(receiver: Any) : FunctionReferenceImpl(2, receiver, HunterMarkPayload.Companion::class.java, "encode", "encode(Lru/renvovia/mmorpg/core/network/HunterMarkPayload;Lnet/minecraft/network/FriendlyByteBuf;)V", 0), Function2<Any?, Any?, Any?> {
    fun invoke(payload: HunterMarkPayload, buffer: FriendlyByteBuf) {
        (receiver as HunterMarkPayload.Companion).encode(payload, buffer)
    }

    /**
     * Casts the untyped arguments in order. A payload of another type, or a missing buffer, throws
     * ClassCastException before encode is reached.
     */
    override fun invoke(first: Any?, second: Any?) {
        invoke(first as HunterMarkPayload, second as FriendlyByteBuf)
    }
}
