package example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import ru.renvovia.mmorpg.core.data.MorpgCapabilities;
import ru.renvovia.mmorpg.core.data.MorpgPlayerData;

/** The one game the tests share: the mods loaded by the example host on the client dist. */
final class Game {
    static final DispersionHost HOST = start();

    private Game() {
    }

    /** Starts on a fresh world, so saved data of an earlier run does not leak in. */
    private static DispersionHost start() {
        try (var files = Files.walk(Path.of("world"))) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException e) {
            // no world yet
        }
        return DispersionHost.start(false, true);
    }

    static MorpgPlayerData serverData() {
        return MorpgCapabilities.INSTANCE.get(HOST.player);
    }

    static MorpgPlayerData clientData() {
        return MorpgCapabilities.INSTANCE.get(Minecraft.getInstance().f_91074_);
    }

    /** A second player, not an operator, whose chat lands in told. */
    static ServerPlayer join(String name, List<Component> told) {
        var server = HOST.server;
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), name)) {
            @Override
            public void m_213846_(Component message) {
                told.add(message);
            }
        };
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** A command run as that player. */
    static int run(ServerPlayer player, String command) {
        return HOST.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }
}
