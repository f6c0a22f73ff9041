// Stand-in for the host (Minecraft 1.20.1 / Forge 47): placeholder, members come from the mod's callers.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
}
