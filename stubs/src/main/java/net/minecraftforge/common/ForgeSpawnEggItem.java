// Stand-in for the host (Minecraft 1.20.1 / Forge 47): placeholder, members come from the mod's callers.
package net.minecraftforge.common;

import net.minecraft.world.item.Item;

public class ForgeSpawnEggItem extends Item {
}
