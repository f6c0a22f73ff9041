// Stand-in for the host (Minecraft 1.20.1): teams and their members kept in memory (no objectives).
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByName = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) {
        return teamsByName.get(name);
    }

    public PlayerTeam m_83489_(String name) {
        return getPlayerTeam(name);
    }

    public PlayerTeam addPlayerTeam(String name) {
        PlayerTeam team = teamsByName.get(name);
        if (team != null) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        team = new PlayerTeam(this, name);
        teamsByName.put(name, team);
        return team;
    }

    public PlayerTeam m_83492_(String name) {
        return addPlayerTeam(name);
    }

    public void removePlayerTeam(PlayerTeam team) {
        teamsByName.remove(team.getName());
        // Members are taken out one at a time, which also empties the team's own member set;
        // Minecraft only clears the player-to-team map here, then calls its team-removed hook,
        // which this stub does not have.
        for (String player : new ArrayList<>(team.getPlayers())) removePlayerFromTeam(player, team);
    }

    public void m_83475_(PlayerTeam team) {
        removePlayerTeam(team);
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        if (getPlayersTeam(player) != null) removePlayerFromTeam(player);
        teamsByPlayer.put(player, team);
        return team.getPlayers().add(player);
    }

    public boolean m_6546_(String player, PlayerTeam team) {
        return addPlayerToTeam(player, team);
    }

    public boolean removePlayerFromTeam(String player) {
        PlayerTeam team = getPlayersTeam(player);
        if (team == null) return false;
        removePlayerFromTeam(player, team);
        return true;
    }

    public void removePlayerFromTeam(String player, PlayerTeam team) {
        if (getPlayersTeam(player) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        }
        teamsByPlayer.remove(player);
        team.getPlayers().remove(player);
    }

    public void m_6519_(String player, PlayerTeam team) {
        removePlayerFromTeam(player, team);
    }

    public PlayerTeam getPlayersTeam(String player) {
        return teamsByPlayer.get(player);
    }

    public PlayerTeam m_83500_(String player) {
        return getPlayersTeam(player);
    }

}
