/*
 * Sends the server one ClientInspectPayload listing the client's loaded mods and selected resource
 * packs, but only while a local player exists.
 */
package ru.renvovia.mmorpg.client.network

import net.minecraft.client.Minecraft
import net.minecraftforge.fml.ModList
import ru.renvovia.mmorpg.core.network.ClientInspectPayload
import ru.renvovia.mmorpg.core.network.MorpgNetworking

/** Отправка клиентских модов/ресурспаков на сервер. */
object ClientInspectReporter {

    fun send() {
        if (Minecraft.getInstance().player == null) return
        MorpgNetworking.toServer(ClientInspectPayload(collectMods(), collectPacks()))
    }

    private fun collectMods(): List<ClientInspectPayload.ModLine> =
        ModList.get().mods.sortedBy { it.modId }.take(256).map {
            ClientInspectPayload.ModLine(it.modId, it.displayName, it.version.toString())
        }

    private fun collectPacks(): List<ClientInspectPayload.PackLine> {
        val repo = Minecraft.getInstance().resourcePackRepository
        // Packs keep their selection order and are capped at 64.
        return repo.selectedPacks.map { pack ->
            ClientInspectPayload.PackLine(pack.id, pack.title.string)
        }.take(64)
    }
}
