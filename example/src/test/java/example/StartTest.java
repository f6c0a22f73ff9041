/*
 * Checks start-up: both mods finish setup and register their commands, a line that only begins
 * with "tick" runs no ticks, and a separate host process still saves the player when its only
 * input is a tick line without a count. The last test starts its own JVM in a fresh folder and
 * judges it only by its exit and the save file it leaves.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.core.MorpgCore;

class StartTest {
    @Test
    void loadingTheModsFinishesSetupAndRegistersBothModsCommands() {
        var root = Game.HOST.server.getCommands().getDispatcher().getRoot();
        assertTrue(MorpgCore.initialized);
        // Each name is also the failure message, so a missing command is named in the report.
        for (String name : List.of("class", "classes", "stats", "party", "hud", "schem", "dsm", "dispturnir", "displeaderbord")) {
            assertNotNull(root.getChild(name), name);
        }
        assertEquals(1, Game.HOST.run("/classes info"));
    }

    /** A line whose first word only begins with "tick" is unknown input: it runs no ticks. */
    @Test
    void aWordThatOnlyBeginsWithTickRunsNoTicks() {
        int ticks = Game.HOST.server.getTickCount();
        // "tickle" only begins with "tick", so the server's tick count must be the same before and
        // after.
        Game.HOST.run("tickle 3");
        assertEquals(ticks, Game.HOST.server.getTickCount());
    }

    /** The host on its own folder: "tick x" is reported and reading goes on, so the end of input still saves the player. */
    @Test
    void aTickWithoutACountDoesNotEndTheHostBeforeItSavesThePlayer() throws Exception {
        Path dir = Path.of("..", "host-bad-tick").toAbsolutePath().normalize();
        if (Files.exists(dir)) {
            try (var files = Files.walk(dir)) {
                // Sorting in reverse puts each file ahead of its folder, so folders are empty when
                // deleted; starting fresh keeps an old saved player from passing the test.
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        Files.createDirectories(dir);
        File out = dir.resolve("out.txt").toFile();
        // A new JVM with this test's classpath runs DispersionHost in that folder, with its output
        // and errors going to out.txt.
        Process host = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "example.DispersionHost")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out).start();
        try (var in = host.getOutputStream()) {
            // Leaving the try block closes the stream after "tick x", which is the end of input
            // the host must reach and save at.
            in.write("tick x\n".getBytes(StandardCharsets.UTF_8));
        }
        boolean ended = host.waitFor(2, TimeUnit.MINUTES);
        // A host still running after two minutes is killed so the test fails instead of waiting
        // forever.
        if (!ended) host.destroyForcibly();
        assertTrue(ended, "the host ends");
        // The expected save file is named after the name-based UUID of "Player"; the first output
        // line mentioning an Exception is added to the failure message.
        UUID id = UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8));
        String told = Files.readString(out.toPath()).lines().filter(l -> l.contains("Exception")).findFirst().orElse("");
        assertTrue(Files.isRegularFile(dir.resolve("world/playerdata/" + id + ".dat")), "the player is saved " + told);
    }
}
