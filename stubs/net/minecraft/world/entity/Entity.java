// Stand-in for Minecraft's Entity: something in the level that moves and can be removed from it.
package net.minecraft.world.entity;

public class Entity {
    private volatile boolean removed;
    private boolean spectator;
    private double[] deltaMovement = {0, 0, 0};

    /** False once the entity died or left the level. */
    public boolean isAlive() {
        return !removed;
    }

    public void remove() {
        removed = true;
    }

    public boolean isSpectator() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    public void setDeltaMovement(double x, double y, double z) {
        deltaMovement = new double[] {x, y, z};
    }

    public double[] getDeltaMovement() {
        return deltaMovement.clone();
    }
}
