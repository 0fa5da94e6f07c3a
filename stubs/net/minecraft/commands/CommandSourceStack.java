// Stand-in for Minecraft's CommandSourceStack: who runs a command; here always a player.
package net.minecraft.commands;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The source here is always a player, while Minecraft's getPlayer gives null for console sources.
 */
public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public boolean hasPermission(int level) {
        return player.hasPermissions(level);
    }

    public void sendFailure(Component message) {
        player.sendSystemMessage(Component.literal("").append(message).withStyle(ChatFormatting.RED));
    }
}
