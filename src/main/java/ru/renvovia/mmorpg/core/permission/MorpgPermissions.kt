/*
 * Registers Forge permission nodes for the mod's commands and GUI menus, and answers permission
 * checks against them. When the server gathers nodes, gather builds one node for each Node entry
 * and one for each menu name, and records it in NODES under a dotted key that has() later uses to
 * look it up. Admin entries default to operator level 2 and everything else defaults to allowed.
 * has() applies that same default itself when a key is not in NODES yet or the query throws, so
 * checks still work before gathering has run.
 */
package ru.renvovia.mmorpg.core.permission

import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.server.permission.PermissionAPI
import net.minecraftforge.server.permission.events.PermissionGatherEvent
import net.minecraftforge.server.permission.nodes.PermissionNode
import net.minecraftforge.server.permission.nodes.PermissionTypes
import ru.renvovia.mmorpg.Morpg
import kotlin.jvm.JvmStatic

@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object MorpgPermissions {

    /**
     * Filled only by gather. Keys are Node.fullPath values such as "mmorpg.command.class.list", or
     * "mmorpg.menu.<name>" for menus, so callers must pass those exact strings.
     */
    val NODES = mutableMapOf<String, PermissionNode<Boolean>>()
    const val PREFIX = "mmorpg.command"

    fun initNodes() {}

    @SubscribeEvent
    @JvmStatic
    fun gather(event: PermissionGatherEvent.Nodes) {
        // The node name swaps dots for slashes, so COMMAND_CLASS_ADMIN_APPLY becomes
        // "command/class/admin/apply" passed to Morpg.mod. The default resolver denies admin
        // entries when no player is given and otherwise needs permission level 2; non-admin
        // entries are granted to anyone.
        for (node in Node.entries) {
            val perm = PermissionNode(
                Morpg.mod("command/${node.path.replace(".", "/")}"),
                PermissionTypes.BOOLEAN,
                { player, _, _ ->
                    if (node.admin) player?.hasPermissions(2) ?: false else true
                }
            )
            NODES[node.fullPath] = perm
            event.addNodes(perm)
        }
        // Menu nodes always default to granted, so only a permission handler can restrict them.
        for (menu in listOf("stats", "class", "my_class", "talents", "change_bind", "mage_sceptre")) {
            val perm = PermissionNode(
                Morpg.mod("permission/menu/$menu"),
                PermissionTypes.BOOLEAN,
                { _, _, _ -> true }
            )
            NODES["mmorpg.menu.$menu"] = perm
            event.addNodes(perm)
        }
    }

    @JvmStatic
    fun has(player: ServerPlayer, path: String): Boolean {
        // The Node entry is looked up first so the admin fallback below still applies when NODES
        // has no entry or the query fails.
        val def = Node.entries.firstOrNull { it.fullPath == path }
        val node = NODES[path]
        if (node != null) {
            try {
                return PermissionAPI.getPermission(player, node)
            } catch (_: Exception) {
            }
        }
        // Paths that match no Node entry, including every menu path, fall back to allowed.
        return if (def?.admin == true) player.hasPermissions(2) else true
    }

    @JvmStatic
    fun hasMenu(player: ServerPlayer, menu: String): Boolean {
        return has(player, "mmorpg.menu.$menu")
    }

    /**
     * Sends the translated denial text with the node name as its argument; false puts it in chat
     * rather than the action bar.
     */
    fun deny(player: ServerPlayer, node: String) {
        player.displayClientMessage(
            Component.translatable("message.dispersion.permission_denied", node),
            false,
        )
    }

    /**
     * path is the dotted suffix under PREFIX, and admin marks entries whose default requires
     * operator level 2.
     */
    enum class Node(val path: String, val admin: Boolean = false) {
        COMMAND_CLASS("class"),
        COMMAND_CLASS_APPLY("class.apply"),
        COMMAND_CLASS_ADMIN_APPLY("class.admin.apply", true),
        COMMAND_CLASS_SUMMON_SPECIALMOB("class.summon.specialmob", true),
        COMMAND_CLASS_LIST("class.list"),
        COMMAND_CLASS_RESET("class.reset"),
        COMMAND_CLASS_RESET_OTHER("class.reset.other", true),
        COMMAND_CLASS_INFO("class.info"),
        COMMAND_CLASS_ABILITY("class.ability"),
        COMMAND_CLASS_WTF("class.wtf", true),
        COMMAND_CLASS_INSPECT("class.inspect", true),
        COMMAND_CLASS_LVLUP("class.lvlup", true),
        COMMAND_CLASS_LVLSET("class.lvlset", true),
        COMMAND_MYCLASS("myclass"),
        COMMAND_TALANTS("talants"),
        COMMAND_CLASSES_INFO("classes.info"),
        COMMAND_CHANGEBIND("changebind"),
        COMMAND_LVL("lvl"),
        COMMAND_STATS("stats"),
        COMMAND_STATS_ADD("stats.add"),
        COMMAND_HUD("hud"),
        COMMAND_HUD_ON("hud.on"),
        COMMAND_HUD_OFF("hud.off"),
        COMMAND_SCEPTRE_STATS("sceptre.stats"),
        COMMAND_PARTY("party"),
        COMMAND_PARTY_HELP("party.help"),
        COMMAND_PARTY_CREATE("party.create"),
        COMMAND_PARTY_OPEN("party.open"),
        COMMAND_PARTY_CLOSE("party.close"),
        COMMAND_PARTY_PASSWORD("party.password"),
        COMMAND_PARTY_CHECKPASS("party.checkpass"),
        COMMAND_PARTY_INVITE("party.invite"),
        COMMAND_PARTY_JOIN("party.join"),
        COMMAND_PARTY_LEAVE("party.leave"),
        COMMAND_PARTY_DELETE("party.delete"),
        COMMAND_TITLES_GRANT("titles.grant", true),
        COMMAND_TITLES_REVOKE("titles.revoke", true),
        COMMAND_TITLES_LIST("titles.list", true),
        COMMAND_TRADERSPAWN("traderspawn", true),
        COMMAND_DHOLOSPAWN("dholospawn", true),
        COMMAND_DHOLOSIT("dholosit", true),
        COMMAND_ACHIEVEMENTS("achievements"),
        COMMAND_SCHEM("schem", true),
        COMMAND_DSCHEMCREATE("dschemcreate", true),
        COMMAND_DPATH("dpath", true);

        val fullPath: String
            get() = "$PREFIX.$path"

    }
}
