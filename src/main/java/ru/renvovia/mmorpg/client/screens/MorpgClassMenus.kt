/*
 * Shared helpers for the class menus: radar label keys with default ratings, plus functions that
 * list a tier's talent options and count how many of them the player has chosen.
 */
package ru.renvovia.mmorpg.client.screens

import ru.renvovia.mmorpg.core.classes.MorpgTalentRef
import ru.renvovia.mmorpg.core.classes.MorpgTalentTier
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

internal val RADAR_LABELS = arrayOf(
    "screen.dispersion.class_profile.survival",
    "screen.dispersion.class_profile.support",
    "screen.dispersion.class_profile.mobility",
    "screen.dispersion.class_profile.damage",
    "screen.dispersion.class_profile.difficulty",
)

/**
 * Holds one default rating per radar label, in the same order.
 */
internal val DEFAULT_RATINGS = intArrayOf(1, 1, 1, 1, 1)

fun talentsOf(tier: MorpgTalentTier): List<MorpgTalentRef> {
    val left = tier.left
    val right = tier.right
    // A blank right id, or one equal to the left, counts as a single option, so the left talent is
    // never counted twice.
    return if (right.id.isBlank() || right.id == left.id) listOf(left) else listOf(left, right)
}

fun selectedTalentCountInTier(tier: MorpgTalentTier, data: MorpgPlayerData?): Int {
    // With no player data loaded, nothing counts as chosen.
    if (data == null) return 0
    return talentsOf(tier).count { MorpgClassFx.matches(data.talents(), it.id) }
}
