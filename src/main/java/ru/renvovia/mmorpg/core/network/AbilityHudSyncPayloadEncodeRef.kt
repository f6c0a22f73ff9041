/*
 * Exposes AbilityHudSyncPayload.Companion.encode as a bound two-argument function that writes a
 * payload into a FriendlyByteBuf and returns nothing.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

/**
 * The arity 2 and the signature string given to FunctionReferenceImpl describe encode, whose
 * parameters are the payload first and the buffer second.
 */
internal class AbilityHudSyncPayloadEncodeRef(receiver: Any) : FunctionReferenceImpl(2, receiver, AbilityHudSyncPayload.Companion::class.java, "encode", "encode(Lru/renvovia/mmorpg/core/network/AbilityHudSyncPayload;Lnet/minecraft/network/FriendlyByteBuf;)V", 0), Function2<AbilityHudSyncPayload, FriendlyByteBuf, Any?> {
    override fun invoke(payload: AbilityHudSyncPayload, buf: FriendlyByteBuf) {
        (receiver as AbilityHudSyncPayload.Companion).encode(payload, buf)
    }
}
