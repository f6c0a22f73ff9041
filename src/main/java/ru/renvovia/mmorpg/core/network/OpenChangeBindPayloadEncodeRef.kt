/*
 * Binds OpenChangeBindPayload.Companion.encode as a two-argument function object that forwards a
 * payload and a FriendlyByteBuf to the companion, returning Unit.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

class OpenChangeBindPayloadEncodeRef(receiver: Any) : FunctionReferenceImpl(2, receiver, OpenChangeBindPayload.Companion::class.java, "encode", "encode(Lru/renvovia/mmorpg/core/network/OpenChangeBindPayload;Lnet/minecraft/network/FriendlyByteBuf;)V", 0), Function2<Any?, Any?, Any?> {
    fun invoke(payload: OpenChangeBindPayload, buffer: FriendlyByteBuf) {
        (receiver as OpenChangeBindPayload.Companion).encode(payload, buffer)
    }

    /**
     * Untyped Function2 entry point. Both casts must succeed, or ClassCastException is thrown
     * before encode runs.
     */
    override fun invoke(first: Any?, second: Any?) {
        invoke(first as OpenChangeBindPayload, second as FriendlyByteBuf)
    }
}
