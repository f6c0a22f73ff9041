// Stand-in for the host (Minecraft 1.20.1): the recent damage a living entity took.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    private final List<Entry> entries = new ArrayList<>();
    private final LivingEntity mob;
    private boolean inCombat;

    public CombatTracker(LivingEntity mob) {
        this.mob = mob;
    }

    public void recordDamage(DamageSource source, float damage) {
        entries.add(new Entry(source, damage, mob.getTickCount()));
        inCombat = true;
    }

    /** Forgets the recorded damage once the entity is dead or out of combat. */
    public void recheckStatus() {
        if (!mob.isAlive()) {
            entries.clear();
            inCombat = false;
        }
    }

    public void m_19296_() {
        recheckStatus();
    }

    public LivingEntity getMob() {
        return mob;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /** One recorded hit. */
    public record Entry(DamageSource source, float damage, int tick) {
    }
}
