/*
 * Collects translation keys and checks that the loaded Language has a text for each one. Keys come
 * from string literals in the main Java sources that match KEY, from every registered class,
 * talent and achievement, from the tutorial book pages, and from the description ids of every
 * item, block, entity type, effect and enchantment in the dispersion namespace. One assertion
 * lists every missing key at once. A second test captures standard output while commands run, to
 * check that their replies print as English text and not as raw keys.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.core.achievements.MorpgAchievements;
import ru.renvovia.mmorpg.core.classes.MorpgClassDef;
import ru.renvovia.mmorpg.core.classes.MorpgClassRegistry;
import ru.renvovia.mmorpg.core.classes.MorpgTalentTier;

/** The language files the client loads at start: every key the code uses has a text. */
class LanguageTest {
    /** A string literal of the form prefix.namespace.rest (a "|argument" tail is cut off). */
    private static final Pattern KEY = Pattern.compile("\"([a-zA-Z]+\\.[a-z]+(?:\\.[a-z0-9_]+)+)(?:\\|[^\"]*)?\"");

    @Test
    void everyKeyTheCodeUsesHasAText() throws IOException {
        // Reading Game.HOST starts the game, so the client's language files are loaded before
        // Language.getInstance is queried.
        assertTrue(Game.HOST != null);
        Set<String> keys = new TreeSet<>();
        // The path is relative to the working directory and climbs three levels to reach the main
        // sources.
        try (Stream<Path> files = Files.walk(Path.of("../../../src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                for (String line : Files.readAllLines(file)) {
                    // Only lines that start with an asterisk or a slash are skipped as comments; a
                    // key in a comment at the end of a code line is still collected.
                    if (line.strip().startsWith("*") || line.strip().startsWith("/")) continue;
                    Matcher m = KEY.matcher(line);
                    while (m.find()) {
                        String key = m.group(1);
                        String[] parts = key.split("\\.");
                        // parts[1] is the second segment. For example,
                        // "screen.dispersion.sceptre.mage" gives dispersion and is kept, while
                        // key.categories and death.attack keys are kept by their prefix whatever
                        // their second segment is.
                        boolean modKey = List.of("dispersion", "disptourney", "mmorpg").contains(parts[1]);
                        // Keys starting with animation are never checked, even in a mod namespace.
                        if (!parts[0].equals("animation") && (modKey || key.startsWith("key.categories.") || key.startsWith("death.attack."))) keys.add(key);
                    }
                }
            }
        }
        for (MorpgClassDef def : MorpgClassRegistry.all()) {
            keys.addAll(List.of(def.getNameKey(), def.getDescriptionKey(), "screen.dispersion.sceptre." + def.getId(),
                    "screen.dispersion.class_detail." + def.getId() + ".active_desc", "screen.dispersion.class_detail." + def.getId() + ".passive_desc"));
            for (MorpgTalentTier tier : def.getTiers()) {
                for (var talent : List.of(tier.getLeft(), tier.getRight())) {
                    keys.addAll(List.of(talent.getNameKey(), talent.getShortDescKey(), talent.getLongDescKey()));
                }
            }
        }
        for (MorpgAchievements.Def def : MorpgAchievements.INSTANCE.getDEFS()) keys.addAll(List.of(def.getNameKey(), def.getDescKey()));
        // Tutorial pages run from page1 to page11.
        for (int page = 1; page <= 11; page++) keys.add("book.dispersion.tutorial.page" + page);
        for (var registry : List.of(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK, BuiltInRegistries.ENTITY_TYPE,
                BuiltInRegistries.MOB_EFFECT, BuiltInRegistries.ENCHANTMENT)) {
            for (var id : registry.keySet()) {
                // Only entries in the dispersion namespace are checked; vanilla entries are left
                // out.
                if (id.getNamespace().equals("dispersion")) keys.add(descriptionId(registry.get(id)));
            }
        }
        // Comparing against an empty list makes the failure message show the missing keys, sorted
        // by the TreeSet and free of duplicates.
        assertEquals(List.of(), keys.stream().filter(k -> !Language.getInstance().has(k)).toList());
    }

    @Test
    void commandResultsPrintAsText() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The printing stream flushes itself, and the finally block restores the real output even
        // when a command throws.
        System.setOut(new PrintStream(printed, true));
        try {
            // An empty inventory leaves no gold blocks, so the party creation fails with the
            // message checked below.
            Game.HOST.player.getInventory().clearContent();
            Game.HOST.run("/classes info");
            Game.HOST.run("/party create Red");
            Game.HOST.run("/class apply nosuch");
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        assertTrue(text.contains("[Player] == Titan ==\n[Player] Base stats: STR 18, AGI 8, INT 4, END 10\n"), text);
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // is the number of times "Base stats: " appears, and 19 are expected.
        assertEquals(19, text.split("Base stats: ", -1).length - 1);
        assertTrue(text.contains("[failure] Creating a party costs 2 gold blocks."), text);
        assertTrue(text.contains("[failure] Unknown class: nosuch."), text);
        // No raw key containing "dispersion." may appear anywhere in the printed text.
        assertFalse(text.contains("dispersion."), text);
    }

    /**
     * The last case casts without a check, so it assumes the entry comes from one of the five
     * registries in the loop above.
     */
    private static String descriptionId(Object entry) {
        if (entry instanceof net.minecraft.world.item.Item item) return item.getDescriptionId();
        if (entry instanceof net.minecraft.world.level.block.Block block) return block.getDescriptionId();
        if (entry instanceof net.minecraft.world.entity.EntityType<?> type) return type.getDescriptionId();
        if (entry instanceof net.minecraft.world.effect.MobEffect effect) return effect.getDescriptionId();
        return ((net.minecraft.world.item.enchantment.Enchantment) entry).getDescriptionId();
    }
}
