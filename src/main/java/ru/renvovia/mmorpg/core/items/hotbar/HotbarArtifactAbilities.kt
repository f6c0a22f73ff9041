/*
 * Works out where a horizontal dash lands. windDashTarget walks along the flattened look direction
 * in steps of 0.5 and uses windDashProbe to test the player's box moved to each step, allowing a
 * rise of one block. windDashProbe shrinks the box slightly before handing it to level.m_45756_,
 * so boxes that only touch a surface are not counted as blocked.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/**
 * Точка рывка: шагаем по 0.5 вдоль взгляда (по горизонтали), допуская подъём на блок;
 * на первом непроходимом шаге возвращаем последнюю свободную точку.
 */
internal fun windDashTarget(player: Player, distance: Double): Vec3 {
    val look = player.m_20154_()
    var dir = Vec3(look.f_82479_, 0.0, look.f_82481_)
    // A nearly vertical look leaves almost no horizontal part, so a fixed direction along positive
    // z is used instead of normalizing a near-zero vector.
    dir = if (dir.m_82556_() < 1.0E-4) Vec3(0.0, 0.0, 1.0) else dir.m_82541_()
    val level = player.m_9236_()
    var best = player.m_20182_()
    var step = 0.5
    // The 1.0E-6 tolerance keeps the final step when distance is a multiple of 0.5. For example,
    // distance 3.0 probes the steps 0.5 through 3.0, six in all.
    while (step <= distance + 1.0E-6) {
        val target = player.m_20182_().m_82549_(dir.m_82490_(step))
        val move = player.m_20191_().m_82386_(target.f_82479_ - player.m_20185_(), 0.0, target.f_82481_ - player.m_20189_())
        val clear = windDashProbe(level, player, move)
        // If the box is blocked at the current height, the same box one block higher is tried.
        // Each later step is still tested from the original height first.
        if (clear || windDashProbe(level, player, move.m_82386_(0.0, 1.0, 0.0))) {
            // best is only ever a point that passed, so if the first step fails the result is the
            // player's own position.
            best = if (clear) target else target.m_82520_(0.0, 1.0, 0.0)
            step += 0.5
            continue
        }
        break
    }
    return best
}

private fun windDashProbe(level: Level, player: Player, box: AABB): Boolean {
    // The box is inset by 0.02 on the sides and top and by 0.05 at the bottom, so a box from y
    // 64.0 to 65.8 is probed from 64.05 to 65.78.
    val probe = AABB(
        box.f_82288_ + 0.02,
        box.f_82289_ + 0.05,
        box.f_82290_ + 0.02,
        box.f_82291_ - 0.02,
        box.f_82292_ - 0.02,
        box.f_82293_ - 0.02,
    )
    return level.m_45756_(player, probe)
}
