/*
 * Adapts DamageNumberPayload's companion handle into a function value; the context supplier is
 * forwarded without calling get, so handle decides when the context is resolved.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraftforge.network.NetworkEvent

internal class DamageNumberHandler(
    private val receiver: DamageNumberPayload.Companion,
) : (DamageNumberPayload, Supplier<NetworkEvent.Context>) -> Unit {
    override fun invoke(payload: DamageNumberPayload, context: Supplier<NetworkEvent.Context>) {
        receiver.handle(payload, context)
    }
}
