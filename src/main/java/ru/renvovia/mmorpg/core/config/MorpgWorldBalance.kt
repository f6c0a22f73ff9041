/*
 * Supplies the world balance values as an immutable Snapshot, read from a properties file beside
 * the world data and cached per file path for five seconds. get() picks the running server or
 * falls back to MorpgCommonConfig through fromForge. get(server) creates the file from defaults()
 * if it is absent, appends any default keys the file lacks, then parses and clamps every value in
 * fromProps. Most percent settings become fractions there, so callers receive ready-to-use
 * multipliers. A failed read returns the last snapshot for that path, or the config fallback if
 * none exists.
 */
package ru.renvovia.mmorpg.core.config

import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.server.MinecraftServer
import net.minecraft.world.level.storage.LevelResource
import net.minecraftforge.server.ServerLifecycleHooks
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

/**
 * Файл баланса мира `dispersion-world.properties` в корне папки мира.
 * Если файла нет, он создаётся со значениями по умолчанию; недостающие ключи дописываются в файл.
 * Без запущенного сервера или при ошибке чтения значения берутся из MorpgCommonConfig
 * (или из последнего прочитанного снимка). Чтение кэшируется на CHECK_MS миллисекунд.
 */
object MorpgWorldBalance {
    /**
     * Used only to warn when the balance file cannot be created, read or rewritten.
     */
    private val LOG: Logger = LogManager.getLogger()
    /**
     * Lifetime of a cache entry: a snapshot read at time t is served until t + 5000 ms, then the
     * next call reads the file again.
     */
    private const val CHECK_MS = 5000L
    /**
     * Keyed by the resolved file path, so each world folder has its own entry; the Long is the
     * expiry time in epoch milliseconds, not the read time.
     */
    private val cache = ConcurrentHashMap<Path, Pair<Snapshot, Long>>()

    /**
     * Values are already clamped and converted by fromProps, so percent settings arrive as
     * fractions (8 becomes 0.08), while gluttonyXpPercent stays a percent and talentUnlock maps
     * each default unlock level to its configured level.
     */
    data class Snapshot(
        val fixExp: Int,
        val upExp: Int,
        val maxLevel: Int,
        val levelCapPerTome: Int,
        val levelCapHardMax: Int,
        val magicResistPerInt: Double,
        val antimagicResistPerLevel: Double,
        val magicResistCap: Double,
        val strHp: Double,
        val strDmg: Double,
        val agiSpeed: Double,
        val endRegenPerSec: Double,
        val healerHpPerInt: Double,
        val mageHpPerInt: Double,
        val intExpPercentPerPoint: Double,
        val staminaBaseRegen: Double,
        val staminaEndRegenPct: Double,
        val possessedBase: Double,
        val possessedDaily: Double,
        val possessedMax: Double,
        val possessedExpMul: Double,
        val possessedCopyTalents: Boolean,
        val possessedUseActives: Boolean,
        val possessedBlacklist: String,
        val possessedHuntIntervalTicks: Int,
        val possessedHuntBase: Double,
        val possessedHuntPity: Double,
        val possessedHuntCap: Double,
        val possessedHuntCooldownTicks: Int,
        val possessedHuntMinDay: Int,
        val possessedHuntMinLevel: Int,
        val possessedHuntCaveY: Double,
        val possessedHuntMaxNearby: Int,
        val possessedHuntRange: Double,
        val darkwoodCavernMineChance: Double,
        val darkwoodCavernChestChance: Double,
        val chaosEggSeconds: Int,
        val chaosEggXpPerSec: Int,
        val gluttonyXpPercent: Double,
        val talentUnlock: Map<Int, Int>,
    ) {
        /** Уровень открытия талантов, настроенный для уровня по умолчанию defaultLevel (не меньше 1); без настройки — сам defaultLevel. */
        fun talentUnlockLevel(defaultLevel: Int): Int = talentUnlock[defaultLevel]?.coerceAtLeast(1) ?: defaultLevel
    }

    /**
     * Goes through get(), so it follows the same cache and fallback rules; for example, with
     * TalentUnlock.T2=35 a call with 40 returns 35, and a call with 45 returns 45 because that
     * level has no entry.
     */
    fun talentUnlockLevel(defaultLevel: Int): Int = get().talentUnlockLevel(defaultLevel)

    fun get(): Snapshot {
        // With no current server there is no world folder to read, so the snapshot is built from
        // MorpgCommonConfig and is never cached.
        val server = ServerLifecycleHooks.getCurrentServer() ?: return fromForge()
        return get(server)
    }

    fun get(server: MinecraftServer): Snapshot {
        // The cache lookup uses this full path, so entries never mix between worlds.
        val path = server.m_129843_(LevelResource.f_78182_).resolve("dispersion-world.properties")
        val now = System.currentTimeMillis()
        val cached = cache[path]
        // The comparison is strict, so at exactly the expiry time the file is read again.
        if (cached != null && now < cached.second) return cached.first
        return try {
            // Creating the parent first lets the first write succeed on a fresh world; the call
            // does nothing if the folder already exists.
            Files.createDirectories(path.parent)
            val defaults = defaults()
            // A missing file gets the full default set, so the merge below finds nothing to add on
            // that first pass.
            if (!Files.exists(path)) Files.newBufferedWriter(path, StandardCharsets.UTF_8).use { defaults.store(it, "Dispersion world balance") }
            val props = Properties()
            Files.newBufferedReader(path, StandardCharsets.UTF_8).use { props.load(it) }
            var changed = false
            // Only absent keys are filled in; a key that is present but holds bad text stays in
            // the file, and fromProps replaces it with its own default when parsing.
            defaults.stringPropertyNames().forEach { key ->
                if (!props.containsKey(key)) {
                    props.setProperty(key, defaults.getProperty(key))
                    changed = true
                }
            }
            // The file is rewritten only when a key was added, so an unchanged file is never
            // touched on a normal refresh.
            if (changed) Files.newBufferedWriter(path, StandardCharsets.UTF_8).use { props.store(it, "Dispersion world balance") }
            val snap = fromProps(props)
            // The entry is stored only after a full successful read, so a failed read never
            // replaces a good snapshot.
            cache[path] = snap to (now + CHECK_MS)
            snap
        } catch (ex: Exception) {
            LOG.warn("Unable to read {}", path, ex)
            // cached was taken before the try, so an expired snapshot is still returned here; its
            // entry keeps the old expiry, so every later call tries the file again until one read
            // succeeds.
            cached?.first ?: fromForge()
        }
    }

    /**
     * Fallback snapshot for calls without a server, or for a failed read when this path has no
     * earlier snapshot.
     */
    private fun fromForge(): Snapshot {
        val c = MorpgCommonConfig
        // Arguments are positional and must follow the Snapshot constructor order; the literal
        // rows fill possessedHuntIntervalTicks through possessedHuntRange and the two Darkwood
        // chances, already as fractions (8% as 0.08, 45% as 0.45), matching what fromProps yields
        // from the file defaults.
        return Snapshot(
            c.FIX_EXP.get(), c.UP_EXP.get(), c.MAX_LEVEL.get(), c.LEVEL_CAP_PER_TOME.get(), c.LEVEL_CAP_HARD_MAX.get(),
            c.MAGIC_RESIST_PER_INT.get(), c.ANTIMAGIC_RESIST_PER_LEVEL.get(), c.MAGIC_RESIST_CAP.get(),
            c.STR_HP.get(), c.STR_DMG.get(), c.AGI_SPEED.get(), c.END_REGEN_PER_SEC.get(), c.HEALER_HP_PER_INT.get(),
            c.MAGE_HP_PER_INT.get(), c.INT_EXP_PERCENT_PER_POINT.get(), c.STAMINA_BASE_REGEN_PER_SEC.get(),
            c.STAMINA_END_REGEN_PERCENT_PER_POINT.get(), c.POSSESSED_CHANCE_BASE.get(), c.POSSESSED_DAILY_GROWTH.get(),
            c.POSSESSED_CHANCE_MAX.get(), c.POSSESSED_EXP_MULTIPLIER.get(), c.POSSESSED_COPY_TALENTS.get(),
            c.POSSESSED_USE_ACTIVES.get(), c.POSSESSED_CLASS_BLACKLIST.get(),
            1200, 0.08, 0.04, 0.32, 9600, 100, 10, 0.0, 1, 48.0,
            1.0, 0.45,
            c.CHAOS_EGG_DURATION_SECONDS.get(), c.CHAOS_EGG_EXPERIENCE_PER_SECOND.get(), c.GLUTTONY_XP_PERCENT.get(),
            defaultTalentUnlock(),
        )
    }

    /**
     * Each value falls back to its default when the key is missing or not a number, then is
     * clamped; for example, FixExp=abc gives 200, FixExp=0 gives 1, and
     * MagicResistance.CapPercent=150 gives 1.5, which is clamped to 1.0.
     */
    private fun fromProps(p: Properties): Snapshot = Snapshot(
        p.getProperty("FixExp", "200").toIntOrNull()?.coerceIn(1, 100000) ?: 200,
        p.getProperty("UpExp", "100").toIntOrNull()?.coerceIn(0, 100000) ?: 100,
        p.getProperty("MaxLevel", "30").toIntOrNull()?.coerceAtLeast(1) ?: 30,
        p.getProperty("LevelCap.PerTome", "10").toIntOrNull()?.coerceIn(1, 100) ?: 10,
        p.getProperty("LevelCap.HardMax", "100").toIntOrNull()?.coerceIn(1, 1000) ?: 100,
        (p.getProperty("MagicResistance.IntPercentPerPoint", "0.05").toDoubleOrNull() ?: 0.05) / 100.0,
        (p.getProperty("MagicResistance.AntimagicPercentPerLevel", "7.0").toDoubleOrNull() ?: 7.0) / 100.0,
        ((p.getProperty("MagicResistance.CapPercent", "95.0").toDoubleOrNull() ?: 95.0) / 100.0).coerceIn(0.0, 1.0),
        p.getProperty("Str.Hp", "1.5").toDoubleOrNull()?.coerceAtLeast(0.0) ?: 1.5,
        p.getProperty("Str.Dmg", "0.03").toDoubleOrNull()?.coerceAtLeast(0.0) ?: 0.03,
        p.getProperty("Agi.Speed", "0.003").toDoubleOrNull()?.coerceAtLeast(0.0) ?: 0.003,
        p.getProperty("End.RegenPerSec", "0.04").toDoubleOrNull()?.coerceAtLeast(0.0) ?: 0.04,
        p.getProperty("Healer.IntHp", "0.2").toDoubleOrNull()?.coerceAtLeast(0.0) ?: 0.2,
        p.getProperty("Mage.IntHp", "0.2").toDoubleOrNull()?.coerceAtLeast(0.0) ?: 0.2,
        (p.getProperty("Int.ExpPercentPerPoint", "1.5").toDoubleOrNull() ?: 1.5) / 100.0,
        p.getProperty("Stamina.BaseRegenPerSec", "40.0").toDoubleOrNull()?.coerceAtLeast(0.0) ?: 40.0,
        (p.getProperty("Stamina.EnduranceRegenPercentPerPoint", "1.0").toDoubleOrNull() ?: 1.0) / 100.0,
        (p.getProperty("Possessed.BaseChancePercent", "1.0").toDoubleOrNull() ?: 1.0) / 100.0,
        (p.getProperty("Possessed.DailyGrowthPercent", "0.1").toDoubleOrNull() ?: 0.1) / 100.0,
        ((p.getProperty("Possessed.MaxChancePercent", "20.0").toDoubleOrNull() ?: 20.0) / 100.0).coerceIn(0.0, 1.0),
        p.getProperty("Possessed.ExperienceMultiplier", "20.0").toDoubleOrNull()?.coerceAtLeast(1.0) ?: 20.0,
        p.getProperty("Possessed.CopyTalents", "true").toBoolean(),
        p.getProperty("Possessed.UseActiveAbilities", "true").toBoolean(),
        p.getProperty("Possessed.ClassBlacklist", "alchemist,soulkeeper"),
        p.getProperty("Possessed.Hunt.IntervalTicks", "1200").toIntOrNull()?.coerceAtLeast(20) ?: 1200,
        ((p.getProperty("Possessed.Hunt.BaseChancePercent", "8").toDoubleOrNull() ?: 8.0) / 100.0).coerceIn(0.0, 1.0),
        ((p.getProperty("Possessed.Hunt.PityPercent", "4").toDoubleOrNull() ?: 4.0) / 100.0).coerceIn(0.0, 1.0),
        ((p.getProperty("Possessed.Hunt.MaxChancePercent", "32").toDoubleOrNull() ?: 32.0) / 100.0).coerceIn(0.0, 1.0),
        p.getProperty("Possessed.Hunt.CooldownTicks", "9600").toIntOrNull()?.coerceAtLeast(0) ?: 9600,
        p.getProperty("Possessed.Hunt.MinDay", "100").toIntOrNull()?.coerceAtLeast(0) ?: 100,
        p.getProperty("Possessed.Hunt.MinLevel", "10").toIntOrNull()?.coerceAtLeast(0) ?: 10,
        p.getProperty("Possessed.Hunt.CaveY", "0").toDoubleOrNull() ?: 0.0,
        p.getProperty("Possessed.Hunt.MaxNearby", "1").toIntOrNull()?.coerceAtLeast(1) ?: 1,
        p.getProperty("Possessed.Hunt.Range", "48").toDoubleOrNull()?.coerceAtLeast(8.0) ?: 48.0,
        ((p.getProperty("Darkwood.CavernMineChancePercent", "100").toDoubleOrNull() ?: 100.0).coerceIn(0.0, 100.0) / 100.0),
        ((p.getProperty("Darkwood.CavernChestChancePercent", "45").toDoubleOrNull() ?: 45.0).coerceIn(0.0, 100.0) / 100.0),
        p.getProperty("ChaosEgg.DurationSeconds", "35").toIntOrNull()?.coerceAtLeast(1) ?: 35,
        p.getProperty("ChaosEgg.ExperiencePerSecond", "450").toIntOrNull()?.coerceAtLeast(0) ?: 450,
        (p.getProperty("CurseOfGluttony.XpPercentPerPoint", "0.2").toDoubleOrNull() ?: 0.2).coerceIn(0.0, 100.0),
        mapOf(
            30 to (p.getProperty("TalentUnlock.T1", "30").toIntOrNull()?.coerceAtLeast(1) ?: 30),
            40 to (p.getProperty("TalentUnlock.T2", "40").toIntOrNull()?.coerceAtLeast(1) ?: 40),
            50 to (p.getProperty("TalentUnlock.T3", "50").toIntOrNull()?.coerceAtLeast(1) ?: 50),
            60 to (p.getProperty("TalentUnlock.T4", "60").toIntOrNull()?.coerceAtLeast(1) ?: 60),
            70 to (p.getProperty("TalentUnlock.T5", "70").toIntOrNull()?.coerceAtLeast(1) ?: 70),
            80 to (p.getProperty("TalentUnlock.T6", "80").toIntOrNull()?.coerceAtLeast(1) ?: 80),
            90 to (p.getProperty("TalentUnlock.T7", "90").toIntOrNull()?.coerceAtLeast(1) ?: 90),
            100 to (p.getProperty("TalentUnlock.T8", "100").toIntOrNull()?.coerceAtLeast(1) ?: 100),
        ),
    )

    /**
     * Identity mapping, so without a balance file talentUnlockLevel always returns the level it is
     * given.
     */
    private fun defaultTalentUnlock(): Map<Int, Int> = mapOf(
        30 to 30, 40 to 40, 50 to 50, 60 to 60, 70 to 70, 80 to 80, 90 to 90, 100 to 100,
    )

    /**
     * Keys and values here should match the names and fallbacks in fromProps, because this set is
     * both written to a new file and merged into an existing one.
     */
    private fun defaults(): Properties = Properties().apply {
        put("FixExp", "200")
        put("UpExp", "100")
        put("Str.Hp", "1.5")
        put("Str.Dmg", "0.03")
        put("Agi.Speed", "0.003")
        put("End.RegenPerSec", "0.04")
        put("Stamina.BaseRegenPerSec", "40.0")
        put("Stamina.EnduranceRegenPercentPerPoint", "1.0")
        put("Healer.IntHp", "0.2")
        put("Mage.IntHp", "0.2")
        put("Int.ExpPercentPerPoint", "1.5")
        put("Mobs.DailyGrowth", "0.10")
        put("MagicResistance.IntPercentPerPoint", "0.05")
        put("MagicResistance.AntimagicPercentPerLevel", "7.0")
        put("MagicResistance.CapPercent", "95.0")
        put("MaxLevel", "30")
        put("LevelCap.PerTome", "10")
        put("LevelCap.HardMax", "100")
        // Unlike the other percent settings, fromProps keeps this value as a percent clamped to
        // 0..100 and does not divide it by 100.
        put("CurseOfGluttony.XpPercentPerPoint", "0.2")
        put("Possessed.BaseChancePercent", "1.0")
        put("Possessed.DailyGrowthPercent", "0.1")
        put("Possessed.MaxChancePercent", "20.0")
        put("Possessed.ExperienceMultiplier", "20.0")
        put("Possessed.CopyTalents", "true")
        put("Possessed.UseActiveAbilities", "true")
        put("Possessed.ClassBlacklist", "alchemist,soulkeeper")
        // Clamped to at least 20 when read, so a value of 5 becomes 20.
        put("Possessed.Hunt.IntervalTicks", "1200")
        put("Possessed.Hunt.BaseChancePercent", "8")
        put("Possessed.Hunt.PityPercent", "4")
        put("Possessed.Hunt.MaxChancePercent", "32")
        put("Possessed.Hunt.CooldownTicks", "9600")
        put("Possessed.Hunt.MinDay", "100")
        put("Possessed.Hunt.MinLevel", "10")
        // Read without any clamp, so negative heights pass through unchanged.
        put("Possessed.Hunt.CaveY", "0")
        put("Possessed.Hunt.MaxNearby", "1")
        put("Possessed.Hunt.Range", "48")
        // These two are clamped to 0..100 before being divided by 100, so 150 yields 1.0.
        put("Darkwood.CavernMineChancePercent", "100")
        put("Darkwood.CavernChestChancePercent", "45")
        put("ChaosEgg.DurationSeconds", "35")
        put("ChaosEgg.ExperiencePerSecond", "450")
        // T1 through T8 become the values for map keys 30, 40, 50 and so on up to 100, and any
        // value below 1 is raised to 1.
        put("TalentUnlock.T1", "30")
        put("TalentUnlock.T2", "40")
        put("TalentUnlock.T3", "50")
        put("TalentUnlock.T4", "60")
        put("TalentUnlock.T5", "70")
        put("TalentUnlock.T6", "80")
        put("TalentUnlock.T7", "90")
        put("TalentUnlock.T8", "100")
    }
}
