/*
 * Binds OpenBookPayload.Companion.decode as a one-argument function producing an OpenBookPayload
 * from a FriendlyByteBuf, matching the encode wrapper for this type.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

class OpenBookPayloadDecodeRef(receiver: Any) : FunctionReferenceImpl(1, receiver, OpenBookPayload.Companion::class.java, "decode", "decode(Lnet/minecraft/network/FriendlyByteBuf;)Lru/renvovia/mmorpg/core/network/OpenBookPayload;", 0), Function1<Any?, Any?> {
    fun invoke(buffer: FriendlyByteBuf): OpenBookPayload {
        return (receiver as OpenBookPayload.Companion).decode(buffer)
    }

    /**
     * Widens the typed result to Any? for Function1. A non-buffer argument fails the cast here.
     */
    override fun invoke(arg: Any?): Any? {
        return invoke(arg as FriendlyByteBuf)
    }
}
