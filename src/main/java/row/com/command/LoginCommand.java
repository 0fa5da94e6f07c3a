/*
 * Logs in a player who already has a stored record. The two typed passwords must match and verify
 * against the stored hash. Then the connecting IP is compared with the decrypted saved IP. A
 * matching IP, or second verification being off, logs the session in through loginSuccess. A
 * different IP sets the session to verifying and sends the player to the colour challenge in
 * YZingCommand.
 */
package row.com.command;

import com.mojang.brigadier.context.CommandContext;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import row.com.LanguageManager;
import row.com.PlayerSession;
import row.com.SafeLogin;
import row.com.data.DataManager;
import row.com.data.PlayerAuthData;
import row.com.security.EncryptionManager;

public class LoginCommand {

    public static int execute(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return 0;

        String pw = ctx.getArgument("password", String.class);
        String confirm = ctx.getArgument("confirm", String.class);
        // The password is typed twice, and a mismatch reuses the registration mismatch message. It
        // stops before any stored data is read.
        if (!pw.equals(confirm)) {
            player.sendSystemMessage(LanguageManager.getRegisterPasswordMismatch(player));
            return 0;
        }

        PlayerSession session = player.getData(SafeLogin.PLAYER_SESSION);
        if (session.isLoggedIn()) {
            player.sendSystemMessage(LanguageManager.getLoginAlreadyLoggedIn(player));
            return 0;
        }

        PlayerAuthData data = DataManager.loadPlayerData(player.getUUID());
        if (data == null) {
            player.sendSystemMessage(LanguageManager.getLoginDataError(player));
            return 0;
        }

        // A wrong password leaves the session unchanged so the player can retry, and adds a prompt
        // built from getLoginForget.
        if (!EncryptionManager.verifyPassword(pw, data.getPasswordHash())) {
            player.sendSystemMessage(LanguageManager.getLoginPasswordWrong(player));
            player.sendSystemMessage(Component.literal("点击 ")
                .append(LanguageManager.getLoginForget(player)));
            return 0;
        }

        try {
            String currentIp = getIp(player);
            // Any exception in this block, including a failed decryption, lands in the catch
            // below. The catch reports a decrypt error, and the method still returns 1.
            String savedIp = EncryptionManager.decryptAES(data.getEncryptedIp());
            
            if (SafeLogin.CONFIG.debugMode.get()) {
                SafeLogin.LOGGER.info("Login IP check - Player: {}, Current IP: {}, Saved IP: {}", 
                    player.getName().getString(), currentIp, savedIp);
            }
            
            // 如果二次验证被禁用，直接登录
            if (!SafeLogin.CONFIG.enableSecondVerify.get()) {
                // With second verification off, the saved IP is overwritten by the current one, so
                // a later check compares against the last login.
                data.setEncryptedIp(EncryptionManager.encryptAES(currentIp));
                DataManager.savePlayerData(player.getUUID(), data);
                loginSuccess(player, session);
                player.sendSystemMessage(Component.literal("二次验证已禁用，直接放行")
                    .withStyle(ChatFormatting.GREEN));
                return 1;
            }
            
            // This is an exact string comparison, so getIp has to give the same text for the same
            // address; that is why it strips ports and ::ffff: prefixes.
            if (currentIp.equals(savedIp)) {
                loginSuccess(player, session);
            } else {
                // The player is verifying but not logged in, and YZingCommand accepts a challenge
                // only while this flag is set.
                session.setVerifying(true);
                player.sendSystemMessage(LanguageManager.getLoginIpMismatch(player));
                player.sendSystemMessage(LanguageManager.getLoginVerifyClick(player));
            }
        } catch (Exception e) {
            e.printStackTrace();
            player.sendSystemMessage(LanguageManager.getLoginDecryptError(player));
            if (SafeLogin.CONFIG.debugMode.get()) {
                SafeLogin.LOGGER.error("Error during IP check for player {}", player.getName().getString(), e);
            }
        }
        return 1;
    }

    /**
     * cancel(false) does not interrupt a timeout task that is already running, but a task that has
     * not yet started will not run.
     */
    private static void loginSuccess(ServerPlayer player, PlayerSession session) {
        session.setLoggedIn(true);
        session.setVerifying(false);
        if (session.getTimeoutTask() != null) {
            session.getTimeoutTask().cancel(false);
        }
        player.sendSystemMessage(LanguageManager.getLoginSuccess(player));
    }

    private static String getIp(ServerPlayer player) {
        try {
            // 优先从 player.getIpAddress() 获取
            String ip = player.getIpAddress();
            if (ip != null && !ip.isEmpty() && !"0.0.0.0".equals(ip)) {
                // 只有一个冒号时（IPv4 带端口）保留冒号之前的部分；IPv6 地址保持完整
                if (ip.contains(":") && ip.indexOf(':') == ip.lastIndexOf(':')) {
                    int idx = ip.indexOf(':');
                    ip = ip.substring(0, idx);
                }
                return ip;
            }
            
            // 备选方案：从连接的 SocketAddress 获取
            SocketAddress address = player.connection.getRemoteAddress();
            if (!(address instanceof InetSocketAddress)) {
                return "0.0.0.0";
            }
            
            InetAddress inet = ((InetSocketAddress) address).getAddress();
            if (inet == null) {
                return "0.0.0.0";
            }
            
            ip = inet.getHostAddress();
            // 处理 IPv6 格式转换
            if ("0:0:0:0:0:0:0:1".equals(ip) || "::1".equals(ip)) {
                return "127.0.0.1";
            } else if (ip.startsWith("::ffff:")) {
                return ip.substring(7);
            }
            return ip;
        } catch (Exception e) {
            if (SafeLogin.CONFIG.debugMode.get()) {
                SafeLogin.LOGGER.warn("Failed to get IP for player {}, using fallback", player.getName().getString(), e);
            }
            return "0.0.0.0";
        }
    }
}
