// Stand-in for the host (Minecraft 1.20.1): a change to an attribute value (id, name, amount, operation).
package net.minecraft.world.entity.ai.attributes;

import java.util.Objects;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;

public class AttributeModifier {
    private final double amount;
    private final Operation operation;
    private final String name;
    private final UUID id;

    public AttributeModifier(String name, double amount, Operation operation) {
        this(UUID.randomUUID(), name, amount, operation);
    }

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID getId() {
        return id;
    }

    public UUID m_22209_() {
        return getId();
    }

    public String getName() {
        return name;
    }

    public String m_22214_() {
        return getName();
    }

    public Operation getOperation() {
        return operation;
    }

    public Operation m_22217_() {
        return getOperation();
    }

    public double getAmount() {
        return amount;
    }

    public double m_22218_() {
        return getAmount();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", name);
        tag.putDouble("Amount", amount);
        tag.putInt("Operation", operation.toValue());
        tag.putUUID("UUID", id);
        return tag;
    }

    public static AttributeModifier load(CompoundTag tag) {
        try {
            UUID id = tag.getUUID("UUID");
            return new AttributeModifier(id, tag.getString("Name"), tag.getDouble("Amount"), Operation.fromValue(tag.getInt("Operation")));
        } catch (Exception e) {
            // Failures give null silently; vanilla also logs a warning.
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Any subclass instance with the same id counts as equal here; vanilla requires the same
        // class.
        return o instanceof AttributeModifier other && Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "AttributeModifier{amount=" + amount + ", operation=" + operation + ", name='" + name + "', id=" + id + "}";
    }

    public enum Operation {
        ADDITION(0),
        MULTIPLY_BASE(1),
        MULTIPLY_TOTAL(2);

        private static final Operation[] OPERATIONS = {ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL};
        private final int value;

        Operation(int value) {
            this.value = value;
        }

        public int toValue() {
            return value;
        }

        public static Operation fromValue(int value) {
            if (value < 0 || value >= OPERATIONS.length) throw new IllegalArgumentException("No operation with value " + value);
            return OPERATIONS[value];
        }
    }
}
