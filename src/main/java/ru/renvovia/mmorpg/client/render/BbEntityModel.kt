/*
 * Loads a Blockbench-style JSON model from game resources on first render, builds a bone tree from
 * its "outliner" and cube list from its "elements", then draws it with procedural animation. While
 * loading, the tree is reshaped: named cubes get their own bones, limb cubes become a
 * thigh→knee→shin→foot chain, and arm pivots move to their tops. Each frame, render computes one
 * walk amount, limb phase and attack value and passes them down the tree. Each Node asks
 * boneTransform for an offset chosen from its bone name, applies it, and draws the cubes that
 * match the current pass (normal or emissive).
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
import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import org.joml.Matrix3f
import org.joml.Matrix4f

/** BbEntityModel — своя загрузка и анимация bbmodel моба по данным модели. */
class BbEntityModel(private val modelPath: ResourceLocation) {

    /**
     * Cubes keyed by uuid so outliner children, which are uuid strings, can be resolved; filled
     * before the outliner is read.
     */
    private val cubesById = HashMap<String, Cube>()
    /**
     * Top-level bones in file order; empty means nothing is drawn.
     */
    private val roots = ArrayList<Node>()
    /**
     * Set before parsing starts, so a missing or broken resource is tried only once; later calls
     * see empty roots and draw nothing.
     */
    private var loaded = false
    /**
     * Used to turn pixel UVs into 0..1 coordinates; values from "resolution" are raised to at
     * least 1 so the division in drawFace cannot hit zero.
     */
    private var textureWidth = 256
    private var textureHeight = 256
    /**
     * True when bone names show both front and back legs; it changes gait pairing and turns off
     * body roll.
     */
    private var quadruped = false
    /**
     * Lets the emissive pass return at once for models with no glowing cubes.
     */
    private var hasEmissiveCubes = false

    /**
     * Called once per pass; emissivePass picks which cubes are drawn, so a model with glowing
     * parts is drawn in two calls with different consumers.
     */
    fun render(poseStack: PoseStack, consumer: VertexConsumer, packedLight: Int, overlay: Int,
               entity: LivingEntity, partialTicks: Float, emissivePass: Boolean) {
        ensureLoaded()
        if (roots.isEmpty()) return
        if (emissivePass && !hasEmissiveCubes) return
        // Computed once per frame and shared by every bone so all limbs move in step.
        val walk = walkAmount(entity, partialTicks)
        // Limb phase scaled by PHASE_SCALE (0.6) to slow the stride; every gait sine takes it as
        // its base angle.
        val phase = entity.f_267362_.m_267590_(partialTicks) * PHASE_SCALE
        val attack = entity.m_21324_(partialTicks)
        poseStack.m_85836_()
        // Each root starts from a zero parent origin, so its own origin becomes its full offset.
        for (root in roots) root.render(poseStack, consumer, packedLight, overlay, entity, partialTicks, walk, phase, attack,
            floatArrayOf(0f, 0f, 0f), this, emissivePass)
        poseStack.m_85849_()
    }

    /**
     * Lazy loading keeps resource access out of construction; any exception leaves the model
     * empty, not half built.
     */
    private fun ensureLoaded() {
        if (loaded) return
        loaded = true
        try {
            val opt = Minecraft.m_91087_().m_91098_().m_213713_(modelPath)
            // A missing resource leaves roots empty, so render returns early from then on.
            if (opt.isEmpty) return
            opt.get().m_215507_().use { stream ->
                InputStreamReader(stream, StandardCharsets.UTF_8).use { reader ->
                    val root = JsonParser.parseReader(reader).asJsonObject
                    if (root.has("resolution")) {
                        val res = root.getAsJsonObject("resolution")
                        textureWidth = getInt(res, "width", textureWidth).coerceAtLeast(1)
                        textureHeight = getInt(res, "height", textureHeight).coerceAtLeast(1)
                    }
                    // Elements must be parsed first, since outliner children refer to cube uuids
                    // already in cubesById.
                    parseElements(root.getAsJsonArray("elements"))
                    parseOutliner(root.getAsJsonArray("outliner"))
                    // Выносим именованные части и разрезаем кости конечностей на сегменты.
                    roots.forEach { splitNamedCubes(it) }
                    // Runs after named extraction so jaw/tail/hips/spine cubes are no longer on
                    // the limb bone when segments are sorted.
                    roots.forEach { splitLimbChain(it) }
                    roots.forEach { refineArmOrigin(it) }
                    // Detection runs on the final tree, so bones made by the splits count too.
                    quadruped = detectQuadruped(roots)
                    hasEmissiveCubes = cubesById.values.any { it.emissive }
                }
            }
        } catch (e: Exception) {
            // Clears partial results so a failure mid-parse draws nothing instead of a broken
            // tree.
            cubesById.clear(); roots.clear()
        }
    }

    private fun parseElements(elements: JsonArray?) {
        if (elements == null) return
        for (element in elements) {
            if (!element.isJsonObject) continue
            val obj = element.asJsonObject
            // Elements with no "type" are treated as cubes; any other explicit type is skipped.
            if (obj.has("type") && obj.get("type").asString != "cube") continue
            val cube = Cube.fromJson(obj)
            // Cubes without a uuid can never be referenced, so they are dropped; on a duplicate
            // uuid the later cube wins.
            if (cube.uuid.isNotEmpty()) cubesById[cube.uuid] = cube
        }
    }

    private fun parseOutliner(outliner: JsonArray?) {
        if (outliner == null) return
        for (element in outliner) {
            if (!element.isJsonObject) continue
            // Entries that yield no node, such as a bone without a uuid, are skipped along with
            // their whole subtree.
            roots.add(buildNode(element.asJsonObject) ?: continue)
        }
    }

    private fun buildNode(obj: JsonObject): Node? {
        val bone = Bone.fromJson(obj)
        if (bone.uuid.isEmpty()) return null
        val node = Node(bone)
        val children = if (obj.has("children")) obj.getAsJsonArray("children") else null
        if (children != null) {
            for (child in children) {
                // String children are cube uuids; unknown uuids are ignored, and nested objects
                // become child bones in file order.
                if (child.isJsonPrimitive) cubesById[child.asString]?.let { node.cubes.add(it) }
                else if (child.isJsonObject) buildNode(child.asJsonObject)?.let { node.children.add(it) }
            }
        }
        return node
    }

    /**
     * Children are visited before the node's own extraction, so the bones it adds are not scanned
     * again.
     */
    private fun splitNamedCubes(node: Node) {
        for (child in node.children) splitNamedCubes(child)
        extractNamed(node, "jaw")
        extractNamed(node, "tail")
        extractNamed(node, "hips")
        extractNamed(node, "spine")
    }

    // Переносит кубы с ключом key в отдельную дочернюю кость, если такой кости ещё нет.
    private fun extractNamed(node: Node, key: String) {
        // Skips when the node already is, or already has, a bone of that name, so running this
        // again never duplicates a part.
        if (node.bone.name.equals(key, true)) return
        if (node.children.any { it.bone.name.equals(key, true) }) return
        // cubeNameKey folds variants, e.g. "upper_jaw" and "jaw_left" both give "jaw" and
        // "tail_tip" gives "tail".
        val taken = node.cubes.filter { cubeNameKey(it.name) == key }
        if (taken.isEmpty()) return
        node.cubes.removeAll(taken.toSet())
        // The jaw pivots at the lowest y of its cubes; other parts pivot at their centroid.
        val origin = if (key == "jaw") hingeOrigin(taken, false) else centroid(taken)
        val child = Node(Bone("${node.bone.uuid}-$key", key, origin, floatArrayOf(0f, 0f, 0f)))
        child.cubes.addAll(taken)
        node.children.add(child)
    }

    /**
     * Recursion runs to completion before this node's children list changes, so the loop never
     * sees the bones added below.
     */
    private fun splitLimbChain(node: Node) {
        for (child in node.children) splitLimbChain(child)
        val segments = LinkedHashMap<String, MutableList<Cube>>()
        val straggler = ArrayList<Cube>()
        for (cube in node.cubes) {
            val seg = segmentOf(cube.name)
            if (seg == null) straggler.add(cube) else segments.getOrPut(seg) { ArrayList() }.add(cube)
        }
        // Bones with no thigh and no lower segment are left untouched.
        if (segments["thigh"] == null && segments.keys.none { it in LOWER_SEGS }) return
        // Cubes with no segment name stay on the original bone.
        node.cubes.clear(); node.cubes.addAll(straggler)
        val prefix = limbPrefix(node.bone.name)
        val thigh = segments.remove("thigh"); val knee = segments.remove("knee"); val shin = segments.remove("shin")
        // With a thigh, the limb bone's origin moves to the thigh's top centre; otherwise it keeps
        // its own origin. copyOrigin writes into the bone's array, so its translation and its
        // children's parent origin change with it.
        val hip = if (thigh != null) hipOrigin(thigh) else node.bone.origin.copyOf()
        copyOrigin(node.bone.origin, hip)
        var parent = node
        // Each present segment becomes a child of the previous one, so a missing knee links shin
        // straight to thigh.
        if (thigh != null) { val b = Node(Bone("${node.bone.uuid}-thigh", "${prefix}_thigh", hip.copyOf(), floatArrayOf(0f,0f,0f))); b.cubes.addAll(thigh); parent.children.add(b); parent = b }
        if (knee != null) { val b = Node(Bone("${node.bone.uuid}-knee", "${prefix}_knee", centroid(knee), floatArrayOf(0f,0f,0f))); b.cubes.addAll(knee); parent.children.add(b); parent = b }
        if (shin != null) { val b = Node(Bone("${node.bone.uuid}-shin", "${prefix}_shin", hipOrigin(shin), floatArrayOf(0f,0f,0f))); b.cubes.addAll(shin); parent.children.add(b); parent = b }
        // Sole parts all hang off the last chain bone and pivot at their top, so feet bend at the
        // ankle.
        for (seg in SOLE_SEGS) {
            val cubes = segments.remove(seg) ?: continue
            val b = Node(Bone("${node.bone.uuid}-$seg", "${prefix}_$seg", ankleOrigin(cubes), floatArrayOf(0f,0f,0f)))
            b.cubes.addAll(cubes); parent.children.add(b)
        }
        for ((seg, cubes) in segments) {
            val b = Node(Bone("${node.bone.uuid}-$seg", "${prefix}_$seg", centroid(cubes), floatArrayOf(0f,0f,0f)))
            b.cubes.addAll(cubes); parent.children.add(b)
        }
    }

    private fun refineArmOrigin(node: Node) {
        // Moves an arm's pivot to the top of its cubes, keeping the centroid's x and z, so the
        // swing turns about that point.
        if (node.bone.name.startsWith("arm_", true) && node.cubes.isNotEmpty()) copyOrigin(node.bone.origin, hipOrigin(node.cubes))
        for (child in node.children) refineArmOrigin(child)
    }

    /**
     * Picks an animation by bone kind from parseBone; angles are added to the bone's file rotation
     * and position offsets are in model pixels.
     */
    private fun boneTransform(bone: Bone, entity: LivingEntity, partialTicks: Float, walk: Float, phase: Float, attack: Float): BoneTransform {
        val t = BoneTransform()
        val p = parseBone(bone.name)
        // Entity tick count plus partialTicks gives a smooth clock for idle motions that run while
        // standing.
        val globalTicks = entity.f_19797_ + partialTicks
        val idle = 1f - walk
        // Attack value mapped through sin(attack·π): 0 at both ends, 1 at 0.5, so strikes rise and
        // fall.
        val strike = sin((attack * PI).toFloat())
        when (p.kind) {
            BoneKind.THIGH, BoneKind.KNEE, BoneKind.SHIN, BoneKind.PAW, BoneKind.PAD, BoneKind.FOOT -> {
                // Example: a left front thigh on a quadruped gets offset 0 and the right front π,
                // so diagonal legs move together.
                val angle = phase + gaitPhase(p, quadruped)
                val swing = sin(angle) * THIGH_AMP * walk
                when (p.kind) { BoneKind.THIGH -> t.rotation[0] = swing
                    // With walk 1 and sin 1, the thigh swings 25, knee and shin −15 and the sole
                    // bones −(25−15−15) = 5.
                    BoneKind.KNEE, BoneKind.SHIN -> t.rotation[0] = -swing * SHIN_FACTOR
                    else -> t.rotation[0] = -(swing + (-swing * SHIN_FACTOR) + (-swing * SHIN_FACTOR)) }
            }
            BoneKind.ARM -> {
                // Arms add π to the gait offset of their side, so each arm moves against the leg
                // on its side.
                val swing = sin(phase + (gaitPhase(p, quadruped) + PI.toFloat())) * ARM_AMP * walk
                // At strike 1 the right arm pitches back by 35 and the left by 8.75 on top of the
                // swing.
                t.rotation[0] = swing - strike * 35f * (if (p.side == "r") 1f else 0.25f)
            }
            BoneKind.HEAD -> {
                // Head yaw is the difference of two interpolated entity angles, run through Mth
                // and clamped to ±45 below.
                val yaw = Mth.m_14177_(Mth.m_14189_(partialTicks, entity.f_20886_, entity.f_20885_)
                    - Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_))
                // Pitch follows the entity's clamped to ±30, plus a slow idle nod of up to 1.4
                // that fades as walking begins.
                t.rotation[1] = Mth.m_14036_(yaw, -45f, 45f)
                t.rotation[0] = Mth.m_14036_(Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_()), -30f, 30f) + sin(globalTicks * 0.07f) * 1.4f * idle
            }
            // Only the positive half of each sine is used, so the jaw never closes past rest; a
            // full strike opens it 22.
            BoneKind.JAW -> t.rotation[0] = max(0f, strike) * 22f + max(0f, sin(globalTicks * 0.045f)) * 1.2f * idle
            // Idle and walk sway are blended by idle = 1 − walk, so the tail moves slowly at rest
            // and with the stride when moving.
            BoneKind.TAIL -> { t.rotation[0] = sin(globalTicks * 0.08f) * 4f * idle + sin(phase + 0.6f) * 8f * walk
                t.rotation[1] = sin(globalTicks * 0.10f) * 6f * idle + sin(phase * 0.5f) * 7f * walk }
            BoneKind.BODY, BoneKind.SPINE, BoneKind.HIPS -> {
                // abs(sin(phase)) bobs up twice per stride cycle; a 0.16-pixel peak is 0.01 blocks
                // after UNIT.
                t.position[1] = sin(globalTicks * 0.055f) * 0.10f * idle + abs(sin(phase)) * 0.16f * walk
                t.rotation[0] = sin(phase) * 2.2f * walk + sin(globalTicks * 0.055f) * 0.8f * idle
                // Side-to-side roll is used only for models not detected as quadruped.
                if (!quadruped) t.rotation[2] = sin(phase) * 2.5f * walk
                // For a Mob whose check returns true, the body leans a further 1.5 in pitch.
                if (entity is Mob && entity.m_5912_()) t.rotation[0] += 1.5f
            }
            BoneKind.CLAW, BoneKind.OTHER -> {}
        }
        return t
    }

    /**
     * One bone in the tree; it owns its cubes and child bones, which stack their transforms onto
     * its own.
     */
    private class Node(val bone: Bone) {
        val children = ArrayList<Node>()
        val cubes = ArrayList<Cube>()
        /**
         * The swing parameter receives the limb phase from render.
         */
        fun render(matrix: PoseStack, builder: VertexConsumer, packedLight: Int, overlay: Int, entity: LivingEntity, partialTicks: Float, walk: Float, swing: Float, attack: Float, parentOrigin: FloatArray, model: BbEntityModel, emissivePass: Boolean) {
            val animated = model.boneTransform(bone, entity, partialTicks, walk, swing, attack)
            matrix.m_85836_()
            // Translation is this origin minus the parent's, in pixels, plus any animated offset,
            // times UNIT; e.g. origin y 24 under a root-level parent at 0 moves up 1.5 blocks.
            matrix.m_252880_((bone.origin[0] - parentOrigin[0] + animated.position[0]) * UNIT, (bone.origin[1] - parentOrigin[1] + animated.position[1]) * UNIT, (bone.origin[2] - parentOrigin[2] + animated.position[2]) * UNIT)
            // Rotations are applied Z, then Y, then X, and zero axes are skipped.
            val rx = bone.rotation[0] + animated.rotation[0]; val ry = bone.rotation[1] + animated.rotation[1]; val rz = bone.rotation[2] + animated.rotation[2]
            if (rz != 0f) matrix.m_252781_(Axis.f_252403_.m_252977_(rz))
            if (ry != 0f) matrix.m_252781_(Axis.f_252436_.m_252977_(ry))
            if (rx != 0f) matrix.m_252781_(Axis.f_252529_.m_252977_(rx))
            // Cubes are placed relative to this bone's origin, matching the translation above.
            for (cube in cubes) if (cube.emissive == emissivePass) cube.render(matrix, builder, packedLight, overlay, model.textureWidth, model.textureHeight, bone.origin)
            // Children get this bone's origin as their parent origin, so only relative offsets add
            // up.
            for (child in children) child.render(matrix, builder, packedLight, overlay, entity, partialTicks, walk, swing, attack, bone.origin, model, emissivePass)
            matrix.m_85849_()
        }
    }

    /**
     * One box from the model; from/to are corners in model pixels and origin is the pivot for its
     * own rotation.
     */
    private class Cube(val uuid: String, val name: String, val from: FloatArray, val to: FloatArray, val origin: FloatArray, val rotation: FloatArray, val north: Face, val south: Face, val east: Face, val west: Face, val up: Face, val down: Face, val emissive: Boolean) {
        fun center() = floatArrayOf((from[0] + to[0]) * 0.5f, (from[1] + to[1]) * 0.5f, (from[2] + to[2]) * 0.5f)

        fun render(matrix: PoseStack, builder: VertexConsumer, packedLight: Int, overlay: Int, texWidth: Int, texHeight: Int, parentOrigin: FloatArray) {
            matrix.m_85836_()
            // The cube's pivot is placed relative to its owning bone's origin.
            matrix.m_252880_((origin[0] - parentOrigin[0]) * UNIT, (origin[1] - parentOrigin[1]) * UNIT, (origin[2] - parentOrigin[2]) * UNIT)
            if (rotation[2] != 0f) matrix.m_252781_(Axis.f_252403_.m_252977_(rotation[2]))
            if (rotation[1] != 0f) matrix.m_252781_(Axis.f_252436_.m_252977_(rotation[1]))
            if (rotation[0] != 0f) matrix.m_252781_(Axis.f_252529_.m_252977_(rotation[0]))
            // Corners are measured from the cube's pivot, so rotation turns about it; e.g. from x
            // −2 and to x 2 with pivot 0 give ±0.125.
            val x1 = (from[0] - origin[0]) * UNIT; val y1 = (from[1] - origin[1]) * UNIT; val z1 = (from[2] - origin[2]) * UNIT
            val x2 = (to[0] - origin[0]) * UNIT; val y2 = (to[1] - origin[1]) * UNIT; val z2 = (to[2] - origin[2]) * UNIT
            val pose = matrix.m_85850_().m_252922_(); val normal = matrix.m_85850_().m_252943_()
            // Vertex order is chosen per face so each quad's corners follow a consistent winding
            // when seen from its normal side.
            drawFace(builder, pose, normal, packedLight, overlay, north, texWidth, texHeight, x2, y1, z1, x1, y1, z1, x1, y2, z1, x2, y2, z1, 0f, 0f, -1f)
            drawFace(builder, pose, normal, packedLight, overlay, south, texWidth, texHeight, x1, y1, z2, x2, y1, z2, x2, y2, z2, x1, y2, z2, 0f, 0f, 1f)
            drawFace(builder, pose, normal, packedLight, overlay, west, texWidth, texHeight, x1, y1, z1, x1, y1, z2, x1, y2, z2, x1, y2, z1, -1f, 0f, 0f)
            drawFace(builder, pose, normal, packedLight, overlay, east, texWidth, texHeight, x2, y1, z2, x2, y1, z1, x2, y2, z1, x2, y2, z2, 1f, 0f, 0f)
            drawFace(builder, pose, normal, packedLight, overlay, up, texWidth, texHeight, x1, y2, z2, x2, y2, z2, x2, y2, z1, x1, y2, z1, 0f, 1f, 0f)
            drawFace(builder, pose, normal, packedLight, overlay, down, texWidth, texHeight, x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2, 0f, -1f, 0f)
            matrix.m_85849_()
        }

        companion object {
            fun fromJson(obj: JsonObject): Cube {
                val faces = if (obj.has("faces")) obj.getAsJsonObject("faces") else null
                val from = vec(obj, "from")
                // Without an "origin" the pivot is the cube's "from" corner.
                val origin = if (obj.has("origin")) vec(obj, "origin") else from.copyOf()
                val name = getString(obj, "name")
                return Cube(getString(obj, "uuid"), name, from, vec(obj, "to"), origin, vec(obj, "rotation"),
                    Face.fromJson(faces, "north"), Face.fromJson(faces, "south"), Face.fromJson(faces, "east"),
                    Face.fromJson(faces, "west"), Face.fromJson(faces, "up"), Face.fromJson(faces, "down"), isEmissiveName(name))
            }
        }
    }

    /**
     * Pixel UV rectangle of one face; corners may be given in either order.
     */
    private class Face(val u1: Float, val v1: Float, val u2: Float, val v2: Float) {
        companion object {
            fun fromJson(faces: JsonObject?, name: String): Face {
                // A missing face or a "uv" with fewer than four numbers maps to 0..16 on both
                // axes.
                if (faces == null || !faces.has(name)) return Face(0f, 0f, 16f, 16f)
                val face = faces.getAsJsonObject(name)
                val uv = if (face.has("uv")) face.getAsJsonArray("uv") else null
                if (uv == null || uv.size() < 4) return Face(0f, 0f, 16f, 16f)
                return Face(uv[0].asFloat, uv[1].asFloat, uv[2].asFloat, uv[3].asFloat)
            }
        }
    }

    /**
     * origin and rotation are mutable arrays; the split and refine steps write new origins into
     * them in place.
     */
    private class Bone(val uuid: String, val name: String, val origin: FloatArray, val rotation: FloatArray) {
        companion object { fun fromJson(obj: JsonObject): Bone = Bone(getString(obj, "uuid"), getString(obj, "name"), vec(obj, "origin"), vec(obj, "rotation")) }
    }

    /**
     * Offsets made fresh per bone per frame, so no animation state carries over between frames.
     */
    private class BoneTransform {
        val rotation = floatArrayOf(0f, 0f, 0f)
        val position = floatArrayOf(0f, 0f, 0f)
    }

    /**
     * Chosen from name patterns in parseBone; CLAW and OTHER receive no motion.
     */
    private enum class BoneKind { THIGH, KNEE, SHIN, PAW, PAD, FOOT, CLAW, ARM, HEAD, JAW, TAIL, BODY, SPINE, HIPS, OTHER }

    /**
     * side is "l", "r" or empty; pos is "f", "b" or empty, taken from underscore-separated tokens.
     */
    private class ParsedBone(val kind: BoneKind, val side: String, val pos: String)

    companion object {
        const val UNIT = 1f / 16f
        const val THIGH_AMP = 25f
        const val SHIN_FACTOR = 0.60f
        const val ARM_AMP = 20f
        const val PHASE_SCALE = 0.6f

        /**
         * Takes the larger of horizontal speed ×10 (capped at 1) and the limb-animation value,
         * then maps 0.06..0.46 onto 0..1. Example: moving 0.02 per tick gives 0.2, so (0.2 −
         * 0.06)/0.40 = 0.35.
         */
        private fun walkAmount(entity: LivingEntity, partialTicks: Float): Float {
            val dx = entity.m_20185_() - entity.f_19854_
            val dz = entity.m_20189_() - entity.f_19856_
            val intended = min(1.0, sqrt(dx * dx + dz * dz) * 10.0).toFloat()
            val limb = entity.f_267362_.m_267711_(partialTicks)
            return Mth.m_14036_((max(intended, limb) - 0.06f) / 0.40f, 0f, 1f)
        }

        /**
         * Any of these names on a bone's cubes, even without a thigh, starts splitting the limb.
         */
        private val LOWER_SEGS = setOf("knee", "shin", "paw", "pad", "claw", "foot", "feet")
        /**
         * Order matters: when several sole kinds exist, they are attached in this order.
         */
        private val SOLE_SEGS = listOf("paw", "pad", "claw", "foot", "feet")
        /**
         * Checked first to last, so "front_knee_pad" yields "knee" before "pad" is tried.
         */
        private val SEGMENTS = listOf("thigh", "knee", "shin", "paw", "pad", "claw", "foot", "feet")

        /**
         * Cubes named with these prefixes, in any letter case, are drawn only in the emissive
         * pass.
         */
        private fun isEmissiveName(name: String): Boolean {
            val n = name.lowercase(Locale.ROOT)
            return n.startsWith("glint") || n.startsWith("eye") || n.startsWith("crystal_glow") || n.startsWith("core")
        }
        /**
         * A missing key gives the fallback; a value of the wrong kind throws, which ensureLoaded
         * turns into an empty model.
         */
        private fun getInt(obj: JsonObject?, name: String, fallback: Int): Int = if (obj == null || !obj.has(name)) fallback else obj.get(name).asInt
        private fun getString(obj: JsonObject?, name: String): String = if (obj == null || !obj.has(name)) "" else obj.get(name).asString
        /**
         * Missing arrays give zeros and short arrays are zero-filled, so every vector has exactly
         * three entries.
         */
        private fun vec(obj: JsonObject?, name: String): FloatArray {
            if (obj == null || !obj.has(name)) return floatArrayOf(0f, 0f, 0f)
            val a = obj.getAsJsonArray(name)
            return floatArrayOf(if (a.size() > 0) a[0].asFloat else 0f, if (a.size() > 1) a[1].asFloat else 0f, if (a.size() > 2) a[2].asFloat else 0f)
        }
        private fun copyOrigin(dst: FloatArray, src: FloatArray) { dst[0] = src[0]; dst[1] = src[1]; dst[2] = src[2] }
        /**
         * Names not matching a part keep their lowered form, which never equals a part key.
         */
        private fun cubeNameKey(name: String): String { val n = name.lowercase(Locale.ROOT); return when { n == "jaw" || n.startsWith("jaw_") || n.contains("_jaw") -> "jaw"; n == "tail" || n.startsWith("tail_") -> "tail"; n == "hips" || n.startsWith("hips_") -> "hips"; n == "spine" || n.startsWith("spine_") -> "spine"; else -> n } }
        /**
         * A segment must stand as its own underscore token, so "kneecap" does not match "knee".
         */
        private fun segmentOf(name: String): String? { val n = name.lowercase(Locale.ROOT); return SEGMENTS.firstOrNull { n == it || n.endsWith("_$it") || n.contains("_${it}_") } }
        /**
         * Example: "leg_l_f_thigh" gives "leg_l_f"; a name without a trailing segment is returned
         * lowercased as is.
         */
        private fun limbPrefix(boneName: String): String { val n = boneName.lowercase(Locale.ROOT); val seg = segmentOf(n); return if (seg != null && n.endsWith("_$seg")) n.removeSuffix("_$seg") else n }

        /**
         * Rules are tried top to bottom, so "arm_l_claw" is an ARM, not a CLAW.
         */
        private fun parseBone(name: String): ParsedBone {
            val n = name.lowercase(Locale.ROOT)
            val kind = when {
                n == "head" || n.endsWith("_head") -> BoneKind.HEAD
                n == "jaw" || n.endsWith("_jaw") -> BoneKind.JAW
                n == "tail" || n.endsWith("_tail") -> BoneKind.TAIL
                n == "body" -> BoneKind.BODY
                n == "spine" || n.startsWith("spine") -> BoneKind.SPINE
                n == "hips" -> BoneKind.HIPS
                n.startsWith("arm_") -> BoneKind.ARM
                n.endsWith("_thigh") || n.contains("_thigh_") -> BoneKind.THIGH
                n.endsWith("_knee") || n.contains("_knee_") -> BoneKind.KNEE
                n.endsWith("_shin") || n.contains("_shin_") -> BoneKind.SHIN
                n.endsWith("_paw") || n.contains("_paw_") -> BoneKind.PAW
                n.endsWith("_pad") || n.contains("_pad_") -> BoneKind.PAD
                n.endsWith("_claw") || n.contains("_claw_") -> BoneKind.CLAW
                n.endsWith("_foot") || n.endsWith("_feet") || n.contains("_foot_") -> BoneKind.FOOT
                else -> BoneKind.OTHER
            }
            // side and pos are the first matching tokens; for "leg_r_b_shin" side is "r" and pos
            // "b".
            val tokens = n.split('_')
            return ParsedBone(kind, tokens.firstOrNull { it == "l" || it == "r" } ?: "", tokens.firstOrNull { it == "f" || it == "b" } ?: "")
        }

        /**
         * Quadrupeds with a pos pair left-front with right-back at 0 and the other diagonal at π;
         * otherwise right legs get π, so left and right alternate.
         */
        private fun gaitPhase(p: ParsedBone, quadruped: Boolean): Float {
            if (quadruped && p.pos.isNotEmpty()) {
                val a = (p.side == "l" && p.pos == "f") || (p.side == "r" && p.pos == "b")
                return if (a) 0f else PI.toFloat()
            }
            return if (p.side == "r") PI.toFloat() else 0f
        }

        /**
         * Returns true only when some bone name marks a front leg and another a back leg anywhere
         * in the tree.
         */
        private fun detectQuadruped(roots: List<Node>): Boolean {
            var hasF = false; var hasB = false
            fun walk(node: Node) {
                val n = node.bone.name.lowercase(Locale.ROOT)
                if (n.contains("_f_") || n.endsWith("_f") || n.contains("leg_l_f") || n.contains("leg_r_f")) hasF = true
                if (n.contains("_b_") || n.endsWith("_b") || n.contains("leg_l_b") || n.contains("leg_r_b")) hasB = true
                for (child in node.children) walk(child)
            }
            roots.forEach { walk(it) }
            return hasF && hasB
        }

        /**
         * Mean of cube centres; an empty list gives the zero vector instead of dividing by zero.
         */
        private fun centroid(cubes: List<Cube>): FloatArray {
            val c = floatArrayOf(0f, 0f, 0f)
            if (cubes.isEmpty()) return c
            for (cube in cubes) { val mid = cube.center(); c[0] += mid[0]; c[1] += mid[1]; c[2] += mid[2] }
            val n = cubes.size.toFloat(); c[0] /= n; c[1] /= n; c[2] /= n; return c
        }
        /**
         * Centroid with y raised to the top face of the cubes, e.g. cubes spanning y 0..6 and 2..8
         * give y 8; if no cubes were seen top stays infinite and the centroid's y is kept.
         */
        private fun hipOrigin(cubes: List<Cube>): FloatArray { var top = Float.NEGATIVE_INFINITY; for (cube in cubes) top = max(top, max(cube.from[1], cube.to[1])); val c = centroid(cubes); if (abs(top) <= Float.MAX_VALUE) c[1] = top; return c }
        private fun ankleOrigin(cubes: List<Cube>): FloatArray { var top = Float.NEGATIVE_INFINITY; for (cube in cubes) top = max(top, max(cube.from[1], cube.to[1])); val c = centroid(cubes); if (abs(top) <= Float.MAX_VALUE) c[1] = top; return c }
        /**
         * With top false the pivot drops to the lowest y among the cubes; the finiteness check
         * again keeps the centroid for an empty list.
         */
        private fun hingeOrigin(cubes: List<Cube>, top: Boolean): FloatArray { val c = centroid(cubes); var y = if (top) Float.NEGATIVE_INFINITY else Float.POSITIVE_INFINITY; for (cube in cubes) { val lo = min(cube.from[1], cube.to[1]); val hi = max(cube.from[1], cube.to[1]); y = if (top) max(y, hi) else min(y, lo) }; if (abs(y) <= Float.MAX_VALUE) c[1] = y; return c }

        private fun drawFace(builder: VertexConsumer, pose: Matrix4f, normal: Matrix3f, light: Int, overlay: Int, face: Face, texWidth: Int, texHeight: Int, x1: Float, y1: Float, z1: Float, x2: Float, y2: Float, z2: Float, x3: Float, y3: Float, z3: Float, x4: Float, y4: Float, z4: Float, nx: Float, ny: Float, nz: Float) {
            // Dividing by texture size maps pixel UVs to 0..1; e.g. 0..16 on a 256-wide texture
            // becomes 0..0.0625.
            val minU = min(face.u1, face.u2) / texWidth; val maxU = max(face.u1, face.u2) / texWidth
            val minV = min(face.v1, face.v2) / texHeight; val maxV = max(face.v1, face.v2) / texHeight
            vertex(builder, pose, normal, light, overlay, x1, y1, z1, minU, maxV, nx, ny, nz)
            vertex(builder, pose, normal, light, overlay, x2, y2, z2, maxU, maxV, nx, ny, nz)
            vertex(builder, pose, normal, light, overlay, x3, y3, z3, maxU, minV, nx, ny, nz)
            vertex(builder, pose, normal, light, overlay, x4, y4, z4, minU, minV, nx, ny, nz)
        }

        /**
         * Every vertex is opaque white, so colour comes only from the texture, light and overlay.
         */
        private fun vertex(builder: VertexConsumer, pose: Matrix4f, normal: Matrix3f, light: Int, overlay: Int, x: Float, y: Float, z: Float, u: Float, v: Float, nx: Float, ny: Float, nz: Float) {
            builder.m_252986_(pose, x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v).m_86008_(overlay).m_85969_(light).m_252939_(normal, nx, ny, nz).m_5752_()
        }
    }
}
