/*
 * Makes potion, poison, wither, fall and explosion damage, and instant-health healing, scale with
 * the victim's maximum health, and makes ability damage scale with the attacker's intelligence.
 * applyOnHurt runs its stages in a fixed order on one LivingHurtEvent, each adding to
 * event.amount. The intelligence multiplier comes last, so it also scales what earlier stages
 * added. Potions are recognised by effects on the source or on nearby thrown potions, or else by
 * matching the raw amount against expected instant-effect values.
 */
package ru.renvovia.mmorpg.core.combat

import kotlin.math.abs
import net.minecraft.tags.DamageTypeTags
import net.minecraft.world.damagesource.CombatRules
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.damagesource.DamageTypes
import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.AreaEffectCloud
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.item.PrimedTnt
import net.minecraft.world.entity.monster.Creeper
import net.minecraft.world.entity.monster.Ghast
import net.minecraft.world.entity.player.Player
import net.minecraft.world.entity.projectile.LargeFireball
import net.minecraft.world.entity.projectile.ThrownPotion
import net.minecraft.world.item.alchemy.PotionUtils
import net.minecraftforge.event.entity.living.LivingHealEvent
import net.minecraftforge.event.entity.living.LivingHurtEvent
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.items.hotbar.HotbarDebuffs

object MorpgCombatRules {
    fun applyOnHurt(event: LivingHurtEvent) {
        // Events with no damage skip every stage; later stages do not recheck this.
        if (event.amount <= 0.0f) return
        applyPotionPercentDamage(event)
        applyDotPercent(event)
        applyFallPercent(event)
        applyExplosionPercent(event)
        applyAbilityIntScale(event)
    }

    fun applyPotionHeal(event: LivingHealEvent) {
        val amount = event.amount
        // Only heals recognised as instant-health potions get the bonus; maxHealth 20 at amplifier
        // 0 adds 20×0.08 = 1.6.
        val amplifier = potionHealAmplifier(event.entity, amount) ?: return
        event.amount = amount + event.entity.maxHealth * potionPercent(amplifier)
    }

    fun abilityDamageMultiplier(attacker: LivingEntity): Float {
        val player = attacker as? Player ?: return 1.0f
        val data = MorpgCapabilities.get(player) ?: return 1.0f
        val intel = data.effInt().coerceAtLeast(0.0)
        // Each point of effective intelligence adds 0.25%, so 200 gives 1.5; non-players, missing
        // data and negative intelligence all yield 1.0.
        return (1.0 + intel * 0.0025).toFloat()
    }

    fun cooldownMultiplierFromInt(player: Player): Double {
        val data = MorpgCapabilities.get(player) ?: return 1.0
        // 0.1% per point, capped at 20% once intelligence reaches 200; 100 intelligence returns
        // 0.9.
        val reduction = (data.effInt().coerceAtLeast(0.0) * 0.001).coerceAtMost(0.20)
        return 1.0 - reduction
    }

    private fun applyPotionPercentDamage(event: LivingHurtEvent) {
        val source = event.source
        // Special and fixed ability damage keep their own amounts and get no potion bonus.
        if (MorpgDamage.isSpecial(source) || MorpgDamage.isAbilityFixedDamage(source)) return
        val amplifier = potionHarmAmplifier(source, event.amount) ?: return
        event.amount = event.amount + event.entity.maxHealth * potionPercent(amplifier)
    }

    private fun applyDotPercent(event: LivingHurtEvent) {
        val victim = event.entity
        val source = event.source
        val perTick = victim.maxHealth * 0.005f
        if (perTick <= 0.0f) return
        // Adds 0.5% of max health (0.1 at 20 health); the poison branch only counts magic hits of
        // at most 1.05 while the victim is poisoned.
        if (source.`is`(DamageTypes.WITHER) && victim.hasEffect(MobEffects.WITHER)) event.amount += perTick
        else if (source.`is`(DamageTypes.MAGIC) && victim.hasEffect(MobEffects.POISON) && event.amount <= 1.05f) event.amount += perTick
    }

    private fun applyFallPercent(event: LivingHurtEvent) {
        val source = event.source
        if (!source.`is`(DamageTypes.FALL) && !source.`is`(DamageTypeTags.IS_FALL)) return
        val fall = event.entity.fallDistance.coerceAtLeast(0.0f)
        if (fall <= 0.0f) return
        // 0.25% of max health per block fallen, then reduced by armor through vanilla CombatRules:
        // 20 health and 10 blocks give 0.5 before armor.
        val raw = event.entity.maxHealth * 0.0025f * fall
        val reduced = CombatRules.getDamageAfterAbsorb(
            raw,
            event.entity.armorValue.toFloat(),
            event.entity.getAttributeValue(Attributes.ARMOR_TOUGHNESS).toFloat()
        )
        event.amount += reduced
    }

    private fun applyExplosionPercent(event: LivingHurtEvent) {
        val source = event.source
        val direct = source.directEntity
        val owner = source.entity
        // A ghast owner or large fireball counts as an explosion even without an explosion damage
        // type, and it takes the first branch below.
        val ghast = owner is Ghast || direct is LargeFireball
        val explosion = source.`is`(DamageTypeTags.IS_EXPLOSION) ||
            source.`is`(DamageTypes.EXPLOSION) ||
            source.`is`(DamageTypes.PLAYER_EXPLOSION) ||
            ghast
        if (!explosion) return

        // With no position to measure from, no extra damage is added.
        val sourcePos = source.sourcePosition ?: direct?.position() ?: owner?.position() ?: return
        val distance = event.entity.position().distanceTo(sourcePos).toFloat().coerceAtLeast(0.0f)
        val radius: Float
        val nearPct: Float
        val farPct: Float
        when {
            ghast -> {
                nearPct = 0.10f
                farPct = 0.02f
                radius = 1.0f
            }
            direct is PrimedTnt -> {
                nearPct = 0.20f
                farPct = 0.04f
                radius = 4.0f
            }
            direct is Creeper -> {
                nearPct = 0.20f
                farPct = 0.04f
                // A powered creeper's falloff reaches twice as far before the bonus bottoms out at
                // the far percentage.
                radius = if (direct.isPowered) 6.0f else 3.0f
            }
            else -> {
                nearPct = 0.20f
                farPct = 0.04f
                radius = 4.0f
            }
        }
        // Linear falloff from the center percentage to the edge percentage over the radius
        val t = (distance / radius).coerceIn(0.0f, 1.0f)
        // TNT at distance 2 gives t = 0.5 and a percentage of 0.20 − 0.16×0.5 = 0.12, so 20 max
        // health gives 2.4 before armor; beyond the radius it stays at farPct.
        val raw = event.entity.maxHealth * (nearPct + (farPct - nearPct) * t)
        if (raw <= 0.0f) return
        val reduced = CombatRules.getDamageAfterAbsorb(
            raw,
            event.entity.armorValue.toFloat(),
            event.entity.getAttributeValue(Attributes.ARMOR_TOUGHNESS).toFloat()
        )
        event.amount += reduced
    }

    private fun applyAbilityIntScale(event: LivingHurtEvent) {
        val attacker = MorpgDamage.playerAttacker(event.source) ?: return
        if (!MorpgDamage.isAbilityFixedDamage(event.source)) return
        val debuffMult = HotbarDebuffs.spellMultiplier(attacker, System.currentTimeMillis())
        // Multiplies the whole amount, including earlier bonuses, by the intelligence multiplier
        // and the attacker's current spell debuff multiplier.
        event.amount *= abilityDamageMultiplier(attacker) * debuffMult
    }

    /**
     * Amplifier 0 gives 8%, any higher amplifier 16%.
     */
    private fun potionPercent(amplifier: Int): Float = if (amplifier >= 1) 0.16f else 0.08f

    private fun potionHarmAmplifier(source: DamageSource, amount: Float): Int? {
        if (!source.`is`(DamageTypes.MAGIC) && !source.`is`(DamageTypes.INDIRECT_MAGIC)) return null
        instantAmplifier(potionEffects(source), harm = true)?.let { return it }
        // A harm effect found on the source wins; a source that has an entity but no harm effect
        // is not treated as potion damage.
        if (source.entity != null || source.directEntity != null) return null
        // Without a source entity, infer the amplifier from the instant damage amount
        return when {
            // Amounts within 0.05 of 6, 12 or 24 map to amplifiers 0, 1 and 2.
            abs(amount - 6.0f) < 0.05f -> 0
            abs(amount - 12.0f) < 0.05f -> 1
            abs(amount - 24.0f) < 0.05f -> 2
            else -> null
        }
    }

    private fun potionHealAmplifier(living: LivingEntity, amount: Float): Int? {
        living.getEffect(MobEffects.HEAL)?.let { instance ->
            if (matchesInstantHealAmount(amount, instance.amplifier)) return instance.amplifier
        }
        // An active heal effect is checked first, then thrown potions in a box inflated by 4.2,
        // kept only within 4 blocks (squared distance 16); the first match wins.
        val box = living.boundingBox.inflate(4.2)
        for (potion in living.level().getEntitiesOfClass(ThrownPotion::class.java, box)) {
            val amplifier = instantAmplifier(PotionUtils.getMobEffects(potion.item), harm = false) ?: continue
            if (potion.distanceToSqr(living) > 16.0) continue
            if (matchesInstantHealAmount(amount, amplifier)) return amplifier
        }
        return null
    }

    private fun matchesInstantHealAmount(amount: Float, amplifier: Int): Boolean {
        val expected = (4 shl amplifier).toFloat()
        if (abs(amount - expected) < 0.05f) return true
        // Accepts the exact value 4 << amplifier, or anything above 40% of it up to a small
        // tolerance: amplifier 1 expects 8 and accepts (3.2, 8.05].
        return amount > expected * 0.40f && amount <= expected + 0.05f
    }

    private fun potionEffects(source: DamageSource): List<MobEffectInstance> {
        // Checks the direct entity before the owner and thrown potions before clouds; cloud
        // effects are copied into a new list.
        source.directEntity.takeIf { it is ThrownPotion }?.let { return PotionUtils.getMobEffects((it as ThrownPotion).item) }
        source.entity.takeIf { it is ThrownPotion }?.let { return PotionUtils.getMobEffects((it as ThrownPotion).item) }
        source.directEntity.takeIf { it is AreaEffectCloud }?.let { return ArrayList((it as AreaEffectCloud).potion.effects) }
        source.entity.takeIf { it is AreaEffectCloud }?.let { return ArrayList((it as AreaEffectCloud).potion.effects) }
        return emptyList()
    }

    private fun instantAmplifier(effects: List<MobEffectInstance>, harm: Boolean): Int? {
        val wanted: MobEffect = if (harm) MobEffects.HARM else MobEffects.HEAL
        // Returns the first matching effect's amplifier, or null when none matches.
        return effects.firstOrNull { it.effect == wanted }?.amplifier
    }
}
