/*
 * Enumerates the hotbar artifacts. Each has a string id, four stat bonuses, a cooldown and an
 * active window in milliseconds. The id is mapped to a registry location, to its registered item
 * in HotbarArtifactItems.ITEMS, and back to the enum value through byId.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.resources.ResourceLocation
import net.minecraftforge.registries.RegistryObject
import ru.renvovia.mmorpg.Morpg

enum class HotbarArtifactType(
    val id: String,
    /** Stat bonuses granted by the artifact. */
    val str: Int,
    val agi: Int,
    val int: Int,
    val end: Int,
    /** 0 = no active ability. */
    val cooldownMs: Long,
    /** Duration of the active effect window. */
    val activeDurationMs: Long = 0L
) {
    /**
     * Arguments run id, str, agi, int, end, cooldownMs, activeDurationMs. Entries with only six
     * arguments, such as WIND_MANTLE, get a 0 ms active window despite having a cooldown.
     */
    ETHEREAL_VISAGE("ethereal_visage", 3, 3, 3, 3, 30_000L, 4_000L),
    FAIRY_TAIL("fairy_tail", 0, 20, 0, 0,0L),
    EYE_OF_TRUTH("eye_of_truth", 4, 4, 4, 4, 40_000L, 6_000L),
    RAPIER("rapier", 12, 6, 0, 0,0L),
    BERSERKER_HELMET("berserker_helmet", 8, 0, 0, 0, 30_000L, 5_000L),
    SPIDER_LEGS("spider_legs", 0, 10, 0, 0, 30_000L, 8_000L),
    SHADOW_AMULET("shadow_amulet", 3, 0, 5, 0, 36_000L, 6_000L),
    WIND_MANTLE("wind_mantle",  0, 8,  0, 0, 20_000L),
    LIFE_STRAND("life_strand",  0, 0,  6, 0,  50_000L),
    MASK_OF_HORROR("mask_of_horror", 5, 0, 5, 0, 50_000L),
    CRYSTAL_BALL("crystal_ball",  0, 0, 12, 0, 45_000L, 10_000L),
    IRON_TREAD("iron_tread", 8, 0, 0, 0, 30_000L, 6_000L),
    THUNDER_STAFF("thunder_staff", 0, 6, 0, 0, 14_000L),
     BERSERKER_GLOVES("berserker_gloves", 5, 5, 0, 0, 30_000L, 5_000L),
    RECOVERY_CRYSTAL("recovery_crystal",  0, 0, 0, 5, 60_000L, 5_000L),
    YAK_HORN("yak_horn", 2, 0, 0, 0, 0L),
    WIND_CLOAK("wind_cloak", 0, 2, 0, 0, 0L),
    MANTLE("mantle", 0,  0,  2, 0, 0L),
    SOUL_VIAL("soul_vial", 0,  0,  0, 2, 0L),
    HUNTER_GOGGLES("hunter_goggles", 0, 0, 0, 0,10_000L),
    ROT_SIGIL("rot_sigil", 0, 0, 0, 5,90_000L),
    /**
     * The melee weakness this artifact causes is applied in HotbarDebuffs.onMeleeHit: 0.10 for 3
     * s, or 0.40 for 5 s when it is held in the main hand.
     */
    SPELL_EATER("spell_eater", 4, 4, 8, 0,0L), // float multiplies in HotbarDebuffs.spellMultiplier.
    LIVING_RESIN("living_resin", 0, 0, 0, 16,0L),
    RETRIBUTION_BLADE("retribution_blade", 5, 5, 0, 0,0L),

    // Damage + -heal/slow + heal-steal happen via HotbarDebuffs.
    WITHER_TOUCH("wither_touch", 4, 0, 0, 4, 40_000L, 4_000L);

    val registryName: ResourceLocation
        get() = Morpg.mod("hotbar/$id")

    /**
     * Throws IllegalStateException when ITEMS has no entry for id, so read it only after the items
     * are registered.
     */
    val itemSupplier: RegistryObject<HotbarArtifactItem>
        get() = (HotbarArtifactItems.ITEMS[id] as RegistryObject<HotbarArtifactItem>?)
            ?: throw IllegalStateException("Hotbar artifact $id not registered")

    /** True if this artifact has a right-click active ability (cooldown > 0). */
    val hasActiveAbility: Boolean get() = cooldownMs > 0L

    /**
     * Uses the same test as hasActiveAbility, so the two always agree.
     */
    val hasCooldown: Boolean get() = cooldownMs > 0L

    enum class CombatProc { NONE, IGNORE_DODGE, MAGIC_BURST, TELEPORT_BEHIND, STRIKE_THUNDER, ASSASSIN_LIFESTEAL }

    companion object {
        /**
         * Case-sensitive linear scan over the entries; an unknown id returns null.
         */
        @JvmStatic
        fun byId(id: String): HotbarArtifactType? = entries.firstOrNull { it.id == id }

    }
}
