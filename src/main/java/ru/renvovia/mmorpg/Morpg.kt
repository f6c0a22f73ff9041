/*
 * Holds the mod's identifying constants and builds resource locations under the MODID namespace,
 * with r as a shorthand.
 */
package ru.renvovia.mmorpg

import net.minecraft.resources.ResourceLocation

object Morpg {
    const val MODID = "dispersion"
    const val NAME = "Dispersion"
    const val VERSION = "1.3.4"
    const val AUTHOR = "ExampleDev"

    @JvmStatic
    @JvmOverloads
    fun mod(path: String = ""): ResourceLocation =
        ResourceLocation(MODID, path)

    @JvmStatic
    fun r(path: String) = mod(path)
}
