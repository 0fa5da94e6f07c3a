// Stand-in for Minecraft's ChatFormatting: the chat colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GOLD, YELLOW, GREEN, GRAY, AQUA, WHITE, RED, BLUE, DARK_PURPLE
}
