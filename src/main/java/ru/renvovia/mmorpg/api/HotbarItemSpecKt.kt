/*
 * Adds a spec property to HotbarArtifactType that calls HotbarItemSpec.of on every access.
 */
@file:JvmName("HotbarItemSpecKt")

package ru.renvovia.mmorpg.api

import ru.renvovia.mmorpg.core.items.hotbar.HotbarArtifactType

val HotbarArtifactType.spec: HotbarItemSpec
    get() = HotbarItemSpec.of(this)
