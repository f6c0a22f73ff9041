/*
 * Exposes PlayerDataSyncPayload's companion handle as a function value; payload and Forge context
 * supplier go through unchanged, the supplier left uncalled.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import net.minecraftforge.network.NetworkEvent

internal class PlayerDataSyncHandler(private val receiver: PlayerDataSyncPayload.Companion) : (PlayerDataSyncPayload, Supplier<NetworkEvent.Context>) -> Unit {
    override fun invoke(p1: PlayerDataSyncPayload, p2: Supplier<NetworkEvent.Context>) {
        receiver.handle(p1, p2)
    }
}
