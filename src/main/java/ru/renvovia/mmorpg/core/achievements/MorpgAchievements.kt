/*
 * Decides on the server when each numbered achievement is earned, and records it. Game systems
 * call the public on... hooks (damage, kills, deaths, abilities, crafting, trades, pack spawns)
 * and onPlayerTick. Each hook tests its condition and calls grant, which checks the Def table,
 * prerequisites and the player's data, then mirrors the result onto advancements and plays a
 * sound. Short-lived per-player timing state (lightning windows, Darkwood timers, stealth hits,
 * pack attempts) sits in concurrent maps keyed by player id, while long-running counters live on
 * MorpgPlayerData. onLogout, onPlayerDeath and onPlayerRespawn clear the transient state, so those
 * calls must reach this object for the timers to restart.
 */
package ru.renvovia.mmorpg.core.achievements

import java.util.concurrent.ConcurrentHashMap
import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.damagesource.DamageTypes
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraftforge.server.ServerLifecycleHooks
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgIllusionist
import ru.renvovia.mmorpg.core.classsystem.MorpgPossessed
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.data.MorpgWorldDays
import ru.renvovia.mmorpg.core.entity.DirewolfEntity
import ru.renvovia.mmorpg.core.items.hotbar.HotbarArtifactItem
import ru.renvovia.mmorpg.core.party.MorpgPartyManager
import ru.renvovia.mmorpg.core.registry.ModItems
import ru.renvovia.mmorpg.core.world.ColosseumArenas
import ru.renvovia.mmorpg.core.world.DarkwoodWorld

/**
 * Server-side achievement checker. Persistence lives on MorpgPlayerData; this object knows
 * the conditions behind each achievement and grants them when met.
 */
object MorpgAchievements {

    /**
     * One achievement. num is the key every grant call uses; id is what the player data stores and
     * what prerequisites and advancement paths refer to. reserved marks an entry that can never be
     * granted, and requires lists ids that must all be held first.
     */
    data class Def(
        val num: Int,
        val id: String,
        val reserved: Boolean = false,
        val requires: List<String> = emptyList()
    ) {
        /**
         * Derived from id, e.g. ach_level_10 gives achievement.dispersion.ach_level_10; sendList
         * builds the same prefix by hand for prerequisite names.
         */
        val nameKey: String get() = "achievement.dispersion.${id}"

        val descKey: String get() = "achievement.dispersion.${id}.desc"
    }

    /**
     * sendList prints in this order and syncAdvancements walks it. num also picks the advancement
     * category in awardAdvancement (1-10 general, 11-28 class, above 28 free), so renumbering an
     * entry moves it between categories. Prerequisite chains such as 1, 2, 4, 5 make grant return
     * without effect while an earlier link is missing.
     */
    val DEFS: List<Def> = listOf(
        Def(1, "ach_level_10"),
        Def(2, "ach_level_20", requires = listOf("ach_level_10")),
        Def(3, "ach_first_talent"),
        Def(4, "ach_level_60", requires = listOf("ach_level_20")),
        Def(5, "ach_level_100", requires = listOf("ach_level_60")),
        Def(6, "ach_direwolf"),
        Def(7, "ach_possessed"),
        Def(8, "ach_retrain_tome"),
        Def(9, "ach_soul_sceptre"),
        Def(10, "ach_craft_hotbar"),
        Def(11, "ach_alchemist_transmute"),
        Def(12, "ach_artas_strength"),
        Def(13, "ach_assassin_veil"),
        Def(14, "ach_breth_ability"),
        Def(15, "ach_butcher_low_hp"),
        Def(16, "ach_doom_silence"),
        Def(17, "ach_druid_pets"),
        Def(18, "ach_duelist_solo"),
        Def(19, "ach_fury_reflect"),
        Def(20, "ach_inquisitor_burst"),
        Def(21, "ach_illusionist_max"),
        Def(22, "ach_paladin_heal"),
        Def(23, "ach_razor_storm"),
        Def(24, "ach_titan_stomp"),
        Def(25, "ach_undying_reverse"),
        Def(26, "ach_mage_all_spells"),
        Def(27, "ach_healer_self"),
        Def(28, "ach_slasher_oneshot"),
        Def(29, "ach_microwave_king", requires = listOf("ach_level_60")),
        Def(30, "ach_pack_clear", requires = listOf("ach_pack_witness")),
        Def(31, "ach_trader_purchase"),
        Def(32, "ach_duelist_champion"),
        Def(33, "ach_darkwood_enter"),
        Def(34, "ach_pack_witness"),
        Def(35, "ach_darkwood_cave_day100", requires = listOf("ach_darkwood_enter")),
        Def(36, "ach_darkwood_no_wolf"),
        Def(37, "ach_outleveled_kill"),
        Def(38, "ach_reserved_38", reserved = true),
        Def(39, "ach_natural_tome"),
        Def(
            40,
            "ach_arterium_nugget"
        ),
        Def(
            41,
            "ach_arterium_armor"
        ),
        Def(
            42,
            "ach_colosseum_enter"
        ),
        Def(
            43,
            "ach_knight_kill"
        ),
        Def(
            44,
            "ach_knight_ragemode_kill",
            requires = listOf("ach_knight_kill")
        )
    )

    /**
     * associateBy keeps the last Def for a repeated num, so nums must stay unique for every entry
     * to be reachable.
     */
    private val BY_NUM: Map<Int, Def> = DEFS.associateBy { it.num }

    /**
     * Returns null for a num that is not in DEFS.
     */
    fun def(num: Int): Def? = BY_NUM[num]

    /**
     * Counter names passed to achievementCounter and addAchievementCounter. The Fury and Titan
     * totals are stored in tenths of damage (amount * 10), which is why progressText divides them
     * by 10.
     */
    private const val C_FURY_REFLECT = "fury_reflected_damage_total"
    private const val C_TITAN_STOMP = "titan_stomp_damage_total"
    private const val C_PALADIN_HEAL = "paladin_talent_healing_total"
    private const val C_HEALER_SELF = "healer_self_healing_total"
    /**
     * Prefix for one counter per spell, e.g. mage_spell_blink.
     */
    private const val C_MAGE_SPELL = "mage_spell_"
    /**
     * onAbilityUsed grants #16 once this counter reaches 10, and sendList shows it as n/10.
     */
    private val C_DOOM_SILENCE = "life:doom_silence_uses"

    /**
     * NBT key and value read by isNaturalTome: only a retrain tome whose tag holds ORIGIN_TAG
     * equal to ORIGIN_NATURAL counts for #39. Both are public constants, so other code can write
     * the same pair.
     */
    const val ORIGIN_TAG = "mmorpg_origin"
    const val ORIGIN_NATURAL = "NATURAL_GENERATED"

    /**
     * The seven spells that must each be cast at least once for #26; onMageSpell maps the aliases
     * smoke and haste onto entries here.
     */
    private val MAGE_SPELLS = listOf(
        "fireball",
        "smoke_screen",
        "blizzard",
        "black_hole",
        "enlightenment",
        "blink",
        "mass_teleport"
    )

    /**
     * Holds the end time of a 10 s lightning window per player; razorCount holds the strikes
     * counted inside it. Like the maps below, it is keyed by player id and cleared in onLogout.
     */
    private val razorWindow = ConcurrentHashMap<java.util.UUID, Long>()
    private val razorCount = ConcurrentHashMap<java.util.UUID, Int>()
    /**
     * Holds when the current wolf-free stretch in Darkwood began; darkwoodWolfCheck holds the time
     * of the last wolf scan, which limits scans to one per second.
     */
    private val darkwoodSince = ConcurrentHashMap<java.util.UUID, Long>()
    private val darkwoodWolfCheck = ConcurrentHashMap<java.util.UUID, Long>()
    /**
     * Expiry time (now + 30 s), set when a player at level 60 or above kills a player and consumed
     * by a fire or lava death for #29.
     */
    private val microwaveWindow = ConcurrentHashMap<java.util.UUID, Long>()
    /**
     * Wall-clock time of the last onStealthAttack report; attackedFromStealth accepts it for one
     * second.
     */
    private val stealthAttackAt = ConcurrentHashMap<java.util.UUID, Long>()
    /**
     * Open pack hunts started by onPackSpawn. An entry goes away on success, failure, respawn or
     * logout, or once it is older than PACK_ATTEMPT_TTL_MS.
     */
    private val packAttempts = ConcurrentHashMap<java.util.UUID, PackAttempt>()

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes. DARKWOOD_QUIET_MS uses the same value for
     * the wolf-free Darkwood stay.
     */
    private const val PACK_ATTEMPT_TTL_MS = 30 * 60 * 1000L
    private const val DARKWOOD_QUIET_MS = 30 * 60 * 1000L
    private const val MICROWAVE_WINDOW_MS = 30_000L
    /**
     * Radius handed to wolfNearby when tickDarkwood scans for direwolves.
     */
    private const val DARKWOOD_WOLF_RADIUS = 24.0

    /**
     * Drops every transient entry for the player; achievements and counters on MorpgPlayerData are
     * untouched. A returning player restarts the Darkwood timer and loses any open pack attempt.
     */
    fun onLogout(player: Player) {
        val id = player.m_20148_()
        darkwoodSince.remove(id)
        darkwoodWolfCheck.remove(id)
        razorWindow.remove(id)
        razorCount.remove(id)
        microwaveWindow.remove(id)
        stealthAttackAt.remove(id)
        packAttempts.remove(id)
    }

    /**
     * An unknown num returns without effect.
     */
    fun grant(player: Player, num: Int) {
        val def = BY_NUM[num] ?: return
        grant(player, def)
    }

    /**
     * The checks run in a fixed order. A null or reserved def stops first, then a player without
     * capability data, then any missing prerequisite, then a false return from grantAchievement.
     * Only after all of them pass are the advancement and sound handled. Callers such as
     * onPlayerTick call grant again and again and rely on this chain of checks.
     */
    fun grant(player: Player, def: Def?) {
        if (def == null || def.reserved) return
        val data = MorpgCapabilities.get(player) ?: return
        if (def.requires.any { !data.hasAchievement(it) }) return
        if (!data.grantAchievement(def.id)) return
        awardAdvancement(player, def)
        // The sound plays only on a ServerLevel; by this point the grant is already stored.
        val level = player.m_9236_() as? ServerLevel ?: return
        level.m_6263_(
            null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12275_,
            SoundSource.PLAYERS, 0.7f, 1.6f
        )
    }

    /**
     * Returns false both for an unknown num and for a player without data.
     */
    fun has(player: Player, num: Int): Boolean {
        val def = BY_NUM[num] ?: return false
        return MorpgCapabilities.get(player)?.hasAchievement(def.id) ?: false
    }

    /**
     * Counts every id the data holds, without filtering against DEFS or reserved.
     */
    fun count(player: Player): Int = MorpgCapabilities.get(player)?.achievements()?.size ?: 0

    /**
     * Mirrors the grant onto the vanilla advancement tree (the category root plus the
     * achievement itself). Advancements that are already done are skipped.
     */
    private fun awardAdvancement(player: Player, def: Def) {
        // A player that is not a ServerPlayer gets no advancement here, although the grant is
        // already stored; syncAdvancements can replay it later.
        val serverPlayer = player as? ServerPlayer ?: return
        val server = serverPlayer.f_8924_
        val manager = server.m_129889_()
        // Example: num 10 gives general, 12 gives class and 29 gives free. The category root is
        // awarded together with the achievement itself.
        val category = if (def.num <= 10) "general" else if (def.num <= 28) "class" else "free"
        val paths = listOf("achievements/$category", "achievements/${def.id}")
        // Each path resolves as dispersion:achievements/...; a path the manager does not know is
        // skipped, so such an achievement exists only on the player data.
        for (path in paths) {
            val advancement = manager.m_136041_(
                ResourceLocation("dispersion", path)
            ) ?: continue
            // The criterion named granted is awarded only while the advancement is not yet done,
            // so replaying does not award it twice.
            val progress = serverPlayer.m_8960_().m_135996_(advancement)
            if (!progress.m_8193_()) {
                serverPlayer.m_8960_().m_135988_(advancement, "granted")
            }
        }
    }

    /** Re-pushes every granted achievement onto the vanilla advancement tree. */
    fun syncAdvancements(player: Player) {
        // Walks DEFS rather than the stored ids, so stored ids that match no Def are never pushed.
        val data = MorpgCapabilities.get(player) ?: return
        if (data.achievements().isEmpty()) return
        for (def in DEFS) {
            if (def.reserved) continue
            if (data.hasAchievement(def.id)) awardAdvancement(player, def)
        }
    }

    /** Earnable achievements (the reserved #38 excluded). */
    fun getTotal(): Int = DEFS.count { !it.reserved }

    /**
     * Chat dump of every achievement: obtained ones plus the still-locked ones, with live
     * "progress" for the counter-based achievements.
     */
    fun sendList(player: ServerPlayer) {
        val data = MorpgCapabilities.get(player) ?: return
        // Reserved entries are left out of both numbers in the header.
        val obtained = DEFS.filter { !it.reserved && data.hasAchievement(it.id) }
        val header = Component.m_237110_(
            "command.dispersion.achievements.header",
            obtained.size,
            getTotal()
        )
        player.m_5661_(header.m_130940_(ChatFormatting.LIGHT_PURPLE), false)
        if (obtained.isNotEmpty()) {
            // Names are printed six to a line, so 14 obtained achievements give lines of 6, 6 and
            // 2.
            for (chunk in obtained.chunked(6)) {
                val line = Component.m_237119_()
                line.m_7220_(Component.m_237113_("\u2714 ").m_130940_(ChatFormatting.GREEN))
                for ((i, def) in chunk.withIndex()) {
                    if (i > 0) line.m_7220_(Component.m_237113_(", ").m_130940_(ChatFormatting.DARK_GRAY))
                    line.m_7220_(Component.m_237115_(def.nameKey).m_130940_(ChatFormatting.WHITE))
                }
                player.m_5661_(line, false)
            }
        }
        // Every achievement not yet held falls into exactly one of three groups. It either has
        // progress text (shown even while a prerequisite is missing), is blocked by a
        // prerequisite, or is plainly locked.
        val notObtained = DEFS.filter { !it.reserved && !data.hasAchievement(it.id) }
        val progress = notObtained.mapNotNull { def -> progressText(data, def.num)?.let { def to it } }
        for ((def, text) in progress) {
            player.m_5661_(
                Component.m_237113_("\u2026 ").m_130940_(ChatFormatting.DARK_GRAY)
                    .m_7220_(Component.m_237115_(def.nameKey).m_130940_(ChatFormatting.GRAY))
                    .m_7220_(Component.m_237113_(" \u00a77$text").m_130940_(ChatFormatting.GRAY)),
                false
            )
        }
        // Achievements with progress text are excluded here, so the subtraction further down never
        // counts an entry twice.
        val depLocked = DEFS.filter {
            !it.reserved && !data.hasAchievement(it.id)
                    && it.requires.any { req -> !data.hasAchievement(req) }
                    && progressText(data, it.num) == null
        }
        for (def in depLocked) {
            val names = Component.m_237119_()
            // Only the prerequisites still missing are listed, separated by grey commas.
            val missing = def.requires.filter { !data.hasAchievement(it) }
            for ((i, req) in missing.withIndex()) {
                if (i > 0) names.m_7220_(Component.m_237113_(", ").m_130940_(ChatFormatting.DARK_GRAY))
                names.m_7220_(
                    Component.m_237115_("achievement.dispersion.$req").m_130940_(ChatFormatting.GRAY)
                )
            }
            player.m_5661_(
                Component.m_237113_("\uD83D\uDD12 ").m_130940_(ChatFormatting.DARK_GRAY)
                    .m_7220_(Component.m_237115_(def.nameKey).m_130940_(ChatFormatting.GRAY))
                    .m_7220_(
                        Component.m_237110_("command.dispersion.achievements.requires", names)
                            .m_130940_(ChatFormatting.DARK_GRAY)
                    ),
                false
            )
        }
        // Example: 43 earnable, 10 obtained, 4 with progress and 3 dependency-blocked give 33 - 4
        // - 3 = 26 in the locked summary line.
        val locked = DEFS.count { !it.reserved && !data.hasAchievement(it.id) } -
                progress.size - depLocked.size
        if (locked > 0) {
            player.m_5661_(
                Component.m_237110_("command.dispersion.achievements.locked", locked)
                    .m_130940_(ChatFormatting.DARK_GRAY),
                false
            )
        }
    }

    /** Live "xxx/yyy" progress for the counter-based achievements; null when there is none. */
    private fun progressText(data: MorpgPlayerData, num: Int): String? = when (num) {
        16 -> "${data.achievementCounter(C_DOOM_SILENCE)}/10"
        // The Fury and Titan counters are in tenths, so a stored 1234 shows as 123/500. The
        // targets match the grant thresholds: 5_000 tenths = 500 and 10_000 tenths = 1000.
        19 -> "${data.achievementCounter(C_FURY_REFLECT) / 10}/500"
        22 -> "${data.achievementCounter(C_PALADIN_HEAL)}/200"
        24 -> "${data.achievementCounter(C_TITAN_STOMP) / 10}/1000"
        27 -> "${data.achievementCounter(C_HEALER_SELF)}/800"
        else -> null
    }

    /**
     * Runs only on the server and only when f_19797_ is a multiple of 10; the inventory, armor and
     * colosseum scans run on multiples of 20. Level grants go in chain order, so a player already
     * at level 100 gets #1, #2, #4 and #5 in one pass, each grant meeting the next one's
     * prerequisite.
     */
    fun onPlayerTick(player: Player, data: MorpgPlayerData, now: Long) {
        if (player.m_9236_().f_46443_) return
        if (player.f_19797_ % 10 != 0) return
        if (player.f_19797_ % 20 == 0) {
            checkNaturalTome(player)
            checkArterium(player)
            checkColosseum(player)
        }

        val level = data.level
        if (level >= 10) grant(player, 1)
        if (level >= 20) grant(player, 2)
        if (level >= 60) grant(player, 4)
        if (level >= 100) grant(player, 5)

        // Class ids are compared in lowercase. Illusionist needs the active count at or above its
        // limit, Artas needs effStr of at least 300, and Butcher needs m_6084_ true with m_21223_
        // at or below 10% of m_21233_.
        when (data.classId.lowercase()) {
            "illusionist" -> if (MorpgIllusionist.activeCount(player) >= MorpgIllusionist.activeLimit(data)) {
                grant(player, 21)
            }
            "artas" -> if (data.effStr() >= 300.0) grant(player, 12)
            "butcher" -> if (player.m_6084_() && player.m_21223_() <= player.m_21233_() * 0.10f) grant(player, 15)
            "duelist" -> {
                // Duelist needs soloStacks of 200, or 350 with the duelist_vampire talent, and is
                // granted #32.
                val cap = if (MorpgClassFx.talent(data, "duelist_vampire")) 350 else 200
                if (data.duelistSoloStacks >= cap) grant(player, 32)
            }
        }

        tickDarkwood(player, data, now)
    }

    /**
     * Handles #33, #35 and #36. Inside the cave band within a grove from world day 100 on, #35 is
     * granted even if the biome test below fails, and #33 is granted just before it because #35
     * requires it.
     */
    private fun tickDarkwood(player: Player, data: MorpgPlayerData, now: Long) {
        if (inCavernVerticalRange(player) && inDarkwoodGrove(player) &&
            MorpgWorldDays.days(player.m_9236_()) >= 100L
        ) {
            grant(player, 33)
            grant(player, 35)
        }
        // Leaving Darkwood clears both timers, so the 30 minute stay must be unbroken.
        if (!isDarkwood(player)) {
            darkwoodSince.remove(player.m_20148_())
            darkwoodWolfCheck.remove(player.m_20148_())
            return
        }

        grant(player, 33)
        // The first tick inside Darkwood starts the stay at now.
        val since = darkwoodSince.getOrPut(player.m_20148_()) { now }
        val lastWolfCheck = darkwoodWolfCheck[player.m_20148_()] ?: 0L
        // Within one second of the last scan no wolf search runs; the quiet time is still tested
        // against the existing start.
        if (now - lastWolfCheck < 1_000L) {
            if (now - since >= DARKWOOD_QUIET_MS) grant(player, 36)
            return
        }
        darkwoodWolfCheck[player.m_20148_()] = now

        // A direwolf that passes wolfNearby's checks resets the start to now. Example: a wolf seen
        // at minute 29 moves the earliest grant to minute 59.
        if (wolfNearby(player, DARKWOOD_WOLF_RADIUS)) {
            darkwoodSince[player.m_20148_()] = now
            return
        }
        if (now - since >= DARKWOOD_QUIET_MS) grant(player, 36)
    }

    /**
     * Tests the value at the entity's position against DarkwoodWorld.KEY.
     */
    fun isDarkwood(entity: Entity): Boolean {
        return entity.m_9236_().m_204166_(entity.m_20183_()).m_203565_(DarkwoodWorld.KEY)
    }

    /**
     * The band is inclusive, so y = 18.0 and y = -50.0 count while y = 18.5 does not.
     */
    private fun inCavernVerticalRange(player: Player): Boolean {
        return player.m_20186_() <= CAVE_CEIL_Y && player.m_20186_() >= CAVE_FLOOR_Y
    }

    /**
     * Looks at grove centers returned for a search distance of 160 and compares squared distance
     * with squared radius. Example: offsets 30 and 40 give 2500, which is inside a radius of 50
     * (2500).
     */
    private fun inDarkwoodGrove(player: Player): Boolean {
        val pos = player.m_20183_()
        for (center in DarkwoodWorld.groveCentersNear(pos.m_123341_(), pos.m_123343_(), 160)) {
            val dx = pos.m_123341_().toDouble() - center.x
            val dz = pos.m_123343_().toDouble() -center.z
            if (dx * dx + dz * dz <= center.radius * center.radius) return true
        }
        return false
    }

    // Vertical band that counts as the Darkwood cavern.
    private const val CAVE_CEIL_Y = 18.0
    private const val CAVE_FLOOR_Y = -50.0

    /**
     * Only direwolves that pass both m_6084_ and m_142582_ from the player count.
     */
    private fun wolfNearby(player: Player, radius: Double): Boolean {
        return player.m_9236_()
            .m_45976_(DirewolfEntity::class.java, player.m_20191_().m_82400_(radius))
            .any { it.m_6084_() && player.m_142582_(it) }
    }

    /**
     * Records wall-clock time; attackedFromStealth accepts it for 1000 ms.
     */
    fun onStealthAttack(player: Player) {
        stealthAttackAt[player.m_20148_()] = System.currentTimeMillis()
    }

    /**
     * Either check on the player's current state counts at once; otherwise only a recorded stealth
     * attack from the last second counts.
     */
    private fun attackedFromStealth(player: Player): Boolean {
        if (player.m_21023_(MobEffects.f_19609_) || player.m_20145_()) return true
        val at = stealthAttackAt[player.m_20148_()] ?: return false
        return System.currentTimeMillis() - at <= 1_000L
    }

    /**
     * Ignores damage of zero or less and client-side calls. Fury reflect damage is counted in
     * tenths, so 3.25 damage adds 32 (toLong truncates). 5000 tenths, i.e. 500 damage, grants #19,
     * and Titan stomp works the same way with 10000 tenths. Both special ids return early, so they
     * are never checked for the stealth achievement.
     */
    fun onLivingDamage(source: DamageSource, victim: LivingEntity, amount: Float) {
        if (amount <= 0.0f) return
        if (victim.m_9236_().f_46443_) return

        val id = MorpgDamage.id(source)
        val attacker = MorpgDamage.playerAttacker(source)
        if (id == "fury_reflect") {
            val player = attacker ?: return
            val data = MorpgCapabilities.get(player) ?: return
            val total = data.addAchievementCounter(C_FURY_REFLECT, (amount * 10.0f).toLong())
            if (total >= 5_000L) grant(player, 19)
            return
        }
        if (attacker == null) return

        if (id == "titan_stomp") {
            val data = MorpgCapabilities.get(attacker) ?: return
            val total = data.addAchievementCounter(C_TITAN_STOMP, (amount * 10.0f).toLong())
            if (total >= 10_000L) grant(attacker, 24)
            return
        }

        val data = MorpgCapabilities.get(attacker) ?: return
        // The class id is compared, ignoring case, with the exact string assasin. Removing the
        // stealth timestamp after a grant means one recorded stealth attack is used only once.
        if (data.classId.equals("assasin", true)) {
            if (attackedFromStealth(attacker)) {
                stealthAttackAt.remove(attacker.m_20148_())
                grant(attacker, 13)
            }
        }
    }

    /**
     * Pack attempts older than 30 minutes are pruned on every kill by anyone, not only by their
     * owner. For player victims, #37 needs the victim at least 10 levels above the killer (a
     * victim without data counts as level 1). #18 needs a duelist killer with no party member of
     * the victim nearby. A killer at level 60 or above also opens the 30 s window for #29.
     */
    fun onKill(killer: Player, data: MorpgPlayerData, victim: LivingEntity, source: DamageSource) {
        packAttempts.entries.removeIf { System.currentTimeMillis() - it.value.startedAt > PACK_ATTEMPT_TTL_MS }

        if (victim is DirewolfEntity) grant(killer, 6)
        if (victim is Mob && MorpgPossessed.isPossessed(victim)) grant(killer, 7)
        if (victim is Player) {
            val victimLevel = MorpgCapabilities.get(victim)?.level ?: 1
            if (victimLevel - data.level >= 10) grant(killer, 37)
            if (data.classId.equals("duelist", true) && !hasAlliesNear(victim)) grant(killer, 18)
            if (data.level >= 60) microwaveWindow[killer.m_20148_()] = System.currentTimeMillis() + MICROWAVE_WINDOW_MS
        }
        // Only wolves whose pack flag is set advance the killer's own attempt.
        if (victim is DirewolfEntity && victim.pack) {
            onPackWolfKilled(killer.m_20148_())
        }
    }

    /**
     * Searches a box grown by 24 around the victim; the victim itself is excluded by identity.
     */
    private fun hasAlliesNear(victim: Player): Boolean {
        return victim.m_9236_()
            .m_45976_(Player::class.java, victim.m_20191_().m_82400_(24.0))
            .any {
                it !== victim && MorpgPartyManager.sameParty(victim, it)
            }
    }

    /**
     * Being killed by a direwolf or a possessed mob also counts toward #6 and #7. #29 needs a
     * death by one of the four damage types in isFireOrLava before the window from the last player
     * kill expires; the window is removed either way.
     */
    fun onPlayerDeath(player: Player, data: MorpgPlayerData, source: DamageSource) {
        val killer = source.m_7639_()
        if (killer is DirewolfEntity) grant(player, 6)
        if (killer is Mob && MorpgPossessed.isPossessed(killer)) grant(player, 7)
        if (isFireOrLava(source)) {
            val until = microwaveWindow.remove(player.m_20148_())
            if (until != null && System.currentTimeMillis() <= until) grant(player, 29)
        }
        // An open attempt is marked failed rather than removed; respawn or the owner's next pack
        // wolf kill removes it.
        packAttempts[player.m_20148_()]?.failed = true
        data.resetLifeAchievementCounters()
        darkwoodSince.remove(player.m_20148_())
    }

    /**
     * Repeats the death-time resets and also drops the pack attempt.
     */
    fun onPlayerRespawn(player: Player, data: MorpgPlayerData) {
        data.resetLifeAchievementCounters()
        darkwoodSince.remove(player.m_20148_())
        packAttempts.remove(player.m_20148_())
    }

    private fun isFireOrLava(source: DamageSource): Boolean {
        return source.m_276093_(DamageTypes.f_268631_) ||
                source.m_276093_(DamageTypes.f_268468_) ||
                source.m_276093_(DamageTypes.f_268546_) ||
                source.m_276093_(DamageTypes.f_268434_)
    }

    /**
     * Doom needs 10 uses counted on C_DOOM_SILENCE; Breth and Alchemist grant on their first use.
     */
    fun onAbilityUsed(player: Player, data: MorpgPlayerData, classId: String) {
        when (classId.lowercase()) {
            "doom" -> if (data.addAchievementCounter(C_DOOM_SILENCE, 1L) >= 10L) grant(player, 16)
            "breth" -> grant(player, 14)
            "alchemist" -> grant(player, 11)
        }
    }

    /**
     * Aliases are mapped before the lookup, and unknown spells return without touching counters.
     * Each counter only has to be above zero, so fifty fireballs still count once.
     */
    fun onMageSpell(player: Player, data: MorpgPlayerData, spellId: String) {
        val key = when (spellId.lowercase()) {
            "smoke" -> "smoke_screen"
            "haste" -> "enlightenment"
            else -> spellId.lowercase()
        }
        if (key !in MAGE_SPELLS) return
        data.addAchievementCounter(C_MAGE_SPELL + key, 1L)
        if (MAGE_SPELLS.all { data.achievementCounter(C_MAGE_SPELL + it) > 0L }) {
            grant(player, 26)
        }
    }

    /**
     * Event-driven form of the butcher check in onPlayerTick, with the same 10% threshold.
     */
    fun onPlayerDamagedLowHealth(player: Player) {
        if (!player.m_6084_()) return
        val data = MorpgCapabilities.get(player) ?: return
        if (!data.classId.equals("butcher", true)) return
        if (player.m_21223_() <= player.m_21233_() * 0.10f) grant(player, 15)
    }

    /**
     * Any non-empty talent id grants #3.
     */
    fun onTalentLearned(player: Player, talentId: String) {
        if (talentId.isEmpty()) return
        grant(player, 3)
    }

    /**
     * Either threshold is enough, so 1 player and 20 mobs qualify.
     */
    fun onInquisitorBurst(player: Player, players: Int, mobs: Int) {
        if (players >= 2 || mobs >= 20) grant(player, 20)
    }

    /**
     * Only victims that are not players count.
     */
    fun onSlasherOneShot(player: Player, victim: LivingEntity) {
        if (victim is Player) return
        grant(player, 28)
    }

    fun onUndyingReverseSaved(player: Player) {
        grant(player, 25)
    }

    /**
     * A strike after the window ends opens a new 10 s window and counts 1; strikes inside it add
     * one each, and the tenth grants #23. Example: a window opened at 0 accepts strikes up to 10
     * 000 ms inclusive, and a strike at 10 500 ms restarts the count at 1.
     */
    fun onRazorLightning(player: Player, now: Long) {
        val until = razorWindow[player.m_20148_()] ?: 0L
        if (now > until) {
            razorWindow[player.m_20148_()] = now + 10_000L
            razorCount[player.m_20148_()] = 1
            return
        }
        val next = (razorCount[player.m_20148_()] ?: 0) + 1
        razorCount[player.m_20148_()] = next
        if (next >= 10) grant(player, 23)
    }

    /**
     * Each heal is truncated on its own, so a heal of 0.9 adds nothing and 200 heals of 1.5 add
     * 200, not 300. Paladin counts heals on any target; healer counts only self heals.
     */
    fun onClassHeal(source: Player, target: LivingEntity, actual: Float) {
        if (actual <= 0.0f) return
        val data = MorpgCapabilities.get(source) ?: return
        when (data.classId.lowercase()) {
            "paladin" -> {
                val total = data.addAchievementCounter(C_PALADIN_HEAL, actual.toLong())
                if (total >= 200L) grant(source, 22)
            }
            "healer" -> if (target === source) {
                val total = data.addAchievementCounter(C_HEALER_SELF, actual.toLong())
                if (total >= 800L) grant(source, 27)
            }
        }
    }

    /**
     * Only crafted items that are a HotbarArtifactItem count.
     */
    fun onCraft(player: Player, crafting: ItemStack) {
        if (crafting.m_41619_()) return
        if (crafting.m_41720_() is HotbarArtifactItem) grant(player, 10)
    }

    fun onRetrainTomeUsed(player: Player) {
        grant(player, 8)
    }

    fun onSoulSceptreBound(player: Player) {
        grant(player, 9)
    }

    fun onItemPickedUp(player: Player, stack: ItemStack) {
        if (isNaturalTome(stack)) grant(player, 39)
    }

    /**
     * Returns at once once #39 is held. Otherwise it scans f_35974_ and then m_21206_, so a
     * natural tome that never went through onItemPickedUp is still found.
     */
    private fun checkNaturalTome(player: Player) {
        val data = MorpgCapabilities.get(player) ?: return
        val def = BY_NUM[39] ?: return
        if (data.hasAchievement(def.id)) return
        for (stack in player.m_150109_().f_35974_) {
            if (isNaturalTome(stack)) {
                grant(player, 39)
                return
            }
        }
        if (isNaturalTome(player.m_21206_())) grant(player, 39)
    }

    /**
     * Needs the exact retrain tome item and a tag; a tome without a tag never counts.
     */
    private fun isNaturalTome(stack: ItemStack): Boolean {
        if (stack.m_41619_()) return false
        if (stack.m_41720_() !== ModItems.RETRAIN_TOME.get()) return false
        val tag = stack.m_41783_() ?: return false
        return tag.m_128461_(ORIGIN_TAG) == ORIGIN_NATURAL
    }

    fun onTradeCompleted(player: Player) {
        grant(player, 31)
    }

    /**
     * #40 needs a nugget anywhere in f_35974_. #41 needs f_35975_ to hold boots, legs, chest and
     * helmet at indices 0 to 3, in that order.
     */
    private fun checkArterium(player: Player) {
        val nugget = ModItems.ARTERIUM_NUGGET.get()
        val helmet = ModItems.ARTERIUM_HELMET.get()
        val chest = ModItems.ARTERIUM_CHESTPLATE.get()
        val legs = ModItems.ARTERIUM_LEGGINGS.get()
        val boots = ModItems.ARTERIUM_BOOTS.get()

        if (player.m_150109_().f_35974_.any { it.m_41720_() === nugget }) grant(player, 40)

        val armor = player.m_150109_().f_35975_
        if (armor.size >= 4 &&
            armor[0].m_41720_() === boots &&
            armor[1].m_41720_() === legs &&
            armor[2].m_41720_() === chest &&
            armor[3].m_41720_() === helmet
        ) {
            grant(player, 41)
        }
    }

    /**
     * Standing at any position inside this level's ColosseumArenas grants #42.
     */
    private fun checkColosseum(player: Player) {
        val level = player.m_9236_() as? ServerLevel ?: return
        if (ColosseumArenas.get(level).contains(player.m_20183_())) {
            grant(player, 42)
        }
    }

    /**
     * #43 is granted before #44 because #44 requires it, so a first ragemode kill earns both.
     */
    fun onKnightKilled(player: Player, ragemode: Boolean) {
        grant(player, 43)
        if (ragemode) grant(player, 44)
    }

    /**
     * Any spawn grants #34, the prerequisite of #30. A positive count starts a fresh attempt
     * needing that many pack wolf kills by this player, replacing any open one.
     */
    fun onPackSpawn(player: Player, count: Int) {
        grant(player, 34)
        if (count > 0) packAttempts[player.m_20148_()] = PackAttempt(count, false, System.currentTimeMillis())
    }

    /**
     * Acts only on the killer's own entry. A failed attempt is dropped; otherwise remaining counts
     * down, e.g. 3, 2, 1, 0, and at zero #30 is granted and the entry removed. If playerOf returns
     * null, continue skips the removal, and the entry stays until the age pruning in onKill.
     */
    private fun onPackWolfKilled(killerId: java.util.UUID) {
        val iterator = packAttempts.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.key != killerId) continue
            val attempt = entry.value
            if (attempt.failed) {
                iterator.remove()
                continue
            }
            attempt.remaining -= 1
            if (attempt.remaining <= 0) {
                grant(playerOf(entry.key) ?: continue, 30)
                iterator.remove()
            }
        }
    }

    /**
     * Resolves the id through the current server; returns null when getCurrentServer gives none or
     * the lookup finds nobody.
     */
    private fun playerOf(id: java.util.UUID): Player? {
        return ServerLifecycleHooks.getCurrentServer()?.m_6846_()?.m_11259_(id)
    }

    /**
     * remaining and failed are changed in place while the object sits in the concurrent map;
     * startedAt is wall-clock milliseconds for the age check in onKill.
     */
    private class PackAttempt(
        var remaining: Int,
        var failed: Boolean,
        val startedAt: Long
    )
}
