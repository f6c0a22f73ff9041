/*
 * Exposes ClassApplyPayload.Companion.decode as a bound one-argument function that builds a
 * ClassApplyPayload from a FriendlyByteBuf.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

internal class ClassApplyPayloadDecodeRef(receiver: Any) : FunctionReferenceImpl(1, receiver, ClassApplyPayload.Companion::class.java, "decode", "decode(Lnet/minecraft/network/FriendlyByteBuf;)Lru/renvovia/mmorpg/core/network/ClassApplyPayload;", 0), Function1<FriendlyByteBuf, Any?> {
    /**
     * Returns the concrete payload type, which narrows the Any? result declared by Function1.
     */
    override fun invoke(buf: FriendlyByteBuf): ClassApplyPayload {
        return (receiver as ClassApplyPayload.Companion).decode(buf)
    }
}
