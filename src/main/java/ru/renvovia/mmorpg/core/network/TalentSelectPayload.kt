/*
 * Carries a talent id from the client and tries to learn it on the server for the sending player.
 * The id is a single UTF string. After the talents menu permission check, a blocked or failed
 * learn sends the learn_failed message. Success resyncs the talents view.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.chat.Component
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.core.classes.MorpgClassRegistry
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.permission.MorpgPermissions

data class TalentSelectPayload(val talentId: String) {
    companion object {
        fun encode(msg: TalentSelectPayload, buf: FriendlyByteBuf) {
            buf.writeUtf(msg.talentId)
        }
        fun decode(buf: FriendlyByteBuf) = TalentSelectPayload(buf.readUtf())
        fun handle(msg: TalentSelectPayload, ctx: Supplier<NetworkEvent.Context>) {
            val c = ctx.get()
            c.enqueueWork {
                // A null sender means no server player sent the packet, so nothing happens.
                val player = c.sender ?: return@enqueueWork
                if (!MorpgPermissions.hasMenu(player, "talents")) {
                    MorpgPermissions.deny(player, "mmorpg.menu.talents")
                    return@enqueueWork
                }
                val data = MorpgCapabilities.get(player) ?: return@enqueueWork
                // Талант заблокирован или не изучен — сообщаем игроку об ошибке.
                if (MorpgClassFx.blocksLegacyGaze(data.talents(), msg.talentId) ||
                    !MorpgClassRegistry.tryLearnTalent(data, msg.talentId)
                ) {
                    player.displayClientMessage(Component.translatable("command.dispersion.talent.learn_failed"), false)
                    return@enqueueWork
                }
                MorpgNetworking.syncPlayer(player, "talents")
            }
            c.packetHandled = true
        }
    }
}
