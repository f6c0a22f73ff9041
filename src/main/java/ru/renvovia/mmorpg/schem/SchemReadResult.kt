package ru.renvovia.mmorpg.schem

/**
 * Результат чтения: структура + кол-во unmapped java-состояний (нет в [BlockStateTable]).
 * Нулевой unmapped = каждое состояние есть в таблице.
 */
class SchemReadResult(
    val data: SchemData,
    val unmapped: Int,
    val version: Int,
)
