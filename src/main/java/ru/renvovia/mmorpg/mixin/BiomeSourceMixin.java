/*
 * Widens the biome set returned by the overworld multi-noise source so it also holds the Darkwood
 * holder. Biomes that sampling may swap in then count as possible for that source. The hook runs
 * after the original method returns and replaces the result only when every check passes.
 */
package ru.renvovia.mmorpg.mixin;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.renvovia.mmorpg.core.world.DarkwoodWorld;

/**
 * Кладём биом дарквуда в набор {@code possibleBiomes()} мультишум-источника верхнего мира.
 *
 * <p>Возвращаем НОВЫЙ набор, добавляя только HOLDER дарквуда; исходный набор не мутируем.
 */
@Mixin(BiomeSource.class)
public abstract class BiomeSourceMixin {

    @Inject(method = "m_207840_()Ljava/util/Set;", at = @At("RETURN"), cancellable = true, remap = false)
    private void mmorpg$possibleDarkwood(CallbackInfoReturnable<Set<Holder<Biome>>> cir) {
        // Each early return keeps the original set: any other source type, no Darkwood holder yet,
        // a null result, or a set that already contains it. The last case also stops repeated
        // calls from copying again.
        if (!((Object) this instanceof MultiNoiseBiomeSource)) return;
        Holder<Biome> extra = DarkwoodWorld.holder();
        if (extra == null) return;
        var orig = cir.getReturnValue();
        if (orig == null || orig.contains(extra)) return;
        // Добавляем только в источник, где есть биомы с тегом overworld.
        boolean overworld = false;
        for (var h : orig) {
            if (h.m_203656_(BiomeTags.f_215817_)) { overworld = true; break; } // OVERWORLD
        }
        // A source whose set has no holder with the overworld tag is left unchanged, even if
        // Darkwood exists.
        if (!overworld) return;
        Set<Holder<Biome>> copy = new HashSet<>(orig);
        copy.add(extra);
        cir.setReturnValue(Collections.unmodifiableSet(copy));
    }
}
