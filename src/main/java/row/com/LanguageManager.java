/*
 * Builds every player-facing chat text of the login flow as styled Minecraft chat components, in
 * Chinese or English per player. Most getters call isChinese, which reads the client's reported
 * language code. Several getters attach click events: SUGGEST_COMMAND only pre-fills the chat box,
 * while RUN_COMMAND sends the command at once. These click events link the texts to the commands
 * registered in SafeLogin. Methods taking a name or color insert that string into the text as
 * given.
 */
package row.com;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;

public class LanguageManager {

    /**
     * Returns a lowercased language code. A null player, a null or empty code, or any exception
     * reading it all collapse to "zh_cn", so Chinese is the fallback. Locale.ROOT keeps
     * lowercasing independent of the server's default locale.
     */
    private static String getPlayerLanguage(ServerPlayer player) {
        if (player == null) return "zh_cn";
        try {
            String language = player.getLanguage();
            return (language == null || language.isEmpty()) ? "zh_cn" : language.toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            return "zh_cn";
        }
    }

    /**
     * True for any code beginning with "zh": "zh_cn" and "zh_tw" give true, "en_us" gives false,
     * and a null player gives true through the fallback.
     */
    private static boolean isChinese(ServerPlayer player) {
        String lang = getPlayerLanguage(player);
        return lang.startsWith("zh");
    }

    /**
     * Returns the same gold separator for every player, whatever the language.
     */
    public static Component getRegisterWelcome(ServerPlayer player) {
        return Component.literal("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550").withStyle(ChatFormatting.GOLD);
    }

    public static Component getRegisterWelcomeText(ServerPlayer player) {
        if (isChinese(player)) {
            return Component.literal(" 欢迎首次进入服务器！请注册 ").withStyle(ChatFormatting.YELLOW);
        } else {
            return Component.literal(" Welcome! Please register.").withStyle(ChatFormatting.YELLOW);
        }
    }

    /**
     * Suggests "/zc " instead of running it, so a click only fills the chat box and the player
     * still types both passwords. The trailing space leaves the cursor where the first argument
     * goes.
     */
    public static MutableComponent getRegisterClick(ServerPlayer player) {
        MutableComponent text = isChinese(player)
                ? Component.literal("[点击输入 /zc 密码 确认密码]")
                : Component.literal("[Click to enter /zc password confirm]");
        return text.withStyle(Style.EMPTY
                .withColor(ChatFormatting.GREEN)
                .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/zc ")));
    }

    /**
     * The example repeats the same value because /zc's second argument is a confirmation of the
     * first.
     */
    public static Component getRegisterExample(ServerPlayer player) {
        return Component.literal(isChinese(player) ? "示例: /zc 123456 123456" : "Example: /zc 123456 123456").withStyle(ChatFormatting.GRAY);
    }

    /**
     * Same separator text as the register banner, but in aqua.
     */
    public static Component getLoginTitle(ServerPlayer player) {
        return Component.literal("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550").withStyle(ChatFormatting.AQUA);
    }

    public static Component getLoginWelcomeBack(ServerPlayer player) {
        return Component.literal(isChinese(player) ? " 请登录您的账号 " : " Please log in.").withStyle(ChatFormatting.WHITE);
    }

    /**
     * Same suggest-only pattern as the register link, pointing at /dl.
     */
    public static MutableComponent getLoginClick(ServerPlayer player) {
        MutableComponent text = isChinese(player)
                ? Component.literal("[点击输入 /dl 密码 确认密码]")
                : Component.literal("[Click to enter /dl password confirm]");
        return text.withStyle(Style.EMPTY
                .withColor(ChatFormatting.GREEN)
                .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/dl ")));
    }

    /**
     * Unlike the register and login links, RUN_COMMAND sends /forget_trigger as soon as the player
     * clicks, with no chance to edit it.
     */
    public static MutableComponent getLoginForget(ServerPlayer player) {
        MutableComponent text = isChinese(player)
                ? Component.literal("[忘记密码]")
                : Component.literal("[Forgot Password]");
        return text.withStyle(Style.EMPTY
                .withColor(ChatFormatting.RED)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/forget_trigger")));
    }

    /**
     * Only the appended link carries the red style and click event; the prefix keeps the default
     * style.
     */
    public static MutableComponent getLoginForgetClick(ServerPlayer player) {
        MutableComponent prefix = Component.literal(isChinese(player) ? "若忘记密码，请点击 " : "If forgot password, click ");
        return prefix.append(getLoginForget(player));
    }

    /**
     * The 30-second figure is fixed text in both languages.
     */
    public static Component getLoginTimeout(ServerPlayer player) {
        return Component.literal(isChinese(player) ? "登录超时 (30秒)" : "Login timeout (30s)").withStyle(ChatFormatting.RED);
    }

    public static Component getRegisterSuccess(ServerPlayer player) {
        return Component.literal(isChinese(player) ? "注册成功！欢迎来到服务器！" : "Registration successful! Welcome to the server!").withStyle(ChatFormatting.GREEN);
    }

    public static Component getRegisterPasswordMismatch(ServerPlayer player) {
        return Component.literal(isChinese(player) ? "两次密码不一致！" : "Passwords do not match!").withStyle(ChatFormatting.RED);
    }

    public static Component getRegisterPasswordTooShort(ServerPlayer player) {
        // The minimum of 4 appears only as text here.
        return Component.literal(isChinese(player) ? "密码长度至少4位！" : "Password must be at least 4 characters!").withStyle(ChatFormatting.RED);
    }

    public static Component getRegisterAlreadyRegistered(ServerPlayer player) {
        return Component.literal(isChinese(player) ? "您已经注册过了，请使用 /dl 登录" : "You are already registered, please use /dl to login").withStyle(ChatFormatting.YELLOW);
    }

    public static Component getRegisterEncryptionError(ServerPlayer player) {
        return Component.literal(isChinese(player) ? "注册过程发生加密错误，请联系管理员" : "Encryption error during registration, contact admin").withStyle(ChatFormatting.RED);
    }

    public static Component getLoginAlreadyLoggedIn(ServerPlayer player) {
        return Component.literal(isChinese(player) ? "您已登录！" : "You are already logged in!").withStyle(ChatFormatting.YELLOW);
    }

    public static Component getLoginDataError(ServerPlayer player) {
        return Component.literal(isChinese(player) ? "数据异常，请重新注册" : "Data error, please re-register").withStyle(ChatFormatting.RED);
    }

    public static Component getLoginPasswordWrong(ServerPlayer player) {
        return Component.literal(isChinese(player) ? "密码错误！" : "Wrong password!").withStyle(ChatFormatting.RED);
    }

    /**
     * The text stops after "please", leaving the action to a following component;
     * getLoginVerifyClick supplies a link that runs /verify_start.
     */
    public static Component getLoginIpMismatch(ServerPlayer player) {
        return Component.literal(isChinese(player) ? "本次登入IP与上次不同，为保护安全，请" : "IP address differs from last login. For security, please").withStyle(ChatFormatting.YELLOW);
    }

    /**
     * RUN_COMMAND starts verification immediately on click.
     */
    public static MutableComponent getLoginVerifyClick(ServerPlayer player) {
        MutableComponent text = isChinese(player)
                ? Component.literal("[开启验证]")
                : Component.literal("[Start Verification]");
        return text.withStyle(Style.EMPTY
                .withColor(ChatFormatting.RED)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/verify_start")));
    }

    public static Component getLoginDecryptError(ServerPlayer player) {
        return Component.literal(isChinese(player) ? "解密错误，请联系管理员" : "Decryption error, contact admin").withStyle(ChatFormatting.RED);
    }

    public static Component getLoginSuccess(ServerPlayer player) {
        return Component.literal(isChinese(player) ? "登录成功！" : "Login successful!").withStyle(ChatFormatting.GREEN);
    }

    public static Component getVerifyNotInVerify(ServerPlayer player) {
        return Component.literal(isChinese(player) ? "您当前不在验证状态" : "You are not in verification mode").withStyle(ChatFormatting.RED);
    }

    public static Component getVerifyInvalidColor(ServerPlayer player) {
        return Component.literal(isChinese(player) ? "无效的颜色" : "Invalid color").withStyle(ChatFormatting.RED);
    }

    public static Component getVerifySuccess(ServerPlayer player) {
        return Component.literal(isChinese(player) ? "验证通过！已更新IP，欢迎回来！" : "Verification passed! IP updated, welcome back!").withStyle(ChatFormatting.GREEN);
    }

    public static Component getVerifyFail(ServerPlayer player) {
        return Component.literal(isChinese(player) ? "验证失败，请重试或联系管理员" : "Verification failed, please retry or contact admin").withStyle(ChatFormatting.RED);
    }

    public static Component getVerifyUpdateIpError(ServerPlayer player) {
        return Component.literal(isChinese(player) ? "更新IP时出错，请联系管理员" : "Error updating IP, contact admin").withStyle(ChatFormatting.RED);
    }

    public static Component getVerifyCodeTitle(ServerPlayer player) {
        // Wraps the localized word in "=== ... ===", e.g. "=== Verification Code ===" for an
        // English client.
        return Component.literal("=== " + (isChinese(player) ? "验证码" : "Verification Code") + " ===").withStyle(ChatFormatting.GOLD);
    }

    public static Component getVerifyEnterColor(ServerPlayer player, String color) {
        // color is inserted untranslated: a caller passing "red" to a Chinese player produces "请输入
        // red 色对应的数字".
        String msg = isChinese(player) ? "请输入 " + color + " 色对应的数字" : "Please enter the number for " + color + " color";
        return Component.literal(msg).withStyle(ChatFormatting.GRAY);
    }

    public static Component getVerifyCommandHint(ServerPlayer player, String color) {
        // /yzing takes the number first, then the color
        String msg = isChinese(player) ? "指令：/yzing 数字 " + color : "Command: /yzing number " + color;
        return Component.literal(msg).withStyle(ChatFormatting.GRAY);
    }

    public static Component getForgetSubmitted(ServerPlayer player) {
        return Component.literal(isChinese(player) ? "已向管理员提交申请，请耐心等待。" : "Request submitted to admin, please wait.").withStyle(ChatFormatting.GREEN);
    }

    public static Component getForgetAdminBanner(ServerPlayer player) {
        // The two withStyle calls stack: the first sets red, and the second adds bold through a
        // style function while keeping the red.
        return Component.literal("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!").withStyle(ChatFormatting.RED).withStyle(style -> style.withBold(true));
    }

    public static Component getForgetAdminAlert(ServerPlayer player, String name) {
        // Language follows the player argument, while name only fills the text; name "Steve" gives
        // "!! Steve forgot password !!" for an English client.
        String msg = isChinese(player) ? "!! " + name + " 忘记密码 !!" : "!! " + name + " forgot password !!";
        return Component.literal(msg).withStyle(ChatFormatting.RED).withStyle(style -> style.withBold(true));
    }

    public static Component getForgetAdminResetHint(ServerPlayer player, String name) {
        String msg = isChinese(player) ? "!! 输入 /qpzm " + name + " 重置 !!" : "!! Type /qpzm " + name + " to reset !!";
        return Component.literal(msg).withStyle(ChatFormatting.RED).withStyle(style -> style.withBold(true));
    }

    public static MutableComponent getForgetAdminClick(ServerPlayer player, String name) {
        String msg = isChinese(player) ? "点击执行: " : "Click to execute: ";
        MutableComponent prefix = Component.literal(msg);
        // Suggest-only, so the admin still has to press enter before a reset runs. Only this
        // command part is green and clickable, not the prefix.
        MutableComponent cmd = Component.literal("/qpzm " + name)
                .withStyle(Style.EMPTY
                        .withColor(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/qpzm " + name)));
        return prefix.append(cmd);
    }

    public static Component getForgetRepeatReminder(ServerPlayer player, String name) {
        // Unlike the first alert, this reminder is red but not bold.
        String msg = isChinese(player) ? "[重复提醒] " + name + " 忘记密码！" : "[Reminder] " + name + " forgot password!";
        return Component.literal(msg).withStyle(ChatFormatting.RED);
    }

    public static Component getResetSuccess(ServerPlayer player, String name) {
        // The English form adds a possessive: name "Steve" gives "Reset Steve's data and kicked".
        String msg = isChinese(player) ? "已重置 " + name + " 的数据并踢出" : "Reset " + name + "'s data and kicked";
        return Component.literal(msg).withStyle(ChatFormatting.GREEN);
    }

    public static Component getResetKickMessage(ServerPlayer player) {
        return Component.literal(isChinese(player) ? "管理员已重置您的密码，请重新注册" : "Admin has reset your password, please re-register").withStyle(ChatFormatting.RED);
    }

    public static Component getResetTargetOffline(ServerPlayer player) {
        return Component.literal(isChinese(player) ? "目标玩家不在线" : "Target player is offline").withStyle(ChatFormatting.RED);
    }

    public static Component getResetParamError(ServerPlayer player) {
        return Component.literal(isChinese(player) ? "参数错误，请指定在线玩家" : "Parameter error, please specify an online player").withStyle(ChatFormatting.RED);
    }
}
