/*
 * Registers the tournament chat commands and runs them against the server's TourneySavedData.
 * /dispturnir alone reports status. Its subcommands start or stop the tournament, reset it, add or
 * set a player's points, or open the leaderboard, which two extra root commands also open. Every
 * state-changing handler checks isOp first and replies with an error and result 0 when the check
 * fails. Status and board need no permission.
 */
package ru.renvovia.disptourney.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import ru.renvovia.disptourney.DispTourney;
import ru.renvovia.disptourney.game.TourneyEvents;
import ru.renvovia.disptourney.game.TourneySavedData;
import ru.renvovia.disptourney.network.OpenBoardPacket;
import ru.renvovia.disptourney.network.TourneyNetwork;

@Mod.EventBusSubscriber(modid = "disptourney", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TourneyCommands {
    private TourneyCommands() {
    }

    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // on/start and off/stop are alias pairs for the same handlers. addpoints and setpoints
        // share addPoints and differ only by the boolean. Both take one player and any int,
        // including zero and negatives.
        dispatcher.register(Commands.m_82127_("dispturnir")
                .executes(TourneyCommands::status)
                .then(Commands.m_82127_("on").executes(c -> start(c)))
                .then(Commands.m_82127_("start").executes(c -> start(c)))
                .then(Commands.m_82127_("off").executes(c -> stop(c)))
                .then(Commands.m_82127_("stop").executes(c -> stop(c)))
                .then(Commands.m_82127_("status").executes(TourneyCommands::status))
                .then(Commands.m_82127_("board").executes(TourneyCommands::board))
                .then(Commands.m_82127_("reset").executes(TourneyCommands::reset))
                .then(Commands.m_82127_("addpoints").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("points", IntegerArgumentType.integer())
                                .executes(c -> addPoints(c, false)))))
                .then(Commands.m_82127_("setpoints").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("points", IntegerArgumentType.integer())
                                .executes(c -> addPoints(c, true))))));
        dispatcher.register(Commands.m_82127_("displeaderbord").executes(TourneyCommands::board));
        dispatcher.register(Commands.m_82127_("displeaderboard").executes(TourneyCommands::board));
        DispTourney.LOGGER.info("Registered /dispturnir and /displeaderbord");
    }

    private static boolean isOp(CommandSourceStack source) {
        // Permission level 2 is the only threshold used, and every state-changing subcommand
        // shares it.
        return source.m_6761_(2);
    }

    private static int start(CommandContext<CommandSourceStack> ctx) {
        if (!isOp(ctx.getSource())) {
            ctx.getSource().m_81352_(Component.m_237115_("commands.disptourney.not_op"));
            return 0;
        }
        // A source with no player, such as the console, writes the running flag straight into
        // saved data. A player source goes through TourneyEvents.setRunning instead.
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) {
            TourneySavedData.get(ctx.getSource().m_81377_()).setRunning(true);
        } else {
            TourneyEvents.setRunning(player, true);
        }
        // Start, stop and reset pass true as the second argument of the success reply; status, the
        // points commands and board pass false.
        ctx.getSource().m_288197_(() -> Component.m_237115_("commands.disptourney.start"), true);
        return 1;
    }

    private static int stop(CommandContext<CommandSourceStack> ctx) {
        if (!isOp(ctx.getSource())) {
            ctx.getSource().m_81352_(Component.m_237115_("commands.disptourney.not_op"));
            return 0;
        }
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) {
            TourneySavedData.get(ctx.getSource().m_81377_()).setRunning(false);
        } else {
            TourneyEvents.setRunning(player, false);
        }
        ctx.getSource().m_288197_(() -> Component.m_237115_("commands.disptourney.stop"), true);
        return 1;
    }

    private static int status(CommandContext<CommandSourceStack> ctx) {
        boolean running = TourneySavedData.get(ctx.getSource().m_81377_()).isRunning();
        // The reply is a fixed literal rather than a translation key, so it is always in Russian.
        ctx.getSource().m_288197_(() -> Component.m_237113_(running ? "Турнир идёт." : "Турнир остановлен."), false);
        return 1;
    }

    private static int reset(CommandContext<CommandSourceStack> ctx) {
        if (!isOp(ctx.getSource())) {
            ctx.getSource().m_81352_(Component.m_237115_("commands.disptourney.not_op"));
            return 0;
        }
        // Clears everything resetAll covers in one call, with no confirmation step.
        TourneySavedData.get(ctx.getSource().m_81377_()).resetAll();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Очки и флаги турнира сброшены."), true);
        return 1;
    }

    private static int addPoints(CommandContext<CommandSourceStack> ctx, boolean set) {
        if (!isOp(ctx.getSource())) {
            ctx.getSource().m_81352_(Component.m_237115_("commands.disptourney.not_op"));
            return 0;
        }
        // Any exception thrown inside, for example while resolving the player argument, becomes an
        // error reply carrying its message. The method returns 1 whether or not that happens.
        try {
            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
            int amount = IntegerArgumentType.getInteger(ctx, "points");
            TourneySavedData data = TourneySavedData.get(ctx.getSource().m_81377_());
            if (set) {
                data.setPoints(target, amount);
            } else {
                // Adding passes a fixed reason string; setting passes no reason.
                data.addPoints(target, amount, "команда админа");
            }
            // The reply reads the total back from data after the change, so it shows the stored
            // value and not the typed argument.
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                    target.m_36316_().getName() + ": " + data.points(target) + " очков"), false);
        } catch (Exception e) {
            ctx.getSource().m_81352_(Component.m_237113_(e.getMessage()));
        }
        return 1;
    }

    private static int board(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        // A fresh snapshot is taken on every call, so the board shows points as they stand when
        // the command runs.
        OpenBoardPacket packet = OpenBoardPacket.from(TourneySavedData.get(src.m_81377_()).snapshot(src.m_81377_()));
        // A player source receives the packet over the network channel, and the client opens the
        // screen. Any other source, such as the console, gets the same rows as chat text from
        // toChat.
        if (src.m_81373_() instanceof ServerPlayer player) {
            TourneyNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
            src.m_288197_(() -> Component.m_237115_("commands.disptourney.board_opened"), false);
        } else {
            src.m_288197_(() -> Component.m_237113_(packet.toChat()), false);
        }
        return 1;
    }
}
