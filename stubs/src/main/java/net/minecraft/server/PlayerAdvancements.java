// Stand-in for the host (Minecraft 1.20.1): one player's advancement progress, kept in memory.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();
    private ServerPlayer player;

    public PlayerAdvancements() {
    }

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(Advancement advancement) {
        return progress.computeIfAbsent(advancement, a -> {
            AdvancementProgress p = new AdvancementProgress();
            p.update(a.getCriteria());
            return p;
        });
    }

    public AdvancementProgress m_135996_(Advancement advancement) {
        return getOrStartProgress(advancement);
    }

    /**
     * Only records the criterion; Minecraft also grants rewards and announces on completion.
     */
    public boolean award(Advancement advancement, String criterion) {
        return getOrStartProgress(advancement).grantProgress(criterion);
    }

    public boolean m_135988_(Advancement advancement, String criterion) {
        return award(advancement, criterion);
    }

    public boolean revoke(Advancement advancement, String criterion) {
        return getOrStartProgress(advancement).revokeProgress(criterion);
    }

    /**
     * Does nothing; Minecraft writes the progress to the player's file.
     */
    public void save() {
    }
}
