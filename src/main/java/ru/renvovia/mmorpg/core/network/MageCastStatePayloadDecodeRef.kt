/*
 * Binds MageCastStatePayload.Companion.decode to a given receiver as a one-argument function that
 * reads a MageCastStatePayload from a FriendlyByteBuf.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

internal class MageCastStatePayloadDecodeRef(receiver: Any) : FunctionReferenceImpl(1, receiver, MageCastStatePayload.Companion::class.java, "decode", "decode(Lnet/minecraft/network/FriendlyByteBuf;)Lru/renvovia/mmorpg/core/network/MageCastStatePayload;", 0), Function1<FriendlyByteBuf, Any?> {
    /**
     * The receiver is held as Any and cast on each call, so a mismatched receiver fails here.
     */
    override fun invoke(buf: FriendlyByteBuf): MageCastStatePayload {
        return (receiver as MageCastStatePayload.Companion).decode(buf)
    }
}
