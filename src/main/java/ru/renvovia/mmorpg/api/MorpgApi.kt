/*
 * Gives other code a single entry point to the mod's registries. boot forces the default ability,
 * hotbar and Soul Sceptre registrations. The other methods forward registrations and lookups to
 * MorpgAbilityLookup, HotbarAbilities and SoulSceptreHooks.
 */
package ru.renvovia.mmorpg.api

import ru.renvovia.mmorpg.core.ability.IMorpgClass
import ru.renvovia.mmorpg.core.ability.MorpgAbilityLookup
import ru.renvovia.mmorpg.core.ability.impl.MorpgAbilitiesBootstrap
import ru.renvovia.mmorpg.core.items.hotbar.HotbarAbilities
import ru.renvovia.mmorpg.core.items.hotbar.HotbarArtifactType
import ru.renvovia.mmorpg.core.items.hotbar.IHotbarArtifactAbility

object MorpgApi {
    @Volatile
    private var booted = false

    /** Idempotent. */
    @JvmStatic
    fun boot() {
        if (booted) return
        // The flag is set before the registrations run, so any later call returns at once, even if
        // this first call threw partway through.
        booted = true
        // Touching the object forces its initialization
        MorpgAbilitiesBootstrap
        HotbarAbilities.ensureRegistered()
        SoulSceptreHooks.bootDefaults()
    }

    /** External skill. */
    @JvmStatic
    fun registerSkill(ability: IMorpgClass) {
        MorpgAbilityLookup.register(ability)
    }

    @JvmStatic
    fun skill(classId: String): IMorpgClass? = MorpgAbilityLookup.byId(classId)

    /** Custom hotbar ability. */
    @JvmStatic
    fun registerHotbar(ability: IHotbarArtifactAbility) {
        HotbarAbilities.register(ability)
    }

    @JvmStatic
    fun hotbarSpec(type: HotbarArtifactType): HotbarItemSpec = type.spec

    /** Soul Sceptre outgoing-damage modifier per class. */
    @JvmStatic
    fun registerSoulSceptre(classId: String, hook: SoulSceptreHook) {
        // SoulSceptreHooks lower-cases the class id, so ids that differ only in case replace each
        // other.
        SoulSceptreHooks.register(classId, hook)
    }
}
