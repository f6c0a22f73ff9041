// Stand-in for the host (Minecraft 1.20.1): per-item use cooldowns of a player, counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Cooldown> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        return getCooldownPercent(item, 0.0F) > 0.0F;
    }

    public float getCooldownPercent(Item item, float partialTick) {
        Cooldown cooldown = cooldowns.get(item);
        if (cooldown == null) return 0.0F;
        float total = (float) (cooldown.endTime - cooldown.startTime);
        float left = (float) cooldown.endTime - ((float) tickCount + partialTick);
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }

    /** Counts one tick and forgets the cooldowns that are over. */
    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(c -> c.endTime <= tickCount);
    }

    public void addCooldown(Item item, int ticks) {
        // Unlike Minecraft, no onCooldownStarted hook runs here, and tick and removeCooldown run
        // no onCooldownEnded, so nothing is sent to a client.
        cooldowns.put(item, new Cooldown(tickCount, tickCount + ticks));
    }

    public void m_41524_(Item item, int ticks) {
        addCooldown(item, ticks);
    }

    public void removeCooldown(Item item) {
        cooldowns.remove(item);
    }

    private record Cooldown(int startTime, int endTime) {
    }
}
