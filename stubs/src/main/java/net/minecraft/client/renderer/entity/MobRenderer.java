// Stand-in for the host (Minecraft 1.20.1 / Forge 47): placeholder, members come from the mod's callers.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class MobRenderer<T extends Mob, M extends EntityModel<T>> extends EntityRenderer<T> {
}
