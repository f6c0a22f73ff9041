/*
 * Loads a Blockbench JSON wolf model once, on first render, into a tree of Node bones that hold
 * Cube boxes, and draws that tree every frame with animation computed in code. Loading indexes
 * cubes by uuid, builds the outliner tree, then reshapes it: the eyes bone moves under head, jaw
 * and leg cubes are split into new bones, named bones are re-parented under body, and fixed pivots
 * are applied. Each render computes walk, run, gait phase and attack once, then recurses through
 * the tree, where every Node asks boneTransform for offsets chosen by its bone name. The
 * emissivePass flag splits one tree into two passes, so the caller renders twice to get both
 * halves.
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
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import org.joml.Matrix3f
import org.joml.Matrix4f

/** Animated undead wolf model loaded from a Blockbench JSON file. */
class DirewolfBbModel {
    /**
     * Filled by parseElements before parseOutliner runs, because buildNode resolves string
     * children of the outliner by looking them up here.
     */
    private val cubesById = HashMap<String, Cube>()
    private val roots = ArrayList<Node>()
    /**
     * Set before the load is attempted, so a missing or broken file is tried only once and the
     * model then draws nothing.
     */
    private var loaded = false
    /**
     * Used when the file has no resolution block; drawFace divides face UVs by these to get
     * texture coordinates from 0 to 1.
     */
    private var textureWidth = 256
    private var textureHeight = 256

    /**
     * Draws only the cubes that are not emissive; the emissive half needs the overload with
     * emissivePass set to true.
     */
    fun render(
        matrix: PoseStack,
        builder: VertexConsumer,
        packedLight: Int,
        overlay: Int,
        entity: LivingEntity,
        partialTicks: Float,
    ) = render(matrix, builder, packedLight, overlay, entity, partialTicks, false)

    fun render(
        matrix: PoseStack,
        builder: VertexConsumer,
        packedLight: Int,
        overlay: Int,
        entity: LivingEntity,
        partialTicks: Float,
        emissivePass: Boolean,
    ) {
        ensureLoaded()
        // walk runs from 0 to 1 and scales every gait term, so an entity standing still gets no
        // gait motion at all.
        val walk = walkAmount(entity, partialTicks)
        // One shared phase drives legs, body, head and tail, which keeps every limb in step with
        // the others.
        val gaitPhase = entity.f_267362_.m_267590_(partialTicks) * 0.6F
        // Later turned into sin(attack * PI), which is 0 at attack 0 and 1 and peaks at 1 when
        // attack is 0.5.
        val attack = entity.m_21324_(partialTicks)
        val run = runAmount(walk)
        // At walk 1 and run 1 with phase PI/2, the first term gives 0.67 and the half-frequency
        // term about 0.32, so the bounce is about 0.99 model pixels before UNIT scaling.
        val gaitBounce = (kotlin.math.abs(sin(gaitPhase)) * (0.12F + 0.55F * run) +
            kotlin.math.abs(sin(gaitPhase * 0.5 + 0.4)).toFloat() * 0.35F * run) * walk
        // Reaches 9 at attack 0.5; the zero check below skips the rotation call whenever no attack
        // is under way.
        val attackLunge = sin((attack * PI).toFloat()) * 9.0F

        matrix.m_85836_()
        // Model coordinates are in sixteenths, so every offset is multiplied by UNIT before it is
        // passed on.
        matrix.m_252880_(0.0F, gaitBounce * UNIT, 0.0F)
        if (attackLunge != 0.0F) {
            matrix.m_252781_(Axis.f_252529_.m_252977_(-attackLunge))
        }
        for (root in roots) {
            // Roots get a zeroed parent origin, so their first translation equals their absolute
            // origin from the file.
            root.render(matrix, builder, packedLight, overlay, entity, partialTicks, walk, gaitPhase, attack, FloatArray(3), this, emissivePass)
        }
        matrix.m_85849_()
    }

    private fun ensureLoaded() {
        if (loaded) return
        loaded = true
        try {
            // A missing resource returns here and leaves roots empty; because loaded is already
            // true, the load is never retried.
            val resource = Minecraft.m_91087_().m_91098_().m_213713_(MODEL).orElse(null) ?: return
            resource.m_215507_().use { stream ->
                InputStreamReader(stream, StandardCharsets.UTF_8).use { reader ->
                    val root = JsonParser.parseReader(reader).asJsonObject
                    // Only the keys that are present override the defaults, because getInt falls
                    // back to the current value.
                    root.takeIf { it.has("resolution") }?.getAsJsonObject("resolution")?.let {
                        textureWidth = getInt(it, "width", textureWidth)
                        textureHeight = getInt(it, "height", textureHeight)
                    }
                    // Elements have to be parsed first, or buildNode would find no cubes for the
                    // uuids listed in the outliner.
                    parseElements(root.getAsJsonArray("elements"))
                    parseOutliner(root.getAsJsonArray("outliner"))
                }
            }
        } catch (e: Exception) {
            // Leave bones empty so a broken model file does not crash the renderer.
            cubesById.clear()
            // Both collections are cleared so that a half-finished parse draws nothing, never part
            // of the tree.
            roots.clear()
        }
    }

    /**
     * Entries with no type are kept as cubes, and entries with any other type are skipped.
     */
    private fun parseElements(elements: JsonArray?) {
        elements ?: return
        for (element in elements) {
            if (!element.isJsonObject) continue
            val object_ = element.asJsonObject
            if (object_.has("type") && object_.get("type").asString != "cube") continue
            val cube = Cube.fromJson(object_)
            // Cubes with an empty uuid can't be referenced from the outliner. Cubes named mouth,
            // in any case, are left out of every bone.
            if (cube.uuid.isNotEmpty() && !cube.name.equals("mouth", ignoreCase = true)) {
                cubesById[cube.uuid] = cube
            }
        }
    }

    /**
     * The order of steps matters. Eyes are gathered before the jaw is split, legs are split before
     * bones move under body, and refineOrigin runs last so it sees the final tree.
     */
    private fun parseOutliner(outliner: JsonArray?) {
        outliner ?: return
        val parsed = ArrayList<Node>()
        for (element in outliner) {
            if (element.isJsonObject) buildNode(element.asJsonObject)?.let { parsed.add(it) }
        }

        // Move the eyes bone into the head hierarchy so it follows the head,
        // and gather all eye cubes under it.
        val head = parsed.firstOrNull { it.bone.name.equals("head", ignoreCase = true) }
        // Only top-level bones are searched, so a head or eyes bone nested in the file is not
        // found here.
        val eyes = parsed.firstOrNull { it.bone.name.equals("eyes", ignoreCase = true) }
        if (head != null && eyes != null) {
            parsed.remove(eyes)
            // The values are copied, not the array, so the eyes bone sits at zero offset from head
            // and keeps its own origin array.
            copyOrigin(eyes.bone.origin, head.bone.origin)
            head.children.add(eyes)
        }
        if (head != null) {
            val eyeCubes = ArrayList<Cube>()
            collectEyeCubes(head, eyeCubes)
            // When the file has no eyes bone, one is created at a copy of the head origin so all
            // the gathered eye cubes still get a bone.
            val eyeNode = eyes ?: Node(
                Bone("", "eyes", head.bone.origin.copyOf(), FloatArray(3)),
            ).also { head.children.add(it) }
            eyeNode.cubes.addAll(eyeCubes)
        }
        // Only the head's own cubes are checked, so jaw-like cubes in child bones stay where they
        // are.
        if (head != null) splitJaw(head)

        for (node in parsed) if (node.bone.name.equals("legs", ignoreCase = true)) splitLegs(node)

        val body = parsed.firstOrNull { it.bone.name.equals("body", ignoreCase = true) }
        if (body != null) {
            val attach = listOf("spine", "mane", "head", "legs", "tail")
            // body is left out of the list it is moved into, so it never becomes its own child;
            // moved bones keep their file order.
            val moved = parsed.filter { it != body && attach.any { name -> it.bone.name.equals(name, ignoreCase = true) } }
            parsed.removeAll(moved.toSet())
            body.children.addAll(moved)
        }
        // Recursion reaches the bones that were just re-parented under body, so head, tail and the
        // rest still get their fixed pivots.
        for (node in parsed) refineOrigin(node)
        roots.addAll(parsed)
    }

    /**
     * A bone with an empty uuid returns null, and its whole subtree is dropped by the caller. Cube
     * uuids that are not in cubesById are skipped without notice.
     */
    private fun buildNode(obj: JsonObject): Node? {
        val bone = Bone.fromJson(obj)
        if (bone.uuid.isEmpty()) return null
        val node = Node(bone)
        val children = if (obj.has("children")) obj.getAsJsonArray("children") else null
        if (children != null) {
            for (child in children) {
                if (child.isJsonPrimitive) {
                    cubesById[child.asString]?.let { node.cubes.add(it) }
                } else if (child.isJsonObject) {
                    buildNode(child.asJsonObject)?.let { node.children.add(it) }
                }
            }
        }
        return node
    }

    /**
     * Uses the iterator's remove so cubes can be taken out while the list is being walked.
     */
    private fun collectEyeCubes(node: Node, out: ArrayList<Cube>) {
        val iterator = node.cubes.iterator()
        while (iterator.hasNext()) {
            val cube = iterator.next()
            if (cube.name.lowercase(Locale.ROOT).contains("eye")) {
                out.add(cube)
                iterator.remove()
            }
        }
        // The eyes bone is not entered, so cubes already under it are not collected and added a
        // second time.
        for (child in node.children) if (!child.bone.name.equals("eyes", ignoreCase = true)) collectEyeCubes(child, out)
    }

    private fun splitLegs(legs: Node) {
        // The linked map keeps the order fl, fr, bl, br, which is also the order in which the leg
        // child bones are added.
        val buckets = linkedMapOf<String, ArrayList<Cube>>(
            "fl" to ArrayList(), "fr" to ArrayList(), "bl" to ArrayList(), "br" to ArrayList(),
        )
        val unknown = ArrayList<Cube>()
        for (cube in legs.cubes) {
            val key = legKey(cube.name)
            if (key == null) unknown.add(cube) else buckets.getValue(key).add(cube)
        }

        // Centers are taken only from named cubes and before any unnamed cube is placed, so
        // unnamed cubes never move a center.
        val centers = HashMap<String, FloatArray>().apply {
            for ((name, cubes) in buckets) if (cubes.isNotEmpty()) put(name, centroid(cubes))
        }
        for (cube in unknown) {
            val center = cube.center()
            // An unnamed cube goes to the nearest center by squared distance. If no cube is named
            // at all, centers is empty and every cube falls into fl.
            val closest = centers.minByOrNull { distSq(center, it.value) }?.key ?: "fl"
            buckets.getValue(closest).add(cube)
        }

        // After the split, the legs bone has no cubes of its own; everything sits in the per-leg
        // children.
        legs.cubes.clear()
        for ((name, cubes) in buckets) {
            if (cubes.isEmpty()) continue
            val origin = hipOrigin(cubes)
            // The child is named by its bucket key, which boneTransform matches against LEG_HIPS
            // to pick its gait.
            val leg = Node(Bone("${legs.bone.uuid}-$name", name, origin, FloatArray(3)))

            // Put the lower leg cubes under a second pivot so the leg bends at the knee.
            val upper = ArrayList<Cube>()
            val lower = ArrayList<Cube>()
            for (cube in cubes) {
                // The split uses each cube's vertical center: a cube spanning 5 to 11 has center 8
                // and goes upper, while one spanning 1 to 5 has center 3 and goes lower.
                val centerY = (cube.from[1] + cube.to[1]) * 0.5F
                if (centerY >= 6.2F) upper.add(cube) else lower.add(cube)
            }
            // A knee bone is made only when both halves have cubes; otherwise the leg stays a
            // single bone that doesn't bend.
            if (upper.isNotEmpty() && lower.isNotEmpty()) {
                leg.cubes.addAll(upper)
                val kneeOrigin = centroid(lower)
                // The knee pivot takes x and z from the lower cubes, but its height is always
                // 6.15, whatever the cube positions are.
                kneeOrigin[1] = 6.15F
                // The _knee suffix lets boneTransform strip it and share the hip's gait offset.
                val knee = Node(Bone("${legs.bone.uuid}-$name-knee", "${name}_knee", kneeOrigin, FloatArray(3)))
                knee.cubes.addAll(lower)
                leg.children.add(knee)
            } else {
                leg.cubes.addAll(cubes)
            }
            legs.children.add(leg)
        }
    }

    private fun splitJaw(head: Node) {
        val jawCubes = head.cubes.filter { isJawCube(it.name) }
        if (jawCubes.isEmpty()) return
        head.cubes.removeAll(jawCubes.toSet())
        // This fixed pivot matches the one refineOrigin later writes for a bone named jaw.
        val jaw = Node(Bone("${head.bone.uuid}-jaw", "jaw", floatArrayOf(8.0F, 15.5F, 24.1F), FloatArray(3)))
        jaw.cubes.addAll(jawCubes)
        head.children.add(jaw)
    }

    /**
     * Origins are overwritten in place by bone name, and other names keep their file values.
     * Render translations are differences of origins, so a new pivot changes only what the bone
     * rotates around, not where its cubes sit at rest.
     */
    private fun refineOrigin(node: Node) {
        val origin = node.bone.origin
        when (node.bone.name.lowercase(Locale.ROOT)) {
            "body" -> { origin[0] = 8.0F; origin[1] = 11.2F; origin[2] = 8.2F }
            "head" -> { origin[0] = 8.0F; origin[1] = 15.4F; origin[2] = 17.4F }
            "jaw" -> { origin[0] = 8.0F; origin[1] = 15.5F; origin[2] = 24.1F }
            "mane" -> { origin[0] = 8.0F; origin[1] = 16.4F; origin[2] = 9.0F }
            "tail" -> { origin[0] = 8.0F; origin[1] = 12.2F; origin[2] = -0.5F }
            "spine" -> { origin[0] = 8.0F; origin[1] = 16.4F; origin[2] = 9.0F }
        }
        for (child in node.children) {
            // The eyes bone copies its parent's pivot again after the parent's was changed, so it
            // keeps a zero offset from head.
            if (child.bone.name.equals("eyes", ignoreCase = true)) copyOrigin(child.bone.origin, node.bone.origin)
            refineOrigin(child)
        }
    }

    /**
     * Returns extra rotation, added to the bone's file rotation, and extra position in model
     * pixels. Any bone name not matched below gets zeros.
     */
    private fun boneTransform(
        bone: Bone,
        entity: LivingEntity,
        partialTicks: Float,
        walk: Float,
        gaitPhase: Float,
        attack: Float,
    ): BoneTransform {
        val out = BoneTransform()
        val name = bone.name.lowercase(Locale.ROOT)
        val move = walk
        val idle = 1.0F - move
        val run = runAmount(move)
        val age = entity.f_19797_ + partialTicks
        // angry is only ever true for a Mob whose m_5912_ returns true.
        val angry = entity is Mob && entity.m_5912_()
        val attackAmount = sin((attack * PI).toFloat())
        // Maps for example fl_knee to fl, so a knee shares its hip's gait offset.
        val gaitBone = name.removeSuffix("_knee")

        if (name == "body") {
            val forwardSway = sin(gaitPhase)
            // With run 0, move 1 and gaitPhase PI/2, the body pitch is -2 + 3.5 = 1.5; at full run
            // the sway amplitude rises to 8.5.
            out.rotation[0] = -2.0F +
                kotlin.math.sin(age * 0.055F) * 1.0F * idle +
                (3.5F * (1.0F - run) + 8.5F * run) * forwardSway * move
            if (angry) out.rotation[0] += 2.0F
            out.rotation[0] -= attackAmount * 6.0F
            out.position[1] = kotlin.math.sin(age * 0.055F) * 0.1F * idle +
                abs(sin(gaitPhase)) * (0.18F + 0.55F * run) * move
            out.position[2] = -forwardSway * 0.35F * run * move
        } else if (name == "spine" || name == "mane") {
            out.rotation[0] = -2.0F +
                kotlin.math.sin(age * 0.055F) * 0.7F * idle -
                sin(gaitPhase) * 3.0F * run * move -
                attackAmount * 3.0F
            if (angry) out.rotation[0] -= 2.0F
        } else if (gaitBone in LEG_HIPS) {
            // Both the hip and the knee bone compute the same cycle; each then uses only its own
            // fields from it.
            val gait = legCycle(gaitPhase, gaitOffset(gaitBone, run), run, move)
            if (name.endsWith("_knee")) {
                out.rotation[0] = gait.knee
            } else {
                out.rotation[0] = gait.hip
                out.position[1] = gait.lift
                out.position[2] = gait.reach
                // The hind hips get a fixed extra 4 of pitch on top of the gait.
                if (gaitBone == "bl" || gaitBone == "br") out.rotation[0] += 4.0F
            }
        } else if (name == "tail") {
            // When idle the tail sways slowly with age; when moving it follows gaitPhase, offset
            // by 0.9 so it lags the body.
            out.rotation[0] = -4.0F + kotlin.math.sin(age * 0.08F) * 4.5F * idle + (8.0F + sin(gaitPhase + 0.9F) * 16.0F) * move
            out.rotation[1] = kotlin.math.sin(age * 0.1F) * 7.0F * idle + sin(gaitPhase * 0.5F + 0.3F) * (10.0F + 8.0F * run) * move
        } else if (name == "jaw") {
            // The max with 0 means the idle motion only opens the jaw past its 2.5 base. An attack
            // adds up to 22, and anger adds 9.
            out.rotation[0] = 2.5F + max(0.0F, kotlin.math.sin(age * 0.045F)) * 1.8F * idle + attackAmount * 22.0F
            if (angry) out.rotation[0] += 9.0F
        } else if (name == "eyes") {
            // The eyes bone is always pushed 0.55 forward, in every state.
            out.position[2] = 0.55F
        } else if (name == "head") {
            val bodyYaw = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_)
            val headYaw = Mth.m_14189_(partialTicks, entity.f_20886_, entity.f_20885_)
            // The head yaw relative to the body is passed to m_14036_ with bounds -50 and 50.
            out.rotation[1] = Mth.m_14036_(Mth.m_14177_(headYaw - bodyYaw), -50.0F, 50.0F)
            val pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_())
            out.rotation[0] = Mth.m_14036_(pitch, -28.0F, 35.0F) * 0.8F -
                attackAmount * 6.0F +
                kotlin.math.sin(age * 0.07F) * 1.1F * idle -
                sin(gaitPhase) * 5.5F * run * move
            if (angry) out.rotation[0] += 2.0F
        }
        return out
    }

    private fun walkAmount(entity: LivingEntity, partialTicks: Float): Float {
        val dx = entity.m_20185_() - entity.f_19854_
        val dz = entity.m_20189_() - entity.f_19856_
        // Horizontal distance from the f_19854_ and f_19856_ position, times 10 and capped at 1; a
        // move of 0.05 gives 0.5.
        val movement = min(1.0, kotlin.math.sqrt(dx * dx + dz * dz) * 10.0).toFloat()
        val animation = entity.f_267362_.m_267711_(partialTicks)
        val raw = max(movement, animation)
        // Remaps raw so that 0.06 or less gives 0 and 0.46 or more gives 1; a raw of 0.26 gives
        // 0.5.
        return Mth.m_14036_((raw - 0.06F) / 0.40F, 0.0F, 1.0F)
    }

    private fun runAmount(walk: Float): Float {
        // A smoothstep between walk 0.38 and 0.82. Walk 0.6 gives t = 0.5 and returns 0.5, while
        // walk 0.49 gives t = 0.25 and returns about 0.156.
        val t = Mth.m_14036_((walk - 0.38F) / 0.44F, 0.0F, 1.0F)
        return t * t * (3.0F - 2.0F * t)
    }

    private fun gaitOffset(hip: String, run: Float): Float {
        // In the trot, fl and br share phase 0 and the other two are offset by PI, so diagonal
        // legs move together.
        val trot = if (hip == "fl" || hip == "br") 0.0F else PI.toFloat()
        val gallop = when (hip) {
            "fl" -> PI.toFloat()
            "fr" -> 1.3823009F
            "bl" -> 4.523894F
            else -> 0.0F
        }
        // Blends from the trot offsets at run 0 to the gallop table at run 1.
        return Mth.m_14179_(run, trot, gallop)
    }

    /**
     * Swing is the half of the cycle where cos is below zero; the leg lifts and the knee folds
     * there. Stance is the other half, where the knee straightens slightly. With move 1, run 0 and
     * shifted = PI, hip is 0, knee 32, lift 1.15 and reach 0.
     */
    private fun legCycle(phase: Float, offset: Float, run: Float, move: Float): LegCycle {
        val shifted = phase + offset
        val swing = max(0.0F, -cos(shifted))
        val stance = max(0.0F, cos(shifted))
        val stride = (21.0F + 11.0F * run) * move
        return LegCycle(
            hip = sin(shifted) * stride,
            knee = (swing * (32.0F + 14.0F * run) - stance * (8.0F + 4.0F * run)) * move,
            lift = swing * (1.15F + 1.35F * run) * move,
            reach = -sin(shifted) * (0.55F + 0.95F * run) * move,
        )
    }

    /**
     * A new one is made for each bone on each frame, with every value starting at zero.
     */
    private class BoneTransform {
        val rotation = FloatArray(3)
        val position = FloatArray(3)
    }

    private class LegCycle(val hip: Float, val knee: Float, val lift: Float, val reach: Float)

    private class Node(val bone: Bone) {
        val children = ArrayList<Node>()
        val cubes = ArrayList<Cube>()

        fun render(
            matrix: PoseStack,
            builder: VertexConsumer,
            packedLight: Int,
            overlay: Int,
            entity: LivingEntity,
            partialTicks: Float,
            walk: Float,
            gaitPhase: Float,
            attack: Float,
            parentOrigin: FloatArray,
            model: DirewolfBbModel,
            emissivePass: Boolean,
        ) {
            val animation = model.boneTransform(bone, entity, partialTicks, walk, gaitPhase, attack)
            matrix.m_85836_()
            // The translation is relative to the parent's origin, so the rotations that follow
            // pivot about this bone's origin.
            matrix.m_252880_(
                (bone.origin[0] - parentOrigin[0] + animation.position[0]) * UNIT,
                (bone.origin[1] - parentOrigin[1] + animation.position[1]) * UNIT,
                (bone.origin[2] - parentOrigin[2] + animation.position[2]) * UNIT,
            )

            val rx = bone.rotation[0] + animation.rotation[0]
            val ry = bone.rotation[1] + animation.rotation[1]
            val rz = bone.rotation[2] + animation.rotation[2]
            // Rotations are applied Z first, then Y, then X, and an angle of zero skips its call.
            if (rz != 0.0F) matrix.m_252781_(Axis.f_252403_.m_252977_(rz))
            if (ry != 0.0F) matrix.m_252781_(Axis.f_252436_.m_252977_(ry))
            if (rx != 0.0F) matrix.m_252781_(Axis.f_252529_.m_252977_(rx))

            for (cube in cubes) {
                // Every cube under the eyes bone is drawn in the emissive pass, even when its own
                // flag is false.
                val headLight = cube.emissive || bone.name.equals("eyes", ignoreCase = true)
                if (headLight == emissivePass) {
                    cube.render(matrix, builder, packedLight, overlay, model.textureWidth, model.textureHeight, bone.origin)
                }
            }
            for (child in children) {
                // This bone's origin becomes the child's parent origin, which keeps each child's
                // translation relative.
                child.render(matrix, builder, packedLight, overlay, entity, partialTicks, walk, gaitPhase, attack, bone.origin, model, emissivePass)
            }
            matrix.m_85849_()
        }
    }

    private class Bone(val uuid: String, val name: String, val origin: FloatArray, val rotation: FloatArray) {
        companion object {
            fun fromJson(obj: JsonObject): Bone {
                val rawOrigin = vec(obj, "origin")
                // An all-zero origin, which also covers a missing origin key, is replaced with (8,
                // 12, 8).
                val finalOrigin = if (rawOrigin[0] == 0.0F && rawOrigin[1] == 0.0F && rawOrigin[2] == 0.0F) {
                    floatArrayOf(8.0F, 12.0F, 8.0F)
                } else {
                    rawOrigin
                }
                return Bone(getString(obj, "uuid"), getString(obj, "name"), finalOrigin, vec(obj, "rotation"))
            }
        }
    }

    private class Cube(
        val uuid: String,
        val name: String,
        val from: FloatArray,
        val to: FloatArray,
        val origin: FloatArray,
        val rotation: FloatArray,
        val north: Face,
        val south: Face,
        val east: Face,
        val west: Face,
        val up: Face,
        val down: Face,
        val emissive: Boolean,
    ) {
        /**
         * The midpoint of from and to; leg splitting and centroid use it.
         */
        fun center(): FloatArray = floatArrayOf((from[0] + to[0]) * 0.5F, (from[1] + to[1]) * 0.5F, (from[2] + to[2]) * 0.5F)

        fun render(
            matrix: PoseStack,
            builder: VertexConsumer,
            packedLight: Int,
            overlay: Int,
            texWidth: Int,
            texHeight: Int,
            parentOrigin: FloatArray,
        ) {
            // The translation is relative to the owning bone's origin, so the cube rotates about
            // its own origin, and the corners below are measured from that origin.
            matrix.m_85836_()
            matrix.m_252880_(
                (origin[0] - parentOrigin[0]) * UNIT,
                (origin[1] - parentOrigin[1]) * UNIT,
                (origin[2] - parentOrigin[2]) * UNIT,
            )
            if (rotation[2] != 0.0F) matrix.m_252781_(Axis.f_252403_.m_252977_(rotation[2]))
            if (rotation[1] != 0.0F) matrix.m_252781_(Axis.f_252436_.m_252977_(rotation[1]))
            if (rotation[0] != 0.0F) matrix.m_252781_(Axis.f_252529_.m_252977_(rotation[0]))

            val x0 = (from[0] - origin[0]) * UNIT
            val y0 = (from[1] - origin[1]) * UNIT
            val z0 = (from[2] - origin[2]) * UNIT
            val x1 = (to[0] - origin[0]) * UNIT
            val y1 = (to[1] - origin[1]) * UNIT
            val z1 = (to[2] - origin[2]) * UNIT
            val entry = matrix.m_85850_()
            val pose = entry.m_252922_()
            val normal = entry.m_252943_()

            // Each face lists four corners in a fixed order with one fixed normal, and drawFace
            // pairs them with UV corners in that same order.
            drawFace(builder, pose, normal, packedLight, overlay, north, texWidth, texHeight, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, 0.0F, 0.0F, -1.0F)
            drawFace(builder, pose, normal, packedLight, overlay, south, texWidth, texHeight, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, 0.0F, 0.0F, 1.0F)
            drawFace(builder, pose, normal, packedLight, overlay, west, texWidth, texHeight, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, -1.0F, 0.0F, 0.0F)
            drawFace(builder, pose, normal, packedLight, overlay, east, texWidth, texHeight, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, 1.0F, 0.0F, 0.0F)
            drawFace(builder, pose, normal, packedLight, overlay, up, texWidth, texHeight, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, 0.0F, 1.0F, 0.0F)
            drawFace(builder, pose, normal, packedLight, overlay, down, texWidth, texHeight, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, 0.0F, -1.0F, 0.0F)
            matrix.m_85849_()
        }

        companion object {
            fun fromJson(obj: JsonObject): Cube {
                val faces = if (obj.has("faces")) obj.getAsJsonObject("faces") else null
                val from = vec(obj, "from")
                // With no origin in the file, the cube uses a copy of its from corner, so the two
                // fields never share an array.
                val origin = if (obj.has("origin")) vec(obj, "origin") else from.copyOf()
                val name = getString(obj, "name")
                val lower = name.lowercase(Locale.ROOT)
                // The emissive flag is true for names that contain eye or start with glint_,
                // compared in lower case.
                return Cube(
                    uuid = getString(obj, "uuid"),
                    name = name,
                    from = from,
                    to = vec(obj, "to"),
                    origin = origin,
                    rotation = vec(obj, "rotation"),
                    north = Face.fromJson(faces, "north"),
                    south = Face.fromJson(faces, "south"),
                    east = Face.fromJson(faces, "east"),
                    west = Face.fromJson(faces, "west"),
                    up = Face.fromJson(faces, "up"),
                    down = Face.fromJson(faces, "down"),
                    emissive = lower.contains("eye") || lower.startsWith("glint_"),
                )
            }
        }
    }

    /**
     * UV bounds are in texture pixels, before division by the texture size.
     */
    private class Face(val u1: Float, val v1: Float, val u2: Float, val v2: Float) {
        companion object {
            fun fromJson(faces: JsonObject?, name: String): Face {
                // A missing face or a uv array with fewer than four entries falls back to (0, 0,
                // 16, 16).
                val face = faces?.takeIf { it.has(name) }?.getAsJsonObject(name) ?: return Face(0.0F, 0.0F, 16.0F, 16.0F)
                val uv = face.takeIf { it.has("uv") }?.getAsJsonArray("uv")
                if (uv == null || uv.size() < 4) return Face(0.0F, 0.0F, 16.0F, 16.0F)
                return Face(uv[0].asFloat, uv[1].asFloat, uv[2].asFloat, uv[3].asFloat)
            }
        }
    }

    companion object {
        private val MODEL = ResourceLocation("dispersion", "models/entity/undead_wolf.bbmodel")
        /**
         * One model pixel is a sixteenth of a block unit.
         */
        private const val UNIT = 0.0625F
        private const val TAU = 6.2831855F
        /**
         * These names have to match the bucket keys in splitLegs, or the legs get no gait.
         */
        private val LEG_HIPS = setOf("fl", "fr", "bl", "br")

        /**
         * Both getInt and getString accept a null object and then return their fallback.
         */
        private fun getInt(obj: JsonObject?, name: String, fallback: Int): Int = if (obj != null && obj.has(name)) obj.get(name).asInt else fallback

        private fun getString(obj: JsonObject?, name: String): String = if (obj != null && obj.has(name)) obj.get(name).asString else ""

        /**
         * A missing array gives zeros, and a short one is padded with zeros, so the result always
         * has three entries.
         */
        private fun vec(obj: JsonObject?, name: String): FloatArray {
            val array = obj?.takeIf { it.has(name) }?.getAsJsonArray(name) ?: return FloatArray(3)
            return floatArrayOf(
                if (array.size() > 0) array[0].asFloat else 0.0F,
                if (array.size() > 1) array[1].asFloat else 0.0F,
                if (array.size() > 2) array[2].asFloat else 0.0F,
            )
        }

        /**
         * Matching is done in lower case; mouth must match exactly, and the blood names must match
         * only at the start.
         */
        private fun isJawCube(name: String): Boolean {
            val lower = name.lowercase(Locale.ROOT)
            return lower.contains("jaw") ||
                lower.contains("chin") ||
                lower == "mouth" ||
                lower.contains("fang_lower") ||
                lower.contains("incisor_lower") ||
                lower.contains("tooth_low") ||
                lower.startsWith("blood_stream") ||
                lower.startsWith("blood_falling") ||
                lower.startsWith("blood_mouth")
        }

        /**
         * Copies values only, so both arrays stay separate and later edits to one don't reach the
         * other.
         */
        private fun copyOrigin(dst: FloatArray, src: FloatArray) {
            dst[0] = src[0]; dst[1] = src[1]; dst[2] = src[2]
        }

        /**
         * The first matching rule wins, in the order fl, fr, bl, br; fl_br_paw matches fl.
         */
        private fun legKey(name: String): String? {
            val lower = name.lowercase(Locale.ROOT)
            return when {
                lower.startsWith("fl_") || lower.endsWith("_fl") || lower.contains("_fl_") -> "fl"
                lower.startsWith("fr_") || lower.endsWith("_fr") || lower.contains("_fr_") -> "fr"
                lower.startsWith("bl_") || lower.endsWith("_bl") || lower.contains("_bl_") -> "bl"
                lower.startsWith("br_") || lower.endsWith("_br") || lower.contains("_br_") -> "br"
                else -> null
            }
        }

        private fun centroid(cubes: List<Cube>): FloatArray {
            val out = FloatArray(3)
            // An empty list returns zeros instead of dividing by zero.
            if (cubes.isEmpty()) return out
            for (cube in cubes) {
                val c = cube.center()
                out[0] += c[0]; out[1] += c[1]; out[2] += c[2]
            }
            val n = cubes.size.toFloat()
            out[0] /= n; out[1] /= n; out[2] /= n
            return out
        }

        /**
         * The hip height is the highest top of any cube, and x and z come from the cubes whose
         * tops lie within 2 of it. For tops of 10, 9 and 4, the first two give x and z and y is
         * 10.
         */
        private fun hipOrigin(cubes: List<Cube>): FloatArray {
            var topY = Float.NEGATIVE_INFINITY
            for (cube in cubes) topY = max(topY, max(cube.from[1], cube.to[1]))
            val top = cubes.filter { max(it.from[1], it.to[1]) >= topY - 2.0F }
            val out = centroid(top.ifEmpty { cubes })
            out[1] = topY
            return out
        }

        private fun distSq(a: FloatArray, b: FloatArray): Float {
            val dx = a[0] - b[0]; val dy = a[1] - b[1]; val dz = a[2] - b[2]
            return dx * dx + dy * dy + dz * dz
        }

        private fun drawFace(
            builder: VertexConsumer,
            pose: Matrix4f,
            normal: Matrix3f,
            light: Int,
            overlay: Int,
            face: Face,
            texWidth: Int,
            texHeight: Int,
            x1: Float, y1: Float, z1: Float,
            x2: Float, y2: Float, z2: Float,
            x3: Float, y3: Float, z3: Float,
            x4: Float, y4: Float, z4: Float,
            nx: Float, ny: Float, nz: Float,
        ) {
            // min and max order the UV bounds, so a face stored with reversed UVs maps the same
            // way as one stored in order.
            val left = min(face.u1, face.u2) / texWidth
            val right = max(face.u1, face.u2) / texWidth
            val top = min(face.v1, face.v2) / texHeight
            val bottom = max(face.v1, face.v2) / texHeight
            vertex(builder, pose, normal, light, overlay, x1, y1, z1, left, bottom, nx, ny, nz)
            vertex(builder, pose, normal, light, overlay, x2, y2, z2, right, bottom, nx, ny, nz)
            vertex(builder, pose, normal, light, overlay, x3, y3, z3, right, top, nx, ny, nz)
            vertex(builder, pose, normal, light, overlay, x4, y4, z4, left, top, nx, ny, nz)
        }

        private fun vertex(
            builder: VertexConsumer,
            pose: Matrix4f,
            normal: Matrix3f,
            light: Int,
            overlay: Int,
            x: Float,
            y: Float,
            z: Float,
            u: Float,
            v: Float,
            nx: Float,
            ny: Float,
            nz: Float,
        ) {
            // Every vertex is written with full white and full alpha, so only the texture, light
            // and overlay affect its color.
            builder.m_252986_(pose, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(overlay)
                .m_85969_(light)
                .m_252939_(normal, nx, ny, nz)
                .m_5752_()
        }
    }
}
