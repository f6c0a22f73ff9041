// Stand-in for the host (Forge 47): Forge's own content (its attributes: entity reach, swim speed, ...).
package net.minecraftforge.common;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {
    public static final RegistryObject<Attribute> SWIM_SPEED = attribute("swim_speed", "forge.swim_speed", 1.0D, 0.0D, 1024.0D);
    public static final RegistryObject<Attribute> NAMETAG_DISTANCE = attribute("nametag_distance", "forge.name_tag_distance", 64.0D, 0.0D, 64.0D);
    public static final RegistryObject<Attribute> ENTITY_GRAVITY = attribute("entity_gravity", "forge.entity_gravity", 0.08D, -8.0D, 8.0D);
    public static final RegistryObject<Attribute> BLOCK_REACH = attribute("block_reach", "forge.block_reach", 4.5D, 0.0D, 1024.0D);
    public static final RegistryObject<Attribute> ENTITY_REACH = attribute("entity_reach", "forge.entity_reach", 3.0D, 0.0D, 1024.0D);
    public static final RegistryObject<Attribute> STEP_HEIGHT_ADDITION = attribute("step_height_addition", "forge.step_height", 0.0D, -512.0D, 512.0D);

    private ForgeMod() {
    }

    /** Registers a Forge attribute in the attribute registry (as "forge:name") and returns its handle. */
    private static RegistryObject<Attribute> attribute(String name, String descriptionId, double def, double min, double max) {
        ResourceLocation id = new ResourceLocation("forge", name);
        // Forge adds these attributes through a deferred register while registries are being
        // filled. This stub registers each one directly in the vanilla attribute registry when the
        // class loads, and skips any id that is already there.
        if (!BuiltInRegistries.ATTRIBUTE.containsKey(id)) {
            Registry.register(BuiltInRegistries.ATTRIBUTE, id, new RangedAttribute(descriptionId, def, min, max));
        }
        return RegistryObject.create(id, ForgeRegistries.ATTRIBUTES);
    }
}
