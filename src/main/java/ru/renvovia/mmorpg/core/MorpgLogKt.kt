/*
 * Prefixes a log message with the mod tag, e.g. msg("Booting") gives "[Dispersion] Booting".
 */
@file:JvmName("MorpgLogKt")

package ru.renvovia.mmorpg.core

fun msg(msg: String): String = "[Dispersion] $msg"
