/*
 * Loads a JSON model resource once, on the first render call, and draws its cubes as textured
 * quads arranged in a bone tree, posed each frame from the player's movement, swing progress and
 * head turn. ensureLoaded parses cubes and bones into uuid-keyed maps, links them into root Nodes
 * through the outliner, and stores animations by name. Each Node then renders recursively and asks
 * the model for a BoneTransform built from the "walking" and "attack" animations. Elements and
 * groups must be parsed before the outliner, because buildNode resolves uuids against both maps.
 * If any part of the parse throws, all collections are emptied and nothing is drawn.
 */
package ru.renvovia.mmorpg.client.render

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import com.mojang.math.Axis
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import net.minecraft.world.entity.player.Player
import org.joml.Matrix3f
import org.joml.Matrix4f
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

class DruidBbModel {
    /**
     * Cubes keyed by uuid. Outliner entries refer to them by uuid string, and the same Cube object
     * can be attached to more than one node.
     */
    private val cubesById = HashMap<String, Cube>()
    /**
     * Bones keyed by uuid. Only outliner entries whose uuid is found here become Nodes.
     */
    private val bonesById = HashMap<String, Bone>()
    /**
     * Top-level nodes of the bone tree. Empty when the resource is missing or failed to parse.
     */
    private val roots = ArrayList<Node>()
    /**
     * Animations keyed by name. getBoneTransform only reads the entries named "walking" and
     * "attack".
     */
    private val animations = HashMap<String, AnimationDef>()

    /**
     * Set before parsing starts, so a missing or broken resource is never read again and the model
     * simply draws nothing.
     */
    private var loaded = false
    /**
     * Texture size that face UVs are divided by. The 128 default applies unless the file has a
     * "resolution" object.
     */
    private var textureWidth = 128
    private var textureHeight = 128

    fun render(matrix: PoseStack, builder: VertexConsumer, packedLight: Int, player: Player, partialTicks: Float) {
        ensureLoaded()
        // Pose push paired with the pop after the loop, so no root translation or rotation reaches
        // the caller's stack.
        matrix.m_85836_()
        for (root in roots) {
            // A zero parent origin makes each root bone translate by its full origin.
            root.render(matrix, builder, packedLight, player, partialTicks, floatArrayOf(0f, 0f, 0f), this)
        }
        matrix.m_85849_()
    }

    private fun ensureLoaded() {
        if (this.loaded) return
        this.loaded = true

        try {
            val optional = Minecraft.m_91087_().m_91098_().m_213713_(MODEL)
            // A missing resource returns here with every collection still empty.
            if (optional.isEmpty) return

            optional.get().m_215507_().use { stream ->
                InputStreamReader(stream, StandardCharsets.UTF_8).use { reader ->
                    val root = JsonParser.parseReader(reader).asJsonObject

                    if (root.has("resolution")) {
                        val resolution = root.getAsJsonObject("resolution")
                        this.textureWidth = getInt(resolution, "width", this.textureWidth)
                        this.textureHeight = getInt(resolution, "height", this.textureHeight)
                    }

                    // These four calls must run in this order: elements and groups fill the maps
                    // that parseOutliner looks up.
                    parseElements(root.getAsJsonArray("elements"))
                    parseBones(root.getAsJsonArray("groups"))
                    parseOutliner(root.getAsJsonArray("outliner"))
                    parseAnimations(root.getAsJsonArray("animations"))
                }
            }
        } catch (e: Exception) {
            // A partly parsed model is thrown away entirely rather than drawn incomplete.
            this.cubesById.clear()
            this.bonesById.clear()
            this.roots.clear()
            this.animations.clear()
        }
    }

    private fun parseElements(elements: JsonArray?) {
        if (elements == null) return

        for (element in elements) {
            if (!element.isJsonObject) continue

            val obj = element.asJsonObject
            // An element with no "type" key is treated as a cube. Only an explicit non-"cube" type
            // is skipped.
            if (obj.has("type") && obj.get("type").asString != "cube") continue

            val cube = Cube.fromJson(obj)
            // Cubes with an empty uuid can never be referenced and are dropped. With duplicate
            // uuids, the later cube wins.
            if (cube.uuid.isNotEmpty()) {
                this.cubesById[cube.uuid] = cube
            }
        }
    }

    private fun parseBones(groups: JsonArray?) {
        if (groups == null) return

        for (element in groups) {
            if (!element.isJsonObject) continue

            val bone = Bone.fromJson(element.asJsonObject)
            // With duplicate bone uuids, the later entry replaces the earlier one.
            if (bone.uuid.isNotEmpty()) {
                this.bonesById[bone.uuid] = bone
            }
        }
    }

    private fun parseOutliner(outliner: JsonArray?) {
        if (outliner == null) return

        for (element in outliner) {
            // Top-level string entries, meaning cubes outside any group, are skipped here, so they
            // are never drawn.
            if (!element.isJsonObject) continue

            val node = buildNode(element.asJsonObject)
            if (node != null) {
                this.roots.add(node)
            }
        }
    }

    /**
     * Builds one node and its whole subtree recursively. A uuid with no matching bone returns
     * null, which drops that group together with every cube and child group beneath it.
     */
    private fun buildNode(obj: JsonObject): Node? {
        val uuid = getString(obj, "uuid")
        val bone = this.bonesById[uuid] ?: return null

        val node = Node(bone)
        val children: JsonArray? = if (obj.has("children")) obj.getAsJsonArray("children") else null

        if (children == null) return node

        for (child in children) {
            when {
                // A string child is a cube uuid. Unknown uuids are ignored silently.
                child.isJsonPrimitive -> {
                    val cube = this.cubesById[child.asString]
                    if (cube != null) {
                        node.cubes.add(cube)
                    }
                }
                // An object child is a nested group and becomes a child Node through recursion.
                child.isJsonObject -> {
                    val childNode = buildNode(child.asJsonObject)
                    if (childNode != null) {
                        node.children.add(childNode)
                    }
                }
            }
        }

        return node
    }

    private fun parseAnimations(animationArray: JsonArray?) {
        if (animationArray == null) return

        for (element in animationArray) {
            if (!element.isJsonObject) continue

            val def = AnimationDef.fromJson(element.asJsonObject) ?: continue
            // With duplicate names, the later animation replaces the earlier one.
            if (def.name.isNotEmpty()) {
                this.animations[def.name] = def
            }
        }
    }

    /**
     * Builds one bone's pose offset as a weighted sum of animation samples plus a head adjustment.
     * Walking is sampled at a phase taken from two player fields blended by partialTicks, times
     * 0.45. For example, a blended value of 10 gives time 4.5, which sample wraps when the
     * animation loops. Attack maps progress p to time p × length, with weight min(1, p × 1.25). At
     * p = 0.4 the weight is 0.5, and from p = 0.8 on it is 1.
     */
    private fun getBoneTransform(bone: Bone, player: Player, partialTicks: Float): BoneTransform {
        val result = BoneTransform()
        val walking = this.animations["walking"]

        if (walking != null) {
            val walkSpeed = getWalkWeight(player)
            // Skips sampling when the player is effectively standing still.
            if (walkSpeed > 0.001f) {
                val walkPhase = (player.f_19867_ + (player.f_19787_ - player.f_19867_) * partialTicks) * 0.45f
                result.add(walking.sample(bone.uuid, walkPhase), walkSpeed)
            }
        }

        val attack = this.animations["attack"]
        if (attack != null) {
            val attackProgress = player.m_21324_(partialTicks)
            if (attackProgress > 0.001f) {
                result.add(
                    attack.sample(bone.uuid, attackProgress * attack.length),
                    Mth.m_14036_(attackProgress * 1.25f, 0f, 1f)
                )
            }
        }

        // Only a bone with this exact name, ignoring case, follows the head. The yaw difference
        // between head and body is held within ±45 and scaled by 0.6, so it adds at most 27. Pitch
        // is held within ±30 and scaled by 0.35, so it adds at most 10.5.
        if (bone.name.equals("golova", ignoreCase = true)) {
            val bodyYaw = Mth.m_14189_(partialTicks, player.f_20884_, player.f_20883_)
            val headYaw = Mth.m_14189_(partialTicks, player.f_20886_, player.f_20885_)
            val yawDelta = Mth.m_14177_(headYaw - bodyYaw)

            result.rotation[1] += Mth.m_14036_(yawDelta, -45f, 45f) * 0.6f
            result.rotation[0] += Mth.m_14036_(player.m_146909_(), -30f, 30f) * 0.35f
        }

        return result
    }

    /**
     * Returns a walk weight in [0, 1]. Horizontal displacement against the previous coordinates is
     * multiplied by 8 and capped at 1. For example, dx 0.06 and dz 0.08 give a distance of 0.1 and
     * a weight of 0.8. The walk-distance change, multiplied by 4 and held in [0, 1], is used
     * instead when it is larger.
     */
    private fun getWalkWeight(player: Player): Float {
        val dx = player.m_20185_() - player.f_19854_
        val dz = player.m_20189_() - player.f_19856_
        val amount = min(1.0, sqrt((dx * dx) + (dz * dz)) * 8.0).toFloat()
        val walkDelta = abs(player.f_19787_ - player.f_19867_)
        return max(amount, Mth.m_14036_(walkDelta * 4.0f, 0f, 1f))
    }

    /**
     * Pivot and rest rotation of one group, both in model pixels or the file's own units.
     * Node.render adds the animated offsets to them.
     */
    private class Bone(
        val uuid: String,
        val name: String,
        val origin: FloatArray,
        val rotation: FloatArray
    ) {
        companion object {
            fun fromJson(obj: JsonObject): Bone = Bone(
                uuid = getString(obj, "uuid"),
                name = getString(obj, "name"),
                origin = vec(obj, "origin"),
                rotation = vec(obj, "rotation")
            )
        }
    }

    /**
     * One box given by two corners and a pivot, with a UV rectangle for each of its six faces.
     */
    private class Cube(
        val uuid: String,
        val from: FloatArray,
        val to: FloatArray,
        val origin: FloatArray,
        val rotation: FloatArray,
        val north: Face,
        val south: Face,
        val east: Face,
        val west: Face,
        val up: Face,
        val down: Face
    ) {
        /**
         * Moves to the cube's origin relative to the parent bone's origin, rotates about that
         * pivot, and then expresses the corners relative to the same origin. For example, from.x =
         * 2 and origin.x = 4 give x1 = −2 × 0.0625 = −0.125.
         */
        fun render(
            matrix: PoseStack,
            builder: VertexConsumer,
            packedLight: Int,
            texWidth: Int,
            texHeight: Int,
            parentOrigin: FloatArray
        ) {
            matrix.m_85836_()
            matrix.m_252880_(
                (origin[0] - parentOrigin[0]) * UNIT,
                (origin[1] - parentOrigin[1]) * UNIT,
                (origin[2] - parentOrigin[2]) * UNIT
            )

            // Rotation components are applied as index 2, then 1, then 0. Zero angles are skipped.
            if (rotation[2] != 0f) matrix.m_252781_(Axis.f_252403_.m_252977_(rotation[2]))
            if (rotation[1] != 0f) matrix.m_252781_(Axis.f_252436_.m_252977_(rotation[1]))
            if (rotation[0] != 0f) matrix.m_252781_(Axis.f_252529_.m_252977_(rotation[0]))

            val x1 = (from[0] - origin[0]) * UNIT
            val y1 = (from[1] - origin[1]) * UNIT
            val z1 = (from[2] - origin[2]) * UNIT
            val x2 = (to[0] - origin[0]) * UNIT
            val y2 = (to[1] - origin[1]) * UNIT
            val z2 = (to[2] - origin[2]) * UNIT

            // The pose and normal matrices are read after the rotations, so every vertex carries
            // the whole bone chain plus this cube's own rotation.
            val entry = matrix.m_85850_()
            val pose: Matrix4f = entry.m_252922_()
            val normal: Matrix3f = entry.m_252943_()

            // Each face lists its corners so that the first two lie on one edge. drawFace gives
            // them maxV, and the last two minV. On the four side faces, the higher-y corners
            // therefore get minV.
            drawFace(builder, pose, normal, packedLight, north, texWidth, texHeight,
                x2, y1, z1, x1, y1, z1, x1, y2, z1, x2, y2, z1, 0f, 0f, -1f)
            drawFace(builder, pose, normal, packedLight, south, texWidth, texHeight,
                x1, y1, z2, x2, y1, z2, x2, y2, z2, x1, y2, z2, 0f, 0f, 1f)
            drawFace(builder, pose, normal, packedLight, west, texWidth, texHeight,
                x1, y1, z1, x1, y1, z2, x1, y2, z2, x1, y2, z1, -1f, 0f, 0f)
            drawFace(builder, pose, normal, packedLight, east, texWidth, texHeight,
                x2, y1, z2, x2, y1, z1, x2, y2, z1, x2, y2, z2, 1f, 0f, 0f)
            drawFace(builder, pose, normal, packedLight, up, texWidth, texHeight,
                x1, y2, z2, x2, y2, z2, x2, y2, z1, x1, y2, z1, 0f, 1f, 0f)
            drawFace(builder, pose, normal, packedLight, down, texWidth, texHeight,
                x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2, 0f, -1f, 0f)
            matrix.m_85849_()
        }

        companion object {
            fun fromJson(obj: JsonObject): Cube {
                // A cube without "faces" receives the default UV rectangle on all six sides.
                val faces: JsonObject? = if (obj.has("faces")) obj.getAsJsonObject("faces") else null
                return Cube(
                    uuid = getString(obj, "uuid"),
                    from = vec(obj, "from"),
                    to = vec(obj, "to"),
                    origin = vec(obj, "origin"),
                    rotation = vec(obj, "rotation"),
                    north = Face.fromJson(faces, "north"),
                    south = Face.fromJson(faces, "south"),
                    east = Face.fromJson(faces, "east"),
                    west = Face.fromJson(faces, "west"),
                    up = Face.fromJson(faces, "up"),
                    down = Face.fromJson(faces, "down")
                )
            }
        }
    }

    private class Face(val u1: Float, val v1: Float, val u2: Float, val v2: Float) {
        companion object {
            fun fromJson(faces: JsonObject?, name: String): Face {
                // A face that is missing, or has no "uv" with at least four numbers, maps to the
                // region from 0,0 to 16,16.
                if (faces == null || !faces.has(name)) return Face(0f, 0f, 16f, 16f)

                val face = faces.getAsJsonObject(name)
                val uv: JsonArray? = if (face.has("uv")) face.getAsJsonArray("uv") else null

                return if (uv != null && uv.size() >= 4) {
                    Face(uv[0].asFloat, uv[1].asFloat, uv[2].asFloat, uv[3].asFloat)
                } else {
                    Face(0f, 0f, 16f, 16f)
                }
            }
        }
    }

    /**
     * One bone placed in the tree, together with the cubes attached directly to it and its child
     * nodes.
     */
    private class Node(val bone: Bone) {
        val children = ArrayList<Node>()
        val cubes = ArrayList<Cube>()

        fun render(
            matrix: PoseStack,
            builder: VertexConsumer,
            packedLight: Int,
            player: Player,
            partialTicks: Float,
            parentOrigin: FloatArray,
            model: DruidBbModel
        ) {
            // The transform is computed fresh for every bone on every frame. Bones with no
            // animators get zero offsets and are still subject to the head rule.
            val animated = model.getBoneTransform(bone, player, partialTicks)

            matrix.m_85836_()
            // Translation is relative to the parent's pivot, because the stack is already
            // positioned there. For example, a parent origin y of 24 and a child origin y of 20
            // move by −4 × 0.0625 = −0.25.
            matrix.m_252880_(
                (bone.origin[0] - parentOrigin[0] + animated.position[0]) * UNIT,
                (bone.origin[1] - parentOrigin[1] + animated.position[1]) * UNIT,
                (bone.origin[2] - parentOrigin[2] + animated.position[2]) * UNIT
            )

            // Animated rotation is added to the bone's rest rotation, which keeps the same
            // index-2, 1, 0 order as cubes.
            val rotX = bone.rotation[0] + animated.rotation[0]
            val rotY = bone.rotation[1] + animated.rotation[1]
            val rotZ = bone.rotation[2] + animated.rotation[2]

            if (rotZ != 0f) matrix.m_252781_(Axis.f_252403_.m_252977_(rotZ))
            if (rotY != 0f) matrix.m_252781_(Axis.f_252436_.m_252977_(rotY))
            if (rotX != 0f) matrix.m_252781_(Axis.f_252529_.m_252977_(rotX))

            for (cube in cubes) {
                // Cubes receive this bone's origin, so their own offsets are measured from the
                // pivot the stack now sits at.
                cube.render(matrix, builder, packedLight, model.textureWidth, model.textureHeight, bone.origin)
            }

            for (child in children) {
                child.render(matrix, builder, packedLight, player, partialTicks, bone.origin, model)
            }

            // The pop undoes this bone's push, so siblings start again from the parent's pose.
            matrix.m_85849_()
        }
    }

    /**
     * Separate rotation and position tracks, each sorted by time once parsing is done.
     */
    private class BoneAnimation {
        val rotation = ArrayList<Keyframe>()
        val position = ArrayList<Keyframe>()
    }

    /**
     * A single time and its three-component value.
     */
    private class Keyframe(val time: Float, val value: FloatArray)

    private class AnimationDef(
        val name: String,
        val length: Float,
        val loop: Boolean,
        val boneAnimations: Map<String, BoneAnimation>
    ) {
        /**
         * Returns zero offsets for bones the animation doesn't drive. A looping animation wraps
         * time into [0, length) and fixes negative remainders: with length 2, a time of −0.5 gives
         * −0.5 % 2 = −0.5 and then 1.5. A non-looping animation holds time within [0, length].
         */
        fun sample(boneUuid: String, time: Float): BoneTransform {
            val animation = boneAnimations[boneUuid] ?: return BoneTransform()
            var localTime = time

            if (loop) {
                localTime %= length
                if (localTime < 0f) localTime += length
            } else {
                localTime = Mth.m_14036_(localTime, 0f, length)
            }

            val transform = BoneTransform()
            transform.rotation = sampleTrack(animation.rotation, localTime)
            transform.position = sampleTrack(animation.position, localTime)
            return transform
        }

        companion object {
            fun fromJson(obj: JsonObject): AnimationDef? {
                val name = getString(obj, "name")
                // A nameless animation is rejected here, before any animators are parsed.
                if (name.isEmpty()) return null

                // Length defaults to 1 and is raised to at least 0.0001 in the constructor call,
                // so the modulo in sample never uses zero.
                val length = if (obj.has("length")) obj.get("length").asFloat else 1f
                // Loops only when the "loop" value is the string "loop", ignoring case. Any other
                // value plays once and holds.
                val loop = obj.has("loop") && "loop".equals(obj.get("loop").asString, ignoreCase = true)
                val result = HashMap<String, BoneAnimation>()

                val animators: JsonObject? = if (obj.has("animators")) obj.getAsJsonObject("animators") else null
                if (animators != null) {
                    for (entry in animators.entrySet()) {
                        // Animator keys are looked up by bone uuid in sample, so keys that don't
                        // match a bone uuid never take effect.
                        val key = entry.key
                        val value = entry.value
                        if (!value.isJsonObject) continue

                        val animatorObject = value.asJsonObject
                        val keyframes: JsonArray? = if (animatorObject.has("keyframes")) animatorObject.getAsJsonArray("keyframes") else null
                        if (keyframes == null || keyframes.size() == 0) continue

                        val animation = BoneAnimation()
                        for (keyframeElement in keyframes) {
                            if (!keyframeElement.isJsonObject) continue

                            val keyframe = keyframeElement.asJsonObject
                            val channel = getString(keyframe, "channel")
                            val time = if (keyframe.has("time")) keyframe.get("time").asFloat else 0f
                            val points: JsonArray? = if (keyframe.has("data_points")) keyframe.getAsJsonArray("data_points") else null

                            // Only the first data point of a keyframe is read. Keyframes without
                            // one are skipped.
                            if (points == null || points.size() == 0 || !points[0].isJsonObject) continue

                            val point = points[0].asJsonObject
                            val vec = floatArrayOf(
                                parseFloat(point, "x"),
                                parseFloat(point, "y"),
                                parseFloat(point, "z")
                            )

                            // Channels other than rotation and position are discarded.
                            if (channel == "rotation") {
                                animation.rotation.add(Keyframe(time, vec))
                            } else if (channel == "position") {
                                animation.position.add(Keyframe(time, vec))
                            }
                        }

                        // Sorting is required because sampleTrack walks the keyframes assuming
                        // ascending time.
                        animation.rotation.sortBy { it.time }
                        animation.position.sortBy { it.time }
                        result[key] = animation
                    }
                }

                return AnimationDef(name, max(0.0001f, length), loop, result)
            }

            /**
             * Accepts numbers or numeric strings. A missing key or a non-numeric string yields 0.
             */
            private fun parseFloat(obj: JsonObject?, name: String): Float {
                if (obj == null || !obj.has(name)) return 0f

                val value = obj.get(name)
                return try {
                    value.asFloat
                } catch (e: Exception) {
                    value.asString.toFloatOrNull() ?: 0f
                }
            }

            /**
             * Interpolates linearly between the two keyframes that bracket the time. Before the
             * first keyframe, or when there is only one, its value is used. After the last
             * keyframe, the last value is used. For example, keys (0 → 0) and (1 → 10) at time
             * 0.25 give 2.5. Two keys closer than 0.0001 apart take the earlier value. Every
             * return is a new array, so keyframe values are never shared with a transform.
             */
            private fun sampleTrack(keyframes: List<Keyframe>, time: Float): FloatArray {
                if (keyframes.isEmpty()) return floatArrayOf(0f, 0f, 0f)
                if (keyframes.size == 1 || time <= keyframes[0].time) return copy(keyframes[0].value)

                for (i in 1 until keyframes.size) {
                    val previous = keyframes[i - 1]
                    val next = keyframes[i]

                    if (time <= next.time) {
                        val span = next.time - previous.time
                        val delta = if (span <= 0.0001f) 0f else (time - previous.time) / span
                        return lerp(previous.value, next.value, Mth.m_14036_(delta, 0f, 1f))
                    }
                }

                return copy(keyframes.last().value)
            }

            private fun lerp(a: FloatArray, b: FloatArray, delta: Float): FloatArray = floatArrayOf(
                Mth.m_14179_(delta, a[0], b[0]),
                Mth.m_14179_(delta, a[1], b[1]),
                Mth.m_14179_(delta, a[2], b[2])
            )

            private fun copy(value: FloatArray): FloatArray = floatArrayOf(value[0], value[1], value[2])
        }
    }

    /**
     * Rotation and position offsets accumulated for a single bone during one frame.
     */
    private class BoneTransform {
        var rotation: FloatArray = floatArrayOf(0f, 0f, 0f)
        var position: FloatArray = floatArrayOf(0f, 0f, 0f)

        /**
         * Adds the other transform scaled by the weight. For example, a rotation of 20 at weight
         * 0.5 adds 10. A null transform or a zero weight leaves this one unchanged.
         */
        fun add(other: BoneTransform?, weight: Float) {
            if (other == null || weight == 0f) return
            for (i in 0 until 3) {
                this.rotation[i] += other.rotation[i] * weight
                this.position[i] += other.position[i] * weight
            }
        }
    }

    companion object {
        private val MODEL = ResourceLocation("mmorpg", "models/entity/druid_form.bbmodel")

        // Model pixels to block units
        private const val UNIT = 0.0625f

        /**
         * The value is read as an int, so a present but non-numeric value throws, and ensureLoaded
         * then clears the model.
         */
        private fun getInt(obj: JsonObject?, name: String, fallback: Int): Int =
            if (obj == null || !obj.has(name)) fallback else obj.get(name).asInt

        /**
         * Returns an empty string when the key is absent, which callers treat as a missing id or
         * name.
         */
        private fun getString(obj: JsonObject?, name: String): String =
            if (obj == null || !obj.has(name)) "" else obj.get(name).asString

        /**
         * Pads missing components with 0, so [5] becomes [5, 0, 0], and an absent key gives all
         * zeros.
         */
        private fun vec(obj: JsonObject?, name: String): FloatArray {
            if (obj == null || !obj.has(name)) return floatArrayOf(0f, 0f, 0f)

            val array = obj.getAsJsonArray(name)
            return floatArrayOf(
                if (array.size() > 0) array[0].asFloat else 0f,
                if (array.size() > 1) array[1].asFloat else 0f,
                if (array.size() > 2) array[2].asFloat else 0f
            )
        }

        private fun drawFace(
            builder: VertexConsumer,
            pose: Matrix4f,
            normal: Matrix3f,
            light: Int,
            face: Face,
            texWidth: Int,
            texHeight: Int,
            x1: Float,
            y1: Float,
            z1: Float,
            x2: Float,
            y2: Float,
            z2: Float,
            x3: Float,
            y3: Float,
            z3: Float,
            x4: Float,
            y4: Float,
            z4: Float,
            nx: Float,
            ny: Float,
            nz: Float
        ) {
            // UVs are ordered into min and max before being divided by the texture size, so a
            // reversed UV rectangle gives the same mapping as a forward one. For example, 16 / 128
            // = 0.125.
            val minU = min(face.u1, face.u2) / texWidth
            val maxU = max(face.u1, face.u2) / texWidth
            val minV = min(face.v1, face.v2) / texHeight
            val maxV = max(face.v1, face.v2) / texHeight

            vertex(builder, pose, normal, light, x1, y1, z1, minU, maxV, nx, ny, nz)
            vertex(builder, pose, normal, light, x2, y2, z2, maxU, maxV, nx, ny, nz)
            vertex(builder, pose, normal, light, x3, y3, z3, maxU, minV, nx, ny, nz)
            vertex(builder, pose, normal, light, x4, y4, z4, minU, minV, nx, ny, nz)
        }

        private fun vertex(
            builder: VertexConsumer,
            pose: Matrix4f,
            normal: Matrix3f,
            light: Int,
            x: Float,
            y: Float,
            z: Float,
            u: Float,
            v: Float,
            nx: Float,
            ny: Float,
            nz: Float
        ) {
            // Emits a single vertex: position through the pose matrix, four 255 channel values,
            // the UV, the overlay constant, the packed light, and the normal through the normal
            // matrix, then ends the vertex.
            builder.m_252986_(pose, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normal, nx, ny, nz)
                .m_5752_()
        }
    }
}
