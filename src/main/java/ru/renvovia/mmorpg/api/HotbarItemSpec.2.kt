/*
 * Adds a spec property to every HotbarArtifactType, recomputed through HotbarItemSpec.of on each
 * read.
 */
package ru.renvovia.mmorpg.api

import ru.renvovia.mmorpg.core.items.hotbar.HotbarArtifactType

val HotbarArtifactType.spec: HotbarItemSpec get() = HotbarItemSpec.of(this)
