/*
 * Manages druid companions ("essences") and the symbiosis form on the server. A creature is bound
 * by writing owner and type tags into its persistent data, and every later lookup re-scans the
 * world for those tags rather than keeping a registry. Forge event handlers bind, unbind, protect,
 * aim and respawn pets, while tickPets, called from outside with the owner's data, reapplies
 * buffs, heals, follows and picks targets. startForm removes nearby pets and turns them into
 * capped attribute bonuses stored in DRUID_FORMS, and endForm removes the bonuses and respawns the
 * same types. A separate formVisuals set drives the hitbox in onSize and is mirrored to clients
 * with DruidFormSyncPayload, so it is updated before each size refresh.
 */
package ru.renvovia.mmorpg.core.classsystem

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.jvm.JvmStatic
import kotlin.math.floor
import kotlin.math.min

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.InteractionResult
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityDimensions
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.PathfinderMob
import net.minecraft.world.entity.Pose
import net.minecraft.world.entity.TamableAnimal
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.animal.Chicken
import net.minecraft.world.entity.animal.Cow
import net.minecraft.world.entity.animal.Pig
import net.minecraft.world.entity.animal.PolarBear
import net.minecraft.world.entity.animal.Sheep
import net.minecraft.world.entity.animal.Wolf
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Items
import net.minecraftforge.event.entity.EntityEvent
import net.minecraftforge.event.entity.living.LivingDeathEvent
import net.minecraftforge.event.entity.living.LivingHurtEvent
import net.minecraftforge.event.entity.player.AttackEntityEvent
import net.minecraftforge.event.entity.player.PlayerEvent
import net.minecraftforge.event.entity.player.PlayerInteractEvent
import net.minecraftforge.eventbus.api.EventPriority
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

import ru.renvovia.mmorpg.core.achievements.MorpgAchievements
import ru.renvovia.mmorpg.core.attribute.MorpgAttributeHelper
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.network.DruidFormSyncPayload
import ru.renvovia.mmorpg.core.network.MorpgNetworking
import ru.renvovia.mmorpg.core.party.MorpgPartyManager
import ru.renvovia.mmorpg.core.registry.ModItems

@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object MorpgDruid {

    /**
     * These tag keys are the only link between a creature and its druid. ownedPets, isFriendlyPet,
     * onPetDeath and the damage handlers all read them back from persistent data, so renaming a
     * key orphans creatures tagged under the old one.
     */
    const val TAG_PET = "mmorpg_druid_pet"
    const val TAG_OWNER = "mmorpg_druid_owner"
    /** Тип эссенции: wolf | bear | cow | pig | sheep | chicken. */
    const val TAG_TYPE = "mmorpg_druid_type"

    /** Размеры хитбокса формы симбиоза. */
    const val FORM_WIDTH = 0.95f
    /**
     * applySize returns these values for every pose, unlike the vanilla sizes below, which vary
     * with pose.
     */
    const val FORM_HEIGHT = 1.5f
    const val FORM_EYE = 1.2f

    /**
     * Per-pet millisecond timestamp before which the druid_harvest on-hit bonus cannot fire again;
     * handlePetAttack writes now + 25,000.
     */
    private const val TAG_HARVEST_CD = "mmorpg_druid_harvest_cd"
    /** Момент, до которого эссенция неуязвима. */
    private const val TAG_IMMUNE = "mmorpg_druid_immune_until"

    // Фиксированные UUID модификаторов.
    private val FORM_HP = UUID.fromString("828bd15f-8ee9-446d-91e2-187f49b66e1e")
    private val FORM_DMG = UUID.fromString("793956da-d18e-4fb0-a279-6c48db4d7193")
    private val FORM_SPD = UUID.fromString("2c24ca92-4dd5-4d03-8a4c-5dcbd2cf2a52")
    /**
     * Wolf and bear pets carry separate UUID sets, and applyPetBuffs picks the set that matches
     * the pet's kind.
     */
    private val WOLF_HP = UUID.fromString("04d5df4b-a7f8-4400-afba-ab3a5df5297a")
    private val WOLF_DMG = UUID.fromString("bd6c4d13-dca0-49f2-9fe5-44c3c51f0c1c")
    private val WOLF_SPD = UUID.fromString("bb41f5bc-e375-4a4c-bda8-cf15d28533ab")
    private val WOLF_KB = UUID.fromString("d5bfd1f7-eebe-49bf-a269-922f1ef5a245")
    private val BEAR_HP = UUID.fromString("34142d9d-f0df-4f1f-b82b-e7fdfe0ce8af")
    private val BEAR_DMG = UUID.fromString("c24f80ec-44dc-4ef1-b293-f0ea11ec1b52")
    private val BEAR_SPD = UUID.fromString("8d63b8fc-1f4c-4aa2-a1f3-32640f98d5a7")
    private val BEAR_KB = UUID.fromString("c6ab6084-b1a5-46db-8168-dfdd7b0eaed2")
    /**
     * FORM_ATK carries the sceptre's attack-speed bonus during the form. PEACEFUL_HP is the one
     * health modifier shared by cow, pig, sheep and chicken pets.
     */
    private val FORM_ATK = UUID.fromString("4f1d2b8e-2a77-4c19-9f3e-5b6c7d8e9f01")
    private val PEACEFUL_HP = UUID.fromString("7a8b9c0d-1e2f-4a3b-8c5d-6e7f8a9b0c1d")
    /**
     * Fraction of the summed pet stats that startForm turns into form bonuses, before the caps are
     * applied.
     */
    private const val ABSORB = 0.30

    // --- Воскрешение эссенций ---
    private const val RESPAWN_MS = 4 * 60 * 1000L
    /** owner -> отложенные возрождения (тип + время). */
    private data class PendingRespawn(val type: String, val at: Long)
    /**
     * Keyed by owner UUID and held in memory. onPetDeath appends to it and tickRespawns drains due
     * entries. The lists are CopyOnWriteArrayList, so iteration in tickRespawns and appends from
     * the death handler can overlap.
     */
    private val pendingRespawns = ConcurrentHashMap<UUID, MutableList<PendingRespawn>>()
    /** owner -> активная форма симбиоза. */
    private val DRUID_FORMS = ConcurrentHashMap<UUID, DruidSymbiosis>()

    /**
     * A creature accepted here but not named in typeOf or spawnPet would be tagged and respawned
     * as a wolf, because both fall back to wolf.
     */
    fun isTameable(pet: LivingEntity): Boolean =
        pet is Wolf || pet is PolarBear || pet is Cow || pet is Pig || pet is Sheep || pet is Chicken

    /**
     * Anything not matched, including every Wolf, returns "wolf"; callers pass only creatures that
     * passed isTameable.
     */
    private fun typeOf(pet: LivingEntity): String = when (pet) {
        is Cow -> "cow"; is Pig -> "pig"; is Sheep -> "sheep"; is Chicken -> "chicken"
        is PolarBear -> "bear"; else -> "wolf"
    }

    /** Возрождает эссенции, у которых истёк таймер. */
    private fun tickRespawns(owner: Player, data: MorpgPlayerData, now: Long) {
        // Example: a pet that dies at time t queues an entry with at = t + 240,000 ms. The first
        // call with now at or past that value respawns it next to the owner.
        val list = pendingRespawns[owner.m_20148_()] ?: return
        if (list.isEmpty()) return
        val level = owner.m_9236_() as? ServerLevel ?: return
        // The due entries are copied first, so removeAll drops exactly those and later-dated
        // entries stay queued.
        val due = list.filter { it.at <= now }.toList()
        if (due.isEmpty()) return
        list.removeAll(due)
        // spawnPet re-binds through bindPet, so a respawn is still subject to the pet limit and
        // the form check.
        for (r in due) spawnPet(level, owner, data, r.type)
    }

    @SubscribeEvent
    @JvmStatic
    fun onPetDeath(event: LivingDeathEvent) {
        // Only creatures carrying both the pet flag and an owner are queued. The queued type comes
        // from the tag, not from the entity class.
        val pet = event.entity
        // Every event handler here opens with this f_46443_ check and returns early when it is
        // set.
        if (pet.m_9236_().f_46443_) return
        val d = pet.persistentData
        if (!d.m_128471_(TAG_PET) || !d.m_128403_(TAG_OWNER)) return
        val owner = d.m_128342_(TAG_OWNER)
        // A missing type tag falls back to wolf.
        val type = d.m_128461_(TAG_TYPE).ifEmpty { "wolf" }
        // getOrPut creates the owner's list on the first death. Several deaths add separate
        // entries, each with its own four-minute timer.
        pendingRespawns.getOrPut(owner) { CopyOnWriteArrayList() }
            .add(PendingRespawn(type, System.currentTimeMillis() + RESPAWN_MS))
    }

    /** Удар нитью по своей эссенции = отвязка эссенции. */
    @SubscribeEvent
    @JvmStatic
    fun onAttackOwnPet(event: AttackEntityEvent) {
        val player = event.entity
        if (player.m_9236_().f_46443_) return
        // Only an attack with the bond thread in the hand read by m_21205_ counts; any other item
        // falls through to normal combat.
        if (player.m_21205_().m_41720_() != ModItems.DRUID_BOND_THREAD.get()) return
        val target = event.target as? LivingEntity ?: return
        val d = target.persistentData
        if (!d.m_128471_(TAG_PET)) return
        // The target has to be this player's own pet. A thread hit on someone else's pet is not
        // cancelled and deals its normal damage.
        if (!d.m_128403_(TAG_OWNER) || d.m_128342_(TAG_OWNER) != player.m_20148_()) return
        unbindPet(target)
        // Cancelling the attack keeps the unbinding hit from dealing damage.
        event.isCanceled = true
    }

    /** Снять привязку эссенции: убрать метки и приручение. */
    private fun unbindPet(pet: LivingEntity) {
        val d = pet.persistentData
        // All three tags are removed, so the creature no longer matches ownedPets, isPet or
        // isFriendlyPet, and onPetDeath will not queue a respawn for it.
        d.m_128473_(TAG_PET)
        d.m_128473_(TAG_OWNER)
        d.m_128473_(TAG_TYPE)
        if (pet is TamableAnimal) pet.m_7105_(false)
        MorpgClassFx.play(pet, ParticleTypes.f_123796_, 10, 0.4, 0.02,
            SoundEvents.f_12019_, 0.6f, 1.2f)
    }

    /**
     * The form counts as active only while the class is druid and the druid_form end time in the
     * player data is later than now; DRUID_FORMS is not consulted.
     */
    fun isFormActive(player: Player, data: MorpgPlayerData, now: Long = System.currentTimeMillis()): Boolean =
        data.classId.equals("druid", true) && data.getActiveEnd("druid_form") > now

    /**
     * Дружественна ли сущность [target] для [source]: сам игрок, его эссенции
     * или эссенции союзника по группе.
     */
    fun isFriendlyPet(source: Player, target: LivingEntity): Boolean {
        // Friendly means the source itself, a creature the source owns, or a creature whose owner
        // shares the source's party. A creature with no owner tag is never friendly.
        if (target === source) return true
        val d = target.persistentData
        if (!d.m_128403_(TAG_OWNER)) return false
        val owner = d.m_128342_(TAG_OWNER)
        if (owner == source.m_20148_()) return true
        // The owner is looked up by UUID in the source's level. If it is not found there, the
        // party cannot be checked and the pet is not treated as friendly.
        val ownerEntity = source.m_9236_().m_46003_(owner) ?: return false
        return MorpgPartyManager.sameParty(source, ownerEntity)
    }

    /** Привязать существо к друиду как эссенцию. */
    fun bindPet(owner: Player, pet: LivingEntity): Boolean {
        // Binding fails without player data, for non-druids, during an active form, for
        // non-tameable creatures and for another druid's pet.
        val data = MorpgCapabilities.get(owner) ?: return false
        if (!data.classId.equals("druid", true)) return false
        if (isFormActive(owner, data)) return false
        if (!isTameable(pet)) return false
        val existing = ownerId(pet)
        // Чужую эссенцию перепривязать нельзя.
        if (existing != null && existing != owner.m_20148_()) return false
        // The limit is 5, or 7 with druid_fortified_bond. Re-binding a creature the player already
        // owns skips the limit and only refreshes its tags and buffs.
        val limit = if (MorpgClassFx.talent(data, "druid_fortified_bond")) 7 else 5
        // ownedPets only counts pets within 200 blocks of the owner.
        if (existing == null && ownedPets(owner).size >= limit) return false
        if (pet is TamableAnimal) pet.m_21828_(owner)
        pet.persistentData.m_128379_(TAG_PET, true)
        pet.persistentData.m_128362_(TAG_OWNER, owner.m_20148_())
        // The type tag is written before applyPetBuffs because the buffs are chosen from that tag.
        pet.persistentData.m_128359_(TAG_TYPE, typeOf(pet))
        if (pet is Mob) pet.m_21530_() // эссенция не деспавнится
        applyPetBuffs(owner, data, pet)
        // The count is taken after binding, so achievement 17 is granted by the bind that reaches
        // the limit and requested again on any later rebind at the cap.
        if (ownedPets(owner).size >= limit) MorpgAchievements.grant(owner, 17)
        return true
    }

    /** Попытка привязать ближайшую подходящую тварь. */
    fun tryBindNearby(player: Player): Boolean {
        // Takes the first tameable creature listed within 4 blocks, not the nearest. If that one
        // belongs to another druid, bindPet returns false and no other creature is tried.
        val box = player.m_20191_().m_82400_(4.0)
        val pet = player.m_9236_().m_45976_(LivingEntity::class.java, box)
            .firstOrNull { isTameable(it) } ?: return false
        return bindPet(player, pet)
    }

    /** Нить + правый клик по существу = привязать его как эссенцию. */
    @SubscribeEvent
    @JvmStatic
    fun onInteractEntity(event: PlayerInteractEvent.EntityInteract) {
        val player = event.entity
        if (player.m_9236_().f_46443_) return
        val data = MorpgCapabilities.get(player) ?: return
        if (!data.classId.equals("druid", true)) return
        // While the form is active, every entity interaction by a druid is consumed and only the
        // status is shown.
        if (isFormActive(player, data)) {
            MorpgClassFx.status(player)
            event.isCanceled = true
            event.cancellationResult = InteractionResult.SUCCESS
            return
        }
        val hand = event.itemStack
        // Without the bond thread the event is left untouched and the normal interaction proceeds.
        if (hand.m_41619_() || hand.m_41720_() != ModItems.DRUID_BOND_THREAD.get()) return
        val target = event.target as? LivingEntity ?: return
        if (!isTameable(target)) return
        val owner = ownerId(target)
        if (owner != null && owner != player.m_20148_()) {
            // Чужая эссенция — отказ.
            MorpgClassFx.status(player)
            event.isCanceled = true
            event.cancellationResult = InteractionResult.SUCCESS
            return
        }
        // These checks repeat bindPet's rules so the handler can cancel the interaction and show
        // the status on refusal; bindPet checks them again.
        val limit = if (MorpgClassFx.talent(data, "druid_fortified_bond")) 7 else 5
        if (owner == null && ownedPets(player).size >= limit) {
            // Потолок нового бинда.
            MorpgClassFx.status(player)
            event.isCanceled = true
            event.cancellationResult = InteractionResult.SUCCESS
            return
        }
        // The effects and the cancellation below follow no matter what bindPet returns.
        bindPet(player, target)
        MorpgClassFx.play(target, ParticleTypes.f_123750_, 8, 0.35, 0.02,
            SoundEvents.f_12617_, 0.8f, 1.0f)
        MorpgClassFx.status(player)
        event.isCanceled = true
        event.cancellationResult = InteractionResult.SUCCESS
    }

    /** Свои эссенции вокруг владельца. */
    fun ownedPets(owner: Player): List<LivingEntity> =
        owner.m_9236_().m_45976_(
            LivingEntity::class.java,
            owner.m_20191_().m_82400_(200.0),
        ).filter { it.persistentData.m_128471_(TAG_PET)
                && it.persistentData.m_128403_(TAG_OWNER)
                && it.persistentData.m_128342_(TAG_OWNER) == owner.m_20148_() }

    /** Является ли сущность эссенцией друида. */
    fun isPet(entity: LivingEntity): Boolean = entity.persistentData.m_128471_(TAG_PET)

    /** Телепорт эссенций при возрождении друида. */
    @SubscribeEvent
    @JvmStatic
    fun onRespawn(event: PlayerEvent.PlayerRespawnEvent) {
        val player = event.entity
        if (player.m_9236_().f_46443_) return
        val data = MorpgCapabilities.get(player) ?: return
        if (!data.classId.equals("druid", true)) return
        val level = player.m_9236_() as? ServerLevel ?: return
        // Scans every entity in the player's current level, not just the 200-block box, so far-off
        // pets are pulled to the respawn point; pets in other levels stay where they are.
        level.m_8583_().forEach { e ->
            val d = e.persistentData
            if (d.m_128471_(TAG_PET) && d.m_128403_(TAG_OWNER)
                && d.m_128342_(TAG_OWNER) == player.m_20148_()) {
                e.m_6021_(player.m_20185_(), player.m_20186_(), player.m_20189_())
            }
        }
    }

    /**
     * Returns the owner UUID even when the pet flag itself is absent.
     */
    fun ownerId(entity: LivingEntity): UUID? =
        if (entity.persistentData.m_128403_(TAG_OWNER)) entity.persistentData.m_128342_(TAG_OWNER) else null

    /** Запустить форму: поглотить эссенции и превратить их в бонусы. */
    fun startForm(player: Player, data: MorpgPlayerData, now: Long) {
        // Pets within 200 blocks are absorbed. Each one is removed with m_146870_ and kept only as
        // its type string in the symbiosis.
        val pets = ownedPets(player)
        var hp = 0.0; var dmg = 0.0; var spd = 0.0
        val types = ArrayList<String>()
        // druid_harvest multiplies each pet's contribution by 1.6 before the ABSORB fraction and
        // the caps.
        val harvest = if (MorpgClassFx.talent(data, "druid_harvest")) 1.6 else 1.0
        for (p in pets) {
            val t = typeOf(p); types.add(t)
            val (h, d, s) = when (t) {
                "cow" -> Triple(24.0, 8.0, 0.25)
                "pig" -> Triple(18.0, 6.0, 0.25)
                "sheep" -> Triple(18.0, 6.0, 0.25)
                "chicken" -> Triple(10.0, 4.0, 0.25)
                "bear" -> Triple(100.0, 18.0, 0.4)
                else -> Triple(40.0, 8.0, 0.3)
            }
            // Example without talents: two wolves and a bear sum to health 180, damage 34 and
            // speed 1.0. Times 0.30 this gives 54, 10.2 and 0.3, all under the caps of 78, 13 and
            // 0.65. With the sceptre, health becomes 84 and speed 0.5.
            hp += h * harvest; dmg += d * harvest; spd += s * harvest
            p.m_146870_()
        }
        // Потолки бонусов; безумие поднимает их в 1.7 раза, скипетр добавляет сверху.
        val madn = MorpgClassFx.talent(data, "druid_madness")
        val sceptreCore = data.hasSoulSceptre("druid")
        // The madness caps 132.6, 22.1 and 1.105 are 78, 13 and 0.65 times 1.7. With no pets in
        // range, every bonus is zero except the sceptre's.
        val symbiosis = DruidSymbiosis(
            healthBonus = min(if (madn) 132.6 else 78.0, hp * ABSORB) + (if (sceptreCore) 30.0 else 0.0),
            damageBonus = min(if (madn) 22.1 else 13.0, dmg * ABSORB),
            speedBonus = min(if (madn) 1.105 else 0.65, spd * ABSORB) + (if (sceptreCore) 0.2 else 0.0),
            types = types,
        )
        // Stored before the modifiers are applied so reapplyForm and endForm use this same
        // symbiosis. The form's end time lives in the player data and is not set here.
        DRUID_FORMS[player.m_20148_()] = symbiosis
        applyFormModifiers(player, symbiosis, true)
        // formVisuals changes before m_6210_, so the size recalculation through onSize sees the
        // form. onSize also requires isFormActive, so the form hitbox appears only once the
        // druid_form end time is already in the data.
        formVisuals.add(player.m_20148_()); player.m_6210_()
        // Clients tracking this player are told the form visual is now on.
        if (player is ServerPlayer) MorpgNetworking.toTracking(player, DruidFormSyncPayload(player.m_19879_(), true))
    }

    /** Завершить форму: снять бонусы и вернуть поглощённых эссенций. */
    fun endForm(player: Player, data: MorpgPlayerData) {
        // Removing the entry first makes a repeated endForm call skip the modifiers and pets, so
        // absorbed pets are restored only once.
        val symbiosis = DRUID_FORMS.remove(player.m_20148_())
        if (symbiosis != null) {
            applyFormModifiers(player, symbiosis, false)
            // The pets come back by stored type next to the owner, at half health, through
            // spawnPet and bindPet.
            restorePets(player, data, symbiosis)
        }
        // Сброс визуала всё равно — даже если формы уже не было.
        val wasVisual = formVisuals.remove(player.m_20148_())
        // The size is refreshed only if a form or a visual was actually removed.
        if (symbiosis != null || wasVisual) {
            player.m_6210_()
        }
        // The off packet is sent only when the visual was on, so watchers get no redundant
        // updates.
        if (wasVisual && player is ServerPlayer) {
            MorpgNetworking.toTracking(
                player,
                DruidFormSyncPayload(player.m_19879_(), false),
            )
        }
    }

    /**
     * Хук смены класса: если новый класс не друид — завершаем форму,
     * а без данных игрока хотя бы сбрасываем её визуал.
     */
    fun onClassChanged(player: Player, classId: String) {
        // Switching to druid keeps any running form; every other class ends it.
        if (classId.equals("druid", true)) return
        val data = MorpgCapabilities.get(player)
        if (data != null) {
            endForm(player, data)
        } else if (formVisuals.remove(player.m_20148_())) {
            player.m_6210_()
            if (player is ServerPlayer) {
                MorpgNetworking.toTracking(
                    player,
                    DruidFormSyncPayload(player.m_19879_(), false),
                )
            }
        }
    }

    /** Отправить наблюдателю текущее состояние визуала формы игрока. */
    fun syncTo(watcher: ServerPlayer, target: Player) {
        // Sends one watcher the target's current visual flag, taken from formVisuals rather than
        // from the form's timer.
        MorpgNetworking.toPlayer(
            watcher,
            DruidFormSyncPayload(target.m_19879_(), formVisuals.contains(target.m_20148_())),
        )
    }

    /** Включить визуал формы, если форма активна, а визуал ещё не включён. */
    fun ensureFormVisual(player: Player, data: MorpgPlayerData, now: Long = System.currentTimeMillis()) {
        if (!isFormActive(player, data, now)) return
        // add returns false when the UUID is already present, so repeated calls send nothing and
        // leave the size alone.
        if (!formVisuals.add(player.m_20148_())) return
        player.m_6210_()
        if (player is ServerPlayer) {
            MorpgNetworking.toTracking(player, DruidFormSyncPayload(player.m_19879_(), true))
        }
    }

    /** Пересинхронизировать хитбокс и визуал формы с её фактическим состоянием. */
    fun resyncHitbox(player: Player) {
        val data = MorpgCapabilities.get(player)
        val now = System.currentTimeMillis()
        // Unlike ensureFormVisual, this branch always refreshes and resends while the form is
        // active. The other branch turns the visual off only if it was on.
        if (data != null && isFormActive(player, data, now)) {
            // Сервер считает форму активной — визуал должен существовать.
            formVisuals.add(player.m_20148_())
            player.m_6210_()
            if (player is ServerPlayer) {
                MorpgNetworking.toTracking(
                    player,
                    DruidFormSyncPayload(player.m_19879_(), true),
                )
            }
        } else if (formVisuals.remove(player.m_20148_())) {
            player.m_6210_()
            if (player is ServerPlayer) {
                MorpgNetworking.toTracking(
                    player,
                    DruidFormSyncPayload(player.m_19879_(), false),
                )
            }
        }
    }

    private fun applyFormModifiers(player: Player, symbiosis: DruidSymbiosis, active: Boolean) {
        // With active false every bonus is zero, so the same syncPermanent calls zero the
        // modifiers and the symbiosis values are ignored.
        val hp = if (active) symbiosis.healthBonus else 0.0
        val dmg = if (active) symbiosis.damageBonus else 0.0
        val spd = if (active) symbiosis.speedBonus else 0.0
        val modifiers = player.m_21051_(Attributes.f_22276_)
        val dmgBonus = player.m_21051_(Attributes.f_22281_)
        val speed = player.m_21051_(Attributes.f_22279_)
        // The sceptre is re-read from the player data on each call rather than taken from the
        // symbiosis.
        val sceptre = MorpgCapabilities.get(player)?.hasSoulSceptre("druid") == true
        MorpgAttributeHelper.syncPermanent(modifiers, FORM_HP, "mmorpg_druid_form_hp", hp, AttributeModifier.Operation.ADDITION)
        MorpgAttributeHelper.syncPermanent(dmgBonus, FORM_DMG, "mmorpg_druid_form_damage", dmg, AttributeModifier.Operation.ADDITION)
        // Speed uses MULTIPLY_TOTAL, so a bonus of 0.3 raises the final movement speed by 30%,
        // while health and damage are flat additions.
        MorpgAttributeHelper.syncPermanent(speed, FORM_SPD, "mmorpg_druid_form_speed", spd, AttributeModifier.Operation.MULTIPLY_TOTAL)
        // Скипетр даёт форме +20% скорости атаки.
        val sc = if (active && sceptre) 0.2 else 0.0
        MorpgAttributeHelper.syncPermanent(player.m_21051_(Attributes.f_22283_),
            FORM_ATK, "mmorpg_druid_form_attack", sc, AttributeModifier.Operation.MULTIPLY_TOTAL)
        // Once the health bonus is gone, current health above the new maximum is clamped down to
        // it.
        if (player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_())
    }

    /** Заново наложить бонусы активной формы. */
    fun reapplyForm(player: Player) {
        // Does nothing when no form is stored, for example after endForm or killOwnedPets.
        val symbiosis = DRUID_FORMS[player.m_20148_()] ?: return
        applyFormModifiers(player, symbiosis, true)
    }

    /** Снять модификаторы формы с игрока (например, при смерти). */
    fun stripFormModifiers(player: Player) {
        // Zeroes the four form modifiers without touching DRUID_FORMS or formVisuals, so
        // reapplyForm can put them back later.
        applyFormModifiers(player, DruidSymbiosis(0.0, 0.0, 0.0, emptyList()), false)
    }

    private fun restorePets(owner: Player, data: MorpgPlayerData, symbiosis: DruidSymbiosis) {
        // Each stored type becomes one new pet, so three absorbed wolves come back as three
        // wolves.
        val level = owner.m_9236_() as? ServerLevel ?: return
        symbiosis.types.forEach { type -> spawnPet(level, owner, data, type) }
    }

    /**
     * Maps true to wolf and false to bear before delegating.
     */
    private fun spawnPet(level: ServerLevel, owner: Player, data: MorpgPlayerData, wolf: Boolean) =
        spawnPet(level, owner, data, if (wolf) "wolf" else "bear")

    private fun spawnPet(level: ServerLevel, owner: Player, data: MorpgPlayerData, type: String) {
        // Unknown type strings spawn the else-branch type, which matches typeOf's wolf fallback.
        val kind: EntityType<*> = when (type) {
            "cow" -> EntityType.f_20557_
            "pig" -> EntityType.f_20510_
            "sheep" -> EntityType.f_20520_
            "chicken" -> EntityType.f_20555_
            "bear" -> EntityType.f_20514_
            else -> EntityType.f_20499_
        }
        // If creation yields null or a non-living entity, nothing is spawned.
        val pet = kind.m_20615_(level) as? LivingEntity ?: return
        // The pet is placed at the owner's position with the owner's yaw and zero pitch.
        pet.m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), owner.m_146908_(), 0f)
        level.m_7967_(pet)
        bindPet(owner, pet)
        // Health is set to half of the maximum after bindPet has applied the buffs, so the half is
        // taken from the buffed maximum.
        pet.m_21153_(pet.m_21233_() * 0.5f)
    }

    /** Пересчитать бонусы эссенции по её типу и талантам владельца. */
    fun applyPetBuffs(owner: Player, data: MorpgPlayerData, pet: LivingEntity) {
        // The type tag, not the entity class, decides between herbivore and combat buffs.
        val t = pet.persistentData.m_128461_(TAG_TYPE)
        val herbivore = t in listOf("cow", "pig", "sheep", "chicken")
        if (herbivore) {
            // Мирным эссенциям — только бонус к здоровью.
            val hp = when (t) {
                "cow" -> 24.0; "pig" -> 18.0; "sheep" -> 18.0; else -> 10.0
            }
            val hpAttr = pet.m_21051_(Attributes.f_22276_)
            // The modifier is the gap between the target and the base read by m_22115_, floored at
            // zero. If that base reads 10, a cow gets +14 for a total of 24.
            val hpM = if (hpAttr == null) 0.0 else (hp - hpAttr.m_22115_()).coerceAtLeast(0.0)
            MorpgAttributeHelper.syncPermanent(hpAttr, PEACEFUL_HP, "mmorpg_druid_pet_hp",
                hpM, AttributeModifier.Operation.ADDITION)
            if (pet.m_21223_() > pet.m_21233_()) pet.m_21153_(pet.m_21233_())
            return
        }
        // A pet counts as a bear if it is a PolarBear or tagged bear; everything else in this
        // branch is handled as a wolf.
        val wolf = pet !is PolarBear && pet.persistentData.m_128461_(TAG_TYPE) != "bear"
        val hp = petHealth(data, !wolf)
        val dmg = petDamage(data, !wolf)
        val spd = petSpeed(data, !wolf)
        // With druid_interconnection, a quarter of the owner's maximum health is added to the
        // pet's health target; an owner with maximum 20 adds 5.
        val pack = if (MorpgClassFx.talent(data, "druid_interconnection"))
            owner.m_21233_() * 0.25 else 0.0
        // druid_battle_spirit adds one damage point per 50 of effEnd, rounded down, so 130 gives
        // 2.
        val rage = if (MorpgClassFx.talent(data, "druid_battle_spirit")) floor(data.effEnd() / 50.0) else 0.0
        val hpAttr = pet.m_21051_(Attributes.f_22276_)
        val dmgAttr = pet.m_21051_(Attributes.f_22281_)
        val spdAttr = pet.m_21051_(Attributes.f_22279_)
        val kbAttr = pet.m_21051_(Attributes.f_22278_)
        // As in the herbivore branch, the modifier is the target minus the base, so the final
        // maximum equals the target. Example: a wolf with harvest targets 64, plus 5 from the pack
        // bonus, for 69.
        val hpBase = if (hpAttr == null) 0.0 else (hp + pack - hpAttr.m_22115_()).coerceAtLeast(0.0)
        MorpgAttributeHelper.syncPermanent(hpAttr, if (wolf) WOLF_HP else BEAR_HP, "mmorpg_druid_pet_hp", hpBase, AttributeModifier.Operation.ADDITION)
        if (pet.m_21223_() > pet.m_21233_()) pet.m_21153_(pet.m_21233_())
        // The damage attribute may be absent, and then damage is skipped. Health, speed and
        // knockback are passed on even when their attribute is null.
        if (dmgAttr != null) {
            val dmgBase = (dmg + rage - dmgAttr.m_22115_()).coerceAtLeast(0.0)
            MorpgAttributeHelper.syncPermanent(dmgAttr, if (wolf) WOLF_DMG else BEAR_DMG, "mmorpg_druid_pet_damage", dmgBase, AttributeModifier.Operation.ADDITION)
        }
        // Speed is a multiplier, not a target: wolves get +30% and bears +40%, or 48% and 64% with
        // harvest.
        MorpgAttributeHelper.syncPermanent(spdAttr, if (wolf) WOLF_SPD else BEAR_SPD, "mmorpg_druid_pet_speed", spd, AttributeModifier.Operation.MULTIPLY_TOTAL)
        // Knockback gets +1.0 only with druid_interconnection and 0 otherwise.
        MorpgAttributeHelper.syncPermanent(kbAttr, if (wolf) WOLF_KB else BEAR_KB, "mmorpg_druid_pet_knockback", if (MorpgClassFx.talent(data, "druid_interconnection")) 1.0 else 0.0, AttributeModifier.Operation.ADDITION)
    }

    /**
     * With harvest: wolf health 40 becomes 64, bear health 100 becomes 160, and damage 8 and 18
     * become 12.8 and 28.8.
     */
    private fun petHealth(data: MorpgPlayerData, bear: Boolean): Double {
        val base = if (bear) 100.0 else 40.0
        return base * (if (MorpgClassFx.talent(data, "druid_harvest")) 1.6 else 1.0)
    }

    private fun petDamage(data: MorpgPlayerData, bear: Boolean): Double {
        val base = if (bear) 18.0 else 8.0
        return base * (if (MorpgClassFx.talent(data, "druid_harvest")) 1.6 else 1.0)
    }

    private fun petSpeed(data: MorpgPlayerData, bear: Boolean): Double {
        var speed = if (bear) 0.4 else 0.3
        if (MorpgClassFx.talent(data, "druid_harvest")) speed *= 1.6
        return speed
    }

    /**
     * aggroOn is written by setAggro and cleared in killOwnedPets. formVisuals holds players whose
     * form hitbox and client visual are on, which is tracked apart from whether the form's timer
     * is running.
     */
    private val aggroOn = ConcurrentHashMap.newKeySet<UUID>()
    private val formVisuals = ConcurrentHashMap.newKeySet<UUID>()
    fun setAggro(owner: Player, on: Boolean) {
        if (on) aggroOn.add(owner.m_20148_()) else aggroOn.remove(owner.m_20148_())
        // Turning aggro off also clears the current targets of every pet in range.
        if (!on) clearAggro(owner)
    }

    /** Переключить атаку эссенций: сбросить их цели или натравить на ближайшего врага. */
    fun toggleAggro(owner: Player): Boolean {
        // The toggle reads the pets' live targets, not aggroOn. A false result means aggression
        // was cleared or no valid target was found.
        if (hasAggroedPets(owner)) { clearAggro(owner); return false }
        val foe = findPetTarget(owner) ?: return false
        directPets(owner, foe)
        return true
    }

    /** Переключить радиус следования эссенций; возвращает новое состояние (true — расширенный). */
    fun toggleFollow(owner: Player, data: MorpgPlayerData): Boolean {
        // Flips the stored flag; tickPets reads it for the follow and teleport distances.
        data.druidFollowExpanded = !data.druidFollowExpanded
        return data.druidFollowExpanded
    }

    /** Серверный тик эссенций: бонусы, реген, следование за владельцем и выбор цели. */
    fun tickPets(owner: Player, data: MorpgPlayerData, now: Long) {
        // While the form is active the pets are absorbed, so nothing runs, including respawns,
        // which wait until the form ends.
        if (isFormActive(owner, data, now)) return
        tickRespawns(owner, data, now)
        val pets = ownedPets(owner)
        val expanded = data.druidFollowExpanded
        // In normal mode pets follow beyond 6 blocks and teleport beyond 30; in expanded mode the
        // distances are 18 and 90.
        val followDist = if (expanded) 18.0 else 6.0
        val hardTeleport = if (expanded) 90.0 else 30.0
        // Цель: кого последним бил владелец, иначе тот, кто последним бил его.
        var auto: LivingEntity? = owner.m_21214_()
        // Falls back to the owner's last attacker when the last victim is missing, dead or not an
        // enemy.
        if (auto == null || !auto.m_6084_() || !MorpgClassFx.isEnemy(owner, auto)) {
            auto = owner.m_21188_()
        }
        for (pet in pets) {
            // Buffs are reapplied on every call, so talent changes and changes to the owner's
            // health reach pets without rebinding.
            applyPetBuffs(owner, data, pet)
            // Healing runs on every 20th value of the owner's f_19797_ counter: 2 per pet and 4
            // per bear, or 3.2 and 6.4 with harvest.
            if (owner.f_19797_ % 20 == 0) {
                var amt = if (pet is PolarBear || pet.persistentData.m_128461_(TAG_TYPE) == "bear") 4f else 2f
                if (MorpgClassFx.talent(data, "druid_harvest")) amt *= 1.6f
                pet.m_5634_(amt)
            }
            val dist = pet.m_20270_(owner)
            // A pet beyond the hard limit is moved to the owner's exact position.
            if (dist > hardTeleport) pet.m_6021_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_())
            // Сбрасываем только мёртвую или невражескую цель.
            val cur = (pet as? Mob)?.m_5448_()
            if (cur != null && (!cur.m_6084_() || !MorpgClassFx.isEnemy(owner, cur))) {
                pet.m_6710_(null)
            }
            // An auto target overrides everything else, and continue skips the follow logic, so
            // pets chase the foe instead of returning to the owner.
            val foe = auto?.takeIf { it.m_6084_() && MorpgClassFx.isEnemy(owner, it) }
            if (foe != null) {
                setTargetSafe(pet, foe)
                if (pet is PathfinderMob) pet.m_21573_().m_5624_(foe, 0.8)
                continue
            }
            // Pets that still hold a valid target keep fighting; only idle pets follow the owner
            // or stop.
            if (cur == null) {
                if (dist > followDist) {
                    if (pet is PathfinderMob) pet.m_21573_().m_5624_(owner, 0.8)
                } else {
                    if (pet is PathfinderMob) pet.m_21573_().m_26573_()
                }
            }
        }
    }

    /** Натравить эссенции на врага владельца. */
    fun directPets(owner: Player, target: LivingEntity) {
        // Every pet in range is aimed at one target at path speed 0.55, slower than the 0.8 used
        // in tickPets.
        if (!target.m_6084_() || !MorpgClassFx.isEnemy(owner, target)) return
        for (pet in ownedPets(owner)) {
            setTargetSafe(pet, target)
            if (pet is PathfinderMob) pet.m_21573_().m_5624_(target, 0.55)
        }
    }

    fun petsAggroed(owner: Player) = hasAggroedPets(owner)

    /**
     * True if any pet in range has a live enemy target.
     */
    private fun hasAggroedPets(owner: Player): Boolean = ownedPets(owner).any {
        val t = (it as? Mob)?.m_5448_()
        t != null && t.m_6084_() && MorpgClassFx.isEnemy(owner, t)
    }

    /**
     * Цель эссенций: сначала ближайший подходящий игрок в радиусе 24 блоков,
     * и только если такого нет — ближайшее подходящее существо.
     */
    private fun findPetTarget(owner: Player): LivingEntity? {
        val box = owner.m_20191_().m_82400_(24.0)
        // Шаг 1: ближайший валидный игрок.
        var bestPlayer: Player? = null
        var bestPlayerD = Double.MAX_VALUE
        // Any valid player within 24 blocks beats every mob, however close the mob is. m_20280_ is
        // only compared between candidates.
        for (c in owner.m_9236_().m_45976_(Player::class.java, box)) {
            if (!validPetTarget(owner, c)) continue
            val d = c.m_20280_(owner)
            if (d < bestPlayerD) { bestPlayerD = d; bestPlayer = c }
        }
        if (bestPlayer != null) return bestPlayer
        // Шаг 2 (fallback): ближайший валидный living (mob).
        var bestMob: LivingEntity? = null
        var bestMobD = Double.MAX_VALUE
        for (c in owner.m_9236_().m_45976_(LivingEntity::class.java, box)) {
            if (c is Player) continue
            if (!validPetTarget(owner, c)) continue
            val d = c.m_20280_(owner)
            if (d < bestMobD) { bestMobD = d; bestMob = c }
        }
        return bestMob
    }

    private fun validPetTarget(owner: Player, target: LivingEntity): Boolean {
        if (target === owner || !target.m_6084_()) return false
        if (!MorpgClassFx.isEnemy(owner, target)) return false
        // Players for which m_5833_ or m_7500_ is true are never chosen.
        if (target is Player && (target.m_5833_() || target.m_7500_())) return false
        // Свою эссенцию целью не делаем.
        return !(isPet(target) && ownerId(target) == owner.m_20148_())
    }

    /** Удар эссенции: по своим отменяется, иначе эффекты медведя и таланта druid_harvest. */
    fun handlePetAttack(event: LivingHurtEvent, pet: LivingEntity) {
        // Returns early when the owner is not in the pet's level, has no data, or is no longer a
        // druid; such pets then hit with no extra effects.
        val ownerUuid = ownerId(pet) ?: return
        val owner = pet.m_9236_().m_46003_(ownerUuid) ?: return
        val data = MorpgCapabilities.get(owner) ?: return
        if (!data.classId.equals("druid", true)) return
        val target = event.entity
        if (target === owner || (target is Player && MorpgPartyManager.sameParty(owner, target))) {
            // Владельца и его группу не бьём.
            event.isCanceled = true
            event.amount = 0f
            return
        }
        // Белый медведь выбивает щит у блокирующего игрока.
        if (pet is PolarBear && target is Player && target.m_21254_()) {
            target.m_36335_().m_41524_(Items.f_42740_, 100) // ~5 с
            target.m_5810_()
        }
        if (MorpgClassFx.talent(data, "druid_harvest")) {
            val now = System.currentTimeMillis()
            val readyAt = pet.persistentData.m_128454_(TAG_HARVEST_CD)
            // Example: the first harvest hit on a target with maximum health 40 adds 2 damage and
            // applies an effect for 20 ticks at amplifier 10. This pet's next bonus can come 25
            // seconds later.
            if (now >= readyAt) {
                target.m_7292_(MobEffectInstance(MobEffects.f_19597_, 20, 10, true, false, true))
                event.amount = event.amount + target.m_21233_() * 0.05f
                pet.persistentData.m_128356_(TAG_HARVEST_CD, now + 25_000L)
            }
            // Lifesteal uses the amount after any bonus and runs on every hit, not only when the
            // cooldown is ready.
            pet.m_5634_(event.amount * 0.5f) // вампиризм: половина урона
        }
    }

    /** Сбросить цели своих эссенций. */
    private fun clearAggro(owner: Player) {
        // Only Mob pets hold targets; other pets are skipped.
        ownedPets(owner).forEach { if (it is Mob) it.m_6710_(null) }
    }

    /** Убрать своих эссенций и сбросить состояние формы. */
    fun killOwnedPets(owner: Player) {
        // Pets in range are removed outright, and absorbed types in DRUID_FORMS are dropped
        // without respawning; the form modifiers are left to stripFormModifiers.
        ownedPets(owner).forEach { it.m_146870_() }
        DRUID_FORMS.remove(owner.m_20148_())
        val wasVisual = formVisuals.remove(owner.m_20148_())
        aggroOn.remove(owner.m_20148_())
        if (wasVisual) {
            owner.m_6210_()
            if (owner is ServerPlayer) {
                MorpgNetworking.toTracking(
                    owner,
                    DruidFormSyncPayload(owner.m_19879_(), false),
                )
            }
        }
    }

    /** Хитбокс игрока-друида: размер формы или ванильный. */
    @SubscribeEvent
    @JvmStatic
    fun onSize(event: EntityEvent.Size) {
        // For druids, this handler always writes a size, vanilla outside the form, which replaces
        // whatever the event held before.
        val player = event.entity as? Player ?: return
        if (player.m_9236_().f_46443_) return
        val data = MorpgCapabilities.get(player) ?: return
        if (!data.classId.equals("druid", true)) return
        // Размер формы — только пока включён визуал и форма активна.
        if (formVisuals.contains(player.m_20148_()) && isFormActive(player, data)) applySize(event)
        else applyVanillaPlayerSize(event)
    }

    /**
     * Uses the same dimensions for every pose, including sleeping and swimming.
     */
    fun applySize(event: EntityEvent.Size) {
        event.newSize = EntityDimensions.m_20395_(FORM_WIDTH, FORM_HEIGHT)
        event.newEyeHeight = FORM_EYE
    }

    /** Ванильные размеры и высота глаз игрока для текущей позы. */
    fun applyVanillaPlayerSize(event: EntityEvent.Size) {
        val pose = event.pose
        event.newSize = vanillaPoseDimensions(pose)
        event.newEyeHeight = vanillaEyeHeight(pose)
    }

    /**
     * Sleeping and dying use m_20398_, while the other poses use m_20395_, the same factory as the
     * form size.
     */
    private fun vanillaPoseDimensions(pose: Pose): EntityDimensions = when (pose) {
        Pose.SLEEPING, Pose.DYING ->
            EntityDimensions.m_20398_(0.2f, 0.2f)
        Pose.FALL_FLYING,
        Pose.SWIMMING,
        Pose.SPIN_ATTACK ->
            EntityDimensions.m_20395_(0.6f, 0.6f)
        Pose.CROUCHING ->
            EntityDimensions.m_20395_(0.6f, 1.5f)
        else ->
            EntityDimensions.m_20395_(0.6f, 1.8f)
    }

    /**
     * Only SLEEPING is listed here, so the dying pose gets the default eye height of 1.62.
     */
    private fun vanillaEyeHeight(pose: Pose): Float = when (pose) {
        Pose.SLEEPING -> 0.2f
        Pose.FALL_FLYING,
        Pose.SWIMMING,
        Pose.SPIN_ATTACK -> 0.4f
        Pose.CROUCHING -> 1.27f
        else -> 1.62f
    }

    /**
     * Урон с участием друида и эссенций: защита своих эссенций, неуязвимость
     * эссенций по TAG_IMMUNE, натравливание эссенций и эффекты их ударов.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic
    fun onHurt(event: LivingHurtEvent) {
        // HIGHEST priority runs these checks before listeners at lower priority.
        if (event.entity.m_9236_().f_46443_) return
        val target = event.entity
        // src is the entity from the damage source's m_7639_ and may be null. In that case only
        // the damage-threshold check and the pet immunity apply.
        val src = event.source.m_7639_()

        // 1) Эссенцию не ранят ни владелец, ни его группа.
        if (src is Player && isPet(target) && isFriendlyPet(src, target)) {
            event.isCanceled = true
            event.amount = 0f
            return
        }

        // 2) Сильный удар по игроку прерывает подготовку бездны.
        if (target is Player && event.amount > 10f) {
            // The threshold is strict: 12 damage interrupts the preparation, 10 does not.
            MorpgDoom.interruptPrepByDamage(target, System.currentTimeMillis())
        }
        if (isPet(target)) {
            // 3) Эссенция неуязвима до метки TAG_IMMUNE.
            val d = target.persistentData
            // The tag holds a millisecond timestamp. When it is absent the value reads as zero, so
            // the pet is not immune.
            if (System.currentTimeMillis() < d.m_128454_(TAG_IMMUNE)) {
                event.isCanceled = true
                event.amount = 0f
                return
            }
        }
        // Друид или бездна бьёт цель — эссенции идут на неё же.
        if (src is Player) {
            // Both doom and druid players send their pets at whatever they hit. directPets rejects
            // targets that are dead or not enemies, so hitting an ally does nothing.
            val c = MorpgCapabilities.get(src)
            if (c != null && (c.classId.equals("doom", true) ||
                    c.classId.equals("druid", true))
            ) directPets(src, target)
        }

        // Удар эссенции.
        if (src is LivingEntity && isPet(src)) handlePetAttack(event, src)
        // Друида ударил враг — эссенции отвечают.
        if (target is Player && src is LivingEntity) {
            // Retaliation targets the attacker, whether a mob, a pet or a player, as long as
            // isEnemy accepts it.
            val c = MorpgCapabilities.get(target)
            if (c != null && c.classId.equals("druid", true) &&
                MorpgClassFx.isEnemy(target, src)
            ) directPets(target, src)
        }
    }
}

/** Назначить эссенции цель, если она ещё не нацелена на неё. */
fun setTargetSafe(pet: LivingEntity, target: LivingEntity) {
    // Skips re-setting an unchanged target, so repeated calls from tickPets do not repeat m_6710_.
    // Pets that are not a Mob are ignored.
    if ((pet as? Mob)?.m_5448_() === target) return
    if (pet is Mob) pet.m_6710_(target)
}
