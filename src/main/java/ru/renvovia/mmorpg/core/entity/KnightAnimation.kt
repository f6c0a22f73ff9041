package ru.renvovia.mmorpg.core.entity

// ── СПРАВОЧНИК АНИМАЦИИ РЫЦАРЯ ───────────────────────────────────────────────
// Все времена — в СЕКУНДАХ анимации.

/** Скорость клипа канала каста4: ×0.5 */
const val CAST4_CHANNEL_SPEED: Float = 0.5f

/** Скорость клипов подготовки и возврата каста4 у 3-й стадии: ×1.0 (обычная) */
const val CAST4_PREPARE_SPEED_PHASE3: Float = 1.0f

/** До 3-й стадии клипы подготовки и возврата каста4 замедлены: ×0.7 */
const val CAST4_PREPARE_SPEED_PHASE2: Float = 0.7f

/** Урон за время канала, прерывающий его */
const val CAST4_INTERRUPT_DAMAGE: Float = 80f

/** Первые секунды клипа каста3, в течение которых движение заблокировано. */
const val CAST3_LOCKED_SECONDS: Float = 0.5f

/** Множитель движения во время CAST3 после снятия блокировки: ×0.1 */
const val CAST3_MOVE_SLOWDOWN: Float = 0.1f

/** Локальные секунды клипа, на которых применяется удар каста3 */
val CAST3_HIT_TIMES: List<Float> = listOf(0.62f, 0.92f)

/** Длина клипа cast4stage2 в секундах. */
const val CAST4_STAGE2_CLIP_SECONDS: Float = 0.375f
