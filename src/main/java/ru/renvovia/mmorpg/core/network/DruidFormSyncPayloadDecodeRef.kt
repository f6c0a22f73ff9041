/*
 * Exposes DruidFormSyncPayload.Companion.decode as a bound one-argument function that reads a
 * DruidFormSyncPayload from a FriendlyByteBuf.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

/**
 * The arity 1 and the signature string describe the referenced decode method and must agree with
 * the companion's real one.
 */
internal class DruidFormSyncPayloadDecodeRef(receiver: Any) : FunctionReferenceImpl(1, receiver, DruidFormSyncPayload.Companion::class.java, "decode", "decode(Lnet/minecraft/network/FriendlyByteBuf;)Lru/renvovia/mmorpg/core/network/DruidFormSyncPayload;", 0), Function1<FriendlyByteBuf, Any?> {
    override fun invoke(buf: FriendlyByteBuf): DruidFormSyncPayload {
        return (receiver as DruidFormSyncPayload.Companion).decode(buf)
    }
}
