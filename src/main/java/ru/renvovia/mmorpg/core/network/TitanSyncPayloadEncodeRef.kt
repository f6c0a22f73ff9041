/*
 * Binds TitanSyncPayload.Companion.encode to a given receiver as a two-argument function that
 * writes a payload into a FriendlyByteBuf, returning Unit.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

internal class TitanSyncPayloadEncodeRef(receiver: Any) : FunctionReferenceImpl(2, receiver, TitanSyncPayload.Companion::class.java, "encode", "encode(Lru/renvovia/mmorpg/core/network/TitanSyncPayload;Lnet/minecraft/network/FriendlyByteBuf;)V", 0), Function2<TitanSyncPayload, FriendlyByteBuf, Any?> {
    /**
     * Casting the stored receiver happens per call; a receiver of another type throws
     * ClassCastException before encode.
     */
    override fun invoke(payload: TitanSyncPayload, buf: FriendlyByteBuf) {
        (receiver as TitanSyncPayload.Companion).encode(payload, buf)
    }
}
