/*
 * Holds the current party member list for the HUD: update replaces it whole, clear empties it, and
 * containsName does an exact, case-sensitive name match.
 */
package ru.renvovia.mmorpg.client.overlay

import kotlin.jvm.JvmStatic
import ru.renvovia.mmorpg.core.network.PartyInfoPayload

object PartyHudData {

    @JvmStatic
    var members: List<PartyInfoPayload.PartyMember> = emptyList()
        private set

    @JvmStatic
    fun update(list: List<PartyInfoPayload.PartyMember>) {
        members = list
    }

    @JvmStatic
    fun clear() {
        members = emptyList()
    }

    @JvmStatic
    fun containsName(name: String): Boolean = members.any { it.name == name }
}
