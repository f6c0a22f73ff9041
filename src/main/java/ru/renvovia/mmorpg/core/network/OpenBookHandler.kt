/*
 * Adapts OpenBookPayload's companion handle into a function value; the context is passed as a
 * Supplier, left unresolved, and nothing else happens here.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraftforge.network.NetworkEvent

internal class OpenBookHandler(
    private val receiver: OpenBookPayload.Companion,
) : (OpenBookPayload, Supplier<NetworkEvent.Context>) -> Unit {
    override fun invoke(payload: OpenBookPayload, context: Supplier<NetworkEvent.Context>) {
        receiver.handle(payload, context)
    }
}
