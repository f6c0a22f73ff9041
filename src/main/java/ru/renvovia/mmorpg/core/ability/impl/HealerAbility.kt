/*
 * Runs the healer's area heal in one activate() call. It heals allies in a radius and adds up the
 * health they actually gained. It gives docility to player allies and to the healer. Then it heals
 * the healer by a fixed share, and by a share of the total healed if the prayer talent is present.
 * The cooldown comes from MorpgClassRuntime, which is queried before this use is recorded. There
 * is no tick or active time.
 */
package ru.renvovia.mmorpg.core.ability.impl

import kotlin.math.max

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player

import ru.renvovia.mmorpg.core.ability.IMorpgClass
import ru.renvovia.mmorpg.core.ability.abilityRemainingMs
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime
import ru.renvovia.mmorpg.core.classsystem.MorpgSoulSceptre
import ru.renvovia.mmorpg.core.combat.MorpgClassCombat
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.effect.ModEffects
import ru.renvovia.mmorpg.core.items.MorpgHealing

class HealerAbility : IMorpgClass {
    override val classId = "healer"

    override fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        val cdEnd = data.getCooldownEnd("healer_aoe")
        if (cdEnd > now) {
            MorpgClassFx.showCooldown(player, cdEnd - now)
            return false
        }
        val radius = if (MorpgClassFx.talent(data, "healer_wide")) 8.0 else 5.0
        // With effInt() 40: 20 + 40 * 0.3 = 32 heal, or 20 + 40 * 0.55 = 42 with healer_master.
        val heal = 20f + data.effInt().toFloat() * (if (MorpgClassFx.talent(data, "healer_master")) 0.55f else 0.3f)
        val docilityHeal = 1f + data.effInt().toFloat() * 0.02f
        // Same effInt() 40 gives (4 + 3.2) / 100 = 0.072 resist for allies; the healer's own
        // docility below gets 0.
        val resistPct = if (MorpgClassFx.talent(data, "healer_ground")) (4f + data.effInt().toFloat() * 0.08f) / 100f else 0f
        var totalHealed = 0f

        for (ent in player.m_9236_().m_45976_(LivingEntity::class.java, player.m_20191_().m_82400_(radius))) {
            if (ent === player || !MorpgClassFx.isAlly(player, ent)) continue
            val before = ent.m_21223_()
            MorpgHealing.heal(player, ent, heal)
            // Counts only health really gained, floored at zero, so overhealing a full-health ally
            // adds nothing to the prayer bonus.
            totalHealed += max(0f, ent.m_21223_() - before)
            if (ent is Player) {
                MorpgClassCombat.startDocility(ent, 5000L, docilityHeal, resistPct)
                ent.m_7292_(MobEffectInstance(ModEffects.DOCILITY.get(), 100, 0, true, false, true))
            }
            MorpgClassFx.play(ent, ParticleTypes.f_123750_, 10, 0.5, 0.02, SoundEvents.f_11739_, 0.7f, 1.4f)
        }

        MorpgClassCombat.startDocility(player, 5000L, docilityHeal, 0f)
        player.m_7292_(MobEffectInstance(ModEffects.DOCILITY.get(), 100, 0, true, false, true))
        val selfRatio = if (MorpgClassFx.talent(data, "healer_light")) 0.7f else 0.3f
        MorpgHealing.classHeal(player, player, heal * selfRatio)
        if (MorpgClassFx.talent(data, "healer_prayer") && totalHealed > 0f) {
            // With effInt() 40, pct is 0.33, so 60 total healed returns 19.8 to the healer.
            val pct = (25f + data.effInt().toFloat() * 0.2f) / 100f
            MorpgHealing.classHeal(player, player, totalHealed * pct)
        }
        MorpgSoulSceptre.onHealerActiveUsed(player, data, radius)
        // healerCooldownMs is read before recordHealerUse, so the current use does not affect its
        // own cooldown; swapping the two calls would change that.
        data.setCooldownEnd(
            "healer_aoe",
            now + MorpgClassFx.adjustCooldown(
                player,
                MorpgClassRuntime.healerCooldownMs(player.m_20148_(), now)
            )
        )
        MorpgClassRuntime.recordHealerUse(player.m_20148_(), now)
        MorpgClassFx.play(player, ParticleTypes.f_123748_, 12, 0.6, 0.02, SoundEvents.f_11736_, 0.7f, 1.2f)
        MorpgClassFx.status(player)
        return true
    }

    override fun getCooldownMs(data: MorpgPlayerData, now: Long) =
        abilityRemainingMs(data.getCooldownEnd("healer_aoe"), now)
}
