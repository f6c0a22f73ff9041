/*
 * Describes each hotbar artifact's passive stats (str, agi, intStat, end), cooldown, active
 * duration and extra effect values. The constructor defaults mean "no effect": 0 for additive
 * fields, and 1.0 for cooldownMul and healInOutMul, which act as multipliers. The companion's
 * table holds hand-written specs for some artifact types, and of() builds a spec from the artifact
 * type's own fields for any other type.
 */
package ru.renvovia.mmorpg.api

import ru.renvovia.mmorpg.core.items.hotbar.HotbarArtifactType

/**
 * Описание статов, кулдаунов и эффектов артефактов хотбара.
 */
data class HotbarItemSpec(
    val str: Int = 0, val agi: Int = 0, val intStat: Int = 0, val end: Int = 0,
    val cooldownMs: Long = 0,
    val durationMs: Long = 0,
    val cooldownMul: Double = 1.0,
    val dodgeChance: Double = 0.0,
    val extraCrit: Double = 0.0,
    val ignoreDodge: Double = 0.0,
    val ignoreDodgeActive: Double = 0.0,
    val hitMagic: Float = 0f,
    val maxHpMul: Double = 0.0,
    val speedPassive: Double = 0.0,
    val speedActive: Double = 0.0,
    val attackSpeedActive: Double = 0.0,
    val attackDamageActive: Double = 0.0,
    val armorMulActive: Double = 0.0,
    val destroyOnDeath: Boolean = false,
    val healInOutMul: Double = 1.0,
    val recoverHpPct: Double = 0.0,
    val recoverStamPct: Double = 0.0,
) {
    /**
     * Table entries name only the fields that differ from the defaults. For example, FAIRY_TAIL
     * sets agi 20, dodgeChance 0.15 and speedActive 0.10, and leaves cooldownMs and durationMs at
     * 0. For any type in the table, the enum's own str/agi/int/end and timing values are never
     * read.
     */
    companion object {
        /** Явно заданные спецификации; для остальных типов значения берутся из HotbarArtifactType в [of]. */
        private val TABLE: Map<HotbarArtifactType, HotbarItemSpec> = mapOf(
            HotbarArtifactType.ETHEREAL_VISAGE to HotbarItemSpec(
                str = 3, agi = 3, intStat = 3, end = 3, cooldownMs = 30_000, durationMs = 4_000,
                cooldownMul = 0.85,
            ),
            HotbarArtifactType.FAIRY_TAIL to HotbarItemSpec(
                agi = 20, dodgeChance = 0.15, speedActive = 0.10,
            ),
            HotbarArtifactType.EYE_OF_TRUTH to HotbarItemSpec(
                str = 4, agi = 4, intStat = 4, end = 4, cooldownMs = 40_000, durationMs = 6_000,
                ignoreDodge = 0.30, ignoreDodgeActive = 0.60, hitMagic = 2f,
            ),
            HotbarArtifactType.RAPIER to HotbarItemSpec(
                str = 12, agi = 6,
                extraCrit = 0.15, ignoreDodge = 0.70, maxHpMul = -0.15, destroyOnDeath = true,
            ),
            HotbarArtifactType.BERSERKER_HELMET to HotbarItemSpec(
                str = 8, cooldownMs = 30_000, durationMs = 5_000,
                speedActive = 0.30, attackDamageActive = 5.0, armorMulActive = -0.30,
            ),
            HotbarArtifactType.SPIDER_LEGS to HotbarItemSpec(
                agi = 10, cooldownMs = 25_000, durationMs = 5_000,
                speedActive = 0.10,
            ),
            HotbarArtifactType.SHADOW_AMULET to HotbarItemSpec(
                str = 3, intStat = 5, cooldownMs = 36_000, durationMs = 6_000,
            ),
            HotbarArtifactType.WIND_MANTLE to HotbarItemSpec(
                agi = 8, cooldownMs = 20_000,
            ),
            HotbarArtifactType.LIFE_STRAND to HotbarItemSpec(
                intStat = 6, cooldownMs = 50_000, healInOutMul = 1.15,
            ),
            HotbarArtifactType.MASK_OF_HORROR to HotbarItemSpec(
                str = 5, intStat = 5, cooldownMs = 50_000,
            ),
            HotbarArtifactType.CRYSTAL_BALL to HotbarItemSpec(
                intStat = 12, cooldownMs = 45_000, durationMs = 10_000,
            ),
            HotbarArtifactType.IRON_TREAD to HotbarItemSpec(
                str = 8, cooldownMs = 30_000, durationMs = 6_000,
                speedPassive = 0.05, speedActive = 0.10,
            ),
            HotbarArtifactType.THUNDER_STAFF to HotbarItemSpec(
                agi = 6, cooldownMs = 14_000, hitMagic = 16f,
            ),
            HotbarArtifactType.BERSERKER_GLOVES to HotbarItemSpec(
                str = 5, agi = 5, cooldownMs = 30_000, durationMs = 5_000,
                attackSpeedActive = 0.20,
            ),
            HotbarArtifactType.RECOVERY_CRYSTAL to HotbarItemSpec(
                end = 5, cooldownMs = 60_000, durationMs = 5_000,
                recoverHpPct = 0.30, recoverStamPct = 0.30,
            ),
            // только пассивные статы
            HotbarArtifactType.YAK_HORN to HotbarItemSpec(str = 2),
            HotbarArtifactType.WIND_CLOAK to HotbarItemSpec(agi = 2),
            HotbarArtifactType.MANTLE to HotbarItemSpec(intStat = 2),
            HotbarArtifactType.SOUL_VIAL to HotbarItemSpec(end = 2),
        )

        @JvmStatic
        fun of(type: HotbarArtifactType): HotbarItemSpec = TABLE[type] ?: HotbarItemSpec(
            str = type.str, agi = type.agi, intStat = type.int, end = type.end,
            cooldownMs = type.cooldownMs, durationMs = type.activeDurationMs,
        )
    }
}
