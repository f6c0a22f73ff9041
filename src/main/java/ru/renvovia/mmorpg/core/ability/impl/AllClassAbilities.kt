package ru.renvovia.mmorpg.core.ability.impl

import java.util.UUID

/** Stable UUID модификатора урона формы Артаса. */
internal val ARTAS_DMG_UUID: UUID = UUID.fromString("b934fe39-6e89-4c7b-9c4c-8e7c6e83c2d9")
