// Stand-in for Minecraft's Entity: something in the level that moves and can be removed from it.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class Entity {
    private volatile boolean removed;
    private boolean spectator;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    private volatile Vec3 position = new Vec3(0, 0, 0);
    private volatile float yRot;
    private volatile float xRot;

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
        deltaMovement = new Vec3(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public Vec3 position() {
        return position;
    }

    /** Where a player's client put it, or where the server moved it. */
    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }
}
