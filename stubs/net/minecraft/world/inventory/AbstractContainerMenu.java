// Stand-in for Minecraft's AbstractContainerMenu: an open menu; the syncing calls have no client to reach here.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public void sendAllDataToRemote() {
    }

    public void broadcastChanges() {
    }
}
