/*
 * Loads class definitions from bundled JSON resources into a shared map, then answers lookups by
 * normalized id and decides class switches and talent learning for players. init must run before
 * byId, has or all return anything, because they only read the map that init fills. applyClass
 * checks attributes and a day-based switch lock before recording the class and notifying
 * class-specific handlers. tryLearnTalent finds the requested talent in the player's class tiers
 * and applies level rules per tier.
 */
package ru.renvovia.mmorpg.core.classes

import com.google.gson.JsonParser
import com.mojang.serialization.JsonOps
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.world.entity.player.Player
import ru.renvovia.mmorpg.core.MorpgLog
import ru.renvovia.mmorpg.core.achievements.MorpgAchievements
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgDruid
import ru.renvovia.mmorpg.core.classsystem.MorpgTitan
import ru.renvovia.mmorpg.core.classsystem.MorpgVampire
import ru.renvovia.mmorpg.core.config.MorpgLegacyMode
import ru.renvovia.mmorpg.core.config.MorpgWorldBalance
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.data.MorpgWorldDays

public object MorpgClassRegistry {
    /**
     * These are resource file names without extension, and some are spellings that normalizeId
     * maps other forms onto.
     */
    private val CLASS_FILES: List<String> = listOf(
        "alchemist",
        "artas",
        "assasin",
        "breth",
        "butcher",
        "doom",
        "druid",
        "duelist",
        "fury",
        "healer",
        "illusionist",
        "inquisitor",
        "mage",
        "paladin",
        "razor",
        "slasher",
        "titan",
        "undying",
        "vampire"
    )

    /**
     * Keyed by the id inside each parsed definition, not by its file name.
     */
    private val classes: MutableMap<String, MorpgClassDef> = ConcurrentHashMap()

    public fun init() {
        // Clearing first means that calling init again reloads everything instead of merging with
        // old entries.
        classes.clear()
        val loader = MorpgClassRegistry::class.java.classLoader
        for (id in CLASS_FILES) {
            val path = "data/dispersion/classes/$id.json"
            val stream = loader.getResourceAsStream(path)
            if (stream == null) {
                MorpgLog.LOG.warn("Missing class definition: $path")
                continue
            }
            InputStreamReader(stream, StandardCharsets.UTF_8).buffered().use { reader ->
                val json = JsonParser.parseReader(reader)
                val parsed = MorpgClassDef.CODEC.parse(JsonOps.INSTANCE, json)
                // Errors are logged, and a definition is stored only if a result, possibly
                // partial, is present.
                parsed.resultOrPartial { err ->
                    MorpgLog.LOG.error("Failed to parse class $id: $err")
                }.ifPresent { classes[it.id] = it }
            }
        }
        MorpgLog.LOG.info("Loaded ${classes.size} MMORPG classes")
    }

    @JvmStatic
    public fun normalizeId(id: String?): String {
        if (id == null || id.isBlank()) {
            return ""
        }
        val normalized = id.trim().lowercase(Locale.ROOT)
        return when (normalized) {
            "assassin" -> "assasin"
            "arthas" -> "artas"
            "paladi" -> "paladin"
            "bref" -> "breth"
            "gladiator" -> "duelist"
            "reaver" -> "undying"
            else -> normalized
        }
    }

    @JvmStatic
    public fun byId(id: String): MorpgClassDef? = classes[normalizeId(id)]

    @JvmStatic
    public fun all(): MutableCollection<MorpgClassDef> = classes.values

    @JvmStatic
    public fun has(id: String): Boolean = classes.containsKey(normalizeId(id))

    @JvmStatic
    public fun canUseClass(data: MorpgPlayerData, def: MorpgClassDef): Boolean {
        // Outside legacy mode every class is allowed. In legacy mode each effective attribute must
        // reach the class base, so effStr 5 against baseStr 6 fails.
        if (!MorpgLegacyMode.isLegacy()) {
            return true
        }
        return data.effStr() >= def.baseStr && data.effAgi() >= def.baseAgi &&
            data.effInt() >= def.baseInt && data.effEnd() >= def.baseEnd
    }

    @JvmStatic
    public fun applyClass(
        player: Player,
        data: MorpgPlayerData,
        def: MorpgClassDef,
        adminOverride: Boolean = false
    ): Boolean {
        // An admin override skips both the attribute check and the switch lock.
        if (!adminOverride) {
            if (!canUseClass(data, def)) {
                return false
            }
            val day = MorpgWorldDays.calendarDays(player.m_9236_())
            // Reselecting the current class, compared without case, is not a change, so the lock
            // does not block it.
            val changingClass = !def.id.equals(data.classId, ignoreCase = true)
            if (changingClass && data.isClassSwitchLocked(day)) {
                return false
            }
        }
        data.switchClass(def.id)
        MorpgTitan.onClassChanged(player, def.id)
        MorpgDruid.onClassChanged(player, def.id)
        MorpgVampire.onClassChanged(player)
        player.m_6210_()
        return true
    }

    @JvmStatic
    public fun tryLearnTalent(data: MorpgPlayerData, talentId: String): Boolean {
        // Fails when the player's class is not registered or when the talent id canonicalizes to
        // empty.
        val def = byId(data.classId) ?: return false
        val normalized = MorpgClassFx.canonicalize(talentId)
        if (normalized.isEmpty()) {
            return false
        }
        // Takes the first tier whose left or right node matches, and nodeId keeps that node's id
        // as written in the definition.
        val tier = def.tiers.firstOrNull {
            MorpgClassFx.canonicalize(it.left.id) == normalized ||
                MorpgClassFx.canonicalize(it.right.id) == normalized
        } ?: return false
        val nodeId = if (MorpgClassFx.canonicalize(tier.left.id) == normalized) tier.left.id else tier.right.id
        val owned = data.talents()
        if (MorpgClassFx.matches(owned, nodeId)) {
            return false
        }
        // A count of 0 means this is the tier's first pick, and 1 means the second.
        val taken = listOf(tier.left.id, tier.right.id).count { MorpgClassFx.matches(owned, it) }
        // Both thresholds pass through the world balance setting, so the levels from the file are
        // not compared directly.
        val unlock = MorpgWorldBalance.talentUnlockLevel(tier.unlockLevel)
        val catchUp = MorpgWorldBalance.talentUnlockLevel(tier.catchUpLevel)
        // The second talent of a tier needs the catch-up level instead of the unlock level.
        if (taken <= 0) {
            if (data.level < unlock) {
                return false
            }
        } else if (taken == 1) {
            if (data.level < catchUp) {
                return false
            }
        } else {
            return false
        }
        // The achievement hook runs only when add reports that the set changed.
        val learned = owned.add(nodeId)
        if (learned) {
            MorpgAchievements.onTalentLearned(data.player(), nodeId)
        }
        return learned
    }

    @JvmStatic
    public fun isClassSwitchAllowed(player: Player): Boolean {
        // Without player data, switching is reported as not allowed and the wait as zero days.
        val data = playerData(player) ?: return false
        val day = MorpgWorldDays.calendarDays(player.m_9236_())
        return !data.isClassSwitchLocked(day)
    }

    @JvmStatic
    public fun daysToNextSwitch(player: Player): Long {
        val data = playerData(player) ?: return 0L
        val day = MorpgWorldDays.calendarDays(player.m_9236_())
        // Never negative: on day 9 with a lock until day 12 this gives 3, and on day 14 it gives
        // 0.
        return (data.classSwitchLockedUntilDay - day).coerceAtLeast(0L)
    }

    private fun playerData(player: Player): MorpgPlayerData? =
        player.getCapability(MorpgCapabilities.PLAYER_DATA).orElse(null)
}
