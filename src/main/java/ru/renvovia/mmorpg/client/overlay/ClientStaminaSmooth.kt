/*
 * Holds a displayed stamina that eases toward values passed to update; each tick closes part of
 * the gap, but snaps straight to the targets while the shown max is not positive.
 */
package ru.renvovia.mmorpg.client.overlay

/** Плавное отображение выносливости на клиенте. */
object ClientStaminaSmooth {
    private var targetStamina = 0f
    private var targetMax = 0f
    var stamina = 0f
        private set
    var maxStamina = 0f
        private set

    fun update(current: Double, max: Double) {
        targetStamina = current.toFloat()
        targetMax = max.toFloat()
        if (maxStamina <= 0f) {
            stamina = targetStamina
            maxStamina = targetMax
        }
    }

    fun tick() {
        if (maxStamina <= 0f) {
            stamina = targetStamina
            maxStamina = targetMax
            return
        }
        val follow = 0.35f
        // Example: shown 50, target 100 gives 67.5 after one tick.
        stamina += (targetStamina - stamina) * follow
        maxStamina = targetMax
    }

    fun reset() {
        targetStamina = 0f
        targetMax = 0f
        stamina = 0f
        maxStamina = 0f
    }
}
