/*
 * Binds HunterMarkPayload.Companion.decode as a one-argument function from a FriendlyByteBuf to a
 * HunterMarkPayload, the read-side partner of the encode wrapper.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

class HunterMarkPayloadDecodeRef(receiver: Any) : FunctionReferenceImpl(1, receiver, HunterMarkPayload.Companion::class.java, "decode", "decode(Lnet/minecraft/network/FriendlyByteBuf;)Lru/renvovia/mmorpg/core/network/HunterMarkPayload;", 0), Function1<Any?, Any?> {
    fun invoke(buffer: FriendlyByteBuf): HunterMarkPayload {
        return (receiver as HunterMarkPayload.Companion).decode(buffer)
    }

    /**
     * Returns the decoded payload as Any? to fit Function1<Any?, Any?>; the caller is responsible
     * for casting it back.
     */
    override fun invoke(arg: Any?): Any? {
        return invoke(arg as FriendlyByteBuf)
    }
}
