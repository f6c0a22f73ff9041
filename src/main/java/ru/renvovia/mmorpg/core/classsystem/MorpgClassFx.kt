/*
 * Decides class-talent ownership by mapping legacy talent ids to current canonical ids, and
 * provides shared helpers for class abilities: cooldown scaling and messages, hotbar artifact
 * checks, friend-or-foe resolution of targets, and combined particle-and-sound effects. Every
 * talent check goes through canonicalize, so OLD_TO_CANON is the one place that defines id
 * renames, and talent builds on matches, which builds on canonicalize. isEnemy and isAlly run the
 * same sequence of player, party, tamable pet and druid pet checks but fall back to opposite
 * defaults. The object holds no mutable state.
 */
package ru.renvovia.mmorpg.core.classsystem

import net.minecraft.core.particles.ParticleOptions
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.TamableAnimal
import net.minecraft.world.entity.player.Player
import ru.renvovia.mmorpg.core.combat.MorpgCombatRules
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.items.hotbar.HotbarAbilities
import ru.renvovia.mmorpg.core.items.hotbar.HotbarArtifactItem
import ru.renvovia.mmorpg.core.items.hotbar.HotbarArtifactType
import ru.renvovia.mmorpg.core.party.MorpgPartyManager

object MorpgClassFx {
    /**
     * Keys must already be trimmed and lowercased, because canonicalize normalizes before looking
     * them up. Several old ids collapse onto one canonical id: assasin_bleed_burst,
     * assasin_anatomy and assasin_free_strike all become assasin_anatom, so owning any one of them
     * counts as owning the others. Values are never keys themselves, so mapping takes a single
     * step.
     */
    private val OLD_TO_CANON: Map<String, String> = mapOf(
        "paladin_aura" to "paladin_extra_protection",
        "fury_battle_cry" to "fury_rage",
        "fury_bloodlust" to "fury_blood_mirror",
        "fury_bloody_mirror" to "fury_blood_mirror",
        "breth_hellstride" to "breth_stride",
        "breth_flame_thirst" to "breth_thirst",
        "artas_frozen_tomb" to "artas_burya",
        "artas_sweep" to "artas_reap",
        "artas_vamp" to "artas_armor",
        "artas_aura" to "artas_unstoppable",
        "artas_explode" to "artas_winter",
        "artas_summon" to "artas_king",
        "assasin_dodge_master" to "assasin_shadow",
        "assasin_bleed_burst" to "assasin_anatom",
        "assasin_anatomy" to "assasin_anatom",
        "assasin_free_strike" to "assasin_anatom",
        "assasin_armor_ignore" to "assasin_sneak",
        "assasin_first_stealth" to "assasin_death_sentence",
        "assasin_soul_steal" to "assasin_sting",
        "assasin_execute" to "assasin_deadly_sting",
        "butcher_crit_boost" to "butcher_grip",
        "butcher_blood_drink" to "butcher_field",
        "butcher_thirst" to "butcher_executioner",
        "butcher_aura_heal" to "butcher_toxic",
        "butcher_throw_axe" to "butcher_blade",
        "butcher_self_dmg_shield" to "butcher_berserk",
        "butcher_dash_strike" to "butcher_bath",
        "doom_dot" to "doom_punishing_fan",
        "doom_zone_size" to "doom_chains_of_death",
        "doom_armor_break" to "doom_sphere_of_horror",
        "doom_ranged_blast" to "doom_silence",
        "doom_master_zone" to "doom_scorched_earth",
        "druid_pet_strength" to "druid_sacrifice",
        "druid_pet_armor" to "druid_madness",
        "druid_overcharge" to "druid_harvest",
        "duelist_dash_ready" to "duelist_precise",
        "duelist_parry" to "duelist_thirst",
        "duelist_counter_boost" to "duelist_sharp",
        "duelist_restore" to "duelist_master",
        "duelist_piercing_strike" to "duelist_vampire",
        "healer_self_resist" to "healer_prayer",
        "healer_share_life" to "healer_aura",
        "healer_resurrection" to "healer_master",
        "inquisitor_silence_damage" to "inquisitor_pure_magic",
        "inquisitor_resolve" to "inquisitor_amp",
        "inquisitor_empower" to "inquisitor_long_silence",
        "mage_quick_cast" to "mage_trap",
        "mage_blizzard" to "mage_tornado",
        "mage_black_hole" to "mage_frost_storm",
        "mage_soul_steal" to "mage_pyromaniac",
        "mage_blink_extended" to "mage_prism",
        "mage_overcharge" to "mage_master_concentration",
        "razor_charge_rate" to "razor_power",
        "razor_arc" to "razor_charge",
        "razor_storm_ready" to "razor_cloud",
        "razor_soul_absorption" to "razor_thunder_sweep",
        "razor_thunder_damage" to "razor_chain",
        "razor_static" to "razor_burst",
        "razor_storm_damage" to "razor_storm",
        "razor_thunder_range" to "razor_swing",
        "titan_knockback_resist" to "titan_unstoppable",
        "titan_thorns" to "titan_frenzied_stomp",
        "titan_smash" to "titan_crushing_tread",
        "titan_earth_shield" to "titan_push",
        "titan_ground_stomp" to "titan_crushing_step",
        "titan_split_ground" to "titan_nature_guardian",
        "undying_undying_will" to "undying_vitality",
        "undying_heal_explode" to "undying_regen",
        "undying_last_stand" to "undying_exchange",
        "undying_thirst" to "undying_immortal",
        "undying_resurrection" to "undying_sacrifice",
    )

    /** You hold the talent AND it is one of your own class talents (any talent if no class is set). */
    fun talent(data: MorpgPlayerData, id: String): Boolean {
        // Ownership is checked before the class prefix. Example: classId "Fury" and id
        // "fury_battle_cry" canonicalize to "fury_rage", which starts with "fury_". The result is
        // true if the owned list holds "fury_rage" or any old id that maps to it.
        if (!matches(data.talents(), id)) return false
        val cls = data.classId.lowercase()
        if (cls.isEmpty()) return true
        // The trailing underscore in the prefix stops a class "duel" from accepting "duelist_..."
        // talents.
        return canonicalize(id).startsWith("${cls}_")
    }

    /**
     * Canonical-form membership check. Maps either side through [canonicalize]
     * so old talent ids and new canonical ids always meet at the same string.
     */
    fun matches(owned: Collection<String>, id: String): Boolean {
        val want = canonicalize(id)
        // Every owned id is canonicalized on every call, so duplicates and mixed old/new forms are
        // harmless. An empty collection gives false.
        return owned.any { canonicalize(it) == want }
    }

    /** Old talent id → current canonical id (other ids are only trimmed and lowercased). */
    fun canonicalize(id: String): String {
        // Unknown ids pass through normalized only, so " Mage_Trap " becomes "mage_trap".
        val key = id.trim().lowercase()
        return OLD_TO_CANON[key] ?: key
    }

    /**
     * True only when the queried id normalizes to fury_wrath and the owned set already holds
     * fury_gaze, with case and surrounding spaces ignored.
     */
    fun blocksLegacyGaze(owned: Collection<String>, talentId: String): Boolean =
        canonicalize(talentId) == "fury_wrath" && matches(owned, "fury_gaze")

    fun legacyGazeOccupiesTier(owned: Collection<String>, tierIds: Collection<String>): Boolean {
        // The tier ids are normalized into a set, so the result needs both fury_wrath and
        // fury_gaze in that tier and fury_gaze among the owned talents.
        val ids = tierIds.map { canonicalize(it) }.toHashSet()
        return "fury_wrath" in ids && "fury_gaze" in ids && matches(owned, "fury_gaze")
    }

    fun showCooldown(player: Player, remainingMs: Long) {
        // Integer division rounds down, then the result is floored at 1. So 2500 ms shows 2 and
        // 300 ms shows 1, and a running cooldown never reads 0.
        val sec = (remainingMs / 1000L).coerceAtLeast(1L)
        player.m_5661_(Component.m_237110_("message.dispersion.cooldown_seconds", sec), false)
    }

    fun status(player: Player) {
        player.m_5661_(Component.m_237115_("message.dispersion.ability.status_updated"), false)
    }

    /**
     * Effective cooldown = base × hotbar multiplier × Intelligence multiplier,
     * never below 1 ms for a positive base.
     */
    fun adjustCooldown(player: Player, baseMs: Long): Long {
        // A non-positive base means no cooldown, and the multipliers are skipped.
        if (baseMs <= 0L) return 0L
        val hotbar = HotbarAbilities.cooldownMultiplier(player)
        val intel = MorpgCombatRules.cooldownMultiplierFromInt(player)
        // Example: base 10000, hotbar 0.8 and intel 0.9 give 7200. toLong truncates, and the floor
        // of 1 keeps a positive base from dropping to 0 under tiny multipliers.
        return (baseMs * hotbar * intel).toLong().coerceAtLeast(1L)
    }

    /** True if this artifact type is in the hotbar (slots 0..8). */
    fun hasArtifact(player: Player, type: HotbarArtifactType): Boolean {
        val items = player.m_150109_().f_35974_
        // Only the first nine entries are scanned, and minOf guards against a shorter list.
        val limit = minOf(9, items.size)
        for (i in 0 until limit) {
            val st = items[i]
            val item = st.m_41720_()
            // Empty stacks are skipped, and the first stack whose item has the requested type
            // returns true.
            if (!st.m_41619_() && item is HotbarArtifactItem && item.type == type) return true
        }
        return false
    }

    /** Resolve an attack target to an enemy (no friendly fire, no pets of allies). */
    fun isEnemy(owner: Player, target: LivingEntity): Boolean {
        // Self, and any target for which m_6084_ is false, is never an enemy.
        if (target === owner || !target.m_6084_()) return false
        if (target is Player && target.m_5833_()) return false
        // Players are decided by party alone and return before the m_7307_ check below, so an
        // allied player outside the party still counts as an enemy.
        if (target is Player) return !MorpgPartyManager.sameParty(owner, target)
        if (owner.m_7307_(target) || target.m_7307_(owner)) return false
        if (target is TamableAnimal) {
            val petOwner = target.m_269323_()
            if (petOwner === owner) return false
            if (petOwner is Player && MorpgPartyManager.sameParty(owner, petOwner)) return false
        }
        if (MorpgDruid.isPet(target)) {
            // A druid pet with no recorded owner is treated as an enemy. If the owner id is not
            // found in the owner's level, the pet also stays an enemy.
            val ownerId = MorpgDruid.ownerId(target) ?: return true
            if (ownerId == owner.m_20148_()) return false
            val petOwner = owner.m_9236_().m_46003_(ownerId)
            if (petOwner != null && MorpgPartyManager.sameParty(owner, petOwner)) return false
        }
        // Anything not excluded above defaults to enemy.
        return true
    }

    /** Resolve a cast target to an ally: you, your party, your pets, or party member's pets. */
    fun isAlly(owner: Player, target: LivingEntity): Boolean {
        // The defaults are the reverse of isEnemy. Ownerless druid pets and pets of non-party
        // players are not allies.
        if (!target.m_6084_()) return false
        if (target === owner) return true
        if (target is Player && target.m_5833_()) return false
        if (target is Player) return MorpgPartyManager.sameParty(owner, target)
        if (target is TamableAnimal) {
            val petOwner = target.m_269323_()
            if (petOwner === owner) return true
            if (petOwner is Player && MorpgPartyManager.sameParty(owner, petOwner)) return true
            // A TamableAnimal always returns here and never reaches the druid pet or m_7307_
            // checks.
            return false
        }
        if (MorpgDruid.isPet(target)) {
            val ownerId = MorpgDruid.ownerId(target) ?: return false
            if (ownerId == owner.m_20148_()) return true
            val petOwner = owner.m_9236_().m_46003_(ownerId)
            // The pet owner is looked up by id in the caster's level. A missing owner gives false.
            return petOwner != null && MorpgPartyManager.sameParty(owner, petOwner)
        }
        // Any other living target counts as an ally only through m_7307_ in either direction.
        return owner.m_7307_(target) || target.m_7307_(owner)
    }

    fun play(entity: LivingEntity, particle: ParticleOptions, count: Int, spread: Double, speed: Double, sound: SoundEvent, volume: Float, pitch: Float) {
        val level = entity.m_9236_()
        // Effects run only on a ServerLevel, and the call does nothing anywhere else.
        if (level !is ServerLevel) return
        // Particles are raised 1.0 above the entity's position. spread sets the first and third
        // offset, while the middle offset is fixed at 0.35.
        level.m_8767_(particle, entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(), count, spread, 0.35, spread, speed)
        // The sound plays at the unraised entity position under the PLAYERS source.
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound, SoundSource.PLAYERS, volume, pitch)
    }
}
