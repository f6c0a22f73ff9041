// Stand-in for the host (Minecraft 1.20.1): the attribute instances of one living entity.
package net.minecraft.world.entity.ai.attributes;

import com.google.common.collect.Multimap;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    /**
     * Syncable instances gather here, but this stub offers no getter for them, unlike vanilla's
     * getDirtyAttributes.
     */
    private final Set<AttributeInstance> dirtyAttributes = new HashSet<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    private void onAttributeModified(AttributeInstance instance) {
        if (instance.getAttribute().isClientSyncable()) dirtyAttributes.add(instance);
    }

    /** The instance of the attribute, made from the supplier on first use; null if the type lacks it. */
    public AttributeInstance getInstance(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            instance = supplier.createInstance(this::onAttributeModified, attribute);
            if (instance != null) attributes.put(attribute, instance);
        }
        return instance;
    }

    public boolean hasAttribute(Attribute attribute) {
        return attributes.get(attribute) != null || supplier.hasAttribute(attribute);
    }

    public boolean hasModifier(Attribute attribute, UUID id) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null ? instance.getModifier(id) != null : supplier.hasModifier(attribute, id);
    }

    public double getValue(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null ? instance.getValue() : supplier.getValue(attribute);
    }

    public double getBaseValue(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null ? instance.getBaseValue() : supplier.getBaseValue(attribute);
    }

    public double getModifierValue(Attribute attribute, UUID id) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance != null) {
            AttributeModifier modifier = instance.getModifier(id);
            if (modifier == null) throw new IllegalArgumentException("Can't find modifier " + id + " on attribute " + attribute);
            return modifier.getAmount();
        }
        return supplier.getModifierValue(attribute, id);
    }

    public void removeAttributeModifiers(Multimap<Attribute, AttributeModifier> modifiers) {
        modifiers.asMap().forEach((attribute, list) -> {
            AttributeInstance instance = attributes.get(attribute);
            if (instance != null) list.forEach(instance::removeModifier);
        });
    }

    /** Puts each modifier on its attribute (replacing one with the same id); attributes the entity lacks are skipped. */
    public void addTransientAttributeModifiers(Multimap<Attribute, AttributeModifier> modifiers) {
        modifiers.forEach((attribute, modifier) -> {
            AttributeInstance instance = getInstance(attribute);
            if (instance == null) return;
            instance.removeModifier(modifier);
            instance.addTransientModifier(modifier);
        });
    }

    public void assignValues(AttributeMap other) {
        other.attributes.values().forEach(instance -> {
            AttributeInstance mine = getInstance(instance.getAttribute());
            if (mine != null) mine.replaceFrom(instance);
        });
    }

    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance instance : attributes.values()) {
            ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(instance.getAttribute());
            if (id == null) continue;
            CompoundTag tag = instance.save();
            tag.putString("Name", id.toString());
            list.add(tag);
        }
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
            // Unknown or unparsable names are skipped silently; vanilla logs a warning for them.
            if (id == null) continue;
            Attribute attribute = BuiltInRegistries.ATTRIBUTE.get(id);
            if (attribute == null) continue;
            AttributeInstance instance = getInstance(attribute);
            if (instance != null) instance.load(tag);
        }
    }
}
