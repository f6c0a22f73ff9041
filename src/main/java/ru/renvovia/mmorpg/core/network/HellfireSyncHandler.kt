/*
 * Forwards each HellfireSyncPayload and its unresolved context supplier to the companion's handle,
 * so this class adds no logic and keeps no state.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraftforge.network.NetworkEvent

internal class HellfireSyncHandler(
    private val receiver: HellfireSyncPayload.Companion,
) : (HellfireSyncPayload, Supplier<NetworkEvent.Context>) -> Unit {
    override fun invoke(payload: HellfireSyncPayload, context: Supplier<NetworkEvent.Context>) {
        receiver.handle(payload, context)
    }
}
