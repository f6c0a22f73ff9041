/*
 * Plays the host for the Dispersion mods on the stand-in. It picks the dist (the client of a
 * single-player game, or a dedicated server with --server), loads the mods as Forge does, starts a
 * server with one level and one player (an operator as with cheats on, unless --no-cheats), and
 * fires server starting, command registration and the player's login. Then each line of standard
 * input is run: "/command" as that player's command, "tick N" as N server ticks. At the end of
 * input the player logs out and the server stops, saving its data.
 */
package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.fml.StandInLoader;
import net.minecraftforge.network.LocalConnection;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class DispersionHost {
    public final MinecraftServer server;
    public final ServerPlayer player;

    private DispersionHost(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** Loads the mods, starts the server and logs the player in. */
    public static DispersionHost start(boolean dedicated, boolean cheats) {
        StandInLoader.loadMods(dedicated ? Dist.DEDICATED_SERVER : Dist.CLIENT);
        MinecraftServer server = new MinecraftServer(Path.of("."), Path.of("world"), 0L, dedicated);
        ServerLifecycleHooks.handleServerAboutToStart(server);
        ForgeEventFactory.onCommandRegister(server.getCommands().getDispatcher());
        ServerLifecycleHooks.handleServerStarting(server);
        ServerLifecycleHooks.handleServerStarted(server);

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
        if (cheats) server.getPlayerList().op(profile);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        server.getPlayerList().placeNewPlayer(player);
        LocalConnection.setClientPlayer(player);
        if (!dedicated) {
            ClientLevel clientLevel = new ClientLevel(Level.OVERWORLD);
            Minecraft.getInstance().f_91073_ = clientLevel;
            Minecraft.getInstance().f_91074_ = new LocalPlayer(clientLevel, profile);
        }
        ForgeEventFactory.firePlayerLoggedIn(player);
        return new DispersionHost(server, player);
    }

    /** Runs one input line: a command as the player, or "tick N"; returns a command's result. */
    public int run(String line) {
        line = line.trim();
        if (line.startsWith("/")) {
            return server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
        }
        if (line.startsWith("tick")) {
            String[] parts = line.split("\\s+");
            int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
            for (int i = 0; i < n; i++) server.tickServer();
        } else if (!line.isEmpty()) {
            System.out.println("Unknown input: " + line);
        }
        return 0;
    }

    /** Logs the player out and stops the server, which writes its saved data. */
    public void stop() {
        ForgeEventFactory.firePlayerLoggedOut(player);
        server.getPlayerList().remove(player);
        ServerLifecycleHooks.handleServerStopping(server);
        server.stopServer();
        ServerLifecycleHooks.handleServerStopped(server);
    }

    public static void main(String[] args) throws Exception {
        List<String> flags = Arrays.asList(args);
        DispersionHost host = start(flags.contains("--server"), !flags.contains("--no-cheats"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) host.run(line);
        host.stop();
        System.exit(0);
    }
}
