/*
 * Exposes AbilityUsePayload's companion handle as a function value; the Forge context supplier is
 * passed on without being called here.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import net.minecraftforge.network.NetworkEvent

internal class AbilityUseHandler(private val receiver: AbilityUsePayload.Companion) : (AbilityUsePayload, Supplier<NetworkEvent.Context>) -> Unit {
    override fun invoke(p1: AbilityUsePayload, p2: Supplier<NetworkEvent.Context>) {
        receiver.handle(p1, p2)
    }
}
