// Stand-in for the host (Minecraft 1.20.1): the vanilla armor materials.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

public enum ArmorMaterials implements ArmorMaterial {
    LEATHER("leather", 5, new int[]{1, 2, 3, 1}, 15, "item.armor.equip_leather", 0.0F, 0.0F, () -> Ingredient.of(Items.LEATHER)),
    CHAIN("chainmail", 15, new int[]{1, 4, 5, 2}, 12, "item.armor.equip_chain", 0.0F, 0.0F, () -> Ingredient.of(Items.IRON_INGOT)),
    IRON("iron", 15, new int[]{2, 5, 6, 2}, 9, "item.armor.equip_iron", 0.0F, 0.0F, () -> Ingredient.of(Items.IRON_INGOT)),
    GOLD("gold", 7, new int[]{1, 3, 5, 2}, 25, "item.armor.equip_gold", 0.0F, 0.0F, () -> Ingredient.of(Items.GOLD_INGOT)),
    DIAMOND("diamond", 33, new int[]{3, 6, 8, 3}, 10, "item.armor.equip_diamond", 2.0F, 0.0F, () -> Ingredient.of(Items.DIAMOND)),
    TURTLE("turtle", 25, new int[]{2, 5, 6, 2}, 9, "item.armor.equip_turtle", 0.0F, 0.0F, () -> Ingredient.of(Items.SCUTE)),
    NETHERITE("netherite", 37, new int[]{3, 6, 8, 3}, 15, "item.armor.equip_netherite", 3.0F, 0.1F, () -> Ingredient.of(Items.NETHERITE_INGOT));

    private static final EnumMap<ArmorItem.Type, Integer> HEALTH_FUNCTION_FOR_TYPE = new EnumMap<>(ArmorItem.Type.class);

    static {
        HEALTH_FUNCTION_FOR_TYPE.put(ArmorItem.Type.BOOTS, 13);
        HEALTH_FUNCTION_FOR_TYPE.put(ArmorItem.Type.LEGGINGS, 15);
        HEALTH_FUNCTION_FOR_TYPE.put(ArmorItem.Type.CHESTPLATE, 16);
        HEALTH_FUNCTION_FOR_TYPE.put(ArmorItem.Type.HELMET, 11);
    }

    private final String name;
    private final int durabilityMultiplier;
    /** Defense for boots, leggings, chestplate, helmet. */
    private final int[] protection;
    private final int enchantmentValue;
    private final String soundId;
    private final float toughness;
    private final float knockbackResistance;
    private final Supplier<Ingredient> repairIngredient;
    private SoundEvent sound;
    private Ingredient repair;

    ArmorMaterials(String name, int durabilityMultiplier, int[] protection, int enchantmentValue, String soundId,
                   float toughness, float knockbackResistance, Supplier<Ingredient> repairIngredient) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.protection = protection;
        this.enchantmentValue = enchantmentValue;
        this.soundId = soundId;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
        this.repairIngredient = repairIngredient;
    }

    private static int index(ArmorItem.Type type) {
        return switch (type) {
            case BOOTS -> 0;
            case LEGGINGS -> 1;
            case CHESTPLATE -> 2;
            case HELMET -> 3;
        };
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        return HEALTH_FUNCTION_FOR_TYPE.get(type) * durabilityMultiplier;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        return protection[index(type)];
    }

    @Override
    public int m_6646_() {
        return enchantmentValue;
    }

    @Override
    public SoundEvent m_7344_() {
        // In this stub the equip sound is built on first call from soundId through
        // SoundEvent.m_262824_, so it is a separate event object. The game instead returns the
        // SoundEvents constant registered for that material.
        if (sound == null) sound = SoundEvent.m_262824_(new ResourceLocation(soundId));
        return sound;
    }

    @Override
    public Ingredient m_6230_() {
        if (repair == null) repair = repairIngredient.get();
        return repair;
    }

    @Override
    public String m_6082_() {
        return name;
    }

    @Override
    public float m_6651_() {
        return toughness;
    }

    @Override
    public float m_6649_() {
        return knockbackResistance;
    }
}
