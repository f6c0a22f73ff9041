// Stand-in for the host (Minecraft 1.20.1): an attribute's base value and modifiers on one entity;
// getValue computes the result like vanilla (additions, then base multipliers, then total multipliers).
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<AttributeModifier.Operation, Set<AttributeModifier>> modifiersByOperation = new EnumMap<>(AttributeModifier.Operation.class);
    private final Map<UUID, AttributeModifier> modifierById = new HashMap<>();
    private final Set<AttributeModifier> permanentModifiers = new HashSet<>();
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;

    public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.getDefaultValue();
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public double m_22115_() {
        return getBaseValue();
    }

    public void setBaseValue(double value) {
        if (value == baseValue) return;
        baseValue = value;
        setDirty();
    }

    public void m_22100_(double value) {
        setBaseValue(value);
    }

    public Set<AttributeModifier> getModifiers(AttributeModifier.Operation operation) {
        return modifiersByOperation.computeIfAbsent(operation, o -> new LinkedHashSet<>());
    }

    public Set<AttributeModifier> getModifiers() {
        return Set.copyOf(modifierById.values());
    }

    public Set<AttributeModifier> m_22122_() {
        return getModifiers();
    }

    public AttributeModifier getModifier(UUID id) {
        return modifierById.get(id);
    }

    public AttributeModifier m_22111_(UUID id) {
        return getModifier(id);
    }

    public boolean hasModifier(AttributeModifier modifier) {
        return modifierById.get(modifier.getId()) != null;
    }

    private void addModifier(AttributeModifier modifier) {
        AttributeModifier old = modifierById.putIfAbsent(modifier.getId(), modifier);
        if (old != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        getModifiers(modifier.getOperation()).add(modifier);
        setDirty();
    }

    public void addTransientModifier(AttributeModifier modifier) {
        addModifier(modifier);
    }

    public void m_22118_(AttributeModifier modifier) {
        addTransientModifier(modifier);
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        addModifier(modifier);
        permanentModifiers.add(modifier);
    }

    public void m_22125_(AttributeModifier modifier) {
        addPermanentModifier(modifier);
    }

    public void removeModifier(AttributeModifier modifier) {
        getModifiers(modifier.getOperation()).remove(modifier);
        modifierById.remove(modifier.getId());
        permanentModifiers.remove(modifier);
        setDirty();
    }

    public void removeModifier(UUID id) {
        AttributeModifier modifier = getModifier(id);
        if (modifier != null) removeModifier(modifier);
    }

    public void m_22120_(UUID id) {
        removeModifier(id);
    }

    /**
     * Recomputed on every call here; vanilla caches the result until the next change marks the
     * instance dirty.
     */
    public double getValue() {
        double base = baseValue;
        for (AttributeModifier m : getModifiers(AttributeModifier.Operation.ADDITION)) base += m.getAmount();
        double value = base;
        for (AttributeModifier m : getModifiers(AttributeModifier.Operation.MULTIPLY_BASE)) value += base * m.getAmount();
        for (AttributeModifier m : getModifiers(AttributeModifier.Operation.MULTIPLY_TOTAL)) value *= 1.0 + m.getAmount();
        return attribute.sanitizeValue(value);
    }

    public double m_22135_() {
        return getValue();
    }

    /** Copies the base value and the permanent modifiers of another instance. */
    public void replaceFrom(AttributeInstance other) {
        // Transient modifiers of the source are dropped; vanilla's copy takes every modifier,
        // transient ones too.
        baseValue = other.baseValue;
        modifierById.clear();
        modifiersByOperation.clear();
        permanentModifiers.clear();
        // Each copied modifier fires onDirty through addModifier, so the callback runs once per
        // modifier and once more below; vanilla fires it once.
        for (AttributeModifier m : other.permanentModifiers) addPermanentModifier(m);
        setDirty();
    }

    public CompoundTag save() {
        // No Name key is written here, unlike vanilla; AttributeMap.save adds it instead.
        CompoundTag tag = new CompoundTag();
        tag.putDouble("Base", baseValue);
        if (!permanentModifiers.isEmpty()) {
            ListTag list = new ListTag();
            for (AttributeModifier m : permanentModifiers) list.add(m.save());
            tag.put("Modifiers", list);
        }
        return tag;
    }

    public void load(CompoundTag tag) {
        baseValue = tag.getDouble("Base");
        if (tag.contains("Modifiers", Tag.TAG_LIST)) {
            ListTag list = tag.getList("Modifiers", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                AttributeModifier m = AttributeModifier.load(list.getCompound(i));
                if (m == null) continue;
                AttributeModifier old = modifierById.get(m.getId());
                if (old != null) removeModifier(old);
                addPermanentModifier(m);
            }
        }
        setDirty();
    }

    Collection<AttributeModifier> permanentModifiers() {
        return permanentModifiers;
    }

    protected void setDirty() {
        // A null callback is skipped here; vanilla calls it without a check.
        if (onDirty != null) onDirty.accept(this);
    }
}
