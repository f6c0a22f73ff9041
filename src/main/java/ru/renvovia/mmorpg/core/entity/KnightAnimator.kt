/*
 * Runs a state machine for a knight's animation. Each play method goes through start, which
 * records the state, clip name, length, loop flag, speed and start timestamp. The caller then
 * polls tick with the same clock so that finished one-shot clips move on to their follow-up state.
 * Movement locks, immunities and the channel-break check are all derived from the current state
 * and phase. Times are milliseconds on the caller's clock, and clipTime converts the elapsed time
 * to seconds.
 */
package ru.renvovia.mmorpg.core.entity

class KnightAnimator(private val timings: KnightAnimTimings = KnightAnimTimings()) {
    var state: KnightAnimState = KnightAnimState.SLEEPING
        private set
    var phase: Int = 1
        private set

    private var startedAt = 0L
    /**
     * Starts at awakeMs even though the initial state is the looping sleep clip; because loop is
     * true, tick ignores the length until another clip starts.
     */
    private var clipLengthMs = timings.awakeMs
    private var clip = "waiting"
    private var loop = true
    var clipSpeed: Float = 0.25f
        private set
    private var channelDamage = 0f

    /**
     * Clamped at zero, so a now earlier than startedAt gives zero rather than a negative time.
     */
    fun elapsedMs(now: Long): Long = (now - startedAt).coerceAtLeast(0L)
    fun clipTime(now: Long): Float = elapsedMs(now).toFloat() / 1000f

    val currentClipName: String get() = clip

    fun movementLocked(now: Long): Boolean = when (state) {
        KnightAnimState.SLEEPING, KnightAnimState.AWAKE -> true
        KnightAnimState.CAST4_PREPARE, KnightAnimState.CAST4_CHANNEL, KnightAnimState.CAST4_BURST, KnightAnimState.CAST4_RECOVER -> true
        // CAST3 locks movement only during its first half second; after that, movementMultiplier
        // slows movement to 0.1 instead.
        KnightAnimState.CAST3 -> clipTime(now) < 0.5f
        else -> false
    }

    fun movementMultiplier(now: Long): Float =
        if (movementLocked(now)) 0f else if (state == KnightAnimState.CAST3) 0.1f else 1f

    fun damageImmune(): Boolean = state == KnightAnimState.CAST4_PREPARE

    /**
     * Depends only on phase, not on the animation state.
     */
    fun projectileImmune(): Boolean = phase == 1

    fun isChanneling(): Boolean = state == KnightAnimState.CAST4_CHANNEL

    // partialTick is converted to seconds at 20 ticks per second
    fun currentClip(now: Long, partialTick: Float = 0f): Pair<String, Float> =
        clip to (clipTime(now) + partialTick / 20.0f)

    fun playAwake(now: Long) = start(now, KnightAnimState.AWAKE, "awake", timings.awakeMs, loop = false, speed = 1f)
    /**
     * A Long.MAX_VALUE length together with looping means tick never ends this clip; only another
     * play call leaves it.
     */
    fun playSleep(now: Long) = start(now, KnightAnimState.SLEEPING, "waiting", Long.MAX_VALUE, loop = true, speed = 0.25f)

    fun playAttack(now: Long, variant: Int) {
        val c = if (variant == 2) "attack2" else "attack1"
        start(now, KnightAnimState.ATTACK, c, timings.attackMs, loop = false, speed = 1f)
    }

    fun playSlash(now: Long) = start(now, KnightAnimState.SLASH, "slash", timings.slashMs, loop = false, speed = 1f)

    /**
     * Started with loop false, so tick ends this state once its length has passed and moves on to
     * IDLE.
     */
    fun playPhaseTransition(now: Long) =
        start(now, KnightAnimState.PHASE_TRANSITION, "stage3perehod", timings.phaseTransitionMs, loop = false, speed = 1f)

    fun playCast3(now: Long) = start(now, KnightAnimState.CAST3, "cast3", timings.cast3Ms, loop = false, speed = 1f)

    fun playCast4Prepare(now: Long) {
        // Below phase 3 the prepare clip plays at 0.7 speed; at phase 3 it plays at full speed.
        val speed = if (phase >= 3) 1f else 0.7f
        // Clears the damage counted during the previous channel, so each cast counts from zero.
        channelDamage = 0f
        start(now, KnightAnimState.CAST4_PREPARE, "cast4stage1", timings.cast4Stage1Ms, loop = false, speed = speed)
    }

    fun playCast4Channel(now: Long) =
        start(now, KnightAnimState.CAST4_CHANNEL, "cast4stage2", timings.cast4Stage2Ms, loop = true, speed = 0.5f)

    /**
     * Example: hits of 50 and then 30 during one channel add up to 80, so the second call returns
     * true. Outside the channel, calls return false and add nothing.
     */
    fun onDamageWhileChanneling(amount: Float): Boolean {
        if (state != KnightAnimState.CAST4_CHANNEL) return false
        channelDamage += amount
        return channelDamage >= 80f
    }

    fun interruptChannel(now: Long) {
        if (state == KnightAnimState.CAST4_CHANNEL) playCast4Burst(now)
    }

    /**
     * Reuses the cast4stage2 clip but not its loop, so tick ends the burst once cast4BurstMs has
     * passed and moves on to the recover step.
     */
    fun playCast4Burst(now: Long) =
        start(now, KnightAnimState.CAST4_BURST, "cast4stage2", timings.cast4BurstMs, loop = false, speed = 0.5f)

    fun playCast4Recover(now: Long) {
        val speed = if (phase >= 3) 1f else 0.7f
        start(now, KnightAnimState.CAST4_RECOVER, "cast4stage3", timings.cast4Stage3Ms, loop = false, speed = speed)
    }

    /**
     * Clamped to 1..3: setPhase(5) stores 3 and setPhase(0) stores 1.
     */
    fun setPhase(value: Int) { phase = value.coerceIn(1, 3) }

    fun tick(now: Long): KnightAnimState? {
        // The channel is checked before the loop test because its clip loops; it ends when the
        // elapsed time reaches cast4Stage2Ms and then moves to the burst.
        if (state == KnightAnimState.CAST4_CHANNEL) {
            if (elapsedMs(now) >= timings.cast4Stage2Ms) {
                playCast4Burst(now)
                return KnightAnimState.CAST4_BURST
            }
            return null
        }
        if (loop) return null

        // One-shot clips finish once the elapsed time reaches clipLengthMs.
        if (elapsedMs(now) < clipLengthMs) return null
        val next = when (state) {
            KnightAnimState.AWAKE -> KnightAnimState.IDLE
            KnightAnimState.CAST4_PREPARE -> KnightAnimState.CAST4_CHANNEL
            KnightAnimState.CAST4_BURST -> KnightAnimState.CAST4_RECOVER
            KnightAnimState.CAST4_RECOVER -> KnightAnimState.IDLE
            KnightAnimState.CAST3 -> KnightAnimState.IDLE
            KnightAnimState.SLASH, KnightAnimState.ATTACK -> KnightAnimState.IDLE
            KnightAnimState.PHASE_TRANSITION -> KnightAnimState.IDLE
            else -> return null
        }
        // Follow-up states that have their own clip go through their play methods. All other
        // states fall back to a looping waiting clip at speed 1, unlike the 0.25 speed used while
        // sleeping.
        when (next) {
            KnightAnimState.CAST4_CHANNEL -> playCast4Channel(now)
            KnightAnimState.CAST4_RECOVER -> playCast4Recover(now)
            else -> start(now, next, "waiting", Long.MAX_VALUE, loop = true, speed = 1f)
        }
        return next
    }

    /**
     * Every transition passes through here; resetting startedAt restarts elapsedMs and clipTime
     * for the new clip.
     */
    private fun start(
        now: Long,
        newState: KnightAnimState,
        newClip: String,
        lengthMs: Long,
        loop: Boolean,
        speed: Float,
    ) {
        state = newState
        clip = newClip
        clipLengthMs = lengthMs
        this.loop = loop
        clipSpeed = speed
        startedAt = now
    }
}
