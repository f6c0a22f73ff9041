/*
 * Handles a client's request to switch class on the server. The handler runs its checks on the
 * server thread in this order: sender present, class menu permission, capability data, known class
 * id, switch cooldown, then applyClass. A failing check sends a translated message to the player
 * and stops the work; a missing sender or missing data stops it silently. On success the handler
 * refreshes the player's dimensions, reports the applied class, and syncs the class data to the
 * client.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.chat.Component
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.core.classes.MorpgClassRegistry
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgWorldDays
import ru.renvovia.mmorpg.core.permission.MorpgPermissions

/** Выбор класса (клиент → сервер). */
data class ClassApplyPayload(val classId: String) {
    companion object {
        fun encode(msg: ClassApplyPayload, buf: FriendlyByteBuf) {
            buf.writeUtf(msg.classId)
        }

        fun decode(buf: FriendlyByteBuf): ClassApplyPayload = ClassApplyPayload(buf.readUtf())

        fun handle(msg: ClassApplyPayload, ctx: Supplier<NetworkEvent.Context>) {
            val c = ctx.get()
            c.enqueueWork {
                val player = c.sender ?: return@enqueueWork
                // The permission is checked before any class data is read, so a denied player
                // changes nothing.
                if (!MorpgPermissions.hasMenu(player, "class")) {
                    MorpgPermissions.deny(player, "mmorpg.menu.class")
                    return@enqueueWork
                }
                val data = MorpgCapabilities.get(player) ?: return@enqueueWork
                val def = MorpgClassRegistry.byId(msg.classId) ?: run {
                    player.displayClientMessage(Component.translatable("command.dispersion.class.unknown", msg.classId), false)
                    return@enqueueWork
                }
                // Кулдаун действует только на переключение на другой класс.
                val today = MorpgWorldDays.calendarDays(player.level())
                // Ids are compared case-insensitively, so reselecting the current class skips the
                // cooldown; e.g. def.id "mage" and data.classId "Mage" count as the same class,
                // and the lock is not checked.
                val sameClass = def.id.equals(data.classId, ignoreCase = true)
                if (!sameClass && data.isClassSwitchLocked(today)) {
                    player.displayClientMessage(Component.translatable(
                        "command.dispersion.class.locked",
                        data.classSwitchLockedUntilDay.toString()
                    ), false)
                    return@enqueueWork
                }
                if (!MorpgClassRegistry.applyClass(player, data, def)) {
                    player.displayClientMessage(Component.translatable("command.dispersion.class.unavailable"), false)
                    return@enqueueWork
                }
                // The player's dimensions are recomputed after the new class is applied.
                player.refreshDimensions()
                player.displayClientMessage(Component.translatable(
                    "command.dispersion.class.applied",
                    Component.translatable(def.nameKey)
                ), false)
                MorpgNetworking.syncPlayer(player, "class")
            }
            // The packet is marked handled at once; the queued work runs later on the server
            // thread.
            c.packetHandled = true
        }
    }
}
