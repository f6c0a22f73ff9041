/*
 * Implements the alchemist's active ability: it takes one matching held item (unless f_35937_ is
 * set) and rolls a transmutation into one of four result items or nothing. The cooldown is stored
 * under the class id and starts on every accepted activation, even when the roll yields nothing.
 * Talents shift the odds and can double the output. They also feed an evolution counter that
 * raises one of four capped stats every fifth use, and in tick they keep four effects refreshed
 * every 20 game ticks.
 */
package ru.renvovia.mmorpg.core.ability

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.InteractionHand
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.data.MorpgExp
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

internal class AlchemistAbility : IMorpgClass {
    override val classId = "alchemist"

    override fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        val cdEnd = data.getCooldownEnd(classId)
        // The cooldown check comes before the item check, so a player on cooldown keeps the item
        // and only sees the remaining time.
        if (cdEnd > now) {
            MorpgClassFx.showCooldown(player, cdEnd - now); return false
        }
        val hand = player.m_21205_()
        // Needs a non-empty held stack of Items.f_151052_; otherwise it shows status and returns
        // false without starting the cooldown.
        if (hand.m_41619_() || !hand.m_150930_(Items.f_151052_)) {
            MorpgClassFx.status(player); return false
        }
        if (!player.m_150110_().f_35937_) hand.m_41774_(1)

        val roll = player.m_217043_().m_188501_() * 100F
        val precise = MorpgClassFx.talent(data, "alchemist_precise")
        // С талантом precise трансмутация всегда даёт результат.
        val potion = when {
            precise && roll < 7F -> Items.f_42418_
            precise && roll < 25F -> Items.f_42415_
            precise && roll < 55F -> Items.f_42417_
            precise -> Items.f_42416_
            roll < 5F -> Items.f_42418_
            roll < 20F -> Items.f_42415_
            roll < 45F -> Items.f_42417_
            roll < 80F -> Items.f_42416_
            else -> Items.f_41852_
        }
        // This second random draw happens even when the result is nothing; the output doubles only
        // with alchemist_double and a draw below 0.25.
        val amount = if (MorpgClassFx.talent(data, "alchemist_double") && player.m_217043_().m_188501_() < 0.25F) 2 else 1
        if (potion != Items.f_41852_) {
            val out = ItemStack(potion, amount)
            // Re-reads the held stack after consumption: if the last item was used up, the result
            // fills the main hand, otherwise it goes into the inventory and what does not fit drops
            // at the player.
            if (player.m_21205_().m_41619_()) player.m_21008_(InteractionHand.MAIN_HAND, out)
            else player.m_150109_().m_150079_(out)
        }
        // Base cooldown is 120 000 ms before adjustCooldown.
        data.setCooldownEnd(classId, now + MorpgClassFx.adjustCooldown(player, 120_000L))
        // Evolution counts every activation, including rolls that produced nothing.
        if (MorpgClassFx.talent(data, "alchemist_evolution")) advanceEvolution(player, data)
        if (potion != Items.f_41852_) {
            // Experience is 50 for f_42416_ and 100 for f_42417_; the two rarer results, f_42415_
            // and f_42418_, give 250.
            MorpgExp.add(player, when (potion) {
                Items.f_42416_ -> 50L
                Items.f_42417_ -> 100L
                else -> 250L
            })
        }
        MorpgClassFx.play(player, ParticleTypes.f_123809_, 20, 0.5, 0.03, SoundEvents.f_11772_, 0.8F, 1.2F)
        return true
    }

    private fun advanceEvolution(player: Player, data: MorpgPlayerData) {
        data.alchemistTransmutations = data.alchemistTransmutations + 1
        // The counter grows on every call, but only multiples of 5 (the 5th, 10th, 15th…) go on to
        // raise a stat.
        if (data.alchemistTransmutations % 5 != 0) return
        // Only stats below 200 are candidates, so each stat stops at 200; once all four reach it,
        // the counter still grows but nothing else changes.
        val candidates = buildList {
            if (data.alchemistEvolutionStr < 200) add("str")
            if (data.alchemistEvolutionAgi < 200) add("agi")
            if (data.alchemistEvolutionInt < 200) add("int")
            if (data.alchemistEvolutionEnd < 200) add("end")
        }
        if (candidates.isEmpty()) return
        val pick = candidates[player.m_217043_().m_188503_(candidates.size)]
        when (pick) {
            "str" -> data.alchemistEvolutionStr = data.alchemistEvolutionStr + 1
            "agi" -> data.alchemistEvolutionAgi = data.alchemistEvolutionAgi + 1
            "int" -> data.alchemistEvolutionInt = data.alchemistEvolutionInt + 1
            else -> data.alchemistEvolutionEnd = data.alchemistEvolutionEnd + 1
        }
        player.m_5661_(Component.m_237110_("message.dispersion.alchemist_evolution", Component.m_237115_("stat.dispersion.$pick")), false)
    }

    override fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        if (!MorpgClassFx.talent(data, "alchemist_cocktail")) return
        // Runs only when game time is divisible by 20; the 40-tick durations are twice that gap,
        // so the short effects are renewed before they lapse.
        if (player.m_9236_().m_46467_() % 20L != 0L) return
        player.m_7292_(MobEffectInstance(MobEffects.f_19598_, 40, 2, true, false, true))
        player.m_7292_(MobEffectInstance(MobEffects.f_19611_, 240, 0, true, false, true))
        player.m_7292_(MobEffectInstance(MobEffects.f_19607_, 40, 0, true, false, true))
        player.m_7292_(MobEffectInstance(MobEffects.f_19608_, 40, 0, true, false, true))
    }

    /**
     * The HUD reads the same cooldown key that activate writes.
     */
    override fun getCooldownMs(data: MorpgPlayerData, now: Long) = abilityRemainingMs(data.getCooldownEnd(classId), now)
}
