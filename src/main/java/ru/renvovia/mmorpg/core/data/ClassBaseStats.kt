/*
 * Maps a player class id to four base stat values, looked up case-insensitively, and each accessor
 * picks one slot from the same array.
 */
package ru.renvovia.mmorpg.core.data

/**
 * Таблица базовых статов по классам игрока: сила, ловкость, интеллект, выносливость.
 * Для неизвестного класса возвращаются нули.
 */
object ClassBaseStats {
    /**
     * Slots are ordered strength, agility, intellect, endurance, matching the indexes the
     * accessors read; every listed class sums to 40, e.g. vampire 5+15+20+0.
     */
    private val TABLE: Map<String, IntArray> = mapOf(
        "alchemist"   to intArrayOf(4, 4, 26, 6),
        "artas"       to intArrayOf(22, 2, 6, 10),
        "assasin"     to intArrayOf(4, 20, 6, 10),
        "undying"     to intArrayOf(30, 0, 8, 2),
        "breth"       to intArrayOf(12, 8, 12, 8),
        "druid"       to intArrayOf(8, 10, 12, 10),
        "doom"        to intArrayOf(16, 6, 8, 10),
        "duelist"     to intArrayOf(10, 14, 6, 10),
        "illusionist" to intArrayOf(12, 18, 8, 2),
        "inquisitor"  to intArrayOf(4, 12, 20, 4),
        "mage"        to intArrayOf(6, 2, 30, 2),
        "butcher"     to intArrayOf(18, 6, 4, 12),
        "paladin"     to intArrayOf(14, 4, 10, 12),
        "razor"       to intArrayOf(10, 2, 18, 10),
        "slasher"     to intArrayOf(8, 14, 6, 12),
        "titan"       to intArrayOf(18, 8, 4, 10),
        "fury"        to intArrayOf(12, 0, 4, 24),
        "healer"      to intArrayOf(6, 2, 26, 6),
        "vampire"     to intArrayOf(5, 15, 20, 0),
    )

    private val EMPTY = intArrayOf(0, 0, 0, 0)

    /**
     * Lowercases the id, so Mage finds mage; it returns the table's own array rather than a copy,
     * so writes into it show up in later lookups.
     */
    fun of(id: String): IntArray = TABLE[id.lowercase()] ?: EMPTY

    fun str(id: String): Int = of(id)[0]
    fun agi(id: String): Int = of(id)[1]
    /**
     * For example, int_("mage") reads slot 2 and returns 30, and an unknown id returns 0.
     */
    fun int_(id: String): Int = of(id)[2]
    fun end(id: String): Int = of(id)[3]
}
