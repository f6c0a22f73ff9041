// Stand-in for the host (Minecraft 1.20.1): net.minecraft.world.inventory.tooltip.TooltipComponent, marker for tooltip images.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
