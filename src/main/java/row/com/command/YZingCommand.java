/*
 * Runs the second verification for a player whose login came from a different IP. startVerify
 * draws a digit from 0 to 9 for each of five colours and picks a target colour. It stores both in
 * the session and shows each digit as a clickable chat line. execute succeeds only when the given
 * colour is the target and the number is the digit drawn for it. Success saves the current IP
 * encrypted, logs the session in and cancels its timeout task. Both methods need the verifying
 * flag that LoginCommand sets.
 */
package row.com.command;

import com.mojang.brigadier.context.CommandContext;

import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;

import row.com.LanguageManager;
import row.com.PlayerSession;
import row.com.SafeLogin;
import row.com.data.DataManager;
import row.com.data.PlayerAuthData;
import row.com.security.EncryptionManager;

public class YZingCommand {

    /**
     * These are the challenge keys and the colour argument of /yzing. COLOR_MAP needs an entry for
     * each name used here.
     */
    public static final String[] COLORS = {"红", "蓝", "绿", "黄", "紫"};
    private static final Map<String, ChatFormatting> COLOR_MAP = Map.of(
            "红", ChatFormatting.RED,
            "蓝", ChatFormatting.BLUE,
            "绿", ChatFormatting.GREEN,
            "黄", ChatFormatting.YELLOW,
            "紫", ChatFormatting.DARK_PURPLE
    );

    public static int startVerify(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return 0;

        // 如果二次验证被禁用，直接更新IP并登录
        if (!SafeLogin.CONFIG.enableSecondVerify.get()) {
            PlayerSession session = player.getData(SafeLogin.PLAYER_SESSION);
            // 仅允许已通过密码校验、处于验证状态的玩家放行
            if (!session.isVerifying()) {
                player.sendSystemMessage(LanguageManager.getVerifyNotInVerify(player));
                return 0;
            }
            try {
                // A missing record or a non-socket address throws here and leads to the IP-update
                // error, which leaves the session still verifying.
                PlayerAuthData data = DataManager.loadPlayerData(player.getUUID());
                String currentIp = ((InetSocketAddress) player.connection.getRemoteAddress()).getAddress().getHostAddress();
                // The IP is stored encrypted because LoginCommand decrypts it before comparing.
                // The text comes from getHostAddress directly.
                data.setEncryptedIp(EncryptionManager.encryptAES(currentIp));
                DataManager.savePlayerData(player.getUUID(), data);
                session.setLoggedIn(true);
                session.setVerifying(false);
                if (session.getTimeoutTask() != null) {
                    session.getTimeoutTask().cancel(false);
                }
                player.sendSystemMessage(Component.literal("二次验证已禁用，直接放行")
                    .withStyle(ChatFormatting.GREEN));
            } catch (Exception e) {
                e.printStackTrace();
                player.sendSystemMessage(LanguageManager.getVerifyUpdateIpError(player));
            }
            // Returns 1 whether or not the update succeeded.
            return 1;
        }

        PlayerSession session = player.getData(SafeLogin.PLAYER_SESSION);
        if (!session.isVerifying()) {
            player.sendSystemMessage(LanguageManager.getVerifyNotInVerify(player));
            return 0;
        }

        Random rand = new Random();
        // LinkedHashMap keeps the COLORS order, so the chat lines always list the colours in the
        // same order and only the digits change. Digits may repeat across colours, which is why
        // the colour must match too.
        Map<String, Integer> challenge = new LinkedHashMap<>();
        for (String color : COLORS) {
            challenge.put(color, rand.nextInt(10));
        }
        // Each call replaces the earlier challenge, so a clickable line from an older draw may no
        // longer pass.
        session.setChallengeMap(challenge);
        String targetColor = COLORS[rand.nextInt(COLORS.length)];
        session.setTargetColor(targetColor);

        player.sendSystemMessage(LanguageManager.getVerifyCodeTitle(player));
        for (Map.Entry<String, Integer> entry : challenge.entrySet()) {
            String color = entry.getKey();
            String num = String.valueOf(entry.getValue());
            // Clicking a digit runs /yzing with that digit and its colour. For example, the line
            // 蓝: 7 sends /yzing 7 蓝, which passes only if 蓝 is the target.
            Style style = Style.EMPTY
                    .withColor(COLOR_MAP.get(color))
                    .withClickEvent(new ClickEvent(
                            ClickEvent.Action.RUN_COMMAND,
                            "/yzing " + num + " " + color));
            Component colored = Component.literal(num).withStyle(style);
            player.sendSystemMessage(Component.literal(color + ": ").append(colored));
        }

        player.sendSystemMessage(LanguageManager.getVerifyEnterColor(player, targetColor));
        player.sendSystemMessage(LanguageManager.getVerifyCommandHint(player, targetColor));

        if (SafeLogin.CONFIG.debugMode.get()) {
            SafeLogin.LOGGER.info("Verification started for player {}, target color: {}, challenge: {}", 
                player.getName().getString(), targetColor, challenge);
        }

        return 1;
    }

    public static int execute(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) {
            if (SafeLogin.CONFIG.debugMode.get()) {
                SafeLogin.LOGGER.warn("YZingCommand executed but player is null");
            }
            return 0;
        }

        // 检查二次验证是否启用
        if (!SafeLogin.CONFIG.enableSecondVerify.get()) {
            // With second verification off, answers are refused here, and startVerify logs such
            // players in directly.
            player.sendSystemMessage(Component.literal("二次验证已禁用，无需验证")
                .withStyle(ChatFormatting.YELLOW));
            return 0;
        }

        int number = ctx.getArgument("number", Integer.class);
        String color = ctx.getArgument("color", String.class);

        if (SafeLogin.CONFIG.debugMode.get()) {
            SafeLogin.LOGGER.info("YZingCommand executed by {}, color: {}, number: {}", 
                player.getName().getString(), color, number);
        }

        PlayerSession session = player.getData(SafeLogin.PLAYER_SESSION);
        if (!session.isVerifying()) {
            player.sendSystemMessage(LanguageManager.getVerifyNotInVerify(player));
            return 0;
        }

        Map<String, Integer> challenge = session.getChallengeMap();
        // A null map means startVerify has not run for this session. A name outside the five
        // colours is rejected before any comparison.
        if (challenge == null || !challenge.containsKey(color)) {
            player.sendSystemMessage(LanguageManager.getVerifyInvalidColor(player));
            return 0;
        }

        // Both conditions must hold. With 红=3, 蓝=7 and target 蓝, /yzing 7 蓝 passes, while /yzing 3
        // 红 fails even though 3 is the digit drawn for 红.
        if (challenge.get(color) == number && color.equals(session.getTargetColor())) {
            try {
                PlayerAuthData data = DataManager.loadPlayerData(player.getUUID());
                // A null record or non-socket address drops to the catch and leaves the session
                // still verifying.
                String currentIp = ((InetSocketAddress) player.connection.getRemoteAddress()).getAddress().getHostAddress();
                data.setEncryptedIp(EncryptionManager.encryptAES(currentIp));
                DataManager.savePlayerData(player.getUUID(), data);
                session.setLoggedIn(true);
                session.setVerifying(false);
                if (session.getTimeoutTask() != null) {
                    session.getTimeoutTask().cancel(false);
                }
                player.sendSystemMessage(LanguageManager.getVerifySuccess(player));
                if (SafeLogin.CONFIG.debugMode.get()) {
                    SafeLogin.LOGGER.info("Verification successful for player {}", player.getName().getString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                player.sendSystemMessage(LanguageManager.getVerifyUpdateIpError(player));
                if (SafeLogin.CONFIG.debugMode.get()) {
                    SafeLogin.LOGGER.error("Verification IP update failed for {}", player.getName().getString(), e);
                }
            }
        } else {
            // A wrong answer keeps the challenge and the verifying flag, so the player can retry
            // against the same digits.
            player.sendSystemMessage(LanguageManager.getVerifyFail(player));
            if (SafeLogin.CONFIG.debugMode.get()) {
                SafeLogin.LOGGER.warn("Verification failed for {}, expected: {}-{}, got: {}-{}", 
                    player.getName().getString(), session.getTargetColor(), challenge.get(session.getTargetColor()), color, number);
            }
        }
        return 1;
    }
}
