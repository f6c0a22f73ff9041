/*
 * Keeps tournament progress for a server: a running switch, per-player points, soul counts, flags
 * and PvP kill history, per-party flags, and an in-memory boss damage tally. It converts all of
 * this to and from one compound tag. Party membership and names are read from TourneyApi at call
 * time, so team totals are recomputed from member scores and never stored. Callers reach the
 * shared instance through get, and scoring methods do nothing unless running is true. Boss damage
 * is never written by m_7176_, and bossClaimants clears it after every call.
 */
package ru.renvovia.disptourney.game;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import ru.renvovia.mmorpg.api.TourneyApi;

/**
 * Persistent tournament state.
 * Parties and members are provided through {@link TourneyApi}.
 * Serialized into a single compound tag under the key "disptourney".
 */
public final class TourneySavedData extends SavedData {

    public static final String KEY = "disptourney";

    /**
     * Written and read under the "running" key; awardPvp, addPoints, addSoul and recordBossDamage
     * all return early while it is false.
     */
    private boolean running;

    /** Per-player score (points, souls, flags, pvp tracking). */
    private final Map<UUID, Score> scores = new HashMap<>();
    /** Per-team flags keyed by party id. */
    private final Map<String, Set<String>> teamFlags = new HashMap<>();
    /** Boss damage accumulator: player uuid -> total damage. */
    private final Map<UUID, Float> bossDamage = new HashMap<>();

    /**
     * One record per player UUID. The victim set and kill timestamps only grow; resetAll is the
     * one place that discards them, by clearing the whole scores map.
     */
    private static final class Score {
        String name;
        int points;
        int souls;
        String lastTeam; // previous team id, null = unknown
        final Set<String> flags = new HashSet<>();
        final Set<UUID> uniqueVictims = new HashSet<>();
        final Map<UUID, Long> lastKillMs = new HashMap<>();

        Score(String name) {
            this.name = name;
        }
    }

    /**
     * Ten minutes, that is 10 × 60 × 1000 = 600000 ms, the window in which a second kill of the
     * same victim by the same killer earns nothing.
     */
    public static final long PVP_REPEAT_MS = 10L * 60L * 1000L;

    /**
     * Passes load, the no-arg constructor and KEY to the storage obtained from the server, so
     * every caller shares one instance per server.
     */
    public static TourneySavedData get(MinecraftServer server) {
        DimensionDataStorage storage = server.m_129783_().m_8895_();
        return storage.m_164861_(TourneySavedData::load, TourneySavedData::new, KEY);
    }

    /**
     * Rebuilds state from the layout m_7176_ writes. Malformed entries are dropped one by one
     * instead of failing the whole load.
     */
    public static TourneySavedData load(CompoundTag tag) {
        TourneySavedData data = new TourneySavedData();
        data.running = tag.m_128471_("running");

        ListTag list = tag.m_128437_("players", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag p = list.m_128728_(i);
            UUID id = p.m_128342_("id");
            Score score = new Score(p.m_128461_("name"));
            score.points = p.m_128451_("points");
            score.souls = p.m_128451_("souls");
            // m_7176_ writes an empty string for a null lastTeam, so an empty value maps back to
            // null here and trackTeam treats the player as not yet seen.
            score.lastTeam = p.m_128461_("team").isEmpty() ? null : p.m_128461_("team");
            for (Tag f : p.m_128437_("flags", 8)) {
                String s = f.m_7916_();
                if (!s.isEmpty()) {
                    score.flags.add(s);
                }
            }
            // A victim string that is empty or not a valid UUID is skipped silently, so one bad
            // entry does not abort loading of the player.
            for (Tag v : p.m_128437_("uniqueVictims", 8)) {
                String s = v.m_7916_();
                if (!s.isEmpty()) {
                    try {
                        score.uniqueVictims.add(UUID.fromString(s));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
            ListTag lastKills = p.m_128437_("lastKills", 10);
            for (int k = 0; k < lastKills.size(); k++) {
                CompoundTag kill = lastKills.m_128728_(k);
                String vid = kill.m_128461_("victim");
                // An empty or malformed victim id makes UUID.fromString throw, and that kill
                // timestamp is discarded.
                try {
                    score.lastKillMs.put(UUID.fromString(vid), kill.m_128454_("at"));
                } catch (IllegalArgumentException ignored) {
                }
            }
            // If two entries share an id, the later one replaces the earlier.
            data.scores.put(id, score);
        }

        ListTag teams = tag.m_128437_("teams", 10);
        for (int i = 0; i < teams.size(); i++) {
            CompoundTag t = teams.m_128728_(i);
            String team = t.m_128461_("id");
            Set<String> flags = new HashSet<>();
            for (Tag f : t.m_128437_("flags", 8)) {
                String s = f.m_7916_();
                if (!s.isEmpty()) {
                    flags.add(s);
                }
            }
            // Teams with an empty id are dropped, though their flags were already parsed.
            if (!team.isEmpty()) {
                data.teamFlags.put(team, flags);
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("running", running);

        ListTag list = new ListTag();
        for (var entry : scores.entrySet()) {
            Score s = entry.getValue();
            CompoundTag p = new CompoundTag();
            p.m_128362_("id", entry.getKey());
            p.m_128359_("name", s.name);
            p.m_128405_("points", s.points);
            p.m_128405_("souls", s.souls);
            p.m_128359_("team", s.lastTeam == null ? "" : s.lastTeam);
            ListTag flags = new ListTag();
            for (String f : s.flags) {
                flags.add(StringTag.m_129297_(f));
            }
            p.m_128365_("flags", flags);
            ListTag unique = new ListTag();
            for (UUID v : s.uniqueVictims) {
                unique.add(StringTag.m_129297_(v.toString()));
            }
            p.m_128365_("uniqueVictims", unique);
            ListTag lastKills = new ListTag();
            for (var kk : s.lastKillMs.entrySet()) {
                CompoundTag kill = new CompoundTag();
                kill.m_128359_("victim", kk.getKey().toString());
                // Timestamps are stored as raw System.currentTimeMillis values, so the rate limit
                // keeps working across restarts.
                kill.m_128356_("at", kk.getValue());
                lastKills.add(kill);
            }
            p.m_128365_("lastKills", lastKills);
            list.add(p);
        }
        tag.m_128365_("players", list);

        ListTag teams = new ListTag();
        for (var entry : teamFlags.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", entry.getKey());
            ListTag flags = new ListTag();
            for (String f : entry.getValue()) {
                flags.add(StringTag.m_129297_(f));
            }
            t.m_128365_("flags", flags);
            teams.add(t);
        }
        tag.m_128365_("teams", teams);
        return tag;
    }

    // --- tournament control ----------------------------------------------

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
        m_77762_();
    }

    /**
     * Wipes scores, kill histories, team flags and boss damage, but leaves running untouched.
     */
    public void resetAll() {
        scores.clear();
        teamFlags.clear();
        bossDamage.clear();
        m_77762_();
    }

    // --- players & parties ----------------------------------------------

    /** Make sure the player has a score entry and keep the stored name current. */
    public void ensure(ServerPlayer player) {
        // Creates a score on first sight and rewrites the stored name when it changes, so saved
        // names follow renames.
        UUID id = player.m_20148_();
        Score score = scores.get(id);
        if (score == null) {
            score = new Score(player.m_36316_().getName());
            scores.put(id, score);
            m_77762_();
        } else if (!player.m_36316_().getName().equals(score.name)) {
            score.name = player.m_36316_().getName();
            m_77762_();
        }
    }

    /**
     * Never returns null, because ensure inserts a missing entry first.
     */
    private Score score(ServerPlayer player) {
        ensure(player);
        return scores.get(player.m_20148_());
    }

    /** Track team membership: reset personal points on team change, persist lastTeam. */
    public void trackTeam(ServerPlayer player) {
        // With no party, now is null. Comparing against "" and then storing null means a player
        // who leaves a party is treated as a first sighting next time. Moving from party A to
        // party B sets points to 0 and records B.
        Score s = score(player);
        String now = teamId(player);
        if (s.lastTeam == null) {
            s.lastTeam = now;
            if (now != null) m_77762_();
            return; // first sighting, nothing to reset
        }
        if (!(now == null ? "" : now).equals(s.lastTeam)) {
            if (s.points != 0) {
                s.points = 0;
                m_77762_();
            }
            s.lastTeam = now;
            m_77762_();
        }
    }

    /**
     * Returns null when TourneyApi reports no party; addPoints and addSoul use that null to refuse
     * scoring.
     */
    public String teamId(ServerPlayer player) {
        TourneyApi.PartyView p = TourneyApi.partyOf(player);
        return p == null ? null : p.getId();
    }

    /** Resolve a party id to its current name, fallback to id. */
    public static String teamName(net.minecraft.server.MinecraftServer server, String teamId) {
        // If no party matches, the id itself is returned. A null id therefore yields null.
        for (TourneyApi.PartyView p : TourneyApi.parties(server)) {
            if (p.getId().equals(teamId)) {
                return p.getName();
            }
        }
        return teamId;
    }

    /** Sum of points of all members of a given team (by party id). */
    public int teamPoints(net.minecraft.server.MinecraftServer server, String teamId) {
        int sum = 0;
        for (TourneyApi.PartyView p : TourneyApi.parties(server)) {
            if (!p.getId().equals(teamId)) {
                continue;
            }
            for (TourneyApi.Member m : p.getMembers()) {
                Score s = scores.get(m.getUuid());
                if (s != null) {
                    sum += s.points;
                }
            }
            break;
        }
        return sum;
    }

    public boolean hasFlag(ServerPlayer player, String flag) {
        return score(player).flags.contains(flag);
    }

    public boolean setFlag(ServerPlayer player, String flag) {
        Score s = score(player);
        if (s.flags.add(flag)) {
            m_77762_();
            return true;
        }
        return false;
    }

    /**
     * Even a read creates an empty flag set for an unknown team, and that set is later saved.
     */
    public boolean teamFlag(String teamId, String flag) {
        return teamFlags.computeIfAbsent(teamId, k -> new HashSet<>()).contains(flag);
    }

    public boolean setTeamFlag(String teamId, String flag) {
        if (teamFlags.computeIfAbsent(teamId, k -> new HashSet<>()).add(flag)) {
            m_77762_();
            return true;
        }
        return false;
    }

    public int points(ServerPlayer player) {
        return score(player).points;
    }

    /** Party id of the strictly leading team (team-wide points > 150 minimum), or null. */
    public String leadingTeamId(net.minecraft.server.MinecraftServer server) {
        String best = null;
        int bestPts = 150;
        for (TourneyApi.PartyView p : TourneyApi.parties(server)) {
            int sum = teamPoints(server, p.getId());
            if (sum > bestPts) {
                bestPts = sum;
                best = p.getId();
            }
        }
        return best;
    }

    /**
     * Bypasses running and the party check, and sends no announcement or milestone broadcast.
     */
    public void setPoints(ServerPlayer player, int value) {
        score(player).points = value;
        m_77762_();
    }

    // --- scoring ---------------------------------------------------------

    /**
     * PvP kill scoring with 10-minute rate limit on the same victim.
     * Returns 0 if suppressed, otherwise points awarded (5 unique, 2 repeat).
     */
    public int awardPvp(ServerPlayer killer, ServerPlayer victim) {
        // Self-kills and kills while stopped give nothing and leave the kill history untouched.
        if (!running) return 0;
        if (killer.m_20148_().equals(victim.m_20148_())) return 0;
        Score s = score(killer);
        UUID victimId = victim.m_20148_();
        long now = System.currentTimeMillis();
        Long last = s.lastKillMs.get(victimId);
        // For example, a kill at t followed by one at t + 5 min returns 0. One at t + 11 min
        // passes and scores as a repeat.
        if (last != null && now - last < PVP_REPEAT_MS) return 0; // rate-limited

        // The victim set and timestamp are updated before addPoints runs. A killer without a party
        // still has the kill recorded and gets 5 or 2 returned, even though addPoints awards
        // nothing.
        boolean unique = !s.uniqueVictims.contains(victimId);
        s.uniqueVictims.add(victimId);
        s.lastKillMs.put(victimId, now);
        m_77762_();

        int amount = unique ? 5 : 2;
        addPoints(killer, amount, unique ? "убийство игрока (уникальное)" : "убийство игрока (повтор)");
        return amount;
    }

    /** Add points, announce the gain to the scorer, and broadcast every crossed multiple of 100 to all players. */
    public void addPoints(ServerPlayer player, int amount, String reason) {
        if (!running) return;
        if (teamId(player) == null) return; // only players in a party score

        Score s = score(player);
        // The team total is taken before and after, so the milestone test sees the team's sum, not
        // the player's own points.
        int before = teamPoints(player.f_8924_, teamId(player));
        s.points += amount;
        m_77762_();
        int after = teamPoints(player.f_8924_, teamId(player));

        player.m_213846_(Component.m_237110_("commands.disptourney.plus", amount, reason)
                .m_130940_(ChatFormatting.GOLD));

        // Broadcast only when the team total crosses a multiple of 100.
        if (after / 100 > before / 100) {
            String name = teamName(player.f_8924_, teamId(player));
            Component msg = Component.m_237110_("commands.disptourney.milestone", name, after)
                    .m_130940_(ChatFormatting.AQUA);
            for (ServerPlayer p : player.f_8924_.m_6846_().m_11314_()) {
                p.m_213846_(msg);
            }
        }
    }

    public void addSoul(ServerPlayer player) {
        if (!running || teamId(player) == null) return;
        Score s = score(player);
        // The soul count rises only while under 5, so a player's sixth and later souls add neither
        // souls nor points.
        if (s.souls >= 5) return; // max 5 souls per player
        s.souls++;
        addPoints(player, 1, "Беспокойная душа");
    }

    // --- boss damage accumulation ----------------------------------------

    public void recordBossDamage(ServerPlayer player, float amount) {
        if (!running) return;
        // Totals are summed per player with Float::sum and are kept only in memory.
        bossDamage.merge(player.m_20148_(), amount, Float::sum);
    }

    /**
     * Players that are eligible to claim the boss flag:
     * total damage > 100 AND within 60 blocks at death. Resets accumulator.
     */
    public List<ServerPlayer> bossClaimants(net.minecraft.world.entity.LivingEntity knight) {
        List<ServerPlayer> out = new ArrayList<>();
        // Checks every ServerPlayer in the list from knight.m_9236_().m_6907_(). A player needs
        // strictly more than 100 damage and an m_20270_ value to the knight of 60 or less.
        for (ServerPlayer p : knight.m_9236_().m_6907_().stream()
                .filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList()) {
            Float dmg = bossDamage.get(p.m_20148_());
            if (dmg == null || dmg <= 100f) continue;
            if (p.m_20270_(knight) > 60.0) continue;
            out.add(p);
        }
        // Clears the totals for everyone, including players who did not qualify, so the next boss
        // starts from zero.
        bossDamage.clear();
        return out;
    }

    // --- snapshot for UI / scoreboard ------------------------------------

    public List<TeamRow> snapshot(MinecraftServer server) {
        // Lists every member, even those without a score, while the sum counts only scored
        // members.
        List<TeamRow> rows = new ArrayList<>();
        for (TourneyApi.PartyView p : TourneyApi.parties(server)) {
            int sum = 0;
            List<MemberView> members = new ArrayList<>();
            for (TourneyApi.Member m : p.getMembers()) {
                Score s = scores.get(m.getUuid());
                if (s != null) {
                    sum += s.points;
                }
                members.add(new MemberView(m.getName(), m.getOnline()));
            }
            rows.add(new TeamRow(p.getName(), sum, members));
        }
        // Sorts by points descending, then by name ignoring case. For example, "beta" 40, "Alpha"
        // 40 and "gamma" 90 become gamma, Alpha, beta.
        rows.sort(Comparator.comparingInt(TeamRow::points).reversed()
                .thenComparing(TeamRow::name, String.CASE_INSENSITIVE_ORDER));
        return rows;
    }

    public record TeamRow(String name, int points, List<MemberView> members) {
    }

    public record MemberView(String name, boolean online) {
    }
}
