/*
 * Exposes DruidFormSyncPayload.Companion.handle as a bound two-argument function taking a decoded
 * payload and a supplier of the network event context.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraftforge.network.NetworkEvent

internal class DruidFormSyncPayloadHandleRef(receiver: Any) : FunctionReferenceImpl(2, receiver, DruidFormSyncPayload.Companion::class.java, "handle", "handle(Lru/renvovia/mmorpg/core/network/DruidFormSyncPayload;Ljava/util/function/Supplier;)V", 0), Function2<DruidFormSyncPayload, Supplier<NetworkEvent.Context>, Any?> {
    /**
     * The receiver is stored as Any, so it is cast to the companion before handle is called; any
     * other receiver throws ClassCastException.
     */
    override fun invoke(payload: DruidFormSyncPayload, contextSupplier: Supplier<NetworkEvent.Context>) {
        (receiver as DruidFormSyncPayload.Companion).handle(payload, contextSupplier)
    }
}
