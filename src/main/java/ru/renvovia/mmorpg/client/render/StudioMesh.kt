/*
 * Loads a model resource as JSON, in either a nested box-bone format or the Bedrock
 * "minecraft:geometry" format, into a tree of Bone nodes that hold ready-made Quad lists, then
 * draws that tree for a living entity. Loading is lazy: play, clipLength and render all call
 * ensure first. ensure parses the geometry, runs plant to measure the model's lowest point and
 * horizontal centre, and then reads the optional Bedrock animation file into named Clips. Each
 * frame, render passes walk, attack and age values from the entity, together with the clip chosen
 * by play, down the bone tree. There Bone.apply either samples the clip or falls back to
 * procedural motion for limbs, tail, ears and jaw.
 */
package ru.renvovia.mmorpg.client.render

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import com.mojang.math.Axis
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import net.minecraft.world.entity.LivingEntity
import org.joml.Matrix3f
import org.joml.Matrix4f
import org.joml.Vector3f

/**
 * geo selects the Bedrock geometry loader and its rotation signs. false selects the box format,
 * which render and plant both mirror with a (-1, -1, 1) scale. animation is optional; without it
 * no clips exist and every bone uses procedural motion.
 */
class StudioMesh(private val model: ResourceLocation, private val geo: Boolean, private val animation: ResourceLocation? = null) {

    /**
     * One four-corner face, with corners stored per axis in x, y and z. Box faces carry a UV
     * rectangle u0..u1, v0..v1 that emit spreads over the corners. Mesh faces instead carry uvs,
     * eight values as u,v per corner, and these take precedence.
     */
    private class Quad(
        val x: FloatArray, val y: FloatArray, val z: FloatArray,
        val u0: Float, val v0: Float, val u1: Float, val v1: Float,
        val nx: Float, val ny: Float, val nz: Float,
        val uvs: FloatArray? = null
    ) {
        /**
         * Copies the corners into fresh arrays, so offset can change them without touching this
         * quad.
         */
        fun corners(): Array<FloatArray> = arrayOf(
            floatArrayOf(x[0], y[0], z[0]), floatArrayOf(x[1], y[1], z[1]),
            floatArrayOf(x[2], y[2], z[2]), floatArrayOf(x[3], y[3], z[3])
        )

        /**
         * Moves a cube-centred quad into bone-local space. Each corner is shifted by -(dx,dy,dz)
         * so the cube's pivot sits at the origin, rotated by rot degrees, then shifted by
         * (ox,oy,oz), the pivot's offset from the bone pivot. The UV rectangle and normal are
         * copied unchanged.
         */
        fun offset(dx: Float, dy: Float, dz: Float, ox: Float, oy: Float, oz: Float, rot: FloatArray): Quad {
            val c = corners()
            // An all-zero rotation skips the trig. The Y and Z angles are negated here, which
            // matches what rotPoint expects from its callers.
            val applyRot = rot[0] != 0f || rot[1] != 0f || rot[2] != 0f
            val rx = if (applyRot) Math.toRadians(rot[0].toDouble()) else 0.0
            val ry = if (applyRot) Math.toRadians(-rot[1].toDouble()) else 0.0
            val rz = if (applyRot) Math.toRadians(-rot[2].toDouble()) else 0.0
            for (p in c) {
                p[0] -= dx; p[1] -= dy; p[2] -= dz
                if (applyRot) rotPoint(p, rx, ry, rz)
                p[0] += ox; p[1] += oy; p[2] += oz
            }
            return Quad(
                floatArrayOf(c[0][0], c[1][0], c[2][0], c[3][0]),
                floatArrayOf(c[0][1], c[1][1], c[2][1], c[3][1]),
                floatArrayOf(c[0][2], c[1][2], c[2][2], c[3][2]),
                u0, v0, u1, v1, nx, ny, nz
            )
        }

        fun emit(buffer: VertexConsumer, pose: Matrix4f, normal: Matrix3f, light: Int, overlay: Int) {
            val uv = uvs
            // Mesh faces take per-corner UVs straight from uvs: index i*2 holds u and i*2+1 holds
            // v.
            if (uv != null) {
                for (i in 0..3) {
                    buffer.m_252986_(pose, x[i], y[i], z[i]).m_6122_(255, 255, 255, 255)
                        .m_7421_(uv[i * 2], uv[i * 2 + 1]).m_86008_(overlay).m_85969_(light)
                        .m_252939_(normal, nx, ny, nz).m_5752_()
                }
                return
            }
            // Corners 0 and 1 are the low-Y edge of every side face built by cubeQuads, so they
            // get v1, and corners 2 and 3 get v0. U runs u0, u1, u1, u0 around the face.
            val us = floatArrayOf(u0, u1, u1, u0)
            val vs = floatArrayOf(v1, v1, v0, v0)
            for (i in 0..3) {
                buffer.m_252986_(pose, x[i], y[i], z[i]).m_6122_(255, 255, 255, 255)
                    .m_7421_(us[i], vs[i]).m_86008_(overlay).m_85969_(light)
                    .m_252939_(normal, nx, ny, nz).m_5752_()
            }
        }
    }

    /**
     * (x,y,z) is the offset from the parent's pivot and (rx,ry,rz) is the rest rotation in
     * degrees. quads holds one list per cube.
     */
    private class Bone(
        val name: String,
        val x: Float, val y: Float, val z: Float,
        val rx: Float, val ry: Float, val rz: Float,
        val geo: Boolean
    ) {
        val children = mutableListOf<Bone>()
        val quads = mutableListOf<List<Quad>>()

        /**
         * Children are drawn after apply has changed pose, so they are placed relative to this
         * bone's translation and rotations. All animation inputs are handed down unchanged to
         * every descendant.
         */
        fun draw(pose: PoseStack, buffer: VertexConsumer, light: Int, overlay: Int,
                 walk: Float, phase: Float, attack: Float, age: Float,
                 clip: Clip? = null, time: Float = 0f) {
            pose.m_85836_()
            apply(pose, walk, phase, attack, age, clip, time)
            val last = pose.m_85850_()
            val mat = last.m_252922_()
            val normal = last.m_252943_()
            for (list in quads) for (q in list) q.emit(buffer, mat, normal, light, overlay)
            for (c in children) c.draw(pose, buffer, light, overlay, walk, phase, attack, age, clip, time)
            pose.m_85849_()
        }

        /**
         * A clip rotation replaces the rest rotation entirely, while a clip position is added to
         * the rest position. plant calls this with walk, attack and age at 0 and no clip.
         */
        fun apply(pose: PoseStack, walk: Float, phase: Float, attack: Float = 0f, age: Float = 0f,
                  clip: Clip? = null, time: Float = 0f) {
            var tx = x; var ty = y; var tz = z
            var px = rx; var py = ry; var pz = rz
            val animated = clip?.sample(name, "rotation", time)
            if (animated != null) { px = animated[0]; py = animated[1]; pz = animated[2] }
            clip?.sample(name, "position", time)?.let { tx += it[0]; ty += it[1]; tz += it[2] }
            // Offsets are divided by 16, so a pivot of 24 becomes a shift of 1.5.
            pose.m_252880_(tx / 16f, ty / 16f, tz / 16f)
            val lower = name.lowercase()
            // Limb detection goes by name: "legfront" or "legback" anywhere; arm or leg names
            // ending in "01"; or names ending in "_leg" or "_arm", plus the four left/right names,
            // unless they contain "chain".
            val isLimb = lower.contains("legfront") || lower.contains("legback") ||
                (lower.endsWith("01") && (lower.contains("arm") || lower.contains("leg"))) ||
                ((lower.endsWith("_leg") || lower.endsWith("_arm") || lower == "left_leg" || lower == "right_leg" ||
                    lower == "left_arm" || lower == "right_arm") && !lower.contains("chain"))
            // процедурная анимация только если клип не задаёт вращение кости
            if (animated == null) {
                // Below 0.02 walk, limbs stay still. The swing is cos(phase * 0.6662) * 34 * walk
                // degrees, so at walk 1 it reaches ±34.
                if (walk > 0.02f && isLimb) {
                    // Any name containing "left", or starting with "l" but not "leg", counts as
                    // left. The XOR with "back" makes front-left and back-right limbs swing
                    // together: "left_leg" gets sign 1 and "right_leg" gets -1.
                    val leftSide = lower.contains("left") || (lower.startsWith("l") && !lower.startsWith("leg"))
                    val sign = if (leftSide xor lower.contains("back")) 1f else -1f
                    px += cos(phase * 0.6662f) * 34f * walk * sign
                }
                // The tail sways about the py angle with an amplitude of 7 degrees at walk 0 and
                // 21 at walk 1.
                if (lower.startsWith("tail")) {
                    py += sin(age * 0.22f) * (7f + 14f * walk)
                }
                // Left ears are shifted in phase by 0.6, so the two ears do not move in step.
                if (lower.endsWith("ear")) {
                    px += sin(age * 0.16f + if (lower.contains("left")) 0.6f else 0f) * 7f
                }
                // Each unit of attack adds 50 degrees to the mouth and takes 18 from the neck.
                if (lower == "mouth") px += attack * 50f
                if (lower == "neck") px -= attack * 18f
            }
            // Both branches rotate in the same order: the pz angle, then py, then px. The geo
            // branch negates the Z and Y angles, the same negation that offset and meshQuads use
            // for cube rotations.
            if (geo) {
                pose.m_252781_(Axis.f_252403_.m_252977_(-pz))
                pose.m_252781_(Axis.f_252436_.m_252977_(-py))
                pose.m_252781_(Axis.f_252529_.m_252977_(px))
            } else {
                pose.m_252781_(Axis.f_252403_.m_252977_(pz))
                pose.m_252781_(Axis.f_252436_.m_252977_(py))
                pose.m_252781_(Axis.f_252529_.m_252977_(px))
            }
        }
    }

    /**
     * Set before anything can fail, so loading runs at most once per instance.
     */
    private var loaded = false
    /**
     * Texture size in pixels, used to turn pixel UVs into fractions. It is 64 when the JSON gives
     * none.
     */
    private var texW = 64
    private var texH = 64
    private val roots = mutableListOf<Bone>()
    /**
     * Lowest Y and horizontal centre measured by plant, in the same space render translates in.
     * All three stay 0 for an empty model.
     */
    private var ground = 0f
    private var centerX = 0f
    private var centerZ = 0f
    private val clips = HashMap<String, Clip>()
    /**
     * Chosen by play and read on every render; null means procedural motion only.
     */
    private var activeClip: Clip? = null
    private var activeTime = 0f

    /** Задать активный клип и время. */
    fun play(clipName: String?, time: Float) {
        // ensure runs first so that clips is filled before the lookup. A null or unknown name
        // clears the active clip.
        ensure()
        activeClip = clipName?.let { clips[it] }
        activeTime = time
    }

    /**
     * Returns 0 for an unknown clip or one without "animation_length".
     */
    fun clipLength(clipName: String): Float { ensure(); return clips[clipName]?.length ?: 0f }

    /**
     * walk is clamped to 0..1; phase, attack and age (ticks plus partial) feed the procedural
     * motion. The clip and time are copied once, so every bone sees the same pair during this
     * call.
     */
    fun render(pose: PoseStack, buffer: VertexConsumer, light: Int, overlay: Int, entity: LivingEntity, partial: Float) {
        ensure()
        val walk = Mth.m_14036_(entity.f_267362_.m_267711_(partial), 0f, 1f)
        val phase = entity.f_267362_.m_267590_(partial)
        val attack = entity.m_21324_(partial)
        val age = entity.f_19797_ + partial
        val clip = activeClip
        val time = activeTime
        pose.m_85836_()
        // сдвиг к земле и центру; box-модели дополнительно отражаются по X и Y
        if (!geo) {
            pose.m_252880_(-centerX, -ground, -centerZ)
            pose.m_85841_(-1f, -1f, 1f)
        } else {
            pose.m_252880_(-centerX, -ground, -centerZ)
        }
        for (r in roots) r.draw(pose, buffer, light, overlay, walk, phase, attack, age, clip, time)
        pose.m_85849_()
    }

    /**
     * If the resource is missing, roots stay empty and render draws nothing. It is not retried,
     * since loaded is already true. plant must run after the geometry loader.
     */
    private fun ensure() {
        if (loaded) return
        loaded = true
        val texture = Minecraft.m_91087_().m_91098_().m_213713_(model).orElse(null) ?: return
        // use closes the stream. Malformed JSON throws out of ensure with loaded already true.
        val root = texture.m_215507_().use { JsonParser.parseReader(InputStreamReader(it, StandardCharsets.UTF_8)).asJsonObject }
        if (geo) loadGeo(root) else loadBoxes(root)
        plant()
        loadAnimations()
    }

    /** Загружает Bedrock animations JSON. */
    private fun loadAnimations() {
        val file = animation ?: return
        val loc = file
        val res = Minecraft.m_91087_().m_91098_().m_213713_(loc).orElse(null) ?: return
        val root = res.m_215507_().use { JsonParser.parseReader(InputStreamReader(it, StandardCharsets.UTF_8)).asJsonObject }
        val anims = root.getAsJsonObject("animations") ?: return
        for ((clipName, el) in anims.entrySet()) {
            val a = el.asJsonObject
            // A missing "animation_length" gives 0, which makes Clip.sample always read the first
            // key.
            val length = a.get("animation_length")?.asFloat ?: 0f
            // Only a JSON boolean true loops; strings and other values count as not looping.
            val loop = a.get("loop")?.let { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean && it.asBoolean } ?: false
            // A clip without "bones" is never stored, so play with that name clears the clip.
            val bones = a.getAsJsonObject("bones") ?: continue
            val clip = Clip(length, loop)
            for ((boneName, b) in bones.entrySet()) {
                val bo = b.asJsonObject
                val chans = HashMap<String, List<Key>>()
                for (ch in CHANNELS) {
                    val chv = bo.get(ch) ?: continue
                    // Channels given as a single array instead of a timestamp map are skipped.
                    if (!chv.isJsonObject) continue
                    // Each entry maps a timestamp string such as "0.5" to an array of at least
                    // three numbers. Entries with a non-array value or a non-numeric key are
                    // dropped. Keys are sorted because Clip.sample scans them in order.
                    val km = chv.asJsonObject.entrySet().mapNotNull { (ts, arr) ->
                        val a3 = arr as? JsonArray ?: return@mapNotNull null
                        if (a3.size() < 3) return@mapNotNull null
                        val t = ts.toFloatOrNull() ?: return@mapNotNull null
                        Key(t, a3[0].asFloat, a3[1].asFloat, a3[2].asFloat)
                    }.sortedBy { it.time }
                    if (km.isNotEmpty()) chans[ch] = km
                }
                // Bones with no usable channels are left out, so sample returns null for them and
                // they stay procedural.
                if (chans.isNotEmpty()) clip.bones[boneName] = chans
            }
            clips[clipName] = clip
        }
    }

    /**
     * Reads the optional "texture" [width, height], then each root bone recursively.
     */
    private fun loadBoxes(root: JsonObject) {
        val sz = root.getAsJsonArray("texture")
        texW = sz?.get(0)?.asInt ?: 64
        texH = sz?.get(1)?.asInt ?: 64
        val bones = root.getAsJsonArray("bones") ?: return
        for (el in bones) roots.add(readBox(el.asJsonObject))
    }

    /**
     * A missing name becomes "part", and a missing pos or rot reads as zeros. Each cube adds one
     * list of six quads.
     */
    private fun readBox(obj: JsonObject): Bone {
        val pos = vec(obj, "pos"); val rot = vec(obj, "rot")
        val bone = Bone(obj.get("name")?.asString ?: "part", pos[0], pos[1], pos[2], rot[0], rot[1], rot[2], false)
        obj.getAsJsonArray("cubes")?.forEach { bone.quads.add(boxCube(it.asJsonObject)) }
        obj.getAsJsonArray("children")?.forEach { bone.children.add(readBox(it.asJsonObject)) }
        return bone
    }

    /**
     * pos is the minimum corner and size the extent, grown by inflate on every side. For example,
     * pos x 1 and size 3 give x 1..4, and mirror turns that into -4..-1.
     */
    private fun boxCube(c: JsonObject): List<Quad> {
        val p = vec(c, "pos"); val s = vec(c, "size")
        val inf = c.get("inflate")?.asFloat ?: 0f
        var x0 = p[0] - inf; val y0 = p[1] - inf; val z0 = p[2] - inf
        var x1 = p[0] + s[0] + inf; val y1 = p[1] + s[1] + inf; val z1 = p[2] + s[2] + inf
        val mirror = c.get("mirror")?.asBoolean ?: false
        if (mirror) { val a = -x1; val b = -x0; x0 = minOf(a, b); x1 = maxOf(a, b) }
        val uv = c.getAsJsonArray("uv")
        val u = uv?.get(0)?.asFloat ?: 0f; val v = uv?.get(1)?.asFloat ?: 0f
        val quads = cubeQuads(x0, y0, z0, x1, y1, z1, u, v, abs(s[0]), abs(s[1]), abs(s[2]), mirror, texW, texH)
        // Each "faces" entry [u1, v1, u2, v2], in pixels, replaces the rectangle of the quad at
        // the same index. This relies on FACE_ORDER matching the order of cubeQuads. Sorting with
        // min/max drops any flip implied by pixel order or mirror.
        val faces = c.getAsJsonObject("faces") ?: return quads
        return quads.mapIndexed { i, q ->
            val f = faces.getAsJsonArray(FACE_ORDER[i])
            if (f != null && f.size() >= 4) {
                val fu1 = f[0].asFloat / texW; val fv1 = f[1].asFloat / texH
                val fu2 = f[2].asFloat / texW; val fv2 = f[3].asFloat / texH
                Quad(q.x, q.y, q.z, minOf(fu1, fu2), minOf(fv1, fv2), maxOf(fu1, fu2), maxOf(fv1, fv2), q.nx, q.ny, q.nz)
            } else q
        }
    }

    /**
     * Holds one geometry bone between the two passes of loadGeo. node is set in the first pass and
     * linked in the second.
     */
    private class GeoBone(val name: String, val parent: String?, val pivot: FloatArray, val rot: FloatArray) {
        val cubes = mutableListOf<JsonObject>()
        lateinit var node: Bone
    }

    /**
     * Only the first geometry entry is read. All nodes are built before any are linked, so a child
     * listed before its parent is still attached.
     */
    private fun loadGeo(root: JsonObject) {
        val geom = root.getAsJsonArray("minecraft:geometry")?.get(0)?.asJsonObject ?: return
        val desc = geom.getAsJsonObject("description")
        texW = desc?.get("texture_width")?.asInt ?: 64
        texH = desc?.get("texture_height")?.asInt ?: 64
        val gbones = mutableListOf<GeoBone>()
        for (el in geom.getAsJsonArray("bones") ?: return) {
            val o = el.asJsonObject
            val b = GeoBone(o.get("name").asString, o.get("parent")?.asString, vec(o, "pivot"), vec(o, "rotation"))
            o.getAsJsonArray("cubes")?.forEach { b.cubes.add(it.asJsonObject) }
            gbones.add(b)
        }
        val byName = gbones.associateBy { it.name }
        for (b in gbones) {
            val parent = b.parent?.let { byName[it] }
            // The translation is relative to the parent's pivot: a pivot of 24 under a parent at
            // 12 gives 12.
            val node = Bone(
                b.name,
                b.pivot[0] - (parent?.pivot?.get(0) ?: 0f),
                b.pivot[1] - (parent?.pivot?.get(1) ?: 0f),
                b.pivot[2] - (parent?.pivot?.get(2) ?: 0f),
                b.rot[0], b.rot[1], b.rot[2], true
            )
            val bp = b.pivot
            b.cubes.forEach { node.quads.add(geoCube(it, bp)) }
            b.node = node
        }
        for (b in gbones) {
            val parent = b.parent?.let { byName[it] }
            // A bone whose parent name is not found becomes a root.
            if (parent == null) roots.add(b.node) else parent.node.children.add(b.node)
        }
    }

    /**
     * Quads are built centred on the origin; offset then places them at the cube's pivot and
     * rotation, relative to the bone pivot.
     */
    private fun geoCube(c: JsonObject, bonePivot: FloatArray): List<Quad> {
        // mesh-куб задаётся вершинами и полигонами
        if (c.has("mesh")) return meshQuads(c, bonePivot)
        val origin = vec(c, "origin"); val size = vec(c, "size")
        val inf = c.get("inflate")?.asFloat ?: 0f
        val w = abs(size[0]) + inf * 2; val h = abs(size[1]) + inf * 2; val d = abs(size[2]) + inf * 2
        // A cube that is zero in every dimension produces no quads.
        if (w < 0.001f && h < 0.001f && d < 0.001f) return emptyList()
        val t = 0.15f // тонкая пластина для плоских/вырожденных граней
        // A single zero dimension becomes 0.15 thick, so size (4,0,4) gives a 4×0.15×4 slab.
        val ww = if (w < 0.001f) t else w; val hh = if (h < 0.001f) t else h; val dd = if (d < 0.001f) t else d
        val mirror = c.get("mirror")?.asBoolean ?: false
        val cx = origin[0] + size[0] / 2; val cy = origin[1] + size[1] / 2; val cz = origin[2] + size[2] / 2
        // Without its own pivot, the cube rotates about its centre and dx..dz are zero.
        val p = if (c.has("pivot")) vec(c, "pivot") else floatArrayOf(cx, cy, cz)
        val uv = c.get("uv")
        val u = if (uv is JsonArray) uv[0].asFloat else 0f
        val v = if (uv is JsonArray) uv[1].asFloat else 0f
        val base = cubeQuads(-ww / 2, -hh / 2, -dd / 2, ww / 2, hh / 2, dd / 2, u, v, abs(size[0]), abs(size[1]), abs(size[2]), mirror, texW, texH)
        // UV, заданные отдельно для каждой грани
        val quads = if (uv is JsonObject) base.mapIndexed { i, q ->
            val f = uv.get(FACE_ORDER[i])
            if (f != null && f.isJsonObject) {
                val fo = f.asJsonObject
                val fuv = fo.getAsJsonArray("uv"); val fs = fo.getAsJsonArray("uv_size")
                if (fuv != null && fs != null) {
                    val u0 = fuv[0].asFloat; val v0 = fuv[1].asFloat
                    val w2 = fs[0].asFloat; val h2 = fs[1].asFloat
                    Quad(q.x, q.y, q.z, minOf(u0, u0 + w2) / texW, minOf(v0, v0 + h2) / texH, maxOf(u0, u0 + w2) / texW, maxOf(v0, v0 + h2) / texH, q.nx, q.ny, q.nz)
                } else q
            } else q
        } else base
        // Example: origin (-2,0,-2) and size (4,6,4) give centre (0,3,0). With no cube pivot and a
        // bone pivot at 0, this gives d = 0 and oy = 3/16.
        val dx = (p[0] - cx) / 16f; val dy = (p[1] - cy) / 16f; val dz = (p[2] - cz) / 16f
        val ox = (p[0] - bonePivot[0]) / 16f; val oy = (p[1] - bonePivot[1]) / 16f; val oz = (p[2] - bonePivot[2]) / 16f
        val rot = vec(c, "rotation")
        return quads.map { it.offset(dx, dy, dz, ox, oy, oz, rot) }
    }

    /** Mesh-куб: четырёхугольные полигоны по вершинам, в локальных координатах кости. */
    private fun meshQuads(c: JsonObject, bonePivot: FloatArray): List<Quad> {
        // Vertices are looked up by id. Faces that do not have exactly four ids, or that name an
        // unknown id, are skipped.
        val mesh = c.getAsJsonObject("mesh") ?: return emptyList()
        val verts = mesh.getAsJsonObject("vertices") ?: return emptyList()
        val faces = mesh.getAsJsonArray("faces") ?: return emptyList()
        // Vertices are rotated about the cube's "pivot" and then placed relative to the bone
        // pivot. For example, vertex (1,0,0) with pivot (0,8,0), bone pivot 0 and no rotation
        // gives (1/16, 0.5, 0).
        val origin = vec(c, "pivot")
        val rotDeg = vec(c, "rotation")
        val rx = Math.toRadians(rotDeg[0].toDouble()); val ry = Math.toRadians(-rotDeg[1].toDouble()); val rz = Math.toRadians(-rotDeg[2].toDouble())
        val out = ArrayList<Quad>(faces.size())
        for (fi in 0 until faces.size()) {
            val f = faces[fi].asJsonObject
            val ids = f.getAsJsonArray("vertices") ?: continue
            if (ids.size() != 4) continue
            // Corners without a UV entry keep 0,0.
            val uvm = f.getAsJsonObject("uv")
            val fx = FloatArray(4); val fy = FloatArray(4); val fz = FloatArray(4); val uvs = FloatArray(8)
            var ok = true
            for (i in 0..3) {
                val id = ids[i].asString
                val arr = verts.getAsJsonArray(id)
                if (arr == null) { ok = false; break }
                val p = floatArrayOf(arr[0].asFloat, arr[1].asFloat, arr[2].asFloat)
                rotPoint(p, rx, ry, rz)
                fx[i] = (origin[0] + p[0] - bonePivot[0]) / 16f
                fy[i] = (origin[1] + p[1] - bonePivot[1]) / 16f
                fz[i] = (origin[2] + p[2] - bonePivot[2]) / 16f
                val uvv = uvm?.getAsJsonArray(id)
                if (uvv != null && uvv.size() >= 2) { uvs[i * 2] = uvv[0].asFloat / texW; uvs[i * 2 + 1] = uvv[1].asFloat / texH }
            }
            if (!ok) continue
            // нормаль по трём первым вершинам
            var nx = (fy[1] - fy[0]) * (fz[2] - fz[0]) - (fz[1] - fz[0]) * (fy[2] - fy[0])
            var ny = (fz[1] - fz[0]) * (fx[2] - fx[0]) - (fx[1] - fx[0]) * (fz[2] - fz[0])
            var nz = (fx[1] - fx[0]) * (fy[2] - fy[0]) - (fy[1] - fy[0]) * (fx[2] - fx[0])
            val len = sqrt(nx * nx + ny * ny + nz * nz)
            if (len > 1e-6f) { nx /= len; ny /= len; nz /= len }
            out.add(Quad(fx, fy, fz, 0f, 0f, 0f, 0f, nx, ny, nz, uvs))
        }
        return out
    }

    /**
     * Transforms every corner through the same bone chain that draw uses, applying the box-format
     * mirror first. ground gets the lowest Y, and centerX and centerZ get the midpoints of the X
     * and Z extents.
     */
    private fun plant() {
        var minY = Float.POSITIVE_INFINITY; var minX = Float.POSITIVE_INFINITY; var maxX = Float.NEGATIVE_INFINITY; var minZ = Float.POSITIVE_INFINITY; var maxZ = Float.NEGATIVE_INFINITY
        val pose = PoseStack()
        if (!geo) pose.m_85841_(-1f, -1f, 1f)
        fun walk(b: Bone) {
            pose.m_85836_(); b.apply(pose, 0f, 0f)
            val mat = pose.m_85850_().m_252922_()
            val v = Vector3f()
            for (list in b.quads) for (q in list) for (pt in q.corners()) {
                mat.transformPosition(v.set(pt[0], pt[1], pt[2]))
                if (v.y < minY) minY = v.y
                if (v.x < minX) minX = v.x
                if (v.x > maxX) maxX = v.x
                if (v.z < minZ) minZ = v.z
                if (v.z > maxZ) maxZ = v.z
            }
            for (c in b.children) walk(c)
            pose.m_85849_()
        }
        for (r in roots) walk(r)
        // With no corners the minimums stay infinite, and the fields keep 0.
        if (minY.isFinite()) ground = minY
        if (minX.isFinite()) centerX = (minX + maxX) / 2f
        if (minZ.isFinite()) centerZ = (minZ + maxZ) / 2f
    }

    /** Ключевой кадр: время и значения по трём осям. */
    private class Key(val time: Float, val x: Float, val y: Float, val z: Float)

    /** Клип: кость → (канал → ключи, отсортированные по времени). */
    private class Clip(val length: Float, val loop: Boolean) {
        /**
         * Keys for each bone and channel, sorted by time.
         */
        val bones = HashMap<String, Map<String, List<Key>>>()
        /**
         * Maps time into the clip, then interpolates linearly between neighbouring keys, holding
         * the first or last key outside them. Looping wraps negative times too: with length 2,
         * time 5 gives 1 and time -0.5 gives 1.5. Keys 0→(0,0,0) and 1→(10,0,0) sampled at 0.25
         * give (2.5,0,0).
         */
        fun sample(bone: String, channel: String, time: Float): FloatArray? {
            val keys = bones[bone]?.get(channel) ?: return null
            if (keys.isEmpty()) return null
            val t = if (length <= 0f) 0f
                    else if (loop) ((time % length) + length) % length
                    else time.coerceIn(0f, length)
            var prev = keys[0]
            if (t <= prev.time) return floatArrayOf(prev.x, prev.y, prev.z)
            for (i in 1 until keys.size) {
                val cur = keys[i]
                if (t <= cur.time) {
                    // Equal timestamps would divide by zero, so span falls back to 1.
                    val span = if (cur.time - prev.time > 1e-6f) cur.time - prev.time else 1f
                    val f = (t - prev.time) / span
                    return floatArrayOf(prev.x + (cur.x - prev.x) * f, prev.y + (cur.y - prev.y) * f, prev.z + (cur.z - prev.z) * f)
                }
                prev = cur
            }
            return floatArrayOf(prev.x, prev.y, prev.z)
        }
    }

    companion object {
        private val CHANNELS = arrayOf("rotation", "position")
        /**
         * The order in which cubeQuads returns its six faces. boxCube and geoCube look up face
         * overrides by index into this array.
         */
        private val FACE_ORDER = arrayOf("east", "west", "up", "down", "south", "north")

        /**
         * A missing key gives (0,0,0).
         */
        private fun vec(obj: JsonObject, key: String): FloatArray {
            val arr = obj.getAsJsonArray(key) ?: return floatArrayOf(0f, 0f, 0f)
            return floatArrayOf(arr[0]?.asFloat ?: 0f, arr[1]?.asFloat ?: 0f, arr[2]?.asFloat ?: 0f)
        }

        // меняет местами левую и правую границы U прямоугольника
        private fun flipU(rect: FloatArray): FloatArray = floatArrayOf(rect[2], rect[1], rect[0], rect[3])

        // Грани куба: east=+X, west=-X, up=+Y, down=-Y, south=+Z, north=-Z.
        private fun cubeQuads(x0: Float, y0: Float, z0: Float, x1: Float, y1: Float, z1: Float,
                              u: Float, v: Float, w: Float, h: Float, d: Float, mirror: Boolean,
                              tw: Int, th: Int): List<Quad> {
            // Box UV net in pixels, each {u1,v1,u2,v2}. Example with u=v=0, w 4, h 6, d 2: west
            // {0,2,2,8}, north {2,2,6,8}, east {6,2,8,8}, south {8,2,12,8}, up {2,0,6,2}, down
            // {6,0,10,2}.
            var e = floatArrayOf(u + d + w, v + d, u + d + w + d, v + d + h)
            var wst = floatArrayOf(u, v + d, u + d, v + d + h)
            var n = floatArrayOf(u + d, v + d, u + d + w, v + d + h)
            var s = floatArrayOf(u + d + w + d, v + d, u + d + w + d + w, v + d + h)
            var up = floatArrayOf(u + d, v, u + d + w, v + d)
            var down = floatArrayOf(u + d + w, v, u + d + w + w, v + d)
            // Mirror swaps the east and west rectangles, since the geometry is flipped in X, and
            // reverses U on every face.
            if (mirror) { val t = e; e = flipU(wst); wst = flipU(t); n = flipU(n); s = flipU(s); up = flipU(up); down = flipU(down) }
            // makeQuad scales coordinates by 1/16 and divides UVs by the texture size; east u1 6
            // on a 64-pixel texture becomes 0.09375.
            val s8 = 1f / 16f
            return listOf(
                makeQuad(s8, tw, th, e, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, 1f, 0f, 0f),
                makeQuad(s8, tw, th, wst, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, -1f, 0f, 0f),
                makeQuad(s8, tw, th, up, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, 0f, 1f, 0f),
                makeQuad(s8, tw, th, down, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, 0f, -1f, 0f),
                makeQuad(s8, tw, th, s, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, 0f, 0f, 1f),
                makeQuad(s8, tw, th, n, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, 0f, 0f, -1f)
            )
        }

        // rect = {u1, v1, u2, v2} в пикселях текстуры
        private fun makeQuad(s: Float, tw: Int, th: Int, rect: FloatArray,
                             ax: Float, ay: Float, az: Float,
                             bx: Float, by: Float, bz: Float,
                             cx: Float, cy: Float, cz: Float,
                             dx: Float, dy: Float, dz: Float,
                             nx: Float, ny: Float, nz: Float): Quad = Quad(
            floatArrayOf(ax * s, bx * s, cx * s, dx * s), floatArrayOf(ay * s, by * s, cy * s, dy * s),
            floatArrayOf(az * s, bz * s, cz * s, dz * s),
            rect[0] / tw, rect[1] / th, rect[2] / tw, rect[3] / th, nx, ny, nz
        )

        /** Поворот точки: X, потом Y, потом Z (знак углов [1]/[2] уже применён вызывающим). */
        private fun rotPoint(p: FloatArray, rx: Double, ry: Double, rz: Double) {
            // Changes p in place: X turns Y/Z, then Y turns X/Z, then Z turns X/Y, computed in
            // double and stored back as float.
            var cs = cos(rx); var sn = sin(rx)
            var y = p[1] * cs - p[2] * sn; var z = p[1] * sn + p[2] * cs; p[1] = y.toFloat(); p[2] = z.toFloat()
            cs = cos(ry); sn = sin(ry)
            val x = p[0] * cs + p[2] * sn; z = -p[0] * sn + p[2] * cs; p[0] = x.toFloat(); p[2] = z.toFloat()
            cs = cos(rz); sn = sin(rz)
            val xx = p[0] * cs - p[1] * sn; y = p[0] * sn + p[1] * cs; p[0] = xx.toFloat(); p[1] = y.toFloat()
        }
    }
}
