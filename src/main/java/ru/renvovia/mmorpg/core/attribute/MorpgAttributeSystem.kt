/*
 * Runs on every player tick to turn effective stats from MorpgPlayerData into attribute modifiers,
 * then calls the vampire logic and endurance regeneration. A living-tick handler strips growth
 * modifiers from DirewolfEntity and InfectedBearEntity and otherwise re-raises the health
 * attribute limit every 40 ticks. The limit lives in a RangedAttribute double field that is found
 * once through reflection and written by ensureMaxHealthCap, which both handlers call.
 */
package ru.renvovia.mmorpg.core.attribute

import java.util.UUID
import kotlin.math.floor

import kotlin.jvm.JvmStatic

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.ai.attributes.RangedAttribute
import net.minecraft.world.entity.monster.Monster
import net.minecraft.world.entity.player.Player
import net.minecraftforge.common.ForgeMod
import net.minecraftforge.event.TickEvent
import net.minecraftforge.event.entity.living.LivingEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

import ru.renvovia.mmorpg.core.classsystem.MorpgVampire
import ru.renvovia.mmorpg.core.config.MorpgCommonConfig
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.entity.DirewolfEntity
import ru.renvovia.mmorpg.core.entity.InfectedBearEntity
import ru.renvovia.mmorpg.core.items.MorpgRegen

@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object MorpgAttributeSystem {

    /**
     * ensureMaxHealthCap compares against this value first, so the limit is only ever raised to
     * it, never lowered.
     */
    private const val MAX_HEALTH_CAP = 8191.0

    // UUID модификаторов игрока
    private val STR_DAMAGE_UUID = UUID.fromString("b3e69e3a-7b8b-4efc-9f77-0e7b5f0a70a1")
    private val STR_HEALTH_UUID = UUID.fromString("1b2b2f63-6d6f-4e36-8b1a-6d0a81a0e10b")
    private val AGI_SPEED_UUID = UUID.fromString("b7b5e2c7-61d1-4f1a-9f3e-823a1c7ce2f2")
    private val ENTITY_REACH_UUID = UUID.fromString("c8c6f3d8-72e2-5a2b-8a4f-934b2d8df3a3")

    // UUID модификаторов роста мобов (здоровье, урон, скорость)
    private val MOB_HP_UUID = UUID.fromString("0d3e57aa-5343-4d3a-af2b-44e2f9fe7c8b")
    private val MOB_DAMAGE_UUID = UUID.fromString("4a0b8905-4c3f-4df8-9e8a-0a454bc344b5")
    private val MOB_SPEED_UUID = UUID.fromString("7624d699-b512-40e2-8f6d-0b69fcd9da49")

    @SubscribeEvent
    @JvmStatic
    fun onPlayerTick(event: TickEvent.PlayerTickEvent) {
        if (event.phase != TickEvent.Phase.END) return
        val player = event.player
        if (player.m_9236_().f_46443_) return
        ensureMaxHealthCap()
        // ensureMaxHealthCap has already run at this point, so the limit is raised even for
        // players without MorpgCapabilities data.
        val data = MorpgCapabilities.get(player) ?: return
        apply(player, data)
    }

    /**
     * Every call recomputes each modifier from the effective stats; a non-positive stat gives 0.0,
     * which the helper turns into removal.
     */
    fun apply(player: Player, data: MorpgPlayerData) {
        val str = data.effStr()
        val agi = data.effAgi()

        MorpgAttributeHelper.syncPermanent(
            player.m_21051_(Attributes.f_22281_), STR_DAMAGE_UUID, "mmorpg_str_dmg",
            if (str > 0.0) str * MorpgCommonConfig.STR_DMG.get() else 0.0,
            AttributeModifier.Operation.ADDITION,
        )
        // The health bonus is floored to whole points; for example, str 7 with STR_HP 1.5 gives
        // floor(10.5) = 10.
        val hpChanged = MorpgAttributeHelper.syncPermanent(
            player.m_21051_(Attributes.f_22276_), STR_HEALTH_UUID, "mmorpg_str_hp",
            if (str > 0.0) floor(str * MorpgCommonConfig.STR_HP.get()) else 0.0,
            AttributeModifier.Operation.ADDITION,
        )
        // The clamp runs only when the health modifier changed, so a lowered bonus never leaves
        // the value from m_21223_ above m_21233_.
        if (hpChanged && player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_())

        // MULTIPLY_TOTAL scales the final value; for example, agi 10 with AGI_SPEED 0.01 adds 10 %
        // to the total.
        MorpgAttributeHelper.syncPermanent(
            player.m_21051_(Attributes.f_22279_), AGI_SPEED_UUID, "mmorpg_agi_speed",
            if (agi > 0.0) agi * MorpgCommonConfig.AGI_SPEED.get() else 0.0,
            AttributeModifier.Operation.MULTIPLY_TOTAL,
        )

        // дальность удара по сущностям уменьшается на 1 блок
        MorpgAttributeHelper.syncTransient(
            player.m_21051_(ForgeMod.ENTITY_REACH.get()), ENTITY_REACH_UUID,
            "mmorpg_entity_reach", -1.0, AttributeModifier.Operation.ADDITION,
        )

        MorpgVampire.applyAttributes(player, data)

        tickEnduranceRegen(player, data)
    }

    /** direwolf и infected bear теряют рост характеристик; для остальных монстров раз в 40 тиков проверяется предел здоровья. */
    @SubscribeEvent
    @JvmStatic
    fun onMobTick(event: LivingEvent.LivingTickEvent) {
        val entity = event.entity
        if (entity.m_9236_().f_46443_ || entity !is Monster) return
        // These two types lose their growth modifiers on every tick and never reach the limit
        // check.
        if (entity is DirewolfEntity || entity is InfectedBearEntity) {
            stripMobGrowth(entity)
            return
        }
        // The tick counter modulo 40 limits the check to one tick in 40 per monster.
        if (entity.f_19797_ % 40 != 0) return
        ensureMaxHealthCap()
    }

    /** Снимает дебаффы замедления infected bear и ослабления брони direwolf. */
    @JvmStatic
    fun stripMobDebuffs(living: LivingEntity) {
        stripNamed(living, Attributes.f_22279_, "mmorpg_infected_bear_slow")
        stripNamed(living, Attributes.f_22284_, "mmorpg_direwolf_shred")
    }

    private fun stripNamed(living: LivingEntity, attribute: net.minecraft.world.entity.ai.attributes.Attribute, name: String) {
        val inst = living.m_21051_(attribute) ?: return
        // Ids are collected into a separate list before removal, so the modifier collection is not
        // changed while it is being filtered; every modifier carrying the name is removed,
        // whatever its UUID.
        val ids = inst.m_22122_()
            .filter { it.m_22214_() == name }
            .map { it.m_22209_() }
        ids.forEach(inst::m_22120_)
    }

    /** Снимает модификаторы роста здоровья, урона и скорости моба. */
    @JvmStatic
    fun stripMobGrowth(living: LivingEntity) {
        val hp = living.m_21051_(Attributes.f_22276_)
        val oldMax = living.m_21233_()
        val oldHp = living.m_21223_()
        var hpChanged = false
        // Only a removed health modifier triggers the rescale; the damage and speed removals below
        // need no follow-up.
        if (hp?.m_22111_(MOB_HP_UUID) != null) {
            hp.m_22120_(MOB_HP_UUID)
            hpChanged = true
        }
        living.m_21051_(Attributes.f_22281_)?.m_22120_(MOB_DAMAGE_UUID)
        living.m_21051_(Attributes.f_22279_)?.m_22120_(MOB_SPEED_UUID)
        if (hpChanged) {
            // сохраняем долю здоровья относительно нового максимума
            val newMax = living.m_21233_()
            // The ratio is clamped to 0..1 and falls back to 1 when the old maximum is at most
            // 0.01; for example, 30 of 60 with a new maximum of 20 gives 10.
            val ratio = if (oldMax > 0.01f) (oldHp / oldMax).coerceIn(0f, 1f) else 1f
            living.m_21153_((newMax * ratio).coerceIn(0f, newMax))
        }
    }

    /**
     * Регенерация от выносливости.
     * Вампир не восстанавливается при освещённости 10 и выше.
     */
    private fun tickEnduranceRegen(player: Player, data: MorpgPlayerData) {
        // The class match ignores case; at a level of 10 or more from m_46803_ at the player's
        // block position, the vampire gets no regeneration this tick.
        if (data.classId.equals("vampire", true) &&
            player.m_9236_().m_46803_(player.m_20183_()) >= 10
        ) return
        val end = data.effEnd()
        // Non-positive endurance gives a rate of 0, but MorpgRegen.tick is still called; for
        // example, end 4 with END_REGEN_PER_SEC 0.25 gives 1.0.
        val rate = if (end <= 0.0) 0f
        else (end * MorpgCommonConfig.END_REGEN_PER_SEC.get()).toFloat()
        MorpgRegen.tick(player, rate, true)
    }

    // Поле максимума RangedAttribute: ищется по известным именам, иначе берётся double-поле
    // с наибольшим значением у максимального здоровья.
    private val maxValueField: java.lang.reflect.Field? by lazy {
        // Fixed names are tried first; if none matches, every double field is read from
        // Attributes.f_22276_ and the largest one is taken, with unreadable fields ranked as
        // negative infinity. If no double field exists, the result is null and ensureMaxHealthCap
        // does nothing.
        val target = RangedAttribute::class.java
        (target.declaredFields
            .firstOrNull { it.name == "maxValue" || it.name == "field_111118_b" || it.name == "f_22308_" || it.name == "f_22355_" }
            ?: target.declaredFields
                .filter { it.type == Double::class.javaPrimitiveType }
                .onEach { runCatching { it.isAccessible = true } }
                .maxByOrNull { runCatching { it.getDouble(Attributes.f_22276_) }.getOrDefault(Double.NEGATIVE_INFINITY) })
            ?.apply { runCatching { isAccessible = true } }
    }

    /** Поднимает предел максимального здоровья до MAX_HEALTH_CAP. */
    fun applyHealthCap() = ensureMaxHealthCap()

    private fun ensureMaxHealthCap() {
        val attr = Attributes.f_22276_
        if (attr !is RangedAttribute) return
        val field = maxValueField ?: return
        // Read and write failures are swallowed, so a tick never throws from here.
        runCatching {
            if (field.getDouble(attr) < MAX_HEALTH_CAP) field.setDouble(attr, MAX_HEALTH_CAP)
        }
    }
}
