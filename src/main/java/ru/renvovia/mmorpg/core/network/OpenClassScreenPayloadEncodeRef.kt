/*
 * Binds OpenClassScreenPayload.Companion.encode as a two-argument function object that forwards a
 * payload and the FriendlyByteBuf it should go into.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

class OpenClassScreenPayloadEncodeRef(receiver: Any) : FunctionReferenceImpl(2, receiver, OpenClassScreenPayload.Companion::class.java, "encode", "encode(Lru/renvovia/mmorpg/core/network/OpenClassScreenPayload;Lnet/minecraft/network/FriendlyByteBuf;)V", 0), Function2<Any?, Any?, Any?> {
    fun invoke(payload: OpenClassScreenPayload, buffer: FriendlyByteBuf) {
        (receiver as OpenClassScreenPayload.Companion).encode(payload, buffer)
    }

    /**
     * Casts the untyped arguments before delegating. Anything other than an OpenClassScreenPayload
     * followed by a FriendlyByteBuf throws ClassCastException.
     */
    override fun invoke(first: Any?, second: Any?) {
        invoke(first as OpenClassScreenPayload, second as FriendlyByteBuf)
    }
}
