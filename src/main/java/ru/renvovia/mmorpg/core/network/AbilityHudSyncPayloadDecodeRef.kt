/*
 * Exposes AbilityHudSyncPayload.Companion.decode as a bound one-argument function that reads an
 * AbilityHudSyncPayload from a FriendlyByteBuf.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

internal class AbilityHudSyncPayloadDecodeRef(receiver: Any) : FunctionReferenceImpl(1, receiver, AbilityHudSyncPayload.Companion::class.java, "decode", "decode(Lnet/minecraft/network/FriendlyByteBuf;)Lru/renvovia/mmorpg/core/network/AbilityHudSyncPayload;", 0), Function1<FriendlyByteBuf, Any?> {
    override fun invoke(buf: FriendlyByteBuf): AbilityHudSyncPayload {
        // The receiver is stored untyped, so it is cast back to the companion; any other object
        // throws ClassCastException here.
        return (receiver as AbilityHudSyncPayload.Companion).decode(buf)
    }
}
