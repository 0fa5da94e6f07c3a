/*
 * Plain holder of one player's login state with no logic: each field has a getter and a setter,
 * and nothing here checks a value or keeps two fields consistent, so callers decide which
 * combinations are valid. Volatile makes a write on one thread visible to a later read on another.
 * A read followed by a write, such as checking isLoggedIn and then calling setLoggedIn, is still
 * not atomic, and two threads can interleave between the two calls.
 */
package row.com;

import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Login state of one player object, kept as the "safelogin:session" attachment. Commands, event
 * handlers and the timeout and rollback threads all read it, so the flags are volatile.
 */
public class PlayerSession {
    private volatile boolean loggedIn;
    private volatile boolean registered;
    private volatile boolean verifying;
    /**
     * Only the reference is volatile; changes made inside the list after it is stored are not
     * covered by that visibility.
     */
    private volatile NonNullList<ItemStack> inventorySnapshot;
    /**
     * Both task fields stay null until a task is stored, so readers have to check for null before
     * using them.
     */
    private volatile ScheduledFuture<?> rollbackTask;
    private volatile ScheduledFuture<?> timeoutTask;
    /**
     * Maps each colour name to its number; the test reads it together with getTargetColor to build
     * the expected /verify_start output.
     */
    private volatile Map<String, Integer> challengeMap;
    private volatile String targetColor;
    private volatile Vec3 heldPosition;

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public boolean isVerifying() {
        return verifying;
    }

    public void setVerifying(boolean verifying) {
        this.verifying = verifying;
    }

    public NonNullList<ItemStack> getInventorySnapshot() {
        return inventorySnapshot;
    }

    public void setInventorySnapshot(NonNullList<ItemStack> inventorySnapshot) {
        this.inventorySnapshot = inventorySnapshot;
    }

    public ScheduledFuture<?> getRollbackTask() {
        return rollbackTask;
    }

    public void setRollbackTask(ScheduledFuture<?> rollbackTask) {
        this.rollbackTask = rollbackTask;
    }

    public ScheduledFuture<?> getTimeoutTask() {
        return timeoutTask;
    }

    public void setTimeoutTask(ScheduledFuture<?> timeoutTask) {
        this.timeoutTask = timeoutTask;
    }

    public Map<String, Integer> getChallengeMap() {
        return challengeMap;
    }

    public void setChallengeMap(Map<String, Integer> challengeMap) {
        this.challengeMap = challengeMap;
    }

    public String getTargetColor() {
        return targetColor;
    }

    public void setTargetColor(String targetColor) {
        this.targetColor = targetColor;
    }

    public Vec3 getHeldPosition() {
        return heldPosition;
    }

    public void setHeldPosition(Vec3 heldPosition) {
        this.heldPosition = heldPosition;
    }
}
