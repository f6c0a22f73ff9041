/*
 * Binds DamageNumberPayload.Companion.encode as a two-argument function. It passes a payload and a
 * FriendlyByteBuf straight through and returns Unit.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

class DamageNumberPayloadEncodeRef(receiver: Any) : FunctionReferenceImpl(2, receiver, DamageNumberPayload.Companion::class.java, "encode", "encode(Lru/renvovia/mmorpg/core/network/DamageNumberPayload;Lnet/minecraft/network/FriendlyByteBuf;)V", 0), Function2<Any?, Any?, Any?> {
    fun invoke(payload: DamageNumberPayload, buffer: FriendlyByteBuf) {
        (receiver as DamageNumberPayload.Companion).encode(payload, buffer)
    }

    /**
     * Both arguments arrive untyped and are cast. Anything other than a DamageNumberPayload
     * followed by a FriendlyByteBuf throws ClassCastException.
     */
    override fun invoke(first: Any?, second: Any?) {
        invoke(first as DamageNumberPayload, second as FriendlyByteBuf)
    }
}
