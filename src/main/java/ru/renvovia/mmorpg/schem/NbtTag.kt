/*
 * Holds an in-memory NBT tree with one subclass per tag kind; lists and compounds own mutable
 * child collections that NbtIO fills while reading and walks while writing.
 */
package ru.renvovia.mmorpg.schem

/** Минимальная модель NBT-тега. */
sealed class NbtTag {
    class NbtByte(val v: Int) : NbtTag()
    class NbtShort(val v: Int) : NbtTag()
    class NbtInt(val v: Int) : NbtTag()
    class NbtLong(val v: Long) : NbtTag()
    class NbtFloat(val v: Float) : NbtTag()
    class NbtDouble(val v: Double) : NbtTag()
    class NbtByteArray(val v: ByteArray) : NbtTag()
    class NbtString(val v: String) : NbtTag()
    class NbtList(val elemType: Int, val items: MutableList<NbtTag> = ArrayList()) : NbtTag()
    class NbtCompound(val entries: LinkedHashMap<String, NbtTag> = LinkedHashMap()) : NbtTag()
    class NbtIntArray(val v: IntArray) : NbtTag()
    class NbtLongArray(val v: LongArray) : NbtTag()

    /**
     * Numeric kinds collapse to Int, with a long truncated to its low 32 bits; any other kind
     * yields 0.
     */
    fun asInt(): Int = when (this) {
        is NbtInt -> v
        is NbtShort -> v
        is NbtByte -> v.toInt()
        is NbtLong -> v.toInt()
        else -> 0
    }

    /**
     * A missing or wrong kind gives an empty default here, whereas asCompound and asList throw
     * ClassCastException.
     */
    fun asString(): String = (this as? NbtString)?.v ?: ""
    fun asCompound(): NbtCompound = this as NbtCompound
    fun asList(): NbtList = this as NbtList
    fun asByteArray(): ByteArray = (this as? NbtByteArray)?.v ?: ByteArray(0)
    fun asIntArray(): IntArray = (this as? NbtIntArray)?.v ?: IntArray(0)
}
