/*
 * Describes one talent by an id plus keys for its name, short description and long description,
 * and carries a codec that reads and writes it as a record.
 */
package ru.renvovia.mmorpg.core.classes

import com.mojang.serialization.Codec
import com.mojang.serialization.codecs.RecordCodecBuilder

data class MorpgTalentRef(
    val id: String,
    val nameKey: String,
    val shortDescKey: String,
    val longDescKey: String
) {
    companion object {
        /**
         * Every field is a required string, so decoding fails when a key such as short_desc_key is
         * absent.
         */
        val CODEC: Codec<MorpgTalentRef> = RecordCodecBuilder.create { i ->
            i.group(
                Codec.STRING.fieldOf("id").forGetter(MorpgTalentRef::id),
                Codec.STRING.fieldOf("name_key").forGetter(MorpgTalentRef::nameKey),
                Codec.STRING.fieldOf("short_desc_key").forGetter(MorpgTalentRef::shortDescKey),
                Codec.STRING.fieldOf("long_desc_key").forGetter(MorpgTalentRef::longDescKey)
            ).apply(i, ::MorpgTalentRef)
        }
    }
}
