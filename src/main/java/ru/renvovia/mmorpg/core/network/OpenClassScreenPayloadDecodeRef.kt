/*
 * Binds OpenClassScreenPayload.Companion.decode as a one-argument function that builds an
 * OpenClassScreenPayload from a FriendlyByteBuf, pairing with the encode wrapper.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

class OpenClassScreenPayloadDecodeRef(receiver: Any) : FunctionReferenceImpl(1, receiver, OpenClassScreenPayload.Companion::class.java, "decode", "decode(Lnet/minecraft/network/FriendlyByteBuf;)Lru/renvovia/mmorpg/core/network/OpenClassScreenPayload;", 0), Function1<Any?, Any?> {
    fun invoke(buffer: FriendlyByteBuf): OpenClassScreenPayload {
        return (receiver as OpenClassScreenPayload.Companion).decode(buffer)
    }

    /**
     * Widens the typed decode result to Any? to satisfy Function1<Any?, Any?>. A non-buffer
     * argument throws ClassCastException.
     */
    override fun invoke(arg: Any?): Any? {
        return invoke(arg as FriendlyByteBuf)
    }
}
