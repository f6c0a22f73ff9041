// Stand-in for the host (Minecraft 1.20.1): who runs a command (server, level, entity, position, permission level).
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.function.Supplier;

/**
 * Reports output by printing to standard output. sendSuccess ignores allowLogging here, while
 * Minecraft sends the message to the source and, when allowLogging is set, also to the server's
 * operators. sendFailure prints a "[failure]" prefix, while Minecraft sends the message to the
 * source in red.
 */
public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY =
            new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));

    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;

    /** Real Minecraft also takes a CommandSource and a rotation; this stand-in prints output itself. */
    public CommandSourceStack(Vec3 worldPosition, ServerLevel level, int permissionLevel, String textName,
                              Component displayName, MinecraftServer server, Entity entity) {
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public MinecraftServer m_81377_() {
        return getServer();
    }

    public ServerLevel getLevel() {
        return level;
    }

    public ServerLevel m_81372_() {
        return getLevel();
    }

    public Vec3 getPosition() {
        return worldPosition;
    }

    public Vec3 m_81371_() {
        return getPosition();
    }

    /** The entity running the command, or null for the console. */
    public Entity getEntity() {
        return entity;
    }

    public Entity m_81373_() {
        return getEntity();
    }

    /** The player running the command, or null when the source is not a player. */
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer m_230896_() {
        return getPlayer();
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw ERROR_NOT_PLAYER.create();
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        return getPlayerOrException();
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public boolean m_6761_(int level) {
        return hasPermission(level);
    }

    public Component getDisplayName() {
        return displayName;
    }

    /** Prints the message to standard output (the chat of the source). */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        System.out.println(message.get().getString());
    }

    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        sendSuccess(message, allowLogging);
    }

    /** Prints the message to standard output, marked as a failure. */
    public void sendFailure(Component message) {
        System.out.println("[failure] " + message.getString());
    }

    public void m_81352_(Component message) {
        sendFailure(message);
    }

    @Override
    public String toString() {
        return "CommandSourceStack{" + textName + ", permission=" + permissionLevel + "}";
    }
}
