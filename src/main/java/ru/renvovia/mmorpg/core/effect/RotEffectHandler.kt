/*
 * Reacts to LivingHurtEvent on the Forge bus in two independent ways. onHurt wears every
 * damageable armor piece of a player under ModEffects.ROT by about one percent of its maximum per
 * hit, and spawns particles if anything was worn. apply grants that effect. onSigilHit spots a
 * melee hit on a player outside the attacker's party by a player holding the ROT_SIGIL artifact,
 * and hands the rest to RotSigilAbility.
 */
package ru.renvovia.mmorpg.core.effect

import kotlin.math.ceil
import kotlin.jvm.JvmStatic

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraftforge.event.entity.living.LivingHurtEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.items.hotbar.HotbarArtifactItem
import ru.renvovia.mmorpg.core.items.hotbar.HotbarArtifactType
import ru.renvovia.mmorpg.core.items.hotbar.RotSigilAbility
import ru.renvovia.mmorpg.core.party.MorpgPartyManager

/**
 * Гниль: дополнительный износ брони при каждом получении урона под эффектом.
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object RotEffectHandler {

    /** 1 % от прочности предмета (округление up) на каждый удар под эффектом. */
    private const val ROT_DURABILITY_PART = 0.01f

    @SubscribeEvent
    @JvmStatic
    fun onHurt(event: LivingHurtEvent) {
        // Cancelled or non-positive hits cause no extra wear.
        if (event.isCanceled || event.amount <= 0.0f) return
        val player = event.entity as? Player ?: return
        if (player.m_9236_().f_46443_) return
        // Only the presence of the effect is checked, so its amplifier has no influence on the
        // wear.
        if (!player.m_21023_(ModEffects.ROT.get())) return

        var rotted = false
        for (slot in SLOTS) {
            val armor = player.m_6844_(slot)
            // Empty stacks and stacks failing m_41763_ are skipped.
            if (armor.m_41619_() || !armor.m_41763_()) continue
            // A piece whose m_41773_ has already reached m_41776_ is not worn further.
            if (armor.m_41773_() >= armor.m_41776_()) continue
            // The wear is ceil(m_41776_ × 0.01) with a floor of 1: 363 gives ceil(3.63) = 4, and
            // 55 gives ceil(0.55) = 1. This is the same formula as extraWear.
            val extraWear = ceil(armor.m_41776_() * ROT_DURABILITY_PART).toInt().coerceAtLeast(1)
            // The callback passed to m_41622_ is empty, so nothing extra happens when it is
            // invoked.
            armor.m_41622_(extraWear, player) { _ -> }
            rotted = true
        }
        // Particles are sent only when at least one piece was worn.
        if (!rotted) return

        val level = player.m_9236_() as? ServerLevel ?: return
        level.m_8767_(
            ParticleTypes.f_123753_,
            player.m_20185_(), player.m_20186_() + 1.1, player.m_20189_(),
            6, 0.3, 0.3, 0.3, 0.01,
        )
    }

    /** Дополнительный износ от одного удара под эффектом. */
    fun extraWear(stack: ItemStack): Int =
        if (!stack.m_41763_()) 0
        else ceil(stack.m_41776_() * ROT_DURABILITY_PART).toInt().coerceAtLeast(1)

    /**
     * Применить Гниль игроку.
     */
    fun apply(target: Player, ticks: Int) {
        // Builds the instance with amplifier 0, not ambient, with particles and icon shown,
        // lasting the given number of ticks.
        target.m_7292_(
            MobEffectInstance(
                ModEffects.ROT.get(), ticks, 0, false, true, true,
            ),
        )
    }

    /**
     * These are the four armor slots that onHurt walks, from head to feet.
     */
    private val SLOTS = arrayOf(
        EquipmentSlot.HEAD,
        EquipmentSlot.CHEST,
        EquipmentSlot.LEGS,
        EquipmentSlot.FEET,
    )

    /**
     * Руна «Гниль» (Rot Sigil): рукопашный удар игрока с руной в основной руке
     * по другому игроку не из его группы. Сам эффект — в [RotSigilAbility].
     */
    @SubscribeEvent
    @JvmStatic
    fun onSigilHit(event: LivingHurtEvent) {
        if (event.isCanceled || event.amount <= 0.0f) return
        val victim = event.entity as? ServerPlayer ?: return
        if (victim.m_9236_().f_46443_) return
        // The attacker is whatever m_7639_ returns for the damage source, and non-player sources
        // end the check.
        val attacker = event.source.m_7639_() as? Player ?: return
        if (attacker === victim || attacker.m_9236_().f_46443_) return
        if (!MorpgDamage.isPlayerMelee(event.source)) return

        val weapon = attacker.m_21205_()
        val artifact = weapon.m_41720_() as? HotbarArtifactItem ?: return
        if (artifact.type != HotbarArtifactType.ROT_SIGIL) return
        // Party members are never affected, even by a valid melee hit with the sigil.
        if (MorpgPartyManager.sameParty(attacker, victim)) return

        RotSigilAbility.tryApply(attacker, weapon, victim)
    }
}
