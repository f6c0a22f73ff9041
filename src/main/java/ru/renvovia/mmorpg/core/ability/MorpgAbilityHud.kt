/*
 * Turns a player's class state into the ordered list of ability entries packed into
 * AbilityHudSyncPayload. build picks a branch by the lowercased class id and reads cooldown,
 * active and combat timers from MorpgPlayerData; slasher timers come from MorpgSlasher and paladin
 * charges from MorpgClassRuntime. Small helpers such as cooldownOrReady and activeOrCooldown then
 * map each remaining time onto one state code. Every timer is measured against the single now
 * passed in, so one call gives a consistent snapshot.
 */
package ru.renvovia.mmorpg.core.ability

import net.minecraft.server.level.ServerPlayer
import ru.renvovia.mmorpg.core.classes.MorpgClassRegistry
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime
import ru.renvovia.mmorpg.core.classsystem.MorpgSlasher
import ru.renvovia.mmorpg.core.classsystem.MorpgSoulSceptre
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.network.AbilityHudSyncPayload

/**
 * Строит список способностей класса для HUD с учётом талантов, активных эффектов и перезарядки.
 */
object MorpgAbilityHud {
    /**
     * State codes carried in each entry, exactly one per entry. Timed states (COOLDOWN, ACTIVE,
     * CASTING, WAITING) come with a remaining-milliseconds value. READY and PASSIVE always carry 0
     * from the helpers below, and the paladin charges row is ACTIVE with 0.
     */
    const val READY: Byte = 0
    const val COOLDOWN: Byte = 1
    const val ACTIVE: Byte = 2
    const val PASSIVE: Byte = 3
    const val CASTING: Byte = 4
    const val WAITING: Byte = 5

    /**
     * Returns a fresh list on each call, and entry order is the order of appends. An unknown class
     * id yields an empty list, and lowercasing lets a mixed-case stored id still match. now must
     * be on the same clock as the stored end times, because every remaining value is derived from
     * a stored end and now.
     */
    fun build(player: ServerPlayer, data: MorpgPlayerData, now: Long): List<AbilityHudSyncPayload.AbilityHudEntry> {
        val entries = ArrayList<AbilityHudSyncPayload.AbilityHudEntry>()
        when (data.classId.lowercase()) {
            "slasher" -> {
                entries += passive("ability.dispersion.inevitable_blade")
                // Slasher timers are read through MorpgSlasher from the ServerPlayer rather than
                // from data keys like the other classes.
                entries += cooldownOrReady("ability.dispersion.slash", MorpgSlasher.slashCooldownMs(player, now))
                // Shows ACTIVE while the trance runs and falls back to its cooldown only when the
                // active time is 0 or less.
                entries += activeOrCooldown(
                    "ability.dispersion.battle_trance",
                    MorpgSlasher.tranceActiveMs(player, now),
                    MorpgSlasher.tranceCooldownMs(player, now),
                )
                return entries
            }
            "illusionist" -> {
                entries += passive("ability.dispersion.fleeting_images")
                entries += cooldownOrReady(
                    "ability.dispersion.phantom_leap",
                    rem(data, "illusionist_leap", now),
                )
                return entries
            }
            "inquisitor" -> {
                entries += cooldownOrReady("ability.dispersion.silence", rem(data, "inquisitor_silence", now))
                return entries
            }
            "healer" -> {
                entries += passive("ability.dispersion.healing_aura")
                entries += passive("ability.dispersion.intelligence_to_hp")
                entries += cooldownOrReady("ability.dispersion.healing", rem(data, "healer_aoe", now))
                return entries
            }
            "paladin" -> {
                entries += passive("ability.dispersion.holy_covenant")
                addPaladin(entries, player, data, now)
                return entries
            }
            "assasin" -> {
                // A fixed remaining of 0 means this passive-flagged row always shows READY.
                entries += cooldownOrReady("ability.dispersion.bleeding", 0L, passive = true)
                entries += passive("ability.dispersion.dodge")
                entries += activeOrCooldown(
                    "ability.dispersion.invisibility",
                    remActive(data, "assasin_stealth", now),
                    rem(data, "assasin_stealth", now),
                )
                return entries
            }
            "undying" -> {
                entries += activeOrCooldown(
                    "ability.dispersion.reverse",
                    remActive(data, "undying_reverse", now),
                    rem(data, "undying_reverse", now),
                )
                entries += passive("ability.dispersion.undying_will")
                // The resistance row exists only while its active timer is above 0, so the class
                // shows two rows otherwise.
                val resist = remActive(data, "undying_post_resist", now)
                if (resist > 0) entries += active("ability.dispersion.resistance", resist, passive = true)
                return entries
            }
            "doom" -> {
                // Although flagged passive, this row still shows a cooldown taken from the
                // doom_passive timer.
                entries += cooldownOrReady(
                    "ability.dispersion.dark_pact",
                    rem(data, "doom_passive", now),
                    passive = true,
                )
                val prep = remActive(data, "doom_prep", now)
                // While preparing, only the WAITING row for exile is added before returning, so
                // the zone's active or cooldown state stays hidden until prep ends. For example, a
                // prep of 1500 gives dark_pact followed by exile WAITING 1500.
                if (prep > 0) {
                    entries += waiting("ability.dispersion.exile", prep)
                    return entries
                }
                entries += activeOrCooldown(
                    "ability.dispersion.exile",
                    remActive(data, "doom_zone", now),
                    rem(data, "doom_zone", now),
                )
                return entries
            }
            "fury" -> {
                entries += passive("ability.dispersion.fury")
                entries += passive("ability.dispersion.battle_momentum")
                entries += activeOrCooldown(
                    "ability.dispersion.rage",
                    remActive(data, "fury_rage", now),
                    rem(data, "fury_rage", now),
                )
                return entries
            }
            "mage" -> {
                entries += passive("ability.dispersion.spell_menu")
                entries += passive("ability.dispersion.intelligence_to_hp")
                addMage(entries, data, now)
                return entries
            }
            "artas" -> {
                entries += activeOrCooldown(
                    "ability.dispersion.artas_form",
                    remActive(data, "artas_form", now),
                    rem(data, "artas_form", now),
                )
                return entries
            }
            "breth" -> {
                entries += passive("ability.dispersion.soulfire")
                entries += activeOrCooldown(
                    "ability.dispersion.hellfire",
                    remActive(data, "breth_hellfire", now),
                    rem(data, "breth_hellfire", now),
                )
                return entries
            }
            "druid" -> {
                entries += passive("ability.dispersion.bond_thread")
                val prep = remActive(data, "druid_prep", now)
                // Same prep pattern as doom: a running druid_prep replaces the symbiosis timer row
                // with WAITING under the same name key.
                if (prep > 0) {
                    entries += waiting("ability.dispersion.symbiosis", prep)
                    return entries
                }
                entries += activeOrCooldown(
                    "ability.dispersion.symbiosis",
                    remActive(data, "druid_form", now),
                    rem(data, "druid_form", now),
                )
                return entries
            }
            "razor" -> {
                entries += passive("ability.dispersion.storm_charge")
                val prep = remActive(data, "razor_prep", now)
                // Here the waiting row has its own name key, preparing, so the storm row is absent
                // entirely during prep.
                if (prep > 0) {
                    entries += waiting("ability.dispersion.preparing", prep)
                    return entries
                }
                entries += activeOrCooldown(
                    "ability.dispersion.storm",
                    remActive(data, "razor_storm", now),
                    rem(data, "razor_storm", now),
                )
                return entries
            }
            "titan" -> {
                entries += passive("ability.dispersion.colossus")
                entries += activeOrCooldown(
                    "ability.dispersion.stomp_n_stomp",
                    remActive(data, "titan_form", now),
                    rem(data, "titan_form", now),
                )
                // The push row appears only when the titan_push talent is taken and titan_form is
                // active, and it reads a separate cooldown key, titan_dash.
                if (MorpgClassFx.talent(data, "titan_push") && remActive(data, "titan_form", now) > 0L) {
                    entries += cooldownOrReady(
                        "ability.dispersion.titan_push",
                        rem(data, "titan_dash", now),
                    )
                }
                return entries
            }
            "vampire" -> {
                entries += passive("ability.dispersion.vampirism")
                entries += activeOrCooldown(
                    "ability.dispersion.blood_form",
                    remActive(data, "vampire_blood", now),
                    rem(data, "vampire_blood", now),
                )
                return entries
            }
            "butcher" -> {
                entries += cooldownOrReady(
                    "ability.dispersion.blood_harvest",
                    rem(data, "butcher_harvest", now),
                    passive = true,
                )
                // While the butcher_toggle mark is set, the zone shows ACTIVE with a fixed 500 ms
                // value rather than a timer, and the butcher_zone cooldown is not consulted.
                if (data.hasMark("butcher_toggle")) {
                    entries += active("ability.dispersion.blood_zone", 500L)
                    return entries
                }
                entries += cooldownOrReady(
                    "ability.dispersion.blood_zone",
                    rem(data, "butcher_zone", now),
                )
                return entries
            }
            "alchemist" -> {
                entries += passive("ability.dispersion.potion_mastery")
                entries += cooldownOrReady("ability.dispersion.alchemical_surge", rem(data, "alchemist", now))
                return entries
            }
            "duelist" -> {
                // These rows read combat values through remCombat, which treats an unset or
                // non-positive value as ready.
                entries += cooldownOrReady(
                    "ability.dispersion.counter",
                    remCombat(data, "duelist_counter_cd", now),
                    passive = true,
                )
                entries += cooldownOrReady(
                    "ability.dispersion.critical_strike",
                    remCombat(data, "duelist_next_crit", now),
                    passive = true,
                )
                entries += cooldownOrReady("ability.dispersion.dash", rem(data, "duelist_dash", now))
                return entries
            }
            else -> return entries
        }
    }

    /**
     * The current cast comes from data.mageCast() keyed by data.player().m_20148_(). With no cast,
     * casting is empty and castRemaining is 0, so no spell id matches and every row falls back to
     * its cooldown.
     */
    private fun addMage(entries: MutableList<AbilityHudSyncPayload.AbilityHudEntry>, data: MorpgPlayerData, now: Long) {
        val cast = data.mageCast()[data.player().m_20148_()]
        val casting = cast?.spellId.orEmpty()
        val castRemaining = if (cast == null) 0L else remEnd(cast.endTime, now)
        // With mage power the row uses the smaller of two smoke timers, so it reads READY once
        // either is free. For example, mage_smoke 3000 and mage_smoke_second 0 gives 0, which is
        // READY.
        val smoke = if (MorpgSoulSceptre.isMagePower(data)) {
            minOf(rem(data, "mage_smoke", now), rem(data, "mage_smoke_second", now))
        } else {
            rem(data, "mage_smoke", now)
        }
        // The blink charges talent likewise takes the smaller of mage_blink and mage_haste, so
        // blink shows usable while either is off cooldown.
        val blink = if (MorpgClassFx.talent(data, "mage_blink_charges")) {
            minOf(rem(data, "mage_blink", now), rem(data, "mage_haste", now))
        } else {
            rem(data, "mage_blink", now)
        }
        entries += addMageSpell(casting, castRemaining, "fireball", "ability.dispersion.fireball", rem(data, "mage_fireball", now))
        entries += addMageSpell(casting, castRemaining, "smoke_screen", "ability.dispersion.smoke_screen", smoke)
        entries += addMageSpell(casting, castRemaining, "blizzard", "ability.dispersion.blizzard", rem(data, "mage_blizzard", now))
        entries += addMageSpell(casting, castRemaining, "black_hole", "ability.dispersion.black_hole", rem(data, "mage_black_hole", now))
        entries += addMageSpell(casting, castRemaining, "enlightenment", "ability.dispersion.enlightenment", rem(data, "mage_enlightenment", now))
        entries += addMageSpell(casting, castRemaining, "blink", "ability.dispersion.blink", blink)
        entries += addMageSpell(casting, castRemaining, "mass_teleport", "ability.dispersion.mass_teleport", rem(data, "mage_mass_teleport", now))
    }

    /**
     * The spell being cast shows CASTING with the cast's remaining time instead of its cooldown,
     * and the id comparison ignores case.
     */
    private fun addMageSpell(
        casting: String,
        castRemaining: Long,
        spellId: String,
        nameKey: String,
        cooldownMs: Long,
    ): AbilityHudSyncPayload.AbilityHudEntry =
        if (casting.equals(spellId, ignoreCase = true)) {
            AbilityHudSyncPayload.AbilityHudEntry(nameKey, false, CASTING, castRemaining)
        } else {
            cooldownOrReady(nameKey, cooldownMs)
        }

    /**
     * Picks one divine shield row in priority order: stored charges first, then a single charge_a
     * timer without the double covenant talent, else two slots. Counts travel in the name key
     * after a '|' separator; for example, 3 charges gives divine_shield_charges|3 as ACTIVE with
     * 0.
     */
    private fun addPaladin(
        entries: MutableList<AbilityHudSyncPayload.AbilityHudEntry>,
        player: ServerPlayer,
        data: MorpgPlayerData,
        now: Long,
    ) {
        val charges = MorpgClassRuntime.paladinCharges(player.m_20148_())
        when {
            charges > 0 -> entries += AbilityHudSyncPayload.AbilityHudEntry(
                "ability.dispersion.divine_shield_charges|$charges",
                false,
                ACTIVE,
                0L,
            )
            !MorpgClassFx.talent(data, "paladin_double_covenant") -> entries += cooldownOrReady(
                "ability.dispersion.divine_shield",
                rem(data, "paladin_charge_a", now),
            )
            else -> {
                // readySlots counts timers at or below 0. With charge_a ready and charge_b at 4000
                // it is 1, giving READY with 0. With both cooling at 2000 and 5000 it is 0, giving
                // COOLDOWN with next = 2000.
                val readySlots = buildList {
                    if (rem(data, "paladin_charge_a", now) <= 0L) add(true)
                    if (rem(data, "paladin_charge_b", now) <= 0L) add(true)
                }.size
                val next = minOf(
                    rem(data, "paladin_charge_a", now),
                    rem(data, "paladin_charge_b", now),
                )
                entries += AbilityHudSyncPayload.AbilityHudEntry(
                    "ability.dispersion.divine_shield_slots|$readySlots",
                    false,
                    if (readySlots > 0) READY else COOLDOWN,
                    if (readySlots > 0) 0L else next,
                )
            }
        }
    }

    /**
     * rem reads the cooldown map and remActive the active map. One key can live in both, which is
     * how activeOrCooldown rows pair an effect with its cooldown.
     */
    private fun rem(data: MorpgPlayerData, key: String, now: Long): Long =
        remEnd(data.getCooldownEnd(key), now)

    private fun remActive(data: MorpgPlayerData, key: String, now: Long): Long =
        remEnd(data.getActiveEnd(key), now)

    /**
     * A combatLong value of 0 or less short-circuits to 0 without calling remEnd, so unset combat
     * keys read as ready.
     */
    private fun remCombat(data: MorpgPlayerData, key: String, now: Long): Long {
        val end = data.combatLong(key)
        return if (end <= 0L) 0L else remEnd(end, now)
    }

    /**
     * All remaining-time math funnels through abilityRemainingMs, and the builders below clamp any
     * negative result to 0.
     */
    private fun remEnd(end: Long, now: Long): Long =
        abilityRemainingMs(end, now)

    private fun passive(nameKey: String) =
        AbilityHudSyncPayload.AbilityHudEntry(nameKey, true, PASSIVE, 0L)

    /**
     * Any value above 0 gives COOLDOWN with that time, and anything else gives READY with 0;
     * passive only sets the flag, not the state.
     */
    private fun cooldownOrReady(nameKey: String, remainingMs: Long, passive: Boolean = false) =
        AbilityHudSyncPayload.AbilityHudEntry(
            nameKey,
            passive,
            if (remainingMs > 0L) COOLDOWN else READY,
            remainingMs.coerceAtLeast(0L),
        )

    private fun active(nameKey: String, remainingMs: Long, passive: Boolean = false) =
        AbilityHudSyncPayload.AbilityHudEntry(nameKey, passive, ACTIVE, remainingMs.coerceAtLeast(0L))

    private fun waiting(nameKey: String, remainingMs: Long) =
        AbilityHudSyncPayload.AbilityHudEntry(nameKey, false, WAITING, remainingMs.coerceAtLeast(0L))

    /**
     * Active time wins over cooldown. For example, active 2000 with cooldown 30000 shows ACTIVE
     * 2000, while active 0 with cooldown 30000 shows COOLDOWN 30000.
     */
    private fun activeOrCooldown(nameKey: String, activeMs: Long, cooldownMs: Long): AbilityHudSyncPayload.AbilityHudEntry =
        if (activeMs > 0L) {
            active(nameKey, activeMs)
        } else {
            cooldownOrReady(nameKey, cooldownMs)
        }

    /**
     * Returns the registry name key for the class, or an empty string when the id is not
     * registered.
     */
    fun classLabel(classId: String): String =
        MorpgClassRegistry.byId(classId)?.nameKey ?: ""
}
