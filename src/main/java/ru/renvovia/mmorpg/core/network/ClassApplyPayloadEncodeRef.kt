/*
 * Binds ClassApplyPayload.Companion.encode as a two-argument function object that passes a payload
 * and a FriendlyByteBuf to the companion.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

class ClassApplyPayloadEncodeRef(receiver: Any) : FunctionReferenceImpl(2, receiver, ClassApplyPayload.Companion::class.java, "encode", "encode(Lru/renvovia/mmorpg/core/network/ClassApplyPayload;Lnet/minecraft/network/FriendlyByteBuf;)V", 0), Function2<Any?, Any?, Any?> {
    fun invoke(payload: ClassApplyPayload, buffer: FriendlyByteBuf) {
        (receiver as ClassApplyPayload.Companion).encode(payload, buffer)
    }

    /**
     * Casts both arguments before delegating. Wrong types throw ClassCastException, and nothing is
     * passed to encode in that case.
     */
    override fun invoke(first: Any?, second: Any?) {
        invoke(first as ClassApplyPayload, second as FriendlyByteBuf)
    }
}
