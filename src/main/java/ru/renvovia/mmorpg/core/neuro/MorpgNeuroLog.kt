/*
 * Appends one JSON object per gameplay event (stat allocation, kill, mob fight) as a single line
 * to a file in the world root. Each event method first returns early on the client side, then
 * fills a JsonObject and hands it to write. write appends that line under a shared lock and counts
 * failed appends in dropped instead of throwing. stats and clear act on the same file and the same
 * counter: stats reports both, and clear deletes the file and resets the counter.
 */
package ru.renvovia.mmorpg.core.neuro

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.storage.LevelResource
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption

/**
 * Лог событий для офлайн-анализа.
 *
 * Формат — JSON-Lines: одна строка JSON на событие, в файле dispersion-neuro.jsonl в корне мира.
 *
 * Все методы пишут только на сервере (isClientSide → no-op), запись под одним lock. Ошибка
 * записи НЕ роняет геймплей — молча идёт в счётчик потерянных.
 */
object MorpgNeuroLog {

    /**
     * A default Gson instance writes compact JSON with no line breaks, so each event stays on
     * exactly one line of the file.
     */
    private val gson = Gson()
    private val lock = Any()
    /**
     * Incremented by write when an append throws, reported by stats, and set back to 0 only after
     * clear deletes the file without an exception.
     */
    private var dropped = 0

    /**
     * Событие вложения очков в стат.
     * Формат: { "t":"alloc", "ts", "player", "class", "level", "unspent", "str","agi","int","end",
     *           "chosen","points","hp","armor" }
     */
    fun alloc(player: Player, data: MorpgPlayerData, stat: String, points: Int) {
        // A zero or negative allocation writes no record, and neither does a call made on the
        // client side.
        if (points <= 0 || player.level().isClientSide) return
        val o = JsonObject()
        o.addProperty("t", "alloc")
        o.addProperty("ts", System.currentTimeMillis())
        o.addProperty("player", player.uuid.toString())
        o.addProperty("class", data.classId)
        o.addProperty("level", data.level)
        o.addProperty("unspent", data.unspentPoints)
        o.addProperty("str", data.baseStr); o.addProperty("agi", data.baseAgi)
        o.addProperty("int", data.baseInt); o.addProperty("end", data.baseEnd)
        o.addProperty("chosen", stat)
        o.addProperty("points", points)
        o.addProperty("hp", player.maxHealth.toDouble())
        o.addProperty("armor", player.armorValue.toDouble())
        // The safe cast gives null when the level is not a ServerLevel, and write then returns
        // without recording anything.
        write(player.level() as? ServerLevel, o)
    }

    /**
     * Событие убийства.
     * Формат: { "t":"kill", "ts", "killer", "killerClass", "killerLevel", "victimKind",
     *           для игрока ещё "victim", "victimClass", "victimLevel" }
     */
    fun kill(killer: Player, data: MorpgPlayerData, victim: LivingEntity) {
        if (killer.level().isClientSide) return
        val o = JsonObject()
        o.addProperty("t", "kill")
        o.addProperty("ts", System.currentTimeMillis())
        o.addProperty("killer", killer.uuid.toString())
        o.addProperty("killerClass", data.classId)
        o.addProperty("killerLevel", data.level)
        if (victim is Player) {
            // If the victim has no player data, the record stores an empty class and level 0.
            val vd = MorpgCapabilities.get(victim)
            o.addProperty("victimKind", "player")
            o.addProperty("victim", victim.uuid.toString())
            o.addProperty("victimClass", vd?.classId ?: "")
            o.addProperty("victimLevel", vd?.level ?: 0)
        } else {
            // The registry key prints as namespace:path, so a zombie is recorded as
            // "mob:minecraft:zombie".
            o.addProperty("victimKind", "mob:${BuiltInRegistries.ENTITY_TYPE.getKey(victim.type)}")
        }
        write(killer.level() as? ServerLevel, o)
    }

    /** Путь к файлу лога в корне мира. */
    fun path(level: ServerLevel): Path =
        level.server.getWorldPath(LevelResource.ROOT).resolve("dispersion-neuro.jsonl")

    /**
     * Событие боя моба.
     * Формат: { "t":"fight", "ts":<epochMs>, "mob":"<id>", "points":P, "build":[...],
     *           "threats":[...], "dmgToPlayers":D, "dmgTaken":T,
     *           "dealtDamage":<bool>, "playerDied":<bool>, "targetMaxHp":H, "durationMs":M }
     */
    fun fight(
        level: ServerLevel, mob: String, points: Int, build: IntArray, threats: DoubleArray,
        dmgToPlayers: Float, dmgTaken: Float, dealtDamage: Boolean, playerDied: Boolean,
        targetMaxHp: Float, durationMs: Long,
    ) {
        if (level.isClientSide) return
        val o = JsonObject()
        o.addProperty("t", "fight")
        o.addProperty("ts", System.currentTimeMillis())
        o.addProperty("mob", mob)
        o.addProperty("points", points)
        // Elements are copied in order, and an empty array is written as [] rather than left out.
        o.add("build", JsonArray().apply { build.forEach { add(it) } })
        o.add("threats", JsonArray().apply { threats.forEach { add(it) } })
        o.addProperty("dmgToPlayers", dmgToPlayers.toDouble())
        o.addProperty("dmgTaken", dmgTaken.toDouble())
        o.addProperty("dealtDamage", dealtDamage)
        o.addProperty("playerDied", playerDied)
        o.addProperty("targetMaxHp", targetMaxHp.toDouble())
        o.addProperty("durationMs", durationMs)
        write(level, o)
    }

    /** Сколько строк в логе и ошибок записи. 0 строк — файла ещё нет. */
    fun stats(level: ServerLevel): String {
        val p = path(level)
        // Reads the whole file into memory just to count lines; the trailing newline after the
        // last record does not add an extra line, so the count equals the number of events.
        val lines = if (Files.exists(p)) Files.readAllLines(p).size else 0
        return "dneuro: $p ($lines строк, ошибок записи: $dropped)"
    }

    /** Очистить лог. */
    fun clear(level: ServerLevel) {
        try {
            // A missing file is not an error here; if the delete throws, the exception is
            // swallowed and dropped keeps its old value.
            Files.deleteIfExists(path(level))
            dropped = 0
        } catch (_: Exception) {
        }
    }

    private fun write(level: ServerLevel?, o: JsonObject) {
        if (level == null) return
        try {
            // The single lock keeps concurrent appends from interleaving within a line. CREATE
            // with APPEND makes the file on the first event and appends to it afterwards.
            synchronized(lock) {
                Files.writeString(path(level), gson.toJson(o) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND)
            }
        } catch (_: Exception) {
            // Any exception from serialising or writing ends up here, so a failing disk never
            // reaches gameplay code.
            dropped++
        }
    }
}
