/*
 * Keeps one outgoing-damage hook per class id, keyed by the lower-cased id. modifyOutgoing passes
 * the damage through the matching hook, or returns it unchanged when no hook matches.
 */
package ru.renvovia.mmorpg.api

object SoulSceptreHooks {
    private val hooks = mutableMapOf<String, SoulSceptreHook>()

    fun register(classId: String, hook: SoulSceptreHook) {
        hooks[classId.lowercase()] = hook
    }

    fun modifyOutgoing(classId: String, damage: Float): Float {
        val h = hooks[classId.lowercase()] ?: return damage
        // This path always passes null as the hook's second argument.
        return h.modifyOutgoing(damage, null)
    }

    fun bootDefaults() {
        // Even a single earlier registration skips every default, so the other classes then have
        // no hook at all.
        if (hooks.isNotEmpty()) return
        // Every default returns the damage unchanged, which gives the same result as having no
        // hook.
        register("breth") { dmg, _ -> dmg }
        register("artas") { dmg, _ -> dmg }
        register("fury") { dmg, _ -> dmg }
        register("illusionist") { dmg, _ -> dmg }
        register("titan") { dmg, _ -> dmg }
    }
}
