/*
 * Client request to cast a spell chosen from the radial menu. The handler queues work that
 * resolves the sender and their capability data. It then requires the mage class and an ability
 * under "mage" that is a MageAbility, and calls castSpell with the current wall-clock time in
 * milliseconds.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.core.ability.MageAbility
import ru.renvovia.mmorpg.core.ability.MorpgAbilityLookup
import ru.renvovia.mmorpg.core.data.MorpgCapabilities

/**
 * C2S: каст заклинания из радиального меню.
 */
data class MageRadialSpellPayload(val spellId: String) {

    companion object {
        fun encode(msg: MageRadialSpellPayload, buf: FriendlyByteBuf) {
            buf.m_130070_(msg.spellId)
        }

        fun decode(buf: FriendlyByteBuf) = MageRadialSpellPayload(buf.m_130277_())

        fun handle(msg: MageRadialSpellPayload, ctx: Supplier<NetworkEvent.Context>) {
            val c = ctx.get()
            c.enqueueWork {
                // Each failed check returns without any reply to the client.
                val player = c.sender ?: return@enqueueWork
                val data = MorpgCapabilities.get(player) ?: return@enqueueWork
                // The class check ignores case, so "Mage" also passes.
                if (!data.classId.equals("mage", ignoreCase = true)) return@enqueueWork
                val ability = MorpgAbilityLookup.byId("mage") as? MageAbility ?: return@enqueueWork
                ability.castSpell(player, data, System.currentTimeMillis(), msg.spellId)
            }
            c.setPacketHandled(true)
        }
    }
}
