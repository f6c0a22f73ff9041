/*
 * Binds TitanSyncPayload.Companion.handle to a given receiver as a two-argument function taking a
 * payload and a network event context supplier.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraftforge.network.NetworkEvent

internal class TitanSyncPayloadHandleRef(receiver: Any) : FunctionReferenceImpl(2, receiver, TitanSyncPayload.Companion::class.java, "handle", "handle(Lru/renvovia/mmorpg/core/network/TitanSyncPayload;Ljava/util/function/Supplier;)V", 0), Function2<TitanSyncPayload, Supplier<NetworkEvent.Context>, Any?> {
    /**
     * Forwards the supplier uncalled; a receiver that is not the companion throws
     * ClassCastException before handle runs.
     */
    override fun invoke(payload: TitanSyncPayload, contextSupplier: Supplier<NetworkEvent.Context>) {
        (receiver as TitanSyncPayload.Companion).handle(payload, contextSupplier)
    }
}
