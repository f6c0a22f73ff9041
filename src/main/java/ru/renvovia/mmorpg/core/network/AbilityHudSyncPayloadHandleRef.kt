/*
 * Exposes AbilityHudSyncPayload.Companion.handle as a bound two-argument function taking a decoded
 * payload and a supplier of the network event context.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraftforge.network.NetworkEvent

internal class AbilityHudSyncPayloadHandleRef(receiver: Any) : FunctionReferenceImpl(2, receiver, AbilityHudSyncPayload.Companion::class.java, "handle", "handle(Lru/renvovia/mmorpg/core/network/AbilityHudSyncPayload;Ljava/util/function/Supplier;)V", 0), Function2<AbilityHudSyncPayload, Supplier<NetworkEvent.Context>, Any?> {
    /**
     * The supplier is passed through unread, so handle decides when the context is obtained.
     */
    override fun invoke(payload: AbilityHudSyncPayload, contextSupplier: Supplier<NetworkEvent.Context>) {
        (receiver as AbilityHudSyncPayload.Companion).handle(payload, contextSupplier)
    }
}
