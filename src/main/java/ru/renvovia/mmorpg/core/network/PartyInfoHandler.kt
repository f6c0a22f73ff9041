/*
 * Exposes PartyInfoPayload's companion handle as a function value; the Forge context supplier is
 * passed on without being called here.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import net.minecraftforge.network.NetworkEvent

internal class PartyInfoHandler(private val receiver: PartyInfoPayload.Companion) : (PartyInfoPayload, Supplier<NetworkEvent.Context>) -> Unit {
    override fun invoke(p1: PartyInfoPayload, p2: Supplier<NetworkEvent.Context>) {
        receiver.handle(p1, p2)
    }
}
