// Stand-in for the host (Minecraft 1.20.1): the server's online players (their data saved under world/playerdata)
// and operators; broadcasts print to stdout.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> opLevels = new HashMap<>();
    private int maxPlayers = 20;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Puts the player online: its saved data (world/playerdata/<uuid>.dat) is read back when there
     * is some, it joins the list and its level (the overworld when it has none of this server) gets
     * it through addNewPlayer.
     */
    public void placeNewPlayer(ServerPlayer player) {
        if (players.contains(player)) return;
        File file = playerFile(player);
        if (file.isFile()) {
            try {
                player.load(NbtIo.readCompressed(file));
            } catch (IOException e) {
                System.err.println("Failed to load player data for " + player.getGameProfile().getName() + ": " + e);
            }
        }
        players.add(player);
        ServerLevel level = player.level() instanceof ServerLevel sl && sl.getServer() == server ? sl : server.overworld();
        level.addNewPlayer(player);
    }

    /** Saves the player, takes it offline and removes it from its level's entity list. */
    public void remove(ServerPlayer player) {
        save(player);
        players.remove(player);
        player.discard();
        if (player.level() != null) player.level().purgeRemovedEntities();
    }

    /** Writes the player's data (with its capabilities) to world/playerdata/<uuid>.dat. */
    protected void save(ServerPlayer player) {
        File file = playerFile(player);
        try {
            file.getParentFile().mkdirs();
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), file);
        } catch (IOException e) {
            System.err.println("Failed to save player data for " + player.getGameProfile().getName() + ": " + e);
        }
    }

    public void saveAll() {
        for (ServerPlayer p : players) save(p);
    }

    private File playerFile(ServerPlayer player) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getUUID() + ".dat").toFile();
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public List<ServerPlayer> m_11314_() {
        return getPlayers();
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public ServerPlayer m_11259_(UUID uuid) {
        return getPlayer(uuid);
    }

    public int getPlayerCount() {
        return players.size();
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    /** Prints the message's text to standard output. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        System.out.println(message.getString());
    }

    public void m_240416_(Component message, boolean overlay) {
        broadcastSystemMessage(message, overlay);
    }

    // ---- operators ----

    public void op(GameProfile profile) {
        setOpLevel(profile.getId(), server.getOperatorUserPermissionLevel());
    }

    public boolean isOp(GameProfile profile) {
        return opLevels.containsKey(profile.getId());
    }

    /** Sets the permission level of a player (0 removes operator rights). */
    public void setOpLevel(UUID uuid, int level) {
        if (level <= 0) opLevels.remove(uuid);
        else opLevels.put(uuid, level);
    }

    /** The permission level of a player: its op level, or 0. */
    public int getOpLevel(UUID uuid) {
        Integer level = opLevels.get(uuid);
        return level == null ? 0 : level;
    }

    public void removeAll() {
        for (ServerPlayer p : new ArrayList<>(players)) remove(p);
    }
}
