/*
 * Keeps the server's parties in two concurrent maps, one from player id to party and one from
 * party name to party, which share the same Party objects. Membership changes through create,
 * join, accept, leave and disband update both maps and the player's stored partyId, then rewrite
 * the whole save file. Forge events drive the rest: login and dimension change rebind a player to
 * their party, three high-priority damage hooks stop hits between party members, and each server
 * tick ages out lone parties and periodically pushes member lists to clients. Kill experience is
 * split among online party members who have a class, with a bonus that depends on alchemists in
 * the party. The file is read once at server start, replacing all in-memory state, and written
 * again on stop.
 */
package ru.renvovia.mmorpg.core.party

import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.round
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.storage.LevelResource
import net.minecraftforge.event.TickEvent
import net.minecraftforge.event.entity.living.LivingAttackEvent
import net.minecraftforge.event.entity.living.LivingDamageEvent
import net.minecraftforge.event.entity.living.LivingHurtEvent
import net.minecraftforge.event.entity.player.PlayerEvent
import net.minecraftforge.event.server.ServerStartingEvent
import net.minecraftforge.event.server.ServerStoppingEvent
import net.minecraftforge.eventbus.api.EventPriority
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.server.ServerLifecycleHooks
import ru.renvovia.mmorpg.core.MorpgLog
import ru.renvovia.mmorpg.core.classes.MorpgClassRegistry
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgExp
import ru.renvovia.mmorpg.core.network.MorpgNetworking
import ru.renvovia.mmorpg.core.network.PartyInfoPayload

/**
 * Registered on the Forge event bus, so the annotated static handlers below receive game events
 * without manual registration.
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object MorpgPartyManager {
    /**
     * One party's mutable state, shared by reference between partyByName and each member's
     * partyByPlayer entry, so edits made in place are seen through both maps. memberNames keeps
     * the last known profile name per id and is what rematchByName searches; invites are checked
     * by join for closed parties and always by accept.
     */
    data class Party(
        val id: String,
        var name: String,
        var leader: UUID,
        val members: MutableSet<UUID> = HashSet(),
        val memberNames: MutableMap<UUID, String> = HashMap(),
        val invites: MutableSet<UUID> = HashSet(),
        var open: Boolean = false,
        var password: String = "",
        var createdAt: Long = System.currentTimeMillis(),
        // 0 = party currently has 2+ members; otherwise timestamp when it dropped to 0/1
        var lastSoloAt: Long = 0L,
    )

    /**
     * Index from member id to party. It must agree with Party.members, which is why each member
     * add or remove touches both.
     */
    private val partyByPlayer = ConcurrentHashMap<UUID, Party>()
    /**
     * Registry keyed by the exact name given at creation; saving, ticking and name rematching all
     * iterate its values.
     */
    private val partyByName = ConcurrentHashMap<String, Party>()
    /**
     * Count of END-phase server ticks, used only to throttle the periodic party broadcast.
     */
    private var tick = 0

    /**
     * Empty; calling it only forces this object to initialize.
     */
    fun init() {}

    @JvmStatic fun byPlayer(p: Player): Party? = partyByPlayer[p.m_20148_()]
    /**
     * Scans every name ignoring case, so "Wolves" finds a party stored as "wolves", although the
     * map key itself stays case-sensitive.
     */
    @JvmStatic fun byName(n: String): Party? = partyByName.entries.firstOrNull { it.key.equals(n, ignoreCase = true) }?.value
    /**
     * Linear scan by the eight-character id; used by accept and by the partyId kept in player
     * data.
     */
    @JvmStatic fun byId(id: String): Party? = partyByName.values.firstOrNull { it.id == id }
    @JvmStatic fun allNames(): Set<String> = partyByName.keys.toSet()

    /**
     * Only a hit between two distinct players in the same party is blocked; non-player entities
     * and self-damage always pass.
     */
    @JvmStatic fun isFriendlyFireBlocked(attacker: LivingEntity, target: LivingEntity): Boolean {
        if (attacker !is Player || target !is Player || attacker == target) return false
        return sameParty(attacker, target)
    }

    /**
     * The attacker comes from MorpgDamage.playerAttacker; when it finds no player, the damage is
     * not blocked.
     */
    @JvmStatic fun isFriendlyFireBlocked(source: DamageSource, target: LivingEntity): Boolean {
        if (target !is Player) return false
        val attacker = MorpgDamage.playerAttacker(source) ?: return false
        return attacker != target && sameParty(attacker, target)
    }

    /**
     * Checks p2 against p1's party members; false when p1 has no party.
     */
    @JvmStatic fun sameParty(p1: Player, p2: Player): Boolean {
        val first = partyByPlayer[p1.m_20148_()] ?: return false
        return first.members.contains(p2.m_20148_())
    }

    /**
     * Throws IllegalStateException through error() if the leader already has a party or the name
     * matches an existing one ignoring case. The id is the first eight characters of a random UUID
     * string, and new parties start open.
     */
    @JvmStatic fun create(leader: Player, name: String, password: String = ""): Party {
        if (byPlayer(leader) != null) error("Player already in a party")
        if (byName(name) != null) error("Party name taken")
        val id = UUID.randomUUID().toString().substring(0, 8)
        val party = Party(id = id, name = name, leader = leader.m_20148_(), open = true)
        // An empty password leaves the party without one, since join checks only non-empty
        // passwords.
        if (password.isNotEmpty()) party.password = password
        party.members.add(leader.m_20148_()); party.memberNames[leader.m_20148_()] = leader.m_36316_().name
        partyByPlayer[leader.m_20148_()] = party
        partyByName[name] = party
        setPartyId(leader, party.id)
        save()
        sendPartyInfo(party)
        return party
    }

    /**
     * Only the current leader may invite. The call only records the target id, and inviting the
     * same player again changes nothing because invites is a set.
     */
    @JvmStatic fun invite(leader: Player, target: Player): Boolean {
        val p = byPlayer(leader) ?: return false
        if (p.leader != leader.m_20148_()) return false
        p.invites.add(target.m_20148_())
        save()
        return true
    }

    /**
     * Checks run in this order: the party exists and has members, the joiner has no party, a
     * closed party needs an invite, a set password must match exactly, and the party holds fewer
     * than 5 members. On success the invite is used up and lastSoloAt is cleared, because the
     * party now has at least two members.
     */
    @JvmStatic fun join(joiner: Player, name: String, password: String = ""): Boolean {
        val party = byName(name) ?: return false
        if (party.members.isEmpty()) return false
        if (partyByPlayer[joiner.m_20148_()] != null) return false
        if (party.members.contains(joiner.m_20148_())) return false
        val isOpen = party.open
        if (!isOpen && !party.invites.contains(joiner.m_20148_())) return false
        if (party.password.isNotEmpty() && party.password != password) return false
        if (party.members.size >= 5) return false
        party.members.add(joiner.m_20148_())
        party.memberNames[joiner.m_20148_()] = joiner.m_36316_().name
        partyByPlayer[joiner.m_20148_()] = party
        party.invites.remove(joiner.m_20148_())
        party.lastSoloAt = 0L
        setPartyId(joiner, party.id)
        save()
        sendPartyInfo(party)
        return true
    }

    /**
     * Invite-based joining by id. Unlike join it ignores open and password and needs a pending
     * invite, with the same 5-member cap.
     */
    @JvmStatic fun accept(player: Player, partyId: String): Boolean {
        val party = byId(partyId) ?: return false
        if (party.members.isEmpty()) return false
        if (partyByPlayer[player.m_20148_()] != null) return false
        if (party.members.contains(player.m_20148_())) return false
        if (!party.invites.contains(player.m_20148_())) return false
        if (party.members.size >= 5) return false
        party.members.add(player.m_20148_())
        party.memberNames[player.m_20148_()] = player.m_36316_().name
        partyByPlayer[player.m_20148_()] = party
        party.invites.remove(player.m_20148_())
        party.lastSoloAt = 0L
        setPartyId(player, party.id)
        save()
        sendPartyInfo(party)
        return true
    }

    /**
     * Removes the member from both indexes and clears their view first. An emptied party is then
     * disbanded; otherwise leadership passes to whichever member the set yields first, and a drop
     * to one member starts the solo timer that onServerTick counts down.
     */
    @JvmStatic fun leave(member: Player): Boolean {
        val p = byPlayer(member) ?: return false
        p.members.remove(member.m_20148_())
        p.memberNames.remove(member.m_20148_())
        partyByPlayer.remove(member.m_20148_())
        setPartyId(member, "")
        sendEmpty(member as? ServerPlayer)
        if (p.members.isEmpty()) {
            disband(p)
        } else {
            if (member.m_20148_() == p.leader) p.leader = p.members.first()
            if (p.members.size <= 1) {
                // An existing timestamp is kept, so a second drop does not restart the countdown.
                if (p.lastSoloAt == 0L) p.lastSoloAt = System.currentTimeMillis()
            }
            save()
            sendPartyInfo(p)
        }
        return true
    }

    /**
     * Public entry for writing the current state to disk.
     */
    @JvmStatic
    fun persist() { save() }

    /**
     * Iterates over a copy of the members. Each member loses their index entry, but only online
     * members get their stored partyId cleared and an empty view. An offline member keeps the
     * stale id until onLogin fails to find that party.
     */
    @JvmStatic fun disband(p: Party) {
        val server = ServerLifecycleHooks.getCurrentServer()
        for (id in p.members.toList()) {
            partyByPlayer.remove(id)
            val sp = server?.m_6846_()?.m_11259_(id)
            if (sp != null) setPartyId(sp, "")
            sendEmpty(sp)
        }
        partyByName.remove(p.name)
        save()
    }

    /**
     * Integer split with a floor of 1 per member, offline members included. For example, 10 among
     * 3 gives 3 each, and 2 among 3 gives 1 each. Without a party the killer gets the full amount.
     */
    @JvmStatic fun distributeXp(killer: Player, baseXp: Int): Map<UUID, Int> {
        val party = byPlayer(killer) ?: return mapOf(killer.m_20148_() to baseXp)
        val n = party.members.size.coerceAtLeast(1)
        val share = (baseXp / n).coerceAtLeast(1)
        return party.members.associateWith { share }
    }

    /**
     * A player with no party, or in a party of fewer than 2, gets the raw amount only if they have
     * a class. Otherwise the amount is scaled by the alchemist bonus and split among online
     * members who have a class, and any leftover is handed out one point at a time from the front
     * of that list.
     */
    fun distributeExp(source: Player, baseAmount: Long) {
        if (baseAmount <= 0) return
        val sourceData = MorpgCapabilities.get(source) ?: return
        val party = byPlayer(source)
        if (party == null || party.members.size < 2) {
            if (!MorpgExp.hasClass(sourceData)) return
            sourceData.addExp(baseAmount)
            return
        }
        // With a bonus of 1.20, 100 becomes round(220.0) = 220. Without an online alchemist the
        // factor is 1.
        val total = round(baseAmount * (1f + partyExpBonus(party))).toLong()
        val server = source.m_20194_() ?: ServerLifecycleHooks.getCurrentServer() ?: return
        val members = party.members.mapNotNull { server.m_6846_().m_11259_(it) }
            .filter { MorpgCapabilities.get(it)?.let { d -> MorpgExp.hasClass(d) } == true }
        if (members.isEmpty()) return
        // Example: 220 among 3 eligible members gives share 73 and remainder 1, so the first
        // member gets 74 and the other two get 73.
        val share = total / members.size
        var remainder = (total - share * members.size).toInt()
        for (member in members) {
            val bonus = if (remainder > 0) { remainder--; 1L } else 0L
            val amount = share + bonus
            if (amount > 0) MorpgCapabilities.get(member)?.addExp(amount)
        }
    }

    /**
     * Takes the highest value among online alchemists in the party: 1.20 with the
     * alchemist_shared_xp talent, 0.80 without it, and 0 when no alchemist is online. The
     * experience source counts too if they are an alchemist.
     */
    private fun partyExpBonus(party: Party): Float {
        var best = 0f
        val server = ServerLifecycleHooks.getCurrentServer() ?: return 0f
        for (id in party.members) {
            val member = server.m_6846_().m_11259_(id) ?: continue
            val data = MorpgCapabilities.get(member) ?: continue
            if (!data.classId.equals("alchemist", ignoreCase = true)) continue
            val value = if (MorpgClassFx.talent(data, "alchemist_shared_xp")) 1.20f else 0.80f
            if (value > best) best = value
        }
        return best
    }

    // ---------------- events ----------------
    @SubscribeEvent @JvmStatic fun onLogin(event: PlayerEvent.PlayerLoggedInEvent) {
        // The partyId saved in player data takes precedence over the in-memory index. If neither
        // yields a party that lists this player, rematchByName may hand over a slot held under the
        // same name by an offline id. The player is then either bound to the party and sent its
        // view, or cleared from the index and data and sent an empty view.
        val player = event.entity as? ServerPlayer ?: return
        // Refreshes the name in whatever party the index already holds, before any rematching.
        rememberName(player)
        val data = MorpgCapabilities.get(player)
        val stored = data?.partyId ?: ""
        var party = if (stored.isNotEmpty()) byId(stored) else byPlayer(player)
        if (party == null || party.members.contains(player.m_20148_()).not()) {
            party = rematchByName(player) ?: party
        }
        if (party != null && party.members.contains(player.m_20148_())) {
            partyByPlayer[player.m_20148_()] = party
            party.memberNames[player.m_20148_()] = player.m_36316_().name
            data?.partyId = party.id
            sendPartyInfo(party)
        } else {
            data?.partyId = ""
            partyByPlayer.remove(player.m_20148_())
            sendEmpty(player)
        }
    }

    /**
     * Same lookup as login but with no rematching, and nothing is cleared when no party is found;
     * it only refreshes the index and resends the view.
     */
    @SubscribeEvent @JvmStatic fun onChangeDim(event: PlayerEvent.PlayerChangedDimensionEvent) {
        val player = event.entity as? ServerPlayer ?: return
        val data = MorpgCapabilities.get(player)
        val stored = data?.partyId ?: ""
        val party = if (stored.isNotEmpty()) byId(stored) else byPlayer(player)
        if (party != null && party.members.contains(player.m_20148_())) {
            partyByPlayer[player.m_20148_()] = party
            data?.partyId = party.id
            sendPartyInfo(party)
        }
    }

    /**
     * HIGHEST priority lets these handlers see the event before lower-priority listeners. The
     * attack stage is canceled outright, while hurt and damage also set the amount to 0 in case
     * the event is not cancelable.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic fun onHurt(event: LivingHurtEvent) {
        val target = event.entity
        if (!isFriendlyFireBlocked(event.source, target)) return
        event.amount = 0f
        if (event.isCancelable) event.isCanceled = true
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic fun onAttack(event: LivingAttackEvent) {
        val target = event.entity
        if (isFriendlyFireBlocked(event.source, target)) event.isCanceled = true
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic fun onDamage(event: LivingDamageEvent) {
        val target = event.entity
        if (!isFriendlyFireBlocked(event.source, target)) return
        event.amount = 0f
        if (event.isCancelable) event.isCanceled = true
    }

    /**
     * Runs only in the END phase. Parties with no members are disbanded. Single-member parties
     * stamp a solo time and are disbanded once more than 15 * 60 * 1000 = 900000 ms have passed.
     * Larger parties have the stamp cleared.
     */
    @SubscribeEvent @JvmStatic fun onServerTick(event: TickEvent.ServerTickEvent) {
        if (event.phase != TickEvent.Phase.END) return
        val now = System.currentTimeMillis()
        tick++
        val toDisband = ArrayList<Party>()
        // Disbanding is deferred to a list because disband removes entries from partyByName, which
        // this loop is iterating.
        for (p in partyByName.values) {
            if (p.members.isEmpty()) { toDisband += p ; continue }
            if (p.members.size <= 1) {
                if (p.lastSoloAt == 0L) p.lastSoloAt = now
                if (now - p.lastSoloAt > 15 * 60 * 1000L) toDisband += p
            } else {
                p.lastSoloAt = 0L
            }
        }
        // Every 40th END tick, each party's snapshot is resent to its online members.
        if (tick % 40 == 0) {
            for (p in partyByName.values) {
                sendPartyInfo(p)
            }
        }
        for (p in toDisband.distinct()) disband(p)
    }

    /**
     * Start loads from the world folder, replacing all in-memory parties, and stop writes them
     * back.
     */
    @SubscribeEvent @JvmStatic fun onStart(event: ServerStartingEvent) { load(event.server) }
    @SubscribeEvent @JvmStatic fun onStop(event: ServerStoppingEvent) { save() }

    // ---------------- storage ----------------
    private fun storage(): Path? {
        // Returns null when no server is running, so save does nothing before one exists.
        val server = ServerLifecycleHooks.getCurrentServer() ?: return null
        return server.m_129843_(LevelResource.f_78182_).resolve("mmorpg-parties.txt")
    }

    /**
     * Line-based format: "party" starts a block, key=value lines fill it, and "end" hands it to
     * ingest. Blank lines and lines starting with # are ignored, and a block with no closing "end"
     * is dropped. A read error is logged and keeps whatever was ingested before it.
     */
    private fun load(server: MinecraftServer) {
        val path = server.m_129843_(LevelResource.f_78182_).resolve("mmorpg-parties.txt")
        // The maps are cleared even when the file is missing, so a world with no save starts with
        // no parties.
        partyByPlayer.clear(); partyByName.clear()
        if (!Files.exists(path)) return
        try {
            val current = LinkedHashMap<String, String>()
            for (raw in Files.readAllLines(path, StandardCharsets.UTF_8)) {
                val line = raw.trim()
                if (line.isEmpty() || line.startsWith("#")) continue
                when (line) {
                    "party" -> current.clear()
                    "end" -> { ingest(current); current.clear() }
                    else -> {
                        // Splits at the first '='. Lines with no '=', or with '=' as their first
                        // character, are skipped.
                        val n = raw.indexOf('='); if (n > 0) current[raw.substring(0, n)] = unescape(raw.substring(n + 1))
                    }
                }
            }
        } catch (ex: Exception) {
            MorpgLog.LOG.warn("Unable to load parties from {}", path, ex)
        }
    }

    /**
     * Blocks with no parseable leader, or with an empty id or name, are skipped. Bad member and
     * invite ids are dropped one by one, and a party left with no valid members gets its leader as
     * sole member, so it never enters the registry empty.
     */
    private fun ingest(map: Map<String, String>) {
        val id = map["id"] ?: ""
        val name = map["name"] ?: ""
        val leader = runCatching { UUID.fromString(map["leader"]) }.getOrNull() ?: return
        if (id.isEmpty() || name.isEmpty()) return
        val party = Party(id = id, name = name, leader = leader)
        party.createdAt = map["createdAt"] ?.toLongOrNull() ?: System.currentTimeMillis()
        for (part in parseUuids(map["members"])) { party.members += part; partyByPlayer[part] = party }
        for ((uuid, memberName) in parseNames(map["names"])) party.memberNames[uuid] = memberName
        if (party.members.isEmpty()) { party.members += leader; partyByPlayer[leader] = party }
        party.invites += parseUuids(map["invites"])
        party.open = map["open"] ?.toBoolean() ?: false
        party.password = map["password"] ?: ""
        party.lastSoloAt = map["lastSoloAt"] ?.toLongOrNull() ?: 0L
        partyByName[name] = party
    }

    /**
     * Rewrites the whole file from partyByName on every call, one block per party in the layout
     * load reads. Errors are logged, not thrown.
     */
    private fun save() {
        val path = storage() ?: return
        try {
            Files.createDirectories(path.parent)
            val lines = ArrayList<String>()
            lines += "# MMORPG parties"
            for (p in partyByName.values) {
                lines += "party"
                lines += "id=${escape(p.id)}"
                lines += "name=${escape(p.name)}"
                lines += "leader=${p.leader}"
                lines += "members=${p.members.joinToString(",")}"
                lines += "names=${p.memberNames.entries.joinToString(",") { "${it.key}:${escape(it.value)}"} }"
                lines += "invites=${p.invites.joinToString(",")}"
                lines += "open=${p.open}"
                lines += "password=${escape(p.password)}"
                lines += "createdAt=${p.createdAt}"
                lines += "lastSoloAt=${p.lastSoloAt}"
                lines += "end"
            }
            Files.write(path, lines, StandardCharsets.UTF_8)
        } catch (ex: Exception) {
            MorpgLog.LOG.warn("Unable to save parties to {}", path, ex)
        }
    }

    /**
     * Parses comma-separated id:name pairs, skipping entries with no colon, a bad id or a blank
     * name. For example, "bad,<id>:Alex" yields one entry.
     */
    private fun parseNames(value: String?): Map<UUID, String> {
        if (value.isNullOrBlank()) return emptyMap()
        val result = HashMap<UUID, String>()
        for (part in value.split(',')) {
            val idx = part.indexOf(':')
            if (idx > 0) {
                val uuid = runCatching { UUID.fromString(part.substring(0, idx).trim()) }.getOrNull() ?: continue
                val name = unescape(part.substring(idx + 1)).trim()
                if (name.isNotEmpty()) result[uuid] = name
            }
        }
        return result
    }

    /**
     * Keeps each comma-separated piece that parses as a UUID, so one bad entry does not discard
     * the rest.
     */
    private fun parseUuids(value: String?): Set<UUID> {
        if (value.isNullOrBlank()) return emptySet()
        return value.split(',').mapNotNull { runCatching { UUID.fromString(it.trim()) }.getOrNull() }.toSet()
    }

    // ---------------- helpers ----------------
    private fun setPartyId(player: Player, id: String) {
        // Does nothing when the player has no capability data.
        MorpgCapabilities.get(player)?.partyId = id
    }
    /**
     * Accepts null, so callers can pass the result of an online-player lookup directly.
     */
    private fun sendEmpty(player: ServerPlayer?) {
        if (player == null) return
        MorpgNetworking.toPlayer(player, PartyInfoPayload(emptyList()))
    }
    /**
     * Builds one PartyMember per online member, with level defaulting to 1 and the class shown as
     * the registry's nameKey or, if the id is unregistered, the raw class id. The same packet then
     * goes to every online member; offline members are absent from both the list and the
     * recipients.
     */
    private fun sendPartyInfo(p: Party) {
        val server = ServerLifecycleHooks.getCurrentServer() ?: return
        val list = ArrayList<PartyInfoPayload.PartyMember>()
        for (id in p.members) {
            val sp = server.m_6846_().m_11259_(id) ?: continue
            val data = MorpgCapabilities.get(sp)
            val classId = data?.classId ?: ""
            val className = if (classId.isEmpty()) "" else MorpgClassRegistry.byId(classId)?.nameKey ?: classId
            list += PartyInfoPayload.PartyMember(
                sp.m_7755_().string,
                data?.level ?: 1,
                className,
                sp.m_21223_(),
                sp.m_21233_()
            )
        }
        val pkt = PartyInfoPayload(list)
        for (id in p.members) {
            val sp = server.m_6846_().m_11259_(id) ?: continue
            MorpgNetworking.toPlayer(sp, pkt)
        }
    }

    /**
     * Only updates a player the index already holds.
     */
    private fun rememberName(player: Player) {
        val party = partyByPlayer[player.m_20148_()] ?: return
        party.memberNames[player.m_20148_()] = player.m_36316_().name
    }

    /**
     * Finds the first party with a remembered name equal to this player's profile name, ignoring
     * case. If that entry is this player's own id, only the index is restored. If it belongs to an
     * id that is not online, that slot, and leadership if the old id held it, moves to this player
     * and is saved. An entry whose id is still online is skipped and the search goes on.
     */
    private fun rematchByName(player: ServerPlayer): Party? {
        val name = player.m_36316_().name
        val server = player.f_8924_
        for (party in partyByName.values) {
            val oldEntry = party.memberNames.entries.firstOrNull { it.value.equals(name, ignoreCase = true) } ?: continue
            if (oldEntry.key == player.m_20148_()) {
                partyByPlayer[player.m_20148_()] = party
                return party
            }
            val stillOnline = server.m_6846_().m_11259_(oldEntry.key) != null
            if (!stillOnline) {
                party.members.remove(oldEntry.key)
                party.memberNames.remove(oldEntry.key)
                partyByPlayer.remove(oldEntry.key)
                party.members += player.m_20148_()
                party.memberNames[player.m_20148_()] = name
                partyByPlayer[player.m_20148_()] = party
                if (party.leader == oldEntry.key) party.leader = player.m_20148_()
                setPartyId(player, party.id)
                save()
                return party
            }
        }
        return null
    }

    /**
     * Backslashes are doubled first, so the backslashes added before newlines and '=' are not
     * doubled again.
     */
    private fun escape(value: String): String =
        value.replace("\\", "\\\\").replace("\n", "\\n").replace("=", "\\=")

    /**
     * Applies the three replacements in the opposite order to escape.
     */
    private fun unescape(value: String): String =
        value.replace("\\=", "=").replace("\\n", "\n").replace("\\\\", "\\")
}
