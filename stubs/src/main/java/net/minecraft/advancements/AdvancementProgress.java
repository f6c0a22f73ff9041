// Stand-in for the host (Minecraft 1.20.1): which criteria of an advancement a player has.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> criteria = new LinkedHashSet<>();
    private final Set<String> granted = new LinkedHashSet<>();

    public void update(Set<String> criteria) {
        this.criteria.clear();
        this.criteria.addAll(criteria);
    }

    /** Done once every criterion is granted (and at least one was granted). */
    public boolean isDone() {
        if (granted.isEmpty()) return false;
        return granted.containsAll(criteria);
    }

    public boolean m_8193_() {
        return isDone();
    }

    public boolean grantProgress(String criterion) {
        return granted.add(criterion);
    }

    public boolean revokeProgress(String criterion) {
        return granted.remove(criterion);
    }

}
