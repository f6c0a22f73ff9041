/*
 * Runs the Darkwood cavern carver over in-memory stone chunks instead of generated terrain, then
 * checks what it carved and placed. setUp writes a one-block gold schematic and finds a grove
 * center, which every test then shares. The chance test rewrites the world's balance properties
 * file and waits until MorpgWorldBalance has read the new values. It restores the file's original
 * bytes afterwards, even when an assertion fails.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.carver.CarvingContext;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.core.config.MorpgWorldBalance;
import ru.renvovia.mmorpg.core.registry.ModRegistries;
import ru.renvovia.mmorpg.core.world.DarkwoodCavernCarver;
import ru.renvovia.mmorpg.core.world.DarkwoodCavernConfig;
import ru.renvovia.mmorpg.core.world.DarkwoodWorld;
import ru.renvovia.mmorpg.schem.SchemBridge;
import ru.renvovia.mmorpg.schem.SchemData;
import ru.renvovia.mmorpg.schem.SchemFormat;

class DarkwoodCarverTest {
    private static final ServerLevel LEVEL = Game.HOST.server.overworld();
    private static final DarkwoodCavernCarver CARVER = (DarkwoodCavernCarver) ModRegistries.INSTANCE.getDARKWOOD_CAVERN().get();
    /**
     * Decodes an empty JSON object, so every field takes the codec's default; if any field were
     * required, orElseThrow would fail when the class loads.
     */
    private static final DarkwoodCavernConfig CONFIG =
            DarkwoodCavernCarver.CODEC.parse(JsonOps.INSTANCE, new JsonObject()).result().orElseThrow();
    private static final Path BALANCE = Game.HOST.server.getWorldPath(LevelResource.ROOT).resolve("dispersion-world.properties");

    /**
     * Set once in setUp and read by every test.
     */
    private static DarkwoodWorld.GroveCenter grove;

    /** A one-block building (a gold block) for Structures, written before anything loads the schematics. */
    @BeforeAll
    static void setUp() throws Exception {
        SchemData gold = new SchemData(1, 1, 1, new int[3], new int[3], new int[] {1},
                new String[] {"minecraft:air", "minecraft:gold_block"}, "dispersion_build_1", List.of());
        SchemFormat.INSTANCE.write(new File(SchemBridge.INSTANCE.dir(), "dispersion_build_1.schem"), gold, 3,
                SchemBridge.INSTANCE.getTable(), "test");
        // Probes x = 0, 768, 1536 and so on along z 0 until groveCenterNear returns a grove, and
        // keeps the first one found.
        for (int cell = 0; grove == null; cell += 3) grove = DarkwoodWorld.groveCenterNear(cell * 256, 0);
    }

    @Test
    void carvesTheCavernOutOfStoneUnderAGrove() {
        ChunkAccess chunk = stoneChunk(new ChunkPos(new BlockPos(grove.getX(), 0, grove.getZ())));
        CarvingMask mask = new CarvingMask(LEVEL.getHeight(), LEVEL.getMinBuildHeight());
        assertTrue(carve(chunk, mask));
        BlockPos inside = new BlockPos(grove.getX(), -30, grove.getZ());
        assertTrue(chunk.getBlockState(inside).isAir());
        // The mask takes chunk-local coordinates: & 15 maps any block x into 0..15; for example,
        // -5 gives 11.
        assertTrue(mask.get(inside.getX() & 15, -30, inside.getZ() & 15));
        // The stone chunk reaches y 63, so y 60 lies inside the stone above the cavern and must
        // stay uncarved.
        assertTrue(chunk.getBlockState(inside.atY(60)).is(Blocks.STONE), "the roof under the surface stays");
    }

    @Test
    void buildingsAndTheMineFollowTheirChances() throws Exception {
        // Both the snapshot and the raw bytes are kept, so the finally block can restore the file
        // and wait until the reread snapshot equals the old one.
        MorpgWorldBalance.Snapshot before = MorpgWorldBalance.INSTANCE.get();
        byte[] original = Files.readAllBytes(BALANCE);
        try {
            // With mine chance 0 and chest chance 100, the building appears and no ladder is
            // placed; the values 100 and 0 below reverse both results.
            setChances(0, 100);
            List<String> lines = DarkwoodCavernCarver.debugSitesFor(LEVEL, grove.getX(), grove.getZ());
            Matcher shaft = find("ствол (-?\\d+),(-?\\d+)", lines);
            Matcher site = find("dispersion_build_1 @ (-?\\d+),(-?\\d+),(-?\\d+)", lines);
            // carvedAt uses only the chunk that holds the position, so y 0 is enough for the
            // shaft, whose line gives only x and z.
            BlockPos shaftPos = new BlockPos(Integer.parseInt(shaft.group(1)), 0, Integer.parseInt(shaft.group(2)));
            BlockPos sitePos = new BlockPos(Integer.parseInt(site.group(1)), Integer.parseInt(site.group(2)),
                    Integer.parseInt(site.group(3)));

            // Each carvedAt builds and carves a fresh stone chunk, so the second round reflects
            // the new chances and not blocks left from the first round.
            assertTrue(carvedAt(sitePos).getBlockState(sitePos).is(Blocks.GOLD_BLOCK), "Structures placed the building");
            assertEquals(0, count(carvedAt(shaftPos), Blocks.LADDER), "no mine at chance 0");

            setChances(100, 0);
            assertFalse(carvedAt(sitePos).getBlockState(sitePos).is(Blocks.GOLD_BLOCK), "no building at chance 0");
            assertTrue(count(carvedAt(shaftPos), Blocks.LADDER) > 0, "AbandonedMine built the shaft's ladder");
        } finally {
            Files.write(BALANCE, original);
            awaitBalance(before::equals);
        }
    }

    @Test
    void schemSitesAnswersFromDebugSitesFor() {
        int x = (int) Game.HOST.player.getX();
        int z = (int) Game.HOST.player.getZ();
        // The command must return as many sites as debugSitesFor lists for the player's column;
        // the casts to int cut the coordinates toward zero.
        assertEquals(DarkwoodCavernCarver.debugSitesFor(LEVEL, x, z).size(), Game.HOST.run("/schem sites"));
    }

    /** A chunk of the stand-in, stone from the bottom of the world up to y 63. */
    private static ChunkAccess stoneChunk(ChunkPos pos) {
        ChunkAccess chunk = new ChunkAccess(pos, LEVEL) { };
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = pos.getMinBlockX(); x <= pos.getMaxBlockX(); x++)
            for (int z = pos.getMinBlockZ(); z <= pos.getMaxBlockZ(); z++)
                for (int y = LEVEL.getMinBuildHeight(); y < 64; y++) chunk.setBlockState(p.set(x, y, z), Blocks.STONE.defaultBlockState(), false);
        return chunk;
    }

    private static boolean carve(ChunkAccess chunk, CarvingMask mask) {
        // RandomSource seed 0 makes every carve of the same chunk give the same result.
        return CARVER.carve(new CarvingContext(LEVEL), CONFIG, chunk, pos -> null, RandomSource.create(0),
                new Aquifer() { }, chunk.getPos(), mask);
    }

    /** The stone chunk holding pos, after the carver ran over it. */
    private static ChunkAccess carvedAt(BlockPos pos) {
        ChunkAccess chunk = stoneChunk(new ChunkPos(pos));
        carve(chunk, new CarvingMask(LEVEL.getHeight(), LEVEL.getMinBuildHeight()));
        return chunk;
    }

    private static int count(ChunkAccess chunk, Block block) {
        ChunkPos pos = chunk.getPos();
        int n = 0;
        // Scans the full chunk column, from the lowest build height through the highest placeable
        // y.
        for (BlockPos p : BlockPos.betweenClosed(pos.getMinBlockX(), LEVEL.getMinBuildHeight(), pos.getMinBlockZ(),
                pos.getMaxBlockX(), LEVEL.getMaxBuildHeight() - 1, pos.getMaxBlockZ()))
            if (chunk.getBlockState(p).is(block)) n++;
        return n;
    }

    private static Matcher find(String regex, List<String> lines) {
        Pattern pattern = Pattern.compile(regex);
        for (String line : lines) {
            Matcher m = pattern.matcher(line);
            // Returns the matcher right after find succeeds, so its groups hold the numbers from
            // that line.
            if (m.find()) return m;
        }
        // Fails with the whole list of lines, so the failure message shows what the carver
        // reported.
        throw new AssertionError("no '" + regex + "' in " + lines);
    }

    /** Writes the two percentages into the world's balance file and waits until MorpgWorldBalance reads them. */
    private static void setChances(int minePercent, int chestPercent) throws Exception {
        Properties props = new Properties();
        // Loading the existing file first keeps all its other keys when the file is written back.
        try (Reader in = Files.newBufferedReader(BALANCE)) {
            props.load(in);
        }
        props.setProperty("Darkwood.CavernMineChancePercent", Integer.toString(minePercent));
        props.setProperty("Darkwood.CavernChestChancePercent", Integer.toString(chestPercent));
        try (Writer out = Files.newBufferedWriter(BALANCE)) {
            props.store(out, "Dispersion world balance");
        }
        // The percentages are compared as fractions, so 100 must read back as 1.0 and 0 as 0.0;
        // both values are exact doubles.
        awaitBalance(b -> b.getDarkwoodCavernMineChance() == minePercent / 100.0
                && b.getDarkwoodCavernChestChance() == chestPercent / 100.0);
    }

    /** Waits until MorpgWorldBalance, which keeps what it read for 5 seconds, has read the file again. */
    private static void awaitBalance(Predicate<MorpgWorldBalance.Snapshot> read) throws InterruptedException {
        // Polls every 100 ms for at most 10 seconds, which leaves room for the 5-second hold
        // before the file is read again.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (read.test(MorpgWorldBalance.INSTANCE.get())) return;
        }
        throw new AssertionError("the balance file was not read again");
    }
}
