/*
 * Binds OpenChangeBindPayload.Companion.decode as a one-argument function from a FriendlyByteBuf
 * to an OpenChangeBindPayload, the partner of the encode wrapper.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

class OpenChangeBindPayloadDecodeRef(receiver: Any) : FunctionReferenceImpl(1, receiver, OpenChangeBindPayload.Companion::class.java, "decode", "decode(Lnet/minecraft/network/FriendlyByteBuf;)Lru/renvovia/mmorpg/core/network/OpenChangeBindPayload;", 0), Function1<Any?, Any?> {
    fun invoke(buffer: FriendlyByteBuf): OpenChangeBindPayload {
        return (receiver as OpenChangeBindPayload.Companion).decode(buffer)
    }

    /**
     * Returns the decoded payload as Any? for the Function1 contract, so callers cast it back to
     * OpenChangeBindPayload.
     */
    override fun invoke(arg: Any?): Any? {
        return invoke(arg as FriendlyByteBuf)
    }
}
