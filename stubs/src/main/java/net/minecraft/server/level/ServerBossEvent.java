// Stand-in for the host (Minecraft 1.20.1): a boss bar shown to a set of players (kept in memory, never drawn).
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/**
 * Keeps players and visibility in memory only; Minecraft sends boss bar packets to the players on
 * add, remove, progress and visibility changes, and this stub sends none.
 */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(progress);
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    public void m_6543_(ServerPlayer player) {
        addPlayer(player);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
    }

    public void m_6539_(ServerPlayer player) {
        removePlayer(player);
    }

    public void removeAllPlayers() {
        players.clear();
    }

    public void m_7706_() {
        removeAllPlayers();
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean m_8323_() {
        return isVisible();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void m_8321_(boolean visible) {
        setVisible(visible);
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableCollection(players);
    }

    public Collection<ServerPlayer> m_8324_() {
        return getPlayers();
    }
}
