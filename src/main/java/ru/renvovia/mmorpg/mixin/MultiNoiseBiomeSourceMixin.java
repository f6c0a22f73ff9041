/*
 * Replaces the sampled biome with the variant from DarkwoodWorld.maybeSwap, but only when a
 * dark-forest biome lies around the nearest grove center. The check samples vanilla biomes through
 * the invoker on rings around that center. A thread-local flag makes those inner calls skip the
 * swap hook, so they return plain results. Each center's answer is cached by its hash, so the ring
 * search normally runs once per center.
 */
package ru.renvovia.mmorpg.mixin;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.renvovia.mmorpg.core.world.DarkwoodWorld;

/**
 * Подменяем результат сэмплинга {@code MultiNoiseBiomeSource.getNoiseBiome} на вариант от
 * {@link DarkwoodWorld#maybeSwap}, но только если рядом с центром рощи есть тёмный дуб.
 */
@Mixin(MultiNoiseBiomeSource.class)
public abstract class MultiNoiseBiomeSourceMixin {

    @Inject(method = "m_203407_(IIILnet/minecraft/world/level/biome/Climate$Sampler;)Lnet/minecraft/core/Holder;",
            at = @At("RETURN"), cancellable = true, remap = false)
    private void mmorpg$swapDarkwood(int x, int y, int z, Climate.Sampler sampler,
                                      CallbackInfoReturnable<Holder<Biome>> cir) {
        if (MMORPG$sampling.get()) return; // внутренний сэмплинг поиска дуба — не рекурсим
        Holder<Biome> vanilla = cir.getReturnValue();
        Holder<Biome> swapped = DarkwoodWorld.maybeSwap(vanilla, x, y, z, sampler);
        // A null or identical holder from maybeSwap ends here, so ordinary samples never trigger
        // the grove search.
        if (swapped == null || swapped == vanilla) return;
        // Применяем дарквуд ТОЛЬКО рядом с тёмным дубом.
        if (mmorpg$groveNearDarkOak(x, z, sampler)) cir.setReturnValue(swapped);
    }

    /** Доступ к ванильному сэмплингу мультишум-биома (для поиска дуба рядом). */
    @Invoker("m_203407_")
    abstract Holder<Biome> mmorpg$vanillaBiome(int x, int y, int z, Climate.Sampler sampler);

    /**
     * Per thread, so a search on one thread never disables the hook on another; it is true only
     * inside the ring search.
     */
    private static final ThreadLocal<Boolean> MMORPG$sampling = ThreadLocal.withInitial(() -> false);

    /** Смещения {dx, dz}: центр и 8 направлений; на каждом кольце умножаются на 5·ring. */
    private static final int[] MMORPG$DX = {0, 1, -1, 0, 0, 1, 1, -1, -1};
    /**
     * On ring 2 the step is 10, so index 5 probes (cx+10, cz+10).
     */
    private static final int[] MMORPG$DZ = {0, 0, 0, 1, -1, 1, -1, 1, -1};

    /** Кеш по хешу центра рощи: есть ли тёмный дуб поблизости. */
    private static final ConcurrentHashMap<Long, Boolean> MMORPG$nearCache =
            new ConcurrentHashMap<>();

    /** Есть ли тёмный дуб на кольцах (до 12, шаг 5) вокруг ближайшего центра рощи.
     *  Без центра — {@code false}. */
    private boolean mmorpg$groveNearDarkOak(int qx, int qz, Climate.Sampler sampler) {
        DarkwoodWorld world = DarkwoodWorld.INSTANCE;
        DarkwoodWorld.GroveCenter c = DarkwoodWorld.groveCenterNear(qx, qz);
        // Long.MIN_VALUE marks "no center" and falls through to false. A center whose hash happens
        // to equal it is treated the same way.
        long key = c == null ? Long.MIN_VALUE : c.getHash();
        if (key != Long.MIN_VALUE) {
            Boolean hit = MMORPG$nearCache.get(key);
            if (hit != null) return hit;
            boolean found = false;
            // Center coordinates are shifted right by 2, so 100 becomes 25 and -3 becomes -1.
            int cx = c.getX() >> 2, cz = c.getZ() >> 2;
            MMORPG$sampling.set(Boolean.TRUE);
            try {
                outer:
                for (int ring = 0; ring <= 12; ring++) {
                    // Rings 0 to 12 with step 5 reach 60 units out. Ring 0 probes only the center
                    // and each later ring probes the 8 directions, so a search takes at most 97
                    // samples, all at height 16.
                    int r = ring * 5;
                    for (int i = 0; i < MMORPG$DX.length; i++) {
                        if (r > 0 && i == 0) continue;
                        Holder<Biome> b = mmorpg$vanillaBiome(cx + MMORPG$DX[i] * r, 16, cz + MMORPG$DZ[i] * r, sampler);
                        if (MMORPG$isDarkOak(b)) { found = true; break outer; }
                    }
                }
            } finally {
                // Reset in finally, so an exception during sampling cannot leave the hook disabled
                // for this thread.
                MMORPG$sampling.set(Boolean.FALSE);
            }
            // Both outcomes are cached and the map is never cleared. Two threads that miss at the
            // same time may both search and store the same answer.
            MMORPG$nearCache.put(key, found);
            return found;
        }
        return false;
    }

    /** Тёмный дуб ли это: ванильный {@code dark_forest} или любой биом с путём на {@code dark_forest}. */
    private static boolean MMORPG$isDarkOak(Holder<Biome> b) {
        if (b.m_203565_(Biomes.f_48151_)) return true; // ванильный dark_forest
        // Otherwise any biome key whose path starts with dark_forest matches, in any namespace. A
        // holder without a key counts as false.
        return b.m_203543_().map(k -> k.m_135782_().m_135815_().startsWith("dark_forest")).orElse(false);
    }
}
