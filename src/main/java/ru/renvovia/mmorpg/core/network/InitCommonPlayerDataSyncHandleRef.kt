/*
 * Forwards a player data sync payload along with the Forge network context supplier to the
 * companion's handle, so the handler can be called as a two-argument function.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import net.minecraftforge.network.NetworkEvent

private class InitCommonPlayerDataSyncHandleRef(private val receiver: PlayerDataSyncPayload.Companion) {
    operator fun invoke(payload: PlayerDataSyncPayload, context: Supplier<NetworkEvent.Context>) {
        receiver.handle(payload, context)
    }
}
