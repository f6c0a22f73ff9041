/*
 * Binds HellfireSyncPayload.Companion.decode as a one-argument function that turns a
 * FriendlyByteBuf into a HellfireSyncPayload, pairing with the encode wrapper for this type.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

class HellfireSyncPayloadDecodeRef(receiver: Any) : FunctionReferenceImpl(1, receiver, HellfireSyncPayload.Companion::class.java, "decode", "decode(Lnet/minecraft/network/FriendlyByteBuf;)Lru/renvovia/mmorpg/core/network/HellfireSyncPayload;", 0), Function1<Any?, Any?> {
    fun invoke(buffer: FriendlyByteBuf): HellfireSyncPayload {
        return (receiver as HellfireSyncPayload.Companion).decode(buffer)
    }

    /**
     * Widens the typed decode result to Any? for the Function1 contract. A non-buffer argument
     * throws ClassCastException here.
     */
    override fun invoke(arg: Any?): Any? {
        return invoke(arg as FriendlyByteBuf)
    }
}
