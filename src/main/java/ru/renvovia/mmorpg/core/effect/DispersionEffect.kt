package ru.renvovia.mmorpg.core.effect

import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectCategory

/**
 * Базовый класс для эффектов мода. Поведение реализуется хендлерами.
 */
class DispersionEffect(category: MobEffectCategory, color: Int) : MobEffect(category, color)
