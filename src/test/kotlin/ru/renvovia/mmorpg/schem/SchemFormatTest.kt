/*
 * Checks that SchemFormat.write and SchemFormat.read round-trip a small schematic in layout
 * versions 3 and 2, keeping its size, block states, origin, offset and name. It also checks that
 * states unknown to BlockStateTable are counted, and how the table's fromJava lookup falls back.
 * All tests share one table loaded from BlockStateTable.load and one temporary directory, and each
 * test writes its own file name there.
 */
package ru.renvovia.mmorpg.schem

import java.io.File
import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SchemFormatTest {
    private val table = BlockStateTable.load()
    private val dir: File = Files.createTempDirectory("schem").toFile()

    private fun sample() = SchemData(
        width = 2, height = 1, length = 2,
        absMin = intArrayOf(10, 64, -3), weOffset = intArrayOf(1, 2, 3),
        ids = intArrayOf(0, 1, 2, 1),
        states = arrayOf("minecraft:air", "minecraft:stone", "minecraft:oak_stairs[facing=east]"),
        name = "hut",
    )

    /**
     * Turns each cell's palette index into its state string, so the two sides are compared by
     * block rather than by palette numbering.
     */
    private fun cells(d: SchemData) = d.ids.map { d.stateOf(it) }

    @Test
    fun writtenSchematicReadsBackWithTheSameBlocksInBothLayouts() {
        for (version in listOf(3, 2)) {
            val file = File(dir, "hut$version.schem")
            // For the sample, write returns 0 because every state it uses is found in the table.
            assertEquals(0, SchemFormat.write(file, sample(), version, table, "test"))
            val back = SchemFormat.read(file, table)
            assertEquals(version, back.version)
            assertEquals(0, back.unmapped)
            assertEquals(listOf(2, 1, 2), listOf(back.data.width, back.data.height, back.data.length))
            assertEquals(cells(sample()), cells(back.data))
            assertEquals(listOf(10, 64, -3), back.data.absMin.toList())
            assertEquals(listOf(1, 2, 3), back.data.weOffset.toList())
            assertEquals("hut", back.data.name)
        }
    }

    @Test
    fun statesMissingFromTheTableAreCountedOnWriteAndRead() {
        val d = SchemData(1, 1, 2, intArrayOf(0, 0, 0), intArrayOf(0, 0, 0), intArrayOf(1, 1),
            arrayOf("minecraft:air", "othermod:gizmo"), "odd")
        val file = File(dir, "odd.schem")
        // Both cells hold the unknown gizmo state, yet write reports 2 while read reports 1, so
        // the two counts are not taken on the same basis.
        assertEquals(2, SchemFormat.write(file, d, 3, table, "test"))
        assertEquals(1, SchemFormat.read(file, table).unmapped)
    }

    @Test
    fun tableFallsBackFromStateToBaseNameAndTuffAlias() {
        // Unknown states give -1, a name without the minecraft namespace resolves to the same id,
        // and tuff stairs map to polished deepslate stairs.
        val stairs = table.fromJava("minecraft:oak_stairs[facing=north]")
        assertEquals(stairs, table.fromJava("oak_stairs[facing=north]"))
        assertEquals(table.fromJava("minecraft:polished_deepslate_stairs[facing=west]"),
            table.fromJava("minecraft:tuff_stairs[facing=west]"))
        assertEquals(-1, table.fromJava("othermod:gizmo"))
    }
}
