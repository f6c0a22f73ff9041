/*
 * Binds HellfireSyncPayload.Companion.encode as a two-argument function object that forwards a
 * payload and a FriendlyByteBuf to the companion.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

class HellfireSyncPayloadEncodeRef(receiver: Any) : FunctionReferenceImpl(2, receiver, HellfireSyncPayload.Companion::class.java, "encode", "encode(Lru/renvovia/mmorpg/core/network/HellfireSyncPayload;Lnet/minecraft/network/FriendlyByteBuf;)V", 0), Function2<Any?, Any?, Any?> {
    fun invoke(payload: HellfireSyncPayload, buffer: FriendlyByteBuf) {
        (receiver as HellfireSyncPayload.Companion).encode(payload, buffer)
    }

    /**
     * Untyped entry point used through Function2. The casts reject any argument pair that is not a
     * HellfireSyncPayload and a FriendlyByteBuf.
     */
    override fun invoke(first: Any?, second: Any?) {
        invoke(first as HellfireSyncPayload, second as FriendlyByteBuf)
    }
}
