/*
 * Lazily reads a boolean legacy flag from a properties file in the Forge config directory, and
 * creates that file with the flag off when it is absent. The first isLegacy call triggers load,
 * and reload clears the loaded marker and reads the file again at once.
 */
package ru.renvovia.mmorpg.core.config

import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.util.Properties
import net.minecraftforge.fml.loading.FMLPaths
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

/**
 * Флаг legacy-режима Dispersion.
 *
 * Конфиг-файл: {@code config/dispersion-legacymode.properties}
 * Содержимое: {@code legacymode=true|false} (по умолчанию {@code false}).
 */
object MorpgLegacyMode {

    private val LOG: Logger = LogManager.getLogger("Dispersion")
    @Volatile private var legacy = false
    @Volatile private var loaded = false

    fun isLegacy(): Boolean {
        if (!loaded) load()
        return legacy
    }

    fun reload() { loaded = false; isLegacy() }

    private fun load() {
        // Marked before reading, so a read that fails is not retried on later isLegacy calls; only
        // reload tries again.
        loaded = true
        try {
            val path = FMLPaths.CONFIGDIR.get().resolve("dispersion-legacymode.properties")
            Files.createDirectories(path.parent)
            if (!Files.exists(path)) {
                Files.writeString(path, "legacymode=false\n", StandardCharsets.UTF_8)
            }
            val props = Properties()
            Files.newBufferedReader(path, StandardCharsets.UTF_8).use { props.load(it) }
            // Only the word true in any letter case, with surrounding spaces ignored, enables
            // legacy; any other value or a missing key gives false.
            legacy = props.getProperty("legacymode", "false").trim().equals("true", ignoreCase = true)
            LOG.info("legacymode = {}", legacy)
        } catch (ex: Exception) {
            LOG.warn("Unable to read dispersion-legacymode.properties", ex)
            legacy = false
        }
    }
}
