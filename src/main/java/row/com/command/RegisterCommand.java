/*
 * Registers a player once the two typed passwords match and are at least four characters long. It
 * stores the password hash and connecting IP under the player's UUID. It then marks the session
 * both registered and logged in, so no separate login is needed.
 */
package row.com.command;

import com.mojang.brigadier.context.CommandContext;

import java.net.InetSocketAddress;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import row.com.LanguageManager;
import row.com.PlayerSession;
import row.com.SafeLogin;
import row.com.data.DataManager;
import row.com.data.PlayerAuthData;
import row.com.event.PlayerEventHandler;
import row.com.security.EncryptionManager;

public class RegisterCommand {

    public static int execute(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return 0;

        String pw = ctx.getArgument("password", String.class);
        String confirm = ctx.getArgument("confirm", String.class);

        if (!pw.equals(confirm)) {
            player.sendSystemMessage(LanguageManager.getRegisterPasswordMismatch(player));
            return 0;
        }

        // Length is the only rule here: a 4-character password passes and a 3-character one fails.
        if (pw.length() < 4) {
            player.sendSystemMessage(LanguageManager.getRegisterPasswordTooShort(player));
            return 0;
        }

        PlayerSession session = player.getData(SafeLogin.PLAYER_SESSION);
        if (session.isRegistered()) {
            player.sendSystemMessage(LanguageManager.getRegisterAlreadyRegistered(player));
            return 0;
        }

        try {
            // If the remote address is not an InetSocketAddress, the cast throws and the catch
            // reports an encryption error. The session stays unregistered, because its flags are
            // set only after the save.
            String ip = ((InetSocketAddress) player.connection.getRemoteAddress()).getAddress().getHostAddress();
            PlayerAuthData data = new PlayerAuthData(EncryptionManager.hashPassword(pw), ip);
            DataManager.savePlayerData(player.getUUID(), data);

            session.setRegistered(true);
            session.setLoggedIn(true);
            if (session.getTimeoutTask() != null) {
                session.getTimeoutTask().cancel(false);
                session.setTimeoutTask(null); // 清空任务
            }
            // Once the account exists, the inventory rollback for this player is stopped.
            PlayerEventHandler.stopInventoryRollback(player);
            player.sendSystemMessage(LanguageManager.getRegisterSuccess(player));
        } catch (Exception e) {
            player.sendSystemMessage(LanguageManager.getRegisterEncryptionError(player));
            e.printStackTrace();
        }
        // Returns 1 even when the save failed, so the player learns of a failure only from the
        // message.
        return 1;
    }
}
