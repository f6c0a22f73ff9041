/*
 * Plays the host for the Dispersion mods on the stand-in. It picks the dist (the client of a
 * single-player game, or a dedicated server with --server), loads the mods as Forge does, starts a
 * server with one level and one player (an operator as with cheats on, unless --no-cheats), and
 * fires server starting, command registration and the player's login. Then each line of standard
 * input is run: "/command" as that player's command, "tick N" as N ticks, "key NAME N" as a key
 * held for N ticks. A tick is the server's tick and, on the client, the client's tick and one
 * frame. At the end of input the player logs out and the server stops, saving its data.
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
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.fml.StandInLoader;
import net.minecraftforge.network.LocalConnection;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class DispersionHost {
    public final MinecraftServer server;
    public final ServerPlayer player;
    private final boolean client;

    private DispersionHost(MinecraftServer server, ServerPlayer player, boolean client) {
        this.server = server;
        this.player = player;
        this.client = client;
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
        return new DispersionHost(server, player, !dedicated);
    }

    /** Runs one input line: a command as the player, "tick N" or "key NAME N"; returns a command's result. */
    public int run(String line) {
        line = line.trim();
        if (line.startsWith("/")) {
            return server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
        }
        String[] parts = line.split("\\s+");
        if (parts[0].equals("tick")) {
            int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
            for (int i = 0; i < n; i++) tick();
        } else if (client && parts[0].equals("key") && parts.length > 1) {
            InputConstants.Key key;
            try {
                key = InputConstants.getKey("key.keyboard." + parts[1]);
            } catch (IllegalArgumentException e) {
                System.out.println("Unknown key: " + parts[1]);
                return 0;
            }
            int n = parts.length > 2 ? Integer.parseInt(parts[2]) : 1;
            key(key, true);
            // Held ticks take real time as the game's 20 ticks a second do: a hold is timed by the clock.
            for (int i = 0; i < n; i++) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                tick();
            }
            key(key, false);
        } else if (!line.isEmpty()) {
            System.out.println("Unknown input: " + line);
        }
        return 0;
    }

    /** The server's tick, then on the client the client's tick and one frame. */
    private void tick() {
        server.tickServer();
        if (client) {
            Minecraft.getInstance().tick();
            Minecraft.getInstance().renderFrame(0f);
        }
    }

    /**
     * A key goes down or up as the game's keyboard handler has it: the key's state, then an open
     * screen gets the key, else the key mappings follow it (they go up in any case), then InputEvent.Key.
     */
    private static void key(InputConstants.Key key, boolean down) {
        InputConstants.setKeyDown(key.getValue(), down);
        Screen screen = Minecraft.getInstance().f_91080_;
        if (screen == null || !down) KeyMapping.set(key, down);
        if (screen != null && down) screen.keyPressed(key.getValue(), 0, 0);
        if (screen != null && !down) screen.keyReleased(key.getValue(), 0, 0);
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key.getValue(), 0, down ? InputConstants.PRESS : InputConstants.RELEASE, 0));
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
        for (String line; (line = in.readLine()) != null; ) {
            try {
                host.run(line);
            } catch (NumberFormatException e) {
                System.out.println("Unknown input: " + line.trim());
            }
        }
        host.stop();
        System.exit(0);
    }
}
