// Stand-in for the host (Minecraft 1.20.1 / Forge 47): a player on the server. What it receives as a
// message is printed to standard output; packets sent to it are kept on its connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerSetSpawnEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    public ServerGamePacketListenerImpl f_8906_;
    private PlayerAdvancements advancements;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    private Component tabListDisplayName;
    private boolean tabListNameSet;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.server = server;
        this.f_8924_ = server;
        this.gameMode = new ServerPlayerGameMode(this);
        setConnection(new ServerGamePacketListenerImpl(server, new Connection(), this));
    }

    /** Replaces the connection (both spellings of the field). */
    public void setConnection(ServerGamePacketListenerImpl connection) {
        this.connection = connection;
        this.f_8906_ = connection;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public ServerLevel m_284548_() {
        return serverLevel();
    }

    public MinecraftServer getServer() {
        return server;
    }

    // ---- messages ----

    @Override
    public void m_213846_(Component message) {
        // Prints instead of sending; the game sends a system chat packet to the client through the
        // connection.
        System.out.println("[" + getGameProfile().getName() + "] " + message.getString());
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        if (overlay) System.out.println("[" + getGameProfile().getName() + " action bar] " + message.getString());
        else m_213846_(message);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    // ---- game mode and permissions ----

    @Override
    public boolean m_7500_() {
        return gameMode.isCreative();
    }

    @Override
    public boolean m_5833_() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean m_20310_(int level) {
        return server != null && server.getProfilePermissions(getGameProfile()) >= level;
    }

    /** The source for commands this player runs, at its profile's permission level. */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(position(), (ServerLevel) level(),
                server.getProfilePermissions(getGameProfile()), getGameProfile().getName(), getDisplayName(), server, this);
    }

    // ---- advancements, respawn, teleport ----

    public PlayerAdvancements getAdvancements() {
        if (advancements == null) advancements = new PlayerAdvancements(this);
        return advancements;
    }

    public PlayerAdvancements m_8960_() {
        return getAdvancements();
    }

    /** Sets where the player respawns (Forge: PlayerSetSpawnEvent may cancel it). */
    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerSetSpawnEvent(this, dimension, pos, forced))) return;
        if (pos == null) {
            respawnPosition = null;
            respawnDimension = Level.OVERWORLD;
            respawnAngle = 0.0F;
            respawnForced = false;
            return;
        }
        // Only the position is compared, while the game also compares the dimension, so the same
        // position in another dimension prints no message here.
        if (sendMessage && !pos.equals(respawnPosition)) m_213846_(Component.translatable("block.minecraft.set_spawn"));
        respawnPosition = pos;
        respawnDimension = dimension;
        respawnAngle = angle;
        respawnForced = forced;
    }

    /** Where the player respawns, or null for the level's spawn. */
    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public void m_9158_(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        setRespawnPosition(dimension, pos, angle, forced, sendMessage);
    }

    /** Moves the player to the position, in another level when given one. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            setLevel(level);
            level.addNewPlayer(this);
        }
        // Moves the entity directly with no packets, while the game teleports through the
        // connection and, across levels, resends the player's level state to the client.
        moveTo(x, y, z, yRot, xRot);
    }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        teleportTo(level, x, y, z, yRot, xRot);
    }

    @Override
    public void m_6021_(double x, double y, double z) {
        connection.teleport(x, y, z, getYRot(), getXRot());
    }

    // ---- tab list name (Forge) ----

    public void refreshTabListName() {
        PlayerEvent.TabListNameFormat event = new PlayerEvent.TabListNameFormat(this);
        MinecraftForge.EVENT_BUS.post(event);
        // Only stores the name; the game's version also broadcasts the new display name to every
        // player's tab list.
        tabListDisplayName = event.getDisplayName();
        tabListNameSet = true;
    }

    // ---- ticking ----

    @Override
    public void m_8119_() {
        gameMode.tick();
        if (f_19802_ > 0) f_19802_--;
        super.m_8119_();
    }

    @Override
    public boolean isEffectiveAi() {
        return false;
    }
}
