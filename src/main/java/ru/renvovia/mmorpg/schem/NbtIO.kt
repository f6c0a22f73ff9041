/*
 * Reads and writes NBT trees as big-endian binary, mapping each tag id to an NbtTag subclass.
 * readRoot detects GZIP from the header bytes. readPayload then recurses through lists and
 * compounds with a depth counter. writeRoot emits the root header, and writePayload recurses the
 * other way, using typeOf to pick each child's id. Arrays are read in bounded chunks, so memory
 * follows the bytes actually present rather than the declared length. The varint helpers are
 * separate and work on in-memory byte arrays.
 */
package ru.renvovia.mmorpg.schem

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInput
import java.io.DataInputStream
import java.io.DataOutput
import java.io.DataOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Чтение/запись NBT (big-endian). Читает GZIP- или несжатый
 * root-compound; запись — root-compound, по выбору сжатый GZIP.
 */
internal object NbtIO {

    // type ids
    const val T_END = 0
    /**
     * Ids 1 to 12 are the payload kinds; id 0 only terminates a compound or marks the element type
     * of an empty list.
     */
    const val T_BYTE = 1
    const val T_SHORT = 2
    const val T_INT = 3
    const val T_LONG = 4
    const val T_FLOAT = 5
    const val T_DOUBLE = 6
    const val T_BYTEA = 7
    const val T_STRING = 8
    const val T_LIST = 9
    const val T_COMPOUND = 10
    const val T_INTA = 11
    const val T_LONGA = 12

    /** Максимальная глубина вложенности compound/list (как в формате NBT). */
    private const val MAX_DEPTH = 512

    /** Размер порции при чтении массивов: память растёт по мере реально прочитанных данных. */
    private const val CHUNK = 8192

    /** Читает root compound (сам root: имя + compound). Ключ — имя root. */
    fun readRoot(stream: InputStream): Pair<String, NbtTag.NbtCompound> {
        // Buffering is required because isGzip uses mark/reset to peek at the first bytes without
        // consuming them.
        val bis = BufferedInputStream(stream)
        val src: InputStream = if (isGzip(bis)) GZIPInputStream(bis) else bis
        val din = DataInputStream(src)
        val type = din.readUnsignedByte()
        val name = din.readUTF()
        // The name is read before the type check, so both header fields are consumed even when the
        // root is rejected.
        require(type == T_COMPOUND) { "NBT root is not a compound (type=$type)" }
        val tag = readPayload(din, T_COMPOUND)
        return name to tag as NbtTag.NbtCompound
    }

    /**
     * An empty or one-byte stream yields -1 reads and is treated as uncompressed.
     */
    private fun isGzip(bis: BufferedInputStream): Boolean {
        bis.mark(2)
        val b1 = bis.read()
        val b2 = bis.read()
        bis.reset()
        return b1 == 0x1F && b2 == 0x8B
    }

    fun readPayload(din: DataInput, type: Int): NbtTag = readPayload(din, type, 0)

    private fun readPayload(din: DataInput, type: Int, depth: Int): NbtTag {
        // The root compound is depth 0 and each list element or compound entry adds one, so a
        // payload at depth 513 is rejected before any of it is read.
        require(depth <= MAX_DEPTH) { "NBT nesting too deep" }
        return when (type) {
            T_BYTE -> NbtTag.NbtByte(din.readUnsignedByte())
            T_SHORT -> NbtTag.NbtShort(din.readShort().toInt())
            T_INT -> NbtTag.NbtInt(din.readInt())
            T_LONG -> NbtTag.NbtLong(din.readLong())
            T_FLOAT -> NbtTag.NbtFloat(din.readFloat())
            T_DOUBLE -> NbtTag.NbtDouble(din.readDouble())
            T_BYTEA -> {
                val n = din.readInt()
                NbtTag.NbtByteArray(readByteArray(din, n))
            }
            T_STRING -> NbtTag.NbtString(din.readUTF())
            T_LIST -> {
                val et = din.readUnsignedByte()
                val n = din.readInt()
                val list = NbtTag.NbtList(et)
                // Every element is read with the list's declared type, and a negative count reads
                // none.
                repeat(n) { list.items.add(readPayload(din, et, depth + 1)) }
                list
            }
            T_COMPOUND -> {
                val c = NbtTag.NbtCompound()
                while (true) {
                    val t = din.readUnsignedByte()
                    if (t == T_END) break
                    val k = din.readUTF()
                    // A repeated key replaces the earlier value but keeps its original position in
                    // the map.
                    c.entries[k] = readPayload(din, t, depth + 1)
                }
                c
            }
            T_INTA -> {
                val n = din.readInt()
                readIntArray(din, n).let { NbtTag.NbtIntArray(it) }
            }
            T_LONGA -> {
                val n = din.readInt()
                readLongArray(din, n).let { NbtTag.NbtLongArray(it) }
            }
            else -> throw IllegalArgumentException("unknown NBT tag $type")
        }
    }

    /**
     * Doubles the capacity but never past the declared length; for example, n = 20000 grows 8192
     * to 16384 and then to 20000.
     */
    private fun grownSize(current: Int, n: Int): Int =
        minOf(n.toLong(), current * 2L).toInt()

    private fun readByteArray(din: DataInput, n: Int): ByteArray {
        require(n >= 0) { "negative NBT array length $n" }
        // The starting capacity and the copy buffer are capped at CHUNK, so a large declared
        // length allocates little up front; a stream that ends early makes readFully throw instead
        // of returning a short array.
        val out = ByteArrayOutputStream(minOf(n, CHUNK))
        val buf = ByteArray(minOf(n, CHUNK))
        var left = n
        while (left > 0) {
            val k = minOf(left, buf.size)
            din.readFully(buf, 0, k)
            out.write(buf, 0, k)
            left -= k
        }
        return out.toByteArray()
    }

    private fun readIntArray(din: DataInput, n: Int): IntArray {
        require(n >= 0) { "negative NBT array length $n" }
        var a = IntArray(minOf(n, CHUNK))
        for (i in 0 until n) {
            // Grows only when the array is full, so the resulting length is exactly n.
            if (i == a.size) a = a.copyOf(grownSize(a.size, n))
            a[i] = din.readInt()
        }
        return a
    }

    private fun readLongArray(din: DataInput, n: Int): LongArray {
        require(n >= 0) { "negative NBT array length $n" }
        var a = LongArray(minOf(n, CHUNK))
        for (i in 0 until n) {
            if (i == a.size) a = a.copyOf(grownSize(a.size, n))
            a[i] = din.readLong()
        }
        return a
    }

    // ── запись ──────────────────────────────────────────────────────────────

    fun writeRoot(out: OutputStream, rootName: String, data: NbtTag.NbtCompound, gzip: Boolean) {
        if (gzip) {
            val gz = GZIPOutputStream(out)
            val dout = DataOutputStream(gz)
            dout.writeByte(T_COMPOUND)
            dout.writeUTF(rootName)
            writePayload(dout, data)
            // finish writes the GZIP trailer but leaves the caller's stream open.
            gz.finish()
        } else {
            val dout = DataOutputStream(out)
            dout.writeByte(T_COMPOUND)
            dout.writeUTF(rootName)
            writePayload(dout, data)
            // Flushed, not closed, so the caller keeps ownership of out.
            dout.flush()
        }
    }

    fun writePayload(dout: DataOutput, tag: NbtTag) {
        when (tag) {
            is NbtTag.NbtByte -> dout.writeByte(tag.v)
            is NbtTag.NbtShort -> dout.writeShort(tag.v)
            is NbtTag.NbtInt -> dout.writeInt(tag.v)
            is NbtTag.NbtLong -> dout.writeLong(tag.v)
            is NbtTag.NbtFloat -> dout.writeFloat(tag.v)
            is NbtTag.NbtDouble -> dout.writeDouble(tag.v)
            is NbtTag.NbtByteArray -> { dout.writeInt(tag.v.size); dout.write(tag.v) }
            is NbtTag.NbtString -> dout.writeUTF(tag.v)
            is NbtTag.NbtIntArray -> { dout.writeInt(tag.v.size); tag.v.forEach { dout.writeInt(it) } }
            is NbtTag.NbtLongArray -> { dout.writeInt(tag.v.size); tag.v.forEach { dout.writeLong(it) } }
            is NbtTag.NbtList -> {
                // The element id comes from the first item, not from elemType, and every item is
                // written as if it shares that id; an empty list is written with T_END.
                val et = if (tag.items.isEmpty()) T_END else typeOf(tag.items[0])
                dout.writeByte(et); dout.writeInt(tag.items.size)
                tag.items.forEach { writePayload(dout, it) }
            }
            is NbtTag.NbtCompound -> {
                // Entries are written in map iteration order, each as id, name and payload, and
                // then T_END closes the compound as readPayload expects.
                tag.entries.forEach { (k, v) -> dout.writeByte(typeOf(v)); dout.writeUTF(k); writePayload(dout, v) }
                dout.writeByte(T_END)
            }
        }
    }

    /**
     * Exhaustive over the sealed class, so adding a tag subclass forces a new branch here.
     */
    fun typeOf(tag: NbtTag): Int = when (tag) {
        is NbtTag.NbtByte -> T_BYTE
        is NbtTag.NbtShort -> T_SHORT
        is NbtTag.NbtInt -> T_INT
        is NbtTag.NbtLong -> T_LONG
        is NbtTag.NbtFloat -> T_FLOAT
        is NbtTag.NbtDouble -> T_DOUBLE
        is NbtTag.NbtByteArray -> T_BYTEA
        is NbtTag.NbtString -> T_STRING
        is NbtTag.NbtList -> T_LIST
        is NbtTag.NbtCompound -> T_COMPOUND
        is NbtTag.NbtIntArray -> T_INTA
        is NbtTag.NbtLongArray -> T_LONGA
    }

    // ── varint ──────────────────────────────────────────────────────────────

    fun writeVarInt(out: ByteArrayOutputStream, value: Int) {
        var v = value
        while (true) {
            // Emits 7 bits per byte, low bits first, setting 0x80 on every byte but the last; ushr
            // makes negative values take five bytes. Example: 300 writes 0xAC, then 0x02.
            if ((v ushr 7) == 0) { out.write(v and 0x7F); return }
            out.write((v and 0x7F) or 0x80)
            v = v ushr 7
        }
    }

    /** Возвращает (значение, новая позиция). */
    fun readVarInt(data: ByteArray, pos: Int): Pair<Int, Int> {
        var result = 0
        var shift = 0
        var p = pos
        while (true) {
            // Bytes are masked to unsigned before use, and reading past the end of the array
            // throws.
            val b = data[p++].toInt() and 0xFF
            result = result or ((b and 0x7F) shl shift)
            if ((b and 0x80) == 0) return result to p
            shift += 7
            // Allows shifts of 0, 7, 14, 21 and 28, so at most five bytes are accepted.
            require(shift <= 28) { "varint too long" }
        }
    }
}
