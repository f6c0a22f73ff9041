/*
 * Per-dash record: last swept position, end time and UUIDs already hit.
 */
package ru.renvovia.mmorpg.core.ability

import java.util.HashSet
import java.util.UUID

import net.minecraft.world.phys.Vec3

internal class DuelistDashState(var lastPos: Vec3, var endTime: Long) {
    val hit: MutableSet<UUID> = HashSet()
}
