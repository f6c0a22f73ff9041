/*
 * Declares an empty singleton object with no members or behavior.
 */
package ru.renvovia.mmorpg.client.overlay

object ClientDarkwoodFog {

}
