// Stand-in for Minecraft's ServerPlayer: a connected player, with offline-mode UUID, client language,
// permission level, the messages it received and its data attachments.
package net.minecraft.server.level;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;

/**
 * The permission level and language stay as the constructor set them, unlike Minecraft, where ops
 * changes and client settings update them during play.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final String name;
    private final String language;
    private final int permissionLevel;
    private final Map<AttachmentType<?>, Object> attachments = new ConcurrentHashMap<>();
    public final List<Component> messages = new CopyOnWriteArrayList<>();
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, String name, String language, int permissionLevel) {
        this.server = server;
        this.name = name;
        this.language = language;
        this.permissionLevel = permissionLevel;
    }

    public Component getName() {
        return Component.literal(name);
    }

    /**
     * This is always the offline-mode id made from the name, while an online-mode Minecraft server
     * gives players their account UUIDs.
     */
    public UUID getUUID() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getLanguage() {
        return language;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public String getIpAddress() {
        return ((InetSocketAddress) connection.getRemoteAddress()).getAddress().getHostAddress();
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        AttachmentType<T> attachment = type.get();
        return (T) attachments.computeIfAbsent(attachment, key -> attachment.create());
    }

    /** Keeps the message and prints it as "[NAME] text", with each click action after it. */
    public void sendSystemMessage(Component message) {
        messages.add(message);
        System.out.println("[" + name + "] " + describe(message));
    }

    /** The text of message, with the click action of each part after it. */
    public static String describe(Component message) {
        return message.getString() + clicks(message);
    }

    private static String clicks(Component message) {
        if (!(message instanceof MutableComponent part)) return "";
        ClickEvent click = part.getStyle().getClickEvent();
        StringBuilder text = new StringBuilder();
        if (click != null) {
            String action = click.getAction() == ClickEvent.Action.RUN_COMMAND ? "run" : "suggest";
            text.append(" (click: ").append(action).append(' ').append(click.getValue()).append(')');
        }
        part.getSiblings().forEach(sibling -> text.append(clicks(sibling)));
        return text.toString();
    }
}
