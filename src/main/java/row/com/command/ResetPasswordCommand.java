package row.com.command;

import com.mojang.brigadier.context.CommandContext;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import row.com.LanguageManager;
import row.com.PlayerSession;
import row.com.SafeLogin;
import row.com.data.DataManager;

public class ResetPasswordCommand {

    /**
     * Players who asked for a reset and have not yet been reset. Entries are keyed by the player's
     * UUID, so they outlast a reconnect, and removed only by execute.
     */
    private static final Map<UUID, Boolean> pendingForget = new HashMap<>();
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
        // A daemon thread, so it does not keep the process alive once the server stops.
        Thread thread = new Thread(task, "SafeLogin");
        thread.setDaemon(true);
        return thread;
    });
    private static ScheduledFuture<?> repeatTask;

    public static int triggerForget(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return 0;

        pendingForget.put(player.getUUID(), true);
        for (ServerPlayer p : player.getServer().getPlayerList().getPlayers()) {
            // Only players with permission level 2 or higher receive the alert.
            if (p.hasPermissions(2)) {
                p.sendSystemMessage(Component.literal(" ").withStyle(ChatFormatting.RED));
                p.sendSystemMessage(LanguageManager.getForgetAdminBanner(p));
                p.sendSystemMessage(LanguageManager.getForgetAdminAlert(p, player.getName().getString()));
                p.sendSystemMessage(LanguageManager.getForgetAdminResetHint(p, player.getName().getString()));
                p.sendSystemMessage(LanguageManager.getForgetAdminBanner(p));
                p.sendSystemMessage(Component.literal(" ").withStyle(ChatFormatting.RED));
                p.sendSystemMessage(LanguageManager.getForgetAdminClick(p, player.getName().getString()));
            }
        }

        SafeLogin.LOGGER.warn("{} forgot password! Use /qpzm to reset.", player.getName().getString());

        // At most one reminder is scheduled at a time. It fires once, after 10 seconds, and only
        // names the player whose request scheduled it. Requests made while it waits add no
        // reminder of their own. It runs on the server thread, which owns the map and player list.
        if (repeatTask == null || repeatTask.isDone()) {
            repeatTask = executor.schedule(() -> player.getServer().executeBlocking(() -> {
                for (ServerPlayer p : player.getServer().getPlayerList().getPlayers()) {
                    // Admins are reminded only if that player's request is still pending when the
                    // reminder fires.
                    if (p.hasPermissions(2) && pendingForget.containsKey(player.getUUID())) {
                        p.sendSystemMessage(LanguageManager.getForgetRepeatReminder(p, player.getName().getString()));
                    }
                }
            }), 10, TimeUnit.SECONDS);
        }

        player.sendSystemMessage(LanguageManager.getForgetSubmitted(player));
        return 1;
    }

    /**
     * Admin command. Deletes the target's saved data, clears its pending request and kicks it, so
     * its next join starts unregistered.
     */
    public static int execute(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer admin = ctx.getSource().getPlayer();
        if (admin == null) return 0;

        ServerPlayer target;
        try {
            // Any parse failure, such as no matching player, is reported as a parameter error.
            target = EntityArgument.getPlayer(ctx, "target");
        } catch (Exception e) {
            ctx.getSource().sendFailure(LanguageManager.getResetParamError(admin));
            return 0;
        }

        if (target == null) {
            ctx.getSource().sendFailure(LanguageManager.getResetTargetOffline(admin));
            return 0;
        }

        DataManager.deletePlayerData(target.getUUID());
        pendingForget.remove(target.getUUID());
        target.connection.disconnect(LanguageManager.getResetKickMessage(target));
        // The session flags are reset on the same player object after the kick.
        PlayerSession session = target.getData(SafeLogin.PLAYER_SESSION);
        session.setRegistered(false);
        session.setLoggedIn(false);
        admin.sendSystemMessage(LanguageManager.getResetSuccess(admin, target.getName().getString()));
        SafeLogin.LOGGER.info("Admin {} reset password for {}", admin.getName().getString(), target.getName().getString());
        return 1;
    }
}
