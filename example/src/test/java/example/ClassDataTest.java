/*
 * Reads the class registry's bundled definitions: their count, the mage's base values, name key
 * and first tier, and the alias spelled with one s.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;

import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.core.classes.MorpgClassDef;
import ru.renvovia.mmorpg.core.classes.MorpgClassRegistry;

class ClassDataTest {
    @Test
    void registryHoldsTheNineteenBundledClassesWithTheirFields() {
        // Reading Game.HOST initialises Game before the registry is read.
        assertNotNull(Game.HOST);
        assertEquals(19, MorpgClassRegistry.all().size());
        MorpgClassDef mage = MorpgClassRegistry.byId("Mage");
        assertEquals(List.of(6, 2, 30, 2), List.of(mage.getBaseStr(), mage.getBaseAgi(), mage.getBaseInt(), mage.getBaseEnd()));
        assertEquals("class.dispersion.mage", mage.getNameKey());
        assertEquals(30, mage.getTiers().get(0).getUnlockLevel());
        assertEquals("mage_pyromaniac", mage.getTiers().get(0).getLeft().getId());
        // Both spellings resolve to the same definition.
        assertEquals(MorpgClassRegistry.byId("assasin"), MorpgClassRegistry.byId("assassin"));
    }
}
