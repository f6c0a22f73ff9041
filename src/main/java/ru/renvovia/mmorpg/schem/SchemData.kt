/*
 * Holds one parsed structure: its dimensions, a flat cell array of indices into a state-name
 * table, offsets and raw entities; stateOf turns any out-of-range index into air.
 */
package ru.renvovia.mmorpg.schem

/**
 * Распарсенная структура относительно локального минимума (0,0,0).
 *  - [ids]: g[(y*length+z)*width+x] — индекс состояния в [states].
 *  - [absMin]: абсолютная координата минимума (Offset шемы).
 *  - [weOffset]: WE-сдвиг из метаданных.
 */
class SchemData(
    val width: Int,
    val height: Int,
    val length: Int,
    val absMin: IntArray,      // [3] абс. минимум
    val weOffset: IntArray,    // [3] WEOffset (metadata)
    val ids: IntArray,         // [w*h*l]
    val states: Array<String>, // id -> java-нотация
    val name: String,
    val entities: List<NbtTag> = emptyList(), // сырые Entities
) {
    /**
     * Negative or too-large ids read as air.
     */
    fun stateOf(id: Int): String = if (id in states.indices) states[id] else "minecraft:air"
}
