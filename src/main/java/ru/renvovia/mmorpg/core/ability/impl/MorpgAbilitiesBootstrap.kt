/*
 * Registers one instance of every class ability with MorpgAbilityLookup when this object is first
 * accessed. Most classes come from this package and four come from the parent ability package.
 * Registration happens only once, because a Kotlin object runs its init block a single time.
 */
package ru.renvovia.mmorpg.core.ability.impl

import ru.renvovia.mmorpg.core.ability.AlchemistAbility
import ru.renvovia.mmorpg.core.ability.DuelistAbility
import ru.renvovia.mmorpg.core.ability.MageAbility
import ru.renvovia.mmorpg.core.ability.MorpgAbilityLookup
import ru.renvovia.mmorpg.core.ability.SlasherAbility

object MorpgAbilitiesBootstrap {
    /**
     * Runs on the first access to MorpgAbilitiesBootstrap. Code that looks up abilities needs this
     * object to be touched first, or the lookup will not contain these abilities.
     */
    init {
        MorpgAbilityLookup.register(ArtasAbility())
        MorpgAbilityLookup.register(AssasinAbility())
        MorpgAbilityLookup.register(BrethAbility())
        MorpgAbilityLookup.register(ButcherAbility())
        MorpgAbilityLookup.register(DoomAbility())
        MorpgAbilityLookup.register(DruidAbility())
        MorpgAbilityLookup.register(FuryAbility())
        MorpgAbilityLookup.register(HealerAbility())
        MorpgAbilityLookup.register(IllusionistAbility())
        MorpgAbilityLookup.register(InquisitorAbility())
        MorpgAbilityLookup.register(PaladinAbility())
        MorpgAbilityLookup.register(RazorAbility())
        MorpgAbilityLookup.register(TitanAbility())
        MorpgAbilityLookup.register(UndyingAbility())
        MorpgAbilityLookup.register(VampireAbility())
        MorpgAbilityLookup.register(AlchemistAbility())
        MorpgAbilityLookup.register(DuelistAbility())
        MorpgAbilityLookup.register(SlasherAbility())
        MorpgAbilityLookup.register(MageAbility())
    }
}
