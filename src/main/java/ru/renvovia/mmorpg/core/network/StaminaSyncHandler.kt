/*
 * Adapts StaminaSyncPayload's companion handle into a function value; the payload and unresolved
 * context supplier are handed over together, with no state kept here.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraftforge.network.NetworkEvent

internal class StaminaSyncHandler(
    private val receiver: StaminaSyncPayload.Companion,
) : (StaminaSyncPayload, Supplier<NetworkEvent.Context>) -> Unit {
    override fun invoke(payload: StaminaSyncPayload, context: Supplier<NetworkEvent.Context>) {
        receiver.handle(payload, context)
    }
}
