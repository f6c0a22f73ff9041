/*
 * Holds the shared SLF4J logger, plus msg, which adds the bracketed prefix.
 */
package ru.renvovia.mmorpg.core

import kotlin.jvm.JvmField

import org.slf4j.Logger
import org.slf4j.LoggerFactory

object MorpgLog {
    @JvmField
    val LOG: Logger = LoggerFactory.getLogger("Dispersion")
}

fun msg(msg: String): String = "[Dispersion] $msg"
