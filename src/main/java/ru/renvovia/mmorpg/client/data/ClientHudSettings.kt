/*
 * Keeps the client HUD preferences in memory and persists them to a properties file in the game's
 * config directory. load fills the fields from the file, or writes defaults when the file is
 * absent, and every setter or command writes its change straight back through save. Fields are
 * volatile with private setters, so only this object changes them while other threads read the
 * latest values. sync mirrors abilityHudEnabled into ClientState.hudVisible, so every path that
 * changes that flag calls it.
 */
package ru.renvovia.mmorpg.client.data

import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties

import net.minecraft.client.Minecraft

import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

object ClientHudSettings {
    private val LOG: Logger = LogManager.getLogger()
    /**
     * Keys must match between load and save; renaming one drops the stored value back to its
     * default on the next load.
     */
    private const val FILE_NAME = "dispersion-client.properties"
    private const val KEY_ABILITY_HUD = "abilityHudEnabled"
    private const val KEY_PARTY = "partyHudEnabled"
    private const val KEY_NUMBERS = "damageNumbersEnabled"
    private const val KEY_SCALE = "hudScale"
    private const val KEY_HP_X = "hpOffsetX"
    private const val KEY_HP_Y = "hpOffsetY"
    private const val KEY_PARTY_X = "partyOffsetX"
    private const val KEY_PARTY_Y = "partyOffsetY"
    private const val KEY_ABILITY_X = "abilityOffsetX"
    private const val KEY_ABILITY_Y = "abilityOffsetY"
    private const val KEY_THEME = "themeId"
    private const val KEY_TRAYS = "inventoryTrays"
    private const val KEY_TRAY_STYLE = "trayStyle"
    private const val KEY_ACCENT = "accentOverride"

    /**
     * These defaults apply until load runs and stay for any key missing from the file.
     */
    @Volatile
    var abilityHudEnabled: Boolean = true
        private set

    @Volatile
    var partyHudEnabled: Boolean = true
        private set

    @Volatile
    var damageNumbersEnabled: Boolean = true
        private set

    @Volatile
    var hudScale: Float = 1f
        private set

    @Volatile
    var hpOffsetX: Int = 0
        private set

    @Volatile
    var hpOffsetY: Int = 0
        private set

    @Volatile
    var partyOffsetX: Int = 0
        private set

    @Volatile
    var partyOffsetY: Int = 0
        private set

    @Volatile
    var abilityOffsetX: Int = 0
        private set

    @Volatile
    var abilityOffsetY: Int = 0
        private set

    @Volatile
    var themeId: String = "gold"
        private set

    @Volatile
    var inventoryTrays: Boolean = false
        private set

    @Volatile
    var trayStyle: String = "ornate"
        private set

    /**
     * Persisted as hexadecimal text; see load and save for the round trip.
     */
    @Volatile
    var accentOverride: Int = 0
        private set

    /**
     * The theme and tray setters save immediately but do not call sync, which only mirrors
     * abilityHudEnabled.
     */
    fun setTheme(id: String, accent: Int) {
        themeId = id
        accentOverride = accent
        save()
    }

    fun setInventoryTrays(enabled: Boolean) {
        inventoryTrays = enabled
        save()
    }

    fun setTrayStyle(id: String) {
        trayStyle = id
        save()
    }

    fun load() {
        abilityHudEnabled = true
        val file = settingsFile()
        // On first run, write the current defaults so the file exists, then sync.
        if (!Files.exists(file)) {
            save()
            sync()
            return
        }
        val properties = Properties()
        try {
            Files.newInputStream(file).use(properties::load)
            abilityHudEnabled = properties.getProperty(KEY_ABILITY_HUD, "true").toBoolean()
            partyHudEnabled = properties.getProperty(KEY_PARTY, "true").toBoolean()
            damageNumbersEnabled = properties.getProperty(KEY_NUMBERS, "true").toBoolean()
            // An unparseable scale becomes 1, and a parsed one is clamped to 0.5–2.5, e.g. 4
            // becomes 2.5.
            hudScale = properties.getProperty(KEY_SCALE, "1.0").toFloatOrNull()?.coerceIn(0.5f, 2.5f) ?: 1f
            hpOffsetX = properties.getProperty(KEY_HP_X, "0").toIntOrNull() ?: 0
            hpOffsetY = properties.getProperty(KEY_HP_Y, "0").toIntOrNull() ?: 0
            partyOffsetX = properties.getProperty(KEY_PARTY_X, "0").toIntOrNull() ?: 0
            partyOffsetY = properties.getProperty(KEY_PARTY_Y, "0").toIntOrNull() ?: 0
            abilityOffsetX = properties.getProperty(KEY_ABILITY_X, "0").toIntOrNull() ?: 0
            abilityOffsetY = properties.getProperty(KEY_ABILITY_Y, "0").toIntOrNull() ?: 0
            themeId = properties.getProperty(KEY_THEME, "gold")
            inventoryTrays = properties.getProperty(KEY_TRAYS, "false").toBoolean()
            trayStyle = properties.getProperty(KEY_TRAY_STYLE, "ornate")
            // Parsed as a Long in base 16 so values saved from negative ints survive: -1 is saved
            // as ffffffff, which is too large for Int parsing but reads as Long 4294967295 and
            // truncates back to -1.
            accentOverride = properties.getProperty(KEY_ACCENT, "0").toLongOrNull(16)?.toInt() ?: 0
        } catch (ex: Exception) {
            LOG.warn("Unable to load client HUD settings from {}", file, ex)
            abilityHudEnabled = true
        }
        // Runs after both success and failure, so ClientState reflects the final flag.
        sync()
    }

    fun save() {
        val file = settingsFile()
        try {
            // Creates the config directory if needed; any I/O error is logged and the in-memory
            // values stay as they are.
            Files.createDirectories(file.parent)
            val properties = Properties()
            properties.setProperty(KEY_ABILITY_HUD, abilityHudEnabled.toString())
            properties.setProperty(KEY_PARTY, partyHudEnabled.toString())
            properties.setProperty(KEY_NUMBERS, damageNumbersEnabled.toString())
            properties.setProperty(KEY_SCALE, hudScale.toString())
            properties.setProperty(KEY_HP_X, hpOffsetX.toString())
            properties.setProperty(KEY_HP_Y, hpOffsetY.toString())
            properties.setProperty(KEY_PARTY_X, partyOffsetX.toString())
            properties.setProperty(KEY_PARTY_Y, partyOffsetY.toString())
            properties.setProperty(KEY_ABILITY_X, abilityOffsetX.toString())
            properties.setProperty(KEY_ABILITY_Y, abilityOffsetY.toString())
            properties.setProperty(KEY_THEME, themeId)
            properties.setProperty(KEY_TRAYS, inventoryTrays.toString())
            properties.setProperty(KEY_TRAY_STYLE, trayStyle)
            properties.setProperty(KEY_ACCENT, Integer.toHexString(accentOverride))
            // Every save rewrites the whole file with every field.
            Files.newOutputStream(file).use { properties.store(it, "MMORPG client settings") }
        } catch (ex: Exception) {
            LOG.warn("Unable to save client HUD settings to {}", file, ex)
        }
    }

    fun setAbilityHudEnabled(enabled: Boolean) {
        abilityHudEnabled = enabled
        sync()
        save()
    }

    /**
     * x and y are read only by the ops that need them; an unknown op changes nothing but still
     * leads to sync and save.
     */
    fun applyCommand(op: String, x: Float, y: Float) {
        when (op) {
            "on" -> abilityHudEnabled = true
            "off" -> abilityHudEnabled = false
            "party_on" -> partyHudEnabled = true
            "party_off" -> partyHudEnabled = false
            "numbers_on" -> damageNumbersEnabled = true
            "numbers_off" -> damageNumbersEnabled = false
            "scale" -> hudScale = x.coerceIn(0.5f, 2.5f)
            "hp" -> {
                // Offsets truncate toward zero and then clamp to ±400, e.g. x 512.9 becomes 400
                // and -3.7 becomes -3.
                hpOffsetX = x.toInt().coerceIn(-400, 400)
                hpOffsetY = y.toInt().coerceIn(-400, 400)
            }
            "party" -> {
                partyOffsetX = x.toInt().coerceIn(-400, 400)
                partyOffsetY = y.toInt().coerceIn(-400, 400)
            }
            "ability" -> {
                abilityOffsetX = x.toInt().coerceIn(-400, 400)
                abilityOffsetY = y.toInt().coerceIn(-400, 400)
            }
            "reset" -> {
                abilityHudEnabled = true
                partyHudEnabled = true
                damageNumbersEnabled = true
                hudScale = 1f
                hpOffsetX = 0
                hpOffsetY = 0
                partyOffsetX = 0
                partyOffsetY = 0
                abilityOffsetX = 0
                abilityOffsetY = 0
                themeId = "gold"
                inventoryTrays = false
                trayStyle = "ornate"
                accentOverride = 0
            }
        }
        sync()
        save()
    }

    /**
     * Flips the ability HUD through setAbilityHudEnabled, so the change is synced and saved, and
     * returns the new state.
     */
    fun toggle(): Boolean {
        setAbilityHudEnabled(!abilityHudEnabled)
        return abilityHudEnabled
    }

    private fun sync() {
        ClientState.hudVisible = abilityHudEnabled
    }

    private fun settingsFile(): Path {
        // Resolves to config/dispersion-client.properties under the game directory on every call,
        // so it needs Minecraft.getInstance() to be available.
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve(FILE_NAME)
    }
}
