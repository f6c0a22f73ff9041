/*
 * Binds MageCastStatePayload.Companion.encode to a given receiver as a two-argument function that
 * writes a payload into a FriendlyByteBuf and returns Unit.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

internal class MageCastStatePayloadEncodeRef(receiver: Any) : FunctionReferenceImpl(2, receiver, MageCastStatePayload.Companion::class.java, "encode", "encode(Lru/renvovia/mmorpg/core/network/MageCastStatePayload;Lnet/minecraft/network/FriendlyByteBuf;)V", 0), Function2<MageCastStatePayload, FriendlyByteBuf, Any?> {
    /**
     * A receiver that is not the companion throws ClassCastException here, before encode runs.
     */
    override fun invoke(payload: MageCastStatePayload, buf: FriendlyByteBuf) {
        (receiver as MageCastStatePayload.Companion).encode(payload, buf)
    }
}
