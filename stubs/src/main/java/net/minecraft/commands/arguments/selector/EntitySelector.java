// Stand-in for the host (Minecraft 1.20.1): a parsed player name or @s/@p/@a/@r selector, resolved against the server.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Resolves only player names and the four player kinds, with no options or UUIDs, and never yields
 * non-player entities. When the source has no server, no lookup finds anyone. Its "No player was
 * found" and "Selector not allowed" errors are constants of EntityArgument in Minecraft.
 */
public class EntitySelector {
    public static final SimpleCommandExceptionType ERROR_NOT_ALLOWED =
            new SimpleCommandExceptionType(new LiteralMessage("Selector not allowed"));
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND =
            new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    /** '@' kind ('s', 'p', 'a', 'r'), or 0 for a plain player name. */
    private final char kind;
    private final String playerName;

    private EntitySelector(char kind, String playerName) {
        this.kind = kind;
        this.playerName = playerName;
    }

    public static EntitySelector ofName(String playerName) {
        return new EntitySelector((char) 0, playerName);
    }

    public static EntitySelector ofKind(char kind) {
        return new EntitySelector(kind, null);
    }

    public boolean usesSelector() {
        return kind != 0;
    }

    /** True when the selector may match more than one player (@a). */
    public boolean allowsMultiple() {
        return kind == 'a';
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        if (usesSelector() && !source.hasPermission(2)) {
            throw ERROR_NOT_ALLOWED.create();
        }
        List<ServerPlayer> result = new ArrayList<>();
        MinecraftServer server = source.getServer();
        List<ServerPlayer> online = server == null ? List.of() : server.m_6846_().m_11314_();
        switch (kind) {
            case 0 -> {
                for (ServerPlayer player : online) {
                    if (player.m_36316_().getName().equalsIgnoreCase(playerName)) {
                        result.add(player);
                        break;
                    }
                }
            }
            case 's' -> {
                if (source.getEntity() instanceof ServerPlayer player) {
                    result.add(player);
                }
            }
            case 'p' -> {
                Vec3 pos = source.getPosition();
                online.stream()
                        .min(Comparator.comparingDouble(p -> p.m_20275_(pos.x, pos.y, pos.z)))
                        .ifPresent(result::add);
            }
            case 'r' -> {
                if (!online.isEmpty()) {
                    result.add(online.get(ThreadLocalRandom.current().nextInt(online.size())));
                }
            }
            default -> result.addAll(online);
        }
        return result;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.size() != 1) {
            throw NO_PLAYERS_FOUND.create();
        }
        return players.get(0);
    }

    @Override
    public String toString() {
        return kind == 0 ? playerName : "@" + kind;
    }
}
