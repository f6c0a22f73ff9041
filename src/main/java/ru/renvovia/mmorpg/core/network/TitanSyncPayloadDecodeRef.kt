/*
 * Binds TitanSyncPayload.Companion.decode to a given receiver as a one-argument function building
 * a TitanSyncPayload from a FriendlyByteBuf.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

internal class TitanSyncPayloadDecodeRef(receiver: Any) : FunctionReferenceImpl(1, receiver, TitanSyncPayload.Companion::class.java, "decode", "decode(Lnet/minecraft/network/FriendlyByteBuf;)Lru/renvovia/mmorpg/core/network/TitanSyncPayload;", 0), Function1<FriendlyByteBuf, Any?> {
    /**
     * The receiver is cast on every call, so a wrong receiver fails only when decoding.
     */
    override fun invoke(buf: FriendlyByteBuf): TitanSyncPayload {
        return (receiver as TitanSyncPayload.Companion).decode(buf)
    }
}
