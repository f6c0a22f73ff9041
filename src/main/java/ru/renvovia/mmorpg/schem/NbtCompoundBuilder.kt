/*
 * Collects named NBT tags through chainable setters, each returning the builder, and wraps the
 * accumulated map into a compound on build().
 */
package ru.renvovia.mmorpg.schem

/**
 * Построитель [NbtTag.NbtCompound]; порядок добавления тегов сохраняется.
 */
class NbtCompoundBuilder {
    /**
     * Reusing a name replaces the tag but keeps its first insertion position.
     */
    private val map = LinkedHashMap<String, NbtTag>()
    fun byte(name: String, v: Int) = apply { map[name] = NbtTag.NbtByte(v) }
    /**
     * Keeps the low 16 bits, so -1 is stored as 65535.
     */
    fun short_(name: String, v: Int) = apply { map[name] = NbtTag.NbtShort(v and 0xFFFF) }
    fun int_(name: String, v: Int) = apply { map[name] = NbtTag.NbtInt(v) }
    fun long_(name: String, v: Long) = apply { map[name] = NbtTag.NbtLong(v) }
    fun string(name: String, v: String) = apply { map[name] = NbtTag.NbtString(v) }
    fun bytes(name: String, v: ByteArray) = apply { map[name] = NbtTag.NbtByteArray(v) }
    fun ints(name: String, v: IntArray) = apply { map[name] = NbtTag.NbtIntArray(v) }
    fun list(name: String, elemType: Int, items: List<NbtTag>) = apply {
        map[name] = NbtTag.NbtList(elemType, items.toMutableList())
    }
    fun compound(name: String, c: NbtTag.NbtCompound) = apply { map[name] = c }
    fun build(): NbtTag.NbtCompound = NbtTag.NbtCompound(map)
}
