/*
 * Describes one playable class as loaded from data: text keys, a list of ratings, four base
 * attribute values, ordered talent tiers and the name of an ability implementation. A codec maps
 * snake_case JSON fields onto the constructor.
 */
package ru.renvovia.mmorpg.core.classes

import com.mojang.serialization.Codec
import com.mojang.serialization.codecs.RecordCodecBuilder

public data class MorpgClassDef(
    val id: String,
    val nameKey: String,
    val descriptionKey: String,
    val ratings: List<Int>,
    val baseStr: Int,
    val baseAgi: Int,
    val baseInt: Int,
    val baseEnd: Int,
    val tiers: List<MorpgTalentTier>,
    val abilityImpl: String
) {
    /**
     * Recomputed on each read as the sum of the four base attributes; for example, 3+2+1+4 gives
     * 10.
     */
    public val totalBase: Int
        get() = baseStr + baseAgi + baseInt + baseEnd

    public companion object {
        /**
         * Every field uses fieldOf, so a JSON object missing any key fails to parse. The group
         * order must match the constructor's parameter order for ::MorpgClassDef to apply.
         */
        public val CODEC: Codec<MorpgClassDef> = RecordCodecBuilder.create { inst ->
            inst.group(
                Codec.STRING.fieldOf("id").forGetter { it.id },
                Codec.STRING.fieldOf("name_key").forGetter { it.nameKey },
                Codec.STRING.fieldOf("description_key").forGetter { it.descriptionKey },
                Codec.INT.listOf().fieldOf("ratings").forGetter { it.ratings },
                Codec.INT.fieldOf("base_str").forGetter { it.baseStr },
                Codec.INT.fieldOf("base_agi").forGetter { it.baseAgi },
                Codec.INT.fieldOf("base_int").forGetter { it.baseInt },
                Codec.INT.fieldOf("base_end").forGetter { it.baseEnd },
                MorpgTalentTier.CODEC.listOf().fieldOf("tiers").forGetter { it.tiers },
                Codec.STRING.fieldOf("ability_impl").forGetter { it.abilityImpl }
            ).apply(inst, ::MorpgClassDef)
        }
    }
}
