/*
 * Decides, per quart position, whether an overworld biome is replaced by the darkwood biome, and
 * supplies the deterministic noise that shapes the groves. Server start and level load store the
 * world seed and patch each chunk generator's per-step feature sorting so that darkwood features
 * are placed too. maybeSwap then runs the biome filters, a coastal climate check and inRareGrove,
 * which warps the point with valueNoise and tests it against groveCenterNear. Every hash goes
 * through mix, which folds in the shared seed, so grove positions and noise values change with the
 * world seed and depend on seed being set before lookups.
 */
package ru.renvovia.mmorpg.core.world

import com.google.common.base.Suppliers

import java.util.Collections

import kotlin.jvm.JvmStatic
import kotlin.math.abs

import net.minecraft.core.Holder
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceKey
import net.minecraft.server.level.ServerLevel
import net.minecraft.tags.BiomeTags
import net.minecraft.world.level.Level
import net.minecraft.world.level.biome.Biome
import net.minecraft.world.level.biome.BiomeGenerationSettings
import net.minecraft.world.level.biome.Biomes
import net.minecraft.world.level.biome.Climate
import net.minecraft.world.level.biome.FeatureSorter
import net.minecraft.world.level.chunk.ChunkGenerator
import net.minecraftforge.event.level.LevelEvent
import net.minecraftforge.event.server.ServerAboutToStartEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.server.ServerLifecycleHooks

import ru.renvovia.mmorpg.Morpg

/**
 * Редкие рощи биома `dispersion:darkwood` в верхнем мире и шумовые функции для их формы.
 * Рощи детерминированы seed мира: центры ставятся по сетке ячеек [CELL] квартов.
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object DarkwoodWorld {
    /** Ключ биома darkwood. */
    val KEY: ResourceKey<Biome> = ResourceKey.m_135785_(Registries.f_256952_, Morpg.mod("darkwood"))

    /** Размер ячейки сетки рощ в квартах. */
    private const val CELL = 256

    /**
     * Read by every hash through mix and written by both event handlers; volatile, so generation
     * threads see the latest value. It is zero until the first event fires.
     */
    @Volatile
    var seed: Long = 0L

    /** Уже обработанные генераторы; сравнение по идентичности. */
    private val patched: MutableSet<ChunkGenerator> =
        Collections.newSetFromMap(java.util.IdentityHashMap<ChunkGenerator, Boolean>())

    @SubscribeEvent
    @JvmStatic
    fun onServerAboutToStart(event: ServerAboutToStartEvent) {
        seed = event.server.m_129910_().m_246337_().m_245499_()
        val stems = event.server.m_206579_().m_6632_(Registries.f_256862_)
        // Patches the generator of every registered stem; ifPresent skips all of them when the
        // registry lookup is empty.
        stems.ifPresent { reg -> for (stem in reg) patchGenerator(stem.f_63976_()) }
    }

    @SubscribeEvent
    @JvmStatic
    fun onLevelLoad(event: LevelEvent.Load) {
        // Only server levels whose dimension key equals Level.f_46428_ are handled; all others
        // return early.
        val level = event.level as? ServerLevel ?: return
        if (level.m_46472_() != Level.f_46428_) return
        // Overwrites the seed with this level's value, then patches its generator; a generator
        // already patched at server start is skipped by the identity set.
        seed = level.m_7328_()
        patchGenerator(level.m_7726_().m_8481_())
    }

    /** Holder биома darkwood из реестра текущего сервера или null. */
    @JvmStatic
    fun holder(): Holder<Biome>? =
        ServerLifecycleHooks.getCurrentServer()
            ?.m_206579_()?.m_175515_(Registries.f_256952_)?.m_203636_(KEY)
            ?.orElse(null)

    /**
     * Подменяет биом на darkwood, если точка лежит в редкой роще, биом подходит
     * и место не слишком близко к берегу; иначе возвращает исходный биом.
     */
    @JvmStatic
    fun maybeSwap(
        biome: Holder<Biome>?,
        quartX: Int,
        quartY: Int,
        quartZ: Int,
        sampler: Climate.Sampler?,
    ): Holder<Biome>? {
        // logCore is true when there is no biome, it is already darkwood, it matches a water-like
        // tag or key, or it fails hostsDarkwood at this height; in that case the input is returned
        // unchanged.
        val logCore = biome == null || biome.m_203565_(KEY) || isWaterLike(biome) ||
            !hostsDarkwood(biome, quartY)
        if (logCore) return biome
        // Climate is sampled only after the tag checks pass, and a null sampler skips the coastal
        // check entirely.
        if (sampler != null && tooCoastal(sampler, quartX, quartY, quartZ)) return biome
        if (!inRareGrove(quartX, quartZ)) return biome
        // With no running server or no darkwood entry in the registry, the original biome is kept.
        return holder() ?: biome
    }

    private fun isWaterLike(biome: Holder<Biome>): Boolean =
        biome.m_203656_(BiomeTags.f_207603_) || biome.m_203656_(BiomeTags.f_207605_) ||
            biome.m_203656_(BiomeTags.f_207604_) ||
            biome.m_203565_(Biomes.f_186760_) || biome.m_203565_(Biomes.f_48215_) ||
            biome.m_203565_(Biomes.f_48207_)

    /** Континентальность ниже -0.11 — слишком близко к берегу. */
    private fun tooCoastal(sampler: Climate.Sampler, qx: Int, qy: Int, qz: Int): Boolean {
        val continentalness = sampler.m_183445_(qx, qy, qz).f_187005_()
        // Example: a converted value of -0.2 is below -0.11 and keeps the original biome, while
        // -0.05 passes.
        return Climate.m_186796_(continentalness) < -0.11f
    }

    /** Подходящие биомы; при quartY <= 0 допускаются ещё три подземных биома. */
    private fun hostsDarkwood(biome: Holder<Biome>, quartY: Int): Boolean {
        if (canHost(biome)) return true
        // At quartY 1 and above only canHost decides; at 0 or below the three listed keys are
        // accepted as well.
        if (quartY > 0) return false
        return biome.m_203565_(Biomes.f_151784_) || biome.m_203565_(Biomes.f_151785_) ||
            biome.m_203565_(Biomes.f_220594_)
    }

    /**
     * Three biome keys are excluded outright; any other biome needs at least one of the two tags.
     */
    private fun canHost(biome: Holder<Biome>): Boolean =
        !(biome.m_203565_(Biomes.f_186755_) || biome.m_203565_(Biomes.f_48152_) ||
            biome.m_203565_(Biomes.f_186761_)) &&
            (biome.m_203656_(BiomeTags.f_207611_) ||
                biome.m_203656_(BiomeTags.f_207609_))

    /** Добавляет биом darkwood в сортировку фич генератора, чтобы его фичи тоже расставлялись. */
    private fun patchGenerator(gen: ChunkGenerator) {
        // Identity check, so an equal but distinct generator instance is still patched.
        if (gen in patched) return
        // Returning without marking the generator lets a later event retry it once the holder
        // resolves.
        val extra = holder() ?: return // биом ещё не доступен в реестре
        val allTargetBiomes = gen.m_62218_().m_207840_()
        val hasHostBiome = allTargetBiomes.any { it.m_203656_(BiomeTags.f_215817_) }
        // Generators whose possible biomes lack tag BiomeTags.f_215817_ are marked as done and
        // left untouched.
        if (!hasHostBiome) { patched += gen; return }
        // add returns false if the generator is already present, which limits the patch to one run
        // per instance.
        if (!patched.add(gen)) return
        val biomeSource = gen.m_62218_()
        val library = biomeSource.m_207840_().toMutableList()
        // Darkwood is appended to a copy of the biome list, and only if it is absent; the biome
        // source's own list is not changed.
        if (library.none { it.m_203565_(KEY) }) library.add(extra)

        // Reads the existing per-biome settings function, so the new sorter uses the same
        // generation settings for every biome, darkwood included.
        val genStep = declaredField(ChunkGenerator::class.java, "generationSettingsGetter", "f_223021_")
        @Suppress("UNCHECKED_CAST")
        val genStepGetter = genStep.get(gen) as java.util.function.Function<Holder<Biome>, BiomeGenerationSettings>
        // Replaces the feature ordering with a memoized supplier: the sort over the extended list
        // runs once, on the first get, and later gets reuse its result.
        declaredField(ChunkGenerator::class.java, "featuresPerStep", "f_223020_").set(gen,
            Suppliers.memoize {
                FeatureSorter.m_220603_(library, { biome -> genStepGetter.apply(biome).m_47818_() }, true)
            })
    }

    /**
     * Tries each name in order and returns the first declared field found, made accessible; only
     * fields declared on cls itself are searched, not those of its superclasses.
     */
    private fun declaredField(cls: Class<*>, vararg names: String): java.lang.reflect.Field {
        for (name in names) {
            try { return cls.getDeclaredField(name).apply { isAccessible = true } }
            catch (_: NoSuchFieldException) { /* next */ }
        }
        // Reached only when no name matched; the message lists every name that was tried.
        throw NoSuchFieldException(cls.name + ": " + names.joinToString())
    }

    /**
     * True, если точка (quartX, quartZ) после искажения шумом лежит внутри радиуса
     * ближайшей рощи.
     */
    private fun inRareGrove(quartX: Int, quartZ: Int): Boolean {
        // domain warp: сдвигаем точку выборки шумом до ±18 квартов.
        val wx = quartX + (valueNoise(quartX, quartZ) * 18).toInt()
        // Offsets 53 and 97 make the z warp differ from the x warp; toInt truncates toward zero,
        // so each shift lies in -18..18. Example: quart (100, 100) with both noises at 0.5 warps
        // to (109, 109).
        val wz = quartZ + (valueNoise(quartX + 53, quartZ + 97) * 18).toInt()
        val c = groveCenterNear(wx, wz) ?: return false
        // The warped quart is multiplied by 4 to get blocks, matching the center's block
        // coordinates.
        val dx = (wx * 4 - c.x).toDouble(); val dz = (wz * 4 - c.z).toDouble()
        return dx * dx + dz * dz <= c.radius.toDouble() * c.radius
    }

    /** Ближайший к (quartX, quartZ) центр рощи из соседних ячеек или null. */
    @JvmStatic
    fun groveCenterNear(quartX: Int, quartZ: Int): GroveCenter? {
        // floorDiv keeps negative coordinates in the right cell: quart -1 lies in cell -1, not in
        // cell 0.
        val ix = Math.floorDiv(quartX, CELL); val iz = Math.floorDiv(quartZ, CELL)
        var best: GroveCenter? = null; var bestD = Double.MAX_VALUE
        // Only the 3×3 cells around the point are searched.
        for (dx in -1..1) for (dz in -1..1) {
            val cxi = ix + dx; val czi = iz + dz
            val h = mix(cxi.toLong(), czi.toLong())
            if (((h ushr 1) % 8) != 0L) continue // роща есть примерно в одной ячейке из 8
            // jx uses bits 8–15 and jz uses bits 20–27 of the hash, each 0..255, so the center
            // always lies inside its own cell.
            val jx = ((h ushr 8) % CELL).toInt(); val jz = ((h ushr 20) % CELL).toInt()
            val gx = cxi * CELL + jx; val gz = czi * CELL + jz
            val d2 = ((quartX - gx) * (quartX - gx) + (quartZ - gz) * (quartZ - gz)).toDouble()
            // The radius is 50..70 quarts, taken from (h ushr 4) % 21, and stored times 5; for
            // example, remainder 10 gives 60 and a stored 300. The center is stored in blocks.
            if (d2 < bestD) { bestD = d2; best = GroveCenter(gx * 4, gz * 4,
                (50 + ((h ushr 4) % 21)).toInt() * 5, h) }
        }
        // Null when none of the nine cells holds a grove.
        return best
    }

    /** Центры рощ из соседних ячеек, до которых от блока (wx, wz) не дальше радиуса плюс запас [reach]. */
    @JvmStatic
    fun groveCentersNear(wx: Int, wz: Int, reach: Int = 140): List<GroveCenter> {
        // The arithmetic shift floors, so block -1 maps to quart -1.
        val quartX = wx shr 2; val quartZ = wz shr 2
        val ix = Math.floorDiv(quartX, CELL); val iz = Math.floorDiv(quartZ, CELL)
        val out = ArrayList<GroveCenter>(2)
        // reach converted to quarts, plus one; the default 140 gives 36.
        val rq = (reach shr 2) + 1
        for (dx in -1..1) for (dz in -1..1) {
            val cxi = ix + dx; val czi = iz + dz
            // Uses the same cell hashing and center placement as groveCenterNear, so both
            // functions see the same groves.
            val h = mix(cxi.toLong(), czi.toLong())
            if (((h ushr 1) % 8) != 0L) continue // роща есть примерно в одной ячейке из 8
            val jx = ((h ushr 8) % CELL).toInt(); val jz = ((h ushr 20) % CELL).toInt()
            val gx = cxi * CELL + jx; val gz = czi * CELL + jz
            val radius = (50 + ((h ushr 4) % 21)).toInt()
            val d2 = ((quartX - gx) * (quartX - gx) + (quartZ - gz) * (quartZ - gz)).toDouble()
            // A center is included when its quart distance is at most radius * 1.25 + rq; for
            // example, radius 60 and rq 36 accept centers up to 111 quarts away.
            if (d2 <= (radius * 1.25 + rq) * (radius * 1.25 + rq))
                // Every qualifying center is returned, in cell loop order rather than sorted by
                // distance.
                out += GroveCenter(gx * 4, gz * 4, radius * 5, h)
        }
        return out
    }

    /** Центр рощи в блоках, её радиус в блоках и хеш ячейки. */
    class GroveCenter(val x: Int, val z: Int, val radius: Int, val hash: Long)

    /** Value noise с шагом 9 квартов, результат в [-1..1]. */
    private fun valueNoise(x: Int, z: Int): Double {
        val step = 9
        val x0 = Math.floorDiv(x, step); val z0 = Math.floorDiv(z, step)
        /**
         * Example: x = -5 gives x0 = -1 and a local offset of 4, so the weight is fade(4/9).
         */
        val fx = fade((x - x0 * step).toDouble() / step); val fz = fade((z - z0 * step).toDouble() / step)
        val n00 = hashUnit(x0, z0); val n10 = hashUnit(x0 + 1, z0)
        val n01 = hashUnit(x0, z0 + 1); val n11 = hashUnit(x0 + 1, z0 + 1)
        /**
         * Bilinear blend of four corner values in [0..1], mapped to [-1..1].
         */
        return lerp(lerp(n00, n10, fx), lerp(n01, n11, fx), fz) * 2.0 - 1.0
    }

    private fun hashUnit(x: Int, z: Int): Double {
        val n = mix(x.toLong() * 31 + 7, z.toLong() * 17 + 13)
        // 24 hash bits divided by 0xffffff give a value in [0..1], with both ends included.
        return ((n ushr 11) and 0xffffff) / 16777215.0
    }

    private fun unitAt(mixSalt: Long, salt: Long, gx: Int, gz: Int): Double {
        // The salt is multiplied before it is xored with mixSalt, so changing the salt changes
        // every lattice value under the same mixSalt.
        val n = mix(
            mixSalt xor (salt * -4417276706812531889L),
            gx * 522133279L + gz.toLong(),
        )
        return ((n ushr 11) and 0xffffff) / 16777215.0
    }

    /** Хеш ключа [key] с учётом [mixSalt] и [salt]; [hashUnit] переводит его в [0..1). */
    @JvmStatic
    fun hashAt(mixSalt: Long, salt: Long, key: Long): Long = mix(mixSalt xor (salt * -7046029254386353131L), key)
    /**
     * The key is derived from salt alone, so the result depends only on mixSalt, salt and seed;
     * dividing 24 bits by 16777216 keeps it below 1.
     */
    @JvmStatic
    fun hashUnit(mixSalt: Long, salt: Long): Double =
        ((hashAt(mixSalt, salt, salt * 31L xor 0x9e3779b97f4a7c15uL.toLong()) ushr 11) and 0xffffff) / 16777216.0

    /** 2-D value noise на решётке с шагом [period], сглаженный smoothstep; результат в [-1..1]. */
    @JvmStatic
    fun noise2(mixSalt: Long, x: Double, z: Double, period: Double, salt: Long): Double {
        val inv = 1.0 / period
        val fx = x * inv; val fz = z * inv
        // Math.floor picks the lower lattice corner for negative coordinates too.
        val x0 = Math.floor(fx).toInt(); val z0 = Math.floor(fz).toInt()
        // fade is smoothstep, so the blend weights have zero slope at lattice points.
        val tx = fade(fx - x0); val tz = fade(fz - z0)
        val n00 = unitAt(mixSalt, salt, x0, z0); val n10 = unitAt(mixSalt, salt, x0 + 1, z0)
        val n01 = unitAt(mixSalt, salt, x0, z0 + 1); val n11 = unitAt(mixSalt, salt, x0 + 1, z0 + 1)
        return lerp(lerp(n00, n10, tx), lerp(n01, n11, tx), tz) * 2.0 - 1.0
    }

    /** Квинтическая fade-кривая Перлина. */
    private fun fade5(t: Double): Double = t * t * t * (t * (t * 6.0 - 15.0) + 10.0)

    /** 12 градиентов по рёбрам куба для [perlin3]. */
    private val GRADS: Array<DoubleArray> = arrayOf(
        doubleArrayOf(1.0, 1.0, 0.0), doubleArrayOf(-1.0, 1.0, 0.0), doubleArrayOf(1.0, -1.0, 0.0),
        doubleArrayOf(-1.0, -1.0, 0.0), doubleArrayOf(1.0, 0.0, 1.0), doubleArrayOf(-1.0, 0.0, 1.0),
        doubleArrayOf(1.0, 0.0, -1.0), doubleArrayOf(-1.0, 0.0, -1.0), doubleArrayOf(0.0, 1.0, 1.0),
        doubleArrayOf(0.0, -1.0, 1.0), doubleArrayOf(0.0, 1.0, -1.0), doubleArrayOf(0.0, -1.0, -1.0),
    )

    private fun gradDot(m: Long, gx: Int, gy: Int, gz: Int, dx: Double, dy: Double, dz: Double): Double {
        // ushr 33 leaves a non-negative value, so the modulo picks an index in 0..11.
        val h = mix(m, gx * 2654435761L xor gy * 2246822519L xor gz * 3266489917L)
        val g = GRADS[((h ushr 33) % 12L).toInt()]
        return g[0] * dx + g[1] * dy + g[2] * dz
    }

    /** Классический 3-D градиентный шум Перлина с квинтической fade-кривой. */
    @JvmStatic
    fun perlin3(mixSalt: Long, x: Double, y: Double, z: Double): Double {
        val ix = Math.floor(x).toInt(); val iy = Math.floor(y).toInt(); val iz = Math.floor(z).toInt()
        // Offsets inside the unit cell, each in [0..1).
        val fx = x - ix; val fy = y - iy; val fz = z - iz
        val u = fade5(fx); val v = fade5(fy); val w = fade5(fz)
        // Interpolates along x between the two corners at the given y and z offsets (0 or 1);
        // subtracting the offsets gives each corner its own displacement vector.
        fun cornerLerp(dy: Double, dz: Double): Double {
            val a = gradDot(mixSalt, ix, iy + dy.toInt(), iz + dz.toInt(), fx, fy - dy, fz - dz)
            val b = gradDot(mixSalt, ix + 1, iy + dy.toInt(), iz + dz.toInt(), fx - 1.0, fy - dy, fz - dz)
            return lerp(a, b, u)
        }
        // Blends the four x-lines along y with v, then along z with w.
        return lerp(lerp(cornerLerp(0.0, 0.0), cornerLerp(1.0, 0.0), v),
            lerp(cornerLerp(0.0, 1.0), cornerLerp(1.0, 1.0), v), w)
    }

    /** Множитель амплитуды для [noise3]. */
    private const val NOISE_SCALE = 0.55

    /** [perlin3], умноженный на NOISE_SCALE. */
    @JvmStatic
    fun noise3(mixSalt: Long, x: Double, y: Double, z: Double): Double = perlin3(mixSalt, x, y, z) * NOISE_SCALE

    /**
     * Ridged-мультифрактал из октав [noise3]: каждая следующая октава с частотой,
     * умноженной на [lacunarity], и весом, умноженным на [gain], вычитает `(1-|noise|)`.
     * Результат ограничен [0..1].
     */
    @JvmStatic
    fun rigidMulti(
        mixSalt: Long,
        x: Double,
        y: Double,
        z: Double,
        octaves: Int,
        gain: Double,
        lacunarity: Double,
    ): Double {
        // The first octave runs at the input frequency with full weight and sets the starting
        // value 1-|n|.
        var s = 1.0 - abs(noise3(mixSalt, x, y, z))
        var amp = 1.0; var fx = x; var fy = y; var fz = z
        // With octaves at 1 or less the loop is skipped. Example: gain 0.5 and lacunarity 2 give
        // octave 1 at double frequency with weight 0.5, and octave 2 at four times the frequency
        // with weight 0.25.
        for (o in 1 until octaves) {
            fx *= lacunarity; fy *= lacunarity; fz *= lacunarity; amp *= gain
            // Each octave shifts the salt by o*7919, so it samples different noise rather than a
            // scaled copy.
            val n = noise3(mixSalt + o * 7919L, fx, fy, fz)
            s -= (1.0 - abs(n)) * amp
        }
        // Clamping turns a large total subtraction into 0.
        return s.coerceIn(0.0, 1.0)
    }

    /**
     * Smoothstep 3t²−2t³: fade(0) = 0, fade(0.5) = 0.5, fade(1) = 1.
     */
    private fun fade(t: Double): Double = t * t * (3 - 2 * t)
    private fun lerp(a: Double, b: Double, t: Double): Double = a + (b - a) * t

    /** 64-битный смеситель двух значений с учётом [seed]. */
    private fun mix(a: Long, b: Long): Long {
        // seed enters every hash here, so a new seed moves every grove and noise value.
        var n = seed xor (a * -7046029254386353131L) xor (b * -4417276706812531889L)
        // Two xor-shift-multiply rounds and a final xor-shift mix the combined bits.
        n = (n xor (n ushr 30)) * -4658895280553007687L
        n = (n xor (n ushr 27)) * -7723592293110705685L
        return n xor (n ushr 31)
    }
}
