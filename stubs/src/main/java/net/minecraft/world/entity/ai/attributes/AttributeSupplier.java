// Stand-in for the host (Minecraft 1.20.1): the attribute defaults of an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class AttributeSupplier {
    private final Map<Attribute, AttributeInstance> instances;

    public AttributeSupplier(Map<Attribute, AttributeInstance> instances) {
        this.instances = Map.copyOf(instances);
    }

    private AttributeInstance getAttributeInstance(Attribute attribute) {
        AttributeInstance instance = instances.get(attribute);
        // The message names the attribute by its toString, which is its description id in this
        // stub, unlike the game, which names it by its registry key; the same holds for the
        // modifier message and the frozen-instance message below.
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance;
    }

    public double getValue(Attribute attribute) {
        return getAttributeInstance(attribute).getValue();
    }

    public double getBaseValue(Attribute attribute) {
        return getAttributeInstance(attribute).getBaseValue();
    }

    public double getModifierValue(Attribute attribute, UUID id) {
        AttributeModifier modifier = getAttributeInstance(attribute).getModifier(id);
        if (modifier == null) throw new IllegalArgumentException("Can't find modifier " + id + " on attribute " + attribute);
        return modifier.getAmount();
    }

    /** A fresh instance of the attribute with this supplier's defaults, null if it has none. */
    public AttributeInstance createInstance(Consumer<AttributeInstance> onDirty, Attribute attribute) {
        AttributeInstance template = instances.get(attribute);
        if (template == null) return null;
        AttributeInstance instance = new AttributeInstance(attribute, onDirty);
        instance.replaceFrom(template);
        return instance;
    }

    public boolean hasAttribute(Attribute attribute) {
        return instances.containsKey(attribute);
    }

    public boolean hasModifier(Attribute attribute, UUID id) {
        AttributeInstance instance = instances.get(attribute);
        return instance != null && instance.getModifier(id) != null;
    }

    /** The attributes this supplier gives defaults for. */
    public java.util.Set<Attribute> attributes() {
        return instances.keySet();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<Attribute, AttributeInstance> builder = new HashMap<>();
        private boolean instanceFrozen;

        public Builder() {
        }

        /** Starts from the values of another supplier (Forge). */
        public Builder(AttributeSupplier other) {
            builder.putAll(other.instances);
        }

        private AttributeInstance create(Attribute attribute) {
            AttributeInstance instance = new AttributeInstance(attribute, i -> {
                if (instanceFrozen) throw new UnsupportedOperationException("Tried to change value for default attribute instance: " + attribute);
            });
            builder.put(attribute, instance);
            return instance;
        }

        public Builder add(Attribute attribute) {
            create(attribute);
            return this;
        }

        public Builder add(Attribute attribute, double value) {
            create(attribute).setBaseValue(value);
            return this;
        }

        public Builder m_22268_(Attribute attribute, double value) {
            return add(attribute, value);
        }

        public boolean hasAttribute(Attribute attribute) {
            return builder.containsKey(attribute);
        }

        /** Copies the entries of another builder into this one (Forge). */
        public void combine(Builder other) {
            builder.putAll(other.builder);
        }

        public AttributeSupplier build() {
            instanceFrozen = true;
            return new AttributeSupplier(builder);
        }

        public AttributeSupplier m_22265_() {
            return build();
        }
    }
}
