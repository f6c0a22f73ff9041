/*
 * Exposes ClassApplyPayload.Companion.handle as a bound two-argument function that forwards a
 * decoded payload and a network context supplier to the companion.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraftforge.network.NetworkEvent

internal class ClassApplyPayloadHandleRef(receiver: Any) : FunctionReferenceImpl(2, receiver, ClassApplyPayload.Companion::class.java, "handle", "handle(Lru/renvovia/mmorpg/core/network/ClassApplyPayload;Ljava/util/function/Supplier;)V", 0), Function2<ClassApplyPayload, Supplier<NetworkEvent.Context>, Any?> {
    /**
     * The payload must come first and the supplier second, matching the order in handle's
     * signature string.
     */
    override fun invoke(payload: ClassApplyPayload, contextSupplier: Supplier<NetworkEvent.Context>) {
        (receiver as ClassApplyPayload.Companion).handle(payload, contextSupplier)
    }
}
