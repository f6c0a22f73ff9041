/*
 * Runs commands as a second, joined player and as the host's player. It checks which commands a
 * non-operator is refused, getting 0, and which succeed, getting 1. Other tests read effects off
 * disk: the neuro log's line for a kill under the world folder, and the JSON that /dpath writes
 * under a Russian default locale. The last test swaps the skill registered for fury through
 * MorpgApi and puts the old one back in a finally block. Each joined player is removed from the
 * player list before the asserts, so later tests see only the host's player.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;
import ru.renvovia.disptourney.game.TourneySavedData;
import ru.renvovia.mmorpg.api.MorpgApi;
import ru.renvovia.mmorpg.core.ability.IMorpgClass;
import ru.renvovia.mmorpg.core.data.MorpgCapabilities;
import ru.renvovia.mmorpg.core.data.MorpgPlayerData;

/** Admin tools and what a non-operator may run: permission nodes, the tourney's points, /dneuro, the skill API. */
class AdminToolsTest {
    @Test
    void anAdminNodeIsRefusedToANonOperatorAndAPlainOneAllowed() {
        ServerPlayer plain = Game.join("Plain", new ArrayList<>());
        // The refused /class lvlup returns 0 and must leave the level at 1.
        int lvlup = Game.run(plain, "/class lvlup Plain 3");
        int info = Game.run(plain, "/class info");
        int level = MorpgCapabilities.INSTANCE.get(plain).getLevel();
        Game.HOST.server.getPlayerList().remove(plain);
        assertEquals(0, lvlup);
        assertEquals(1, level);
        // /class info needs no operator and returns 1.
        assertEquals(1, info);
    }

    @Test
    void tourneyPointsAreSetAndResetByAnOperatorOnly() {
        ServerPlayer player = Game.HOST.player;
        // The saved data is fetched once and read again after the commands, so it shows what they
        // stored.
        TourneySavedData data = TourneySavedData.get(Game.HOST.server);
        ServerPlayer plain = Game.join("Plainer", new ArrayList<>());
        assertEquals(1, Game.HOST.run("/dispturnir setpoints Player 12"));
        int set = Game.run(plain, "/dispturnir setpoints Player 3");
        int reset = Game.run(plain, "/dispturnir reset");
        Game.HOST.server.getPlayerList().remove(plain);
        // Both calls by the non-operator are refused, so with 0 from each the sum is 0 and the
        // points stay at 12.
        assertEquals(0, set + reset);
        assertEquals(12, data.points(player));
        assertEquals(1, Game.HOST.run("/dispturnir reset"));
        assertEquals(0, data.points(player));
    }

    @Test
    void dneuroCountsAKillInItsLog() throws IOException {
        ServerPlayer player = Game.HOST.player;
        // Clearing the log first makes the count of kill lines below exactly one.
        Game.HOST.run("/dneuro clear");
        Zombie zombie = EntityType.ZOMBIE.create(player.level());
        zombie.setPos(player.getX() + 2, player.getY(), player.getZ());
        player.level().addFreshEntity(zombie);
        // A 1000 hit from a player attack kills the zombie and credits the kill to the player.
        zombie.hurt(player.damageSources().playerAttack(player), 1000f);
        PrintStream out = System.out;
        // /dneuro prints to standard output, so its output is caught in a buffer, and System.out
        // is put back in finally even if the command throws.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            Game.HOST.run("/dneuro");
        } finally {
            System.setOut(out);
        }
        // The kill's line, and the fight's line where the adaptive AI tracked the zombie.
        assertFalse(printed.toString(StandardCharsets.UTF_8).contains("(0 "), printed.toString(StandardCharsets.UTF_8));
        // The log holds one JSON object a line, and a line with "t":"kill" marks a kill.
        assertEquals(1, Files.readAllLines(Path.of("world", "dispersion-neuro.jsonl")).stream().filter(l -> l.contains("\"t\":\"kill\"")).count());
    }

    /** /dpath writes its JSON copy with dot decimals even under a comma-decimal default locale. */
    @Test
    void dpathWritesFourNumbersAPointUnderACommaLocale() throws IOException {
        // Locale.setDefault(Locale) also overwrites the DISPLAY and FORMAT defaults. All three are
        // saved, and the two categories are restored after the plain default.
        Locale locale = Locale.getDefault();
        Locale display = Locale.getDefault(Locale.Category.DISPLAY);
        Locale format = Locale.getDefault(Locale.Category.FORMAT);
        // Russian formats decimals with a comma, so a number written with the default locale would
        // read 1,5 instead of 1.5.
        Locale.setDefault(Locale.forLanguageTag("ru-RU"));
        try {
            Game.HOST.run("/dpath start commas");
            Game.HOST.run("/dpath stop");
        } finally {
            Locale.setDefault(locale);
            Locale.setDefault(Locale.Category.DISPLAY, display);
            Locale.setDefault(Locale.Category.FORMAT, format);
        }
        // The file is read before /dpath clear commas drops the recording.
        String json = Files.readString(Path.of("config", "dispersion", "paths", "commas.json"));
        Game.HOST.run("/dpath clear commas");
        JsonArray point = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("points").get(0).getAsJsonArray();
        // Four numbers written with comma decimals, such as 1,5 and 64,0, would parse as eight, so
        // exactly four elements means dot decimals.
        assertEquals(4, point.size(), json);
    }

    @Test
    void aSkillRegisteredThroughTheApiIsWhatTheClassAbilityRuns() {
        ServerPlayer skilled = Game.join("Skilled", new ArrayList<>());
        // The skill already registered under fury is kept so it can be registered again in
        // finally.
        IMorpgClass fury = MorpgApi.skill("fury");
        List<Player> ran = new ArrayList<>();
        MorpgApi.registerSkill(new IMorpgClass() {
            @Override
            public String getClassId() {
                return "fury";
            }

            @Override
            public boolean activate(Player player, MorpgPlayerData data, long now) {
                // List.add returns true, so the activation reports success and records who
                // triggered it.
                return ran.add(player);
            }
        });
        try {
            Game.run(skilled, "/class apply fury");
            Game.run(skilled, "/class ability");
        } finally {
            MorpgApi.registerSkill(fury);
            Game.HOST.server.getPlayerList().remove(skilled);
        }
        // The replacement skill ran exactly once, for the joined player, so /class ability ran
        // what the API holds.
        assertEquals(List.of(skilled), ran);
    }
}
