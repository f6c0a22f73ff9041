/*
 * Pairs a left and a right talent choice with the levels tied to that tier, and encodes or decodes
 * it by nesting the talent codec for each side.
 */
package ru.renvovia.mmorpg.core.classes

import com.mojang.serialization.Codec
import com.mojang.serialization.codecs.RecordCodecBuilder

data class MorpgTalentTier(
    val unlockLevel: Int,
    val catchUpLevel: Int,
    val left: MorpgTalentRef,
    val right: MorpgTalentRef
) {
    companion object {
        /**
         * Both levels are required ints; the codec checks neither their range nor their order.
         */
        val CODEC: Codec<MorpgTalentTier> = RecordCodecBuilder.create { i ->
            i.group(
                Codec.INT.fieldOf("unlock_level").forGetter(MorpgTalentTier::unlockLevel),
                Codec.INT.fieldOf("catchup_level").forGetter(MorpgTalentTier::catchUpLevel),
                MorpgTalentRef.CODEC.fieldOf("left").forGetter(MorpgTalentTier::left),
                MorpgTalentRef.CODEC.fieldOf("right").forGetter(MorpgTalentTier::right)
            ).apply(i, ::MorpgTalentTier)
        }
    }
}
