/*
 * Declares a hook, implementable as a lambda, that maps outgoing damage plus an untyped, nullable
 * context to the damage returned.
 */
package ru.renvovia.mmorpg.api

fun interface SoulSceptreHook {
    fun modifyOutgoing(damage: Float, ctx: Any?): Float
}
