/*
 * Binds OpenMageSceptreSelectPayload.Companion.encode as a two-argument function object that
 * passes a payload and a FriendlyByteBuf to the companion and returns Unit.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

class OpenMageSceptreSelectPayloadEncodeRef(receiver: Any) : FunctionReferenceImpl(2, receiver, OpenMageSceptreSelectPayload.Companion::class.java, "encode", "encode(Lru/renvovia/mmorpg/core/network/OpenMageSceptreSelectPayload;Lnet/minecraft/network/FriendlyByteBuf;)V", 0), Function2<Any?, Any?, Any?> {
    fun invoke(payload: OpenMageSceptreSelectPayload, buffer: FriendlyByteBuf) {
        (receiver as OpenMageSceptreSelectPayload.Companion).encode(payload, buffer)
    }

    /**
     * Untyped entry point: the payload must come first and the buffer second. Either argument of
     * another type throws ClassCastException.
     */
    override fun invoke(first: Any?, second: Any?) {
        invoke(first as OpenMageSceptreSelectPayload, second as FriendlyByteBuf)
    }
}
