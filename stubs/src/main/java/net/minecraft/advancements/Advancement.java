// Stand-in for the host (Minecraft 1.20.1): an advancement (id and criterion names).
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/**
 * Only criterion names here; the game's getCriteria maps each name to its Criterion.
 */
public class Advancement {
    private final ResourceLocation id;
    private final Advancement parent;
    private final Set<String> criteria;

    public Advancement(ResourceLocation id, Advancement parent, Set<String> criteria) {
        this.id = id;
        this.parent = parent;
        this.criteria = new LinkedHashSet<>(criteria);
    }

    public ResourceLocation getId() {
        return id;
    }

    public Advancement getParent() {
        return parent;
    }

    public Set<String> getCriteria() {
        return criteria;
    }

    @Override
    public String toString() {
        return "Advancement{" + id + "}";
    }
}
