// Stand-in for the host (Minecraft 1.20.1): a potion kind (its effects), as carried by effect clouds.
package net.minecraft.world.item.alchemy;

import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

public class Potion {
    private final String name;
    private final List<MobEffectInstance> effects;

    public Potion(MobEffectInstance... effects) {
        this(null, effects);
    }

    public Potion(String name, MobEffectInstance... effects) {
        this.name = name;
        this.effects = List.of(effects);
    }

    public String getName(String prefix) {
        return prefix + (name == null ? "empty" : name);
    }

    public List<MobEffectInstance> getEffects() {
        return effects;
    }

}
