/*
 * Binds DamageNumberPayload.Companion.decode as a one-argument function from a FriendlyByteBuf to
 * a DamageNumberPayload. It is the counterpart of the encode wrapper for the same payload type.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

class DamageNumberPayloadDecodeRef(receiver: Any) : FunctionReferenceImpl(1, receiver, DamageNumberPayload.Companion::class.java, "decode", "decode(Lnet/minecraft/network/FriendlyByteBuf;)Lru/renvovia/mmorpg/core/network/DamageNumberPayload;", 0), Function1<Any?, Any?> {
    fun invoke(buffer: FriendlyByteBuf): DamageNumberPayload {
        return (receiver as DamageNumberPayload.Companion).decode(buffer)
    }

    /**
     * The typed result is returned as Any? to satisfy Function1<Any?, Any?>, so callers must cast
     * it back to DamageNumberPayload.
     */
    override fun invoke(arg: Any?): Any? {
        return invoke(arg as FriendlyByteBuf)
    }
}
