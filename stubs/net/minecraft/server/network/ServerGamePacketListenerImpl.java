// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; handed to the new player object on respawn.
package net.minecraft.server.network;

import java.net.SocketAddress;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final SocketAddress address;
    private volatile Component disconnectReason;

    public ServerGamePacketListenerImpl(ServerPlayer player, SocketAddress address) {
        this.player = player;
        this.address = address;
        player.connection = this;
    }

    public SocketAddress getRemoteAddress() {
        return address;
    }

    /** Kicks the player: the reason is shown and the player leaves the server. */
    public void disconnect(Component reason) {
        disconnectReason = reason;
        System.out.println("[" + player.getName().getString() + "] kicked: " + reason.getString());
        player.getServer().removePlayer(player);
    }

    /** Moves the player on the server, and its client with it. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
    }

    public Component getDisconnectReason() {
        return disconnectReason;
    }
}
