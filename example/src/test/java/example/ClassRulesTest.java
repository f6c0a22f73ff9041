/*
 * Checks class rules through MorpgClassRegistry and through commands on the host player's data. A
 * switch to another class is refused for days unless the override flag is passed, and a tier's
 * talents open at their levels. Both tests start and end with /class reset.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.core.classes.MorpgClassRegistry;
import ru.renvovia.mmorpg.core.data.MorpgPlayerData;

class ClassRulesTest {
    @Test
    void switchingToAnotherClassIsLockedForDaysUnlessAnAdminOverrides() {
        MorpgPlayerData data = Game.serverData();
        Game.HOST.run("/class reset");
        Game.HOST.run("/class apply titan");
        assertEquals("titan", data.getClassId());
        // A second class right after the first is refused, and the refusal sets a lock day.
        Game.HOST.run("/class apply healer");
        assertEquals("titan", data.getClassId());
        assertTrue(data.getClassSwitchLockedUntilDay() > 0);
        // Re-taking the current class is no switch.
        assertTrue(MorpgClassRegistry.applyClass(Game.HOST.player, data, MorpgClassRegistry.byId("titan"), false));
        // With true as its last argument, the switch goes through despite the lock.
        assertTrue(MorpgClassRegistry.applyClass(Game.HOST.player, data, MorpgClassRegistry.byId("healer"), true));
        assertEquals("healer", data.getClassId());
        Game.HOST.run("/class reset");
    }

    @Test
    void aTiersFirstTalentNeedsItsUnlockLevelAndTheSecondItsCatchUpLevel() {
        MorpgPlayerData data = Game.serverData();
        Game.HOST.run("/class reset");
        Game.HOST.run("/class apply mage");
        // The cap bonus is raised for the levels set below and put back to 0 at the end.
        data.setLevelCapBonus(70);
        data.setLevelExact(29);
        assertFalse(MorpgClassRegistry.tryLearnTalent(data, "mage_pyromaniac"));
        // Level 30 is the mage tier's unlock level, as ClassDataTest reads it.
        data.setLevelExact(30);
        assertTrue(MorpgClassRegistry.tryLearnTalent(data, "mage_pyromaniac"));
        // A talent already learned cannot be learned twice.
        assertFalse(MorpgClassRegistry.tryLearnTalent(data, "mage_pyromaniac"));
        // The tier's other talent still waits for level 40.
        assertFalse(MorpgClassRegistry.tryLearnTalent(data, "mage_frost_storm"));
        data.setLevelExact(40);
        assertTrue(MorpgClassRegistry.tryLearnTalent(data, "mage_frost_storm"));
        // An unknown talent is refused.
        assertFalse(MorpgClassRegistry.tryLearnTalent(data, "no_such_talent"));
        data.setLevelCapBonus(0);
        Game.HOST.run("/class reset");
    }
}
