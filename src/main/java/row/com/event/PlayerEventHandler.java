/*
 * Holds players who are not logged in in place and undoes what they do. On joining, a player with
 * no stored record, or one not yet logged in, gets chat instructions, a 30-second kick timer and
 * an inventory rollback loop. While the session's loggedIn flag is false, most event handlers here
 * cancel or reverse the action. The per-player PlayerSession attachment carries the shared state:
 * the flags, inventory snapshot, rollback and timeout futures and the held position. The rollback
 * loop stops itself once the player dies or logs in, and each timeout checks the flags again when
 * it fires.
 */
package row.com.event;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import row.com.LanguageManager;
import row.com.PlayerSession;
import row.com.SafeLogin;
import row.com.data.DataManager;
import row.com.data.PlayerAuthData;

public class PlayerEventHandler {
    /**
     * A single shared thread times every rollback loop and timeout for all players, so these tasks
     * never run at the same time. Each rollback runs on the server thread, which this thread waits
     * for.
     */
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
        // A daemon thread, so it does not keep the process alive once the server stops.
        Thread thread = new Thread(task, "SafeLogin");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Marks the inventory changed and pushes the full contents of the open menu and the player's
     * inventory menu to the client, so the client's view matches the server after a cancelled or
     * reverted action.
     */
    private static void syncAll(ServerPlayer player) {
        if (SafeLogin.CONFIG.debugMode.get()) {
            SafeLogin.LOGGER.info("syncAll called for player: {}", player.getName().getString());
        }
        player.getInventory().setChanged();
        AbstractContainerMenu menu = player.containerMenu;
        if (menu != null) {
            menu.sendAllDataToRemote();
        }
        player.inventoryMenu.broadcastChanges();
    }

    /**
     * Copies every inventory slot into the session snapshot, then starts a repeating task that
     * restores that snapshot whenever the live inventory differs. Calling it again first cancels
     * the old task and drops the old snapshot, so only one loop per player runs.
     */
    public static void startInventoryRollback(ServerPlayer player) {
        if (SafeLogin.CONFIG.debugMode.get()) {
            SafeLogin.LOGGER.info("startInventoryRollback called for player: {}", player.getName().getString());
        }
        PlayerSession session = player.getData(SafeLogin.PLAYER_SESSION);

        // Stop existing task if present
        stopInventoryRollback(player);

        // Each slot is copied so later changes to the live stacks cannot alter the snapshot; the
        // check below compares item, count and data with ItemStack.matches.
        NonNullList<ItemStack> snapshot = NonNullList.withSize(player.getInventory().getContainerSize(),
                ItemStack.EMPTY);
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            snapshot.set(i, player.getInventory().getItem(i).copy());
        }
        session.setInventorySnapshot(snapshot);

        if (SafeLogin.CONFIG.debugMode.get()) {
            SafeLogin.LOGGER.info("Snapshot recorded for player: {}, size: {}", player.getName().getString(),
                    snapshot.size());
        }

        // Runs at once, then every 50 ms, about once per server tick, on the server thread so that
        // it never meets a tick halfway. The first slot that differs triggers a restore of every
        // slot.
        ScheduledFuture<?> task = executor.scheduleAtFixedRate(() -> player.getServer().executeBlocking(() -> {
            // Both conditions are read on every run, so death or login ends the loop on its next
            // run through the else branch.
            if (player.isAlive() && !session.isLoggedIn()) {
                boolean needRollback = false;
                for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                    ItemStack current = player.getInventory().getItem(i);
                    ItemStack snapshotStack = session.getInventorySnapshot().get(i);
                    // Example: the player moves 64 dirt from slot 0 to slot 5; slot 0 no longer
                    // matches, the scan stops there, and the restore below rewrites every slot,
                    // slot 5 included.
                    if (!ItemStack.matches(current, snapshotStack)) {
                        needRollback = true;
                        break;
                    }
                }
                if (needRollback) {
                    if (SafeLogin.CONFIG.debugMode.get()) {
                        SafeLogin.LOGGER.info("Rolling back inventory for player: {}", player.getName().getString());
                    }
                    for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                        // A fresh copy goes into each slot, so the snapshot's own stacks never
                        // enter the inventory, where they could be changed and then compared
                        // against themselves.
                        player.getInventory().setItem(i, session.getInventorySnapshot().get(i).copy());
                    }
                    syncAll(player);
                    // The snapshot covers only the player inventory, so any other open menu is
                    // closed after a restore.
                    if (player.containerMenu != player.inventoryMenu) {
                        player.closeContainer();
                    }
                }
            } else {
                if (SafeLogin.CONFIG.debugMode.get()) {
                    if (!player.isAlive())
                        SafeLogin.LOGGER.info("Player {} is dead, stopping rollback", player.getName().getString());
                    else if (session.isLoggedIn())
                        SafeLogin.LOGGER.info("Player {} logged in, stopping rollback", player.getName().getString());
                }
                // Stopping from inside the task uses cancel(false), which lets this run finish and
                // prevents later runs; it also clears the snapshot.
                stopInventoryRollback(player);
            }
        }), 0, 50, TimeUnit.MILLISECONDS);
        // Kept in the session so stopInventoryRollback, called from here, the timeouts and a
        // repeated start, can cancel it.
        session.setRollbackTask(task);

        if (SafeLogin.CONFIG.debugMode.get()) {
            SafeLogin.LOGGER.info("Rollback task started for player: {}", player.getName().getString());
        }
    }

    /**
     * Cancels the session's rollback task when one is set and clears the snapshot in every case;
     * with no task set it only clears the snapshot.
     */
    public static void stopInventoryRollback(ServerPlayer player) {
        var session = player.getData(SafeLogin.PLAYER_SESSION);
        if (session.getRollbackTask() != null) {
            session.getRollbackTask().cancel(false);
            session.setRollbackTask(null);
            if (SafeLogin.CONFIG.debugMode.get()) {
                SafeLogin.LOGGER.info("Rollback task stopped for player: {}", player.getName().getString());
            }
        }
        session.setInventorySnapshot(null);
    }

    /**
     * A death respawn creates a new ServerPlayer with its own session, so the loggedIn and
     * registered flags are copied from the old one; other clones return early and copy nothing.
     * The old session's futures, snapshot and held position are not carried over.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer newPlayer) {
            if (event.getOriginal() instanceof ServerPlayer oldPlayer) {
                if (!event.isWasDeath()) {
                    return;
                }

                var oldSession = oldPlayer.getData(SafeLogin.PLAYER_SESSION);
                var newSession = newPlayer.getData(SafeLogin.PLAYER_SESSION);

                newSession.setLoggedIn(oldSession.isLoggedIn());
                newSession.setRegistered(oldSession.isRegistered());

                if (SafeLogin.CONFIG.debugMode.get()) {
                    SafeLogin.LOGGER.info(
                            "Player {} cloned (death respawn), login status copied: loggedIn={}, registered={}",
                            newPlayer.getName().getString(), newSession.isLoggedIn(), newSession.isRegistered());
                }

                // Only a kick timer already held by the new session is cancelled, and only when
                // the copied state is logged in.
                if (newSession.isLoggedIn() && newSession.getTimeoutTask() != null) {
                    newSession.getTimeoutTask().cancel(false);
                    newSession.setTimeoutTask(null);
                }
            }
        }
    }

    /**
     * Runs on every level join of a server player, so the record is read from disk each time; a
     * session already marked logged in, as after a death respawn, skips the lockdown.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (event.getLevel().isClientSide())
                return;

            if (SafeLogin.CONFIG.debugMode.get()) {
                SafeLogin.LOGGER.info("Player {} joined the server", player.getName().getString());
            }

            PlayerSession session = player.getData(SafeLogin.PLAYER_SESSION);
            PlayerAuthData data = DataManager.loadPlayerData(player.getUUID());

            // A missing file and a file that failed to load both land here and are treated as not
            // registered.
            if (data == null) {
                if (SafeLogin.CONFIG.debugMode.get()) {
                    SafeLogin.LOGGER.info("Player {} is not registered", player.getName().getString());
                }
                session.setRegistered(false);
                session.setLoggedIn(false);
                // Instructions go out first, then the 30-second timer starts, then the inventory
                // is snapshotted and watched.
                sendRegisterUI(player);
                scheduleRegistrationTimeout(player);
                startInventoryRollback(player);
            } else {
                if (SafeLogin.CONFIG.debugMode.get()) {
                    SafeLogin.LOGGER.info("Player {} is already registered", player.getName().getString());
                }
                session.setRegistered(true);
                // A registered player who is not logged in gets the login flow with the same timer
                // and rollback.
                if (!session.isLoggedIn()) {
                    sendLoginUI(player);
                    scheduleLoginTimeout(player);
                    startInventoryRollback(player);
                } else {
                    if (SafeLogin.CONFIG.debugMode.get()) {
                        SafeLogin.LOGGER.info("Player {} already logged in (respawn), skipping login UI",
                                player.getName().getString());
                    }
                }
            }
        }
    }

    /**
     * Replaces any pending kick timer with one that fires once after 30 seconds. It kicks only if
     * the player is still unregistered and alive at that moment, so registering in time makes it
     * do nothing. The check is on registered, not loggedIn.
     */
    private static void scheduleRegistrationTimeout(ServerPlayer player) {
        var session = player.getData(SafeLogin.PLAYER_SESSION);
        // Cancel previous timeout if any
        if (session.getTimeoutTask() != null) {
            session.getTimeoutTask().cancel(false);
        }

        session.setTimeoutTask(executor.schedule(() -> {
            if (!session.isRegistered() && player.isAlive()) {
                if (SafeLogin.CONFIG.debugMode.get()) {
                    SafeLogin.LOGGER.info("Player {} registration timeout, kicking", player.getName().getString());
                }
                stopInventoryRollback(player);
                // The rollback loop is stopped before the disconnect so it does not keep running
                // for a player who has left.
                player.connection
                        .disconnect(Component.literal("注册超时 (30秒)").withStyle(ChatFormatting.RED));
            }
        }, 30, TimeUnit.SECONDS));
    }

    /**
     * Same as the registration timer but tests loggedIn and takes its kick message from
     * LanguageManager, so a registered player who logs in within 30 seconds stays.
     */
    private static void scheduleLoginTimeout(ServerPlayer player) {
        var session = player.getData(SafeLogin.PLAYER_SESSION);
        if (session.getTimeoutTask() != null) {
            session.getTimeoutTask().cancel(false);
        }

        session.setTimeoutTask(executor.schedule(() -> {
            if (!session.isLoggedIn() && player.isAlive()) {
                if (SafeLogin.CONFIG.debugMode.get()) {
                    SafeLogin.LOGGER.info("Player {} login timeout, kicking", player.getName().getString());
                }
                stopInventoryRollback(player);
                player.connection.disconnect(LanguageManager.getLoginTimeout(player));
            }
        }, 30, TimeUnit.SECONDS));
    }

    /**
     * Sends four localized lines from LanguageManager, then one fixed aqua hint line that is the
     * same for every player.
     */
    private static void sendRegisterUI(ServerPlayer player) {
        if (SafeLogin.CONFIG.debugMode.get()) {
            SafeLogin.LOGGER.info("Sending register UI to player: {}", player.getName().getString());
        }
        player.sendSystemMessage(LanguageManager.getRegisterWelcome(player));
        player.sendSystemMessage(LanguageManager.getRegisterWelcomeText(player));
        player.sendSystemMessage(LanguageManager.getRegisterClick(player));
        player.sendSystemMessage(LanguageManager.getRegisterExample(player));

        player.sendSystemMessage(Component.literal("请点击绿色文字或手动输入上述命令注册").withStyle(ChatFormatting.AQUA));
        if (SafeLogin.CONFIG.debugMode.get()) {
            SafeLogin.LOGGER.info("Register UI sent to player: {}", player.getName().getString());
        }
    }

    /**
     * Same pattern as sendRegisterUI with the login lines, including the forgotten-password
     * prompt.
     */
    private static void sendLoginUI(ServerPlayer player) {
        if (SafeLogin.CONFIG.debugMode.get()) {
            SafeLogin.LOGGER.info("Sending login UI to player: {}", player.getName().getString());
        }
        player.sendSystemMessage(LanguageManager.getLoginTitle(player));
        player.sendSystemMessage(LanguageManager.getLoginWelcomeBack(player));
        player.sendSystemMessage(LanguageManager.getLoginClick(player));
        player.sendSystemMessage(LanguageManager.getLoginForgetClick(player));

        player.sendSystemMessage(Component.literal("请点击绿色文字或手动输入上述命令登录").withStyle(ChatFormatting.AQUA));
        if (SafeLogin.CONFIG.debugMode.get()) {
            SafeLogin.LOGGER.info("Login UI sent to player: {}", player.getName().getString());
        }
    }

    /**
     * Cancelling keeps the block in place; syncAll resends the inventory so the client's copy
     * matches the server's.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            if (!player.getData(SafeLogin.PLAYER_SESSION).isLoggedIn()) {
                event.setCanceled(true);
                syncAll(player);
            }
        }
    }

    /**
     * Cancelling stops the placement; syncAll resends the inventory so the client's copy of the
     * used stack matches the server's.
     */
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!player.getData(SafeLogin.PLAYER_SESSION).isLoggedIn()) {
                event.setCanceled(true);
                syncAll(player);
            }
        }
    }

    /**
     * The four interaction handlers below only cancel the event; unlike break, place and attack
     * they do not resync the inventory.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!player.getData(SafeLogin.PLAYER_SESSION).isLoggedIn()) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!player.getData(SafeLogin.PLAYER_SESSION).isLoggedIn()) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!player.getData(SafeLogin.PLAYER_SESSION).isLoggedIn()) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!player.getData(SafeLogin.PLAYER_SESSION).isLoggedIn()) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Cancels the hit and resends the inventory, as with block breaking.
     */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!player.getData(SafeLogin.PLAYER_SESSION).isLoggedIn()) {
                event.setCanceled(true);
                syncAll(player);
            }
        }
    }

    /**
     * Blocks damage both ways: taken by a player who is not logged in, and dealt by one, whoever
     * the victim is.
     */
    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!player.getData(SafeLogin.PLAYER_SESSION).isLoggedIn()) {
                event.setCanceled(true);
            }
        }
        if (event.getSource().getEntity() instanceof ServerPlayer attacker) {
            if (!attacker.getData(SafeLogin.PLAYER_SESSION).isLoggedIn()) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Cancelling the toss keeps the item entity out of the world, so its stack is added back to
     * the inventory here; the rollback loop restores the snapshot on its own as well.
     */
    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            if (!player.getData(SafeLogin.PLAYER_SESSION).isLoggedIn()) {
                event.setCanceled(true);
                var stack = event.getEntity().getItem();
                if (!stack.isEmpty()) {
                    player.getInventory().add(stack);
                }
                syncAll(player);
            }
        }
    }

    /**
     * TriState.FALSE forbids the pickup outright rather than leaving it to the normal pickup
     * rules.
     */
    @SubscribeEvent
    public static void onItemPickupPre(ItemEntityPickupEvent.Pre event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            if (!player.getData(SafeLogin.PLAYER_SESSION).isLoggedIn()) {
                event.setCanPickup(TriState.FALSE);
            }
        }
    }

    /**
     * Empties the result by setting its count to zero, then hands each ingredient back to the
     * inventory, dropping it at the player when add finds no room, and empties that grid slot.
     */
    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!player.getData(SafeLogin.PLAYER_SESSION).isLoggedIn()) {
                event.getCrafting().setCount(0);

                // Return ingredients in crafting matrix
                CraftingContainer craftMatrix = (CraftingContainer) event.getInventory();
                for (int i = 0; i < craftMatrix.getContainerSize(); i++) {
                    var stack = craftMatrix.getItem(i);
                    if (!stack.isEmpty()) {
                        if (!player.getInventory().add(stack)) {
                            player.drop(stack, false);
                        }
                        craftMatrix.setItem(i, ItemStack.EMPTY);
                    }
                }

                syncAll(player);
                // Only a crafting table menu is closed; the 2x2 grid of the player's own inventory
                // menu is not a CraftingMenu and stays open.
                if (player.containerMenu instanceof CraftingMenu) {
                    player.closeContainer();
                }
            }
        }
    }

    /**
     * The menu is closed as soon as it opens, so a chest or similar cannot be used before login.
     */
    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!player.getData(SafeLogin.PLAYER_SESSION).isLoggedIn()) {
                player.closeContainer();
                syncAll(player);
            }
        }
    }

    /**
     * Clears a mob's new target when it is a player not logged in, and clears any target picked by
     * an entity that is itself such a player.
     */
    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity newTarget = event.getNewAboutToBeSetTarget();
        if (newTarget instanceof ServerPlayer player) {
            if (!player.getData(SafeLogin.PLAYER_SESSION).isLoggedIn()) {
                event.setNewAboutToBeSetTarget(null);
            }
        }
        if (event.getEntity() instanceof ServerPlayer targetingPlayer) {
            if (!targetingPlayer.getData(SafeLogin.PLAYER_SESSION).isLoggedIn()) {
                event.setNewAboutToBeSetTarget(null);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            var session = player.getData(SafeLogin.PLAYER_SESSION);
            // Zeroes velocity before every tick while the player is not logged in, and, as the
            // client moves the player itself, sends it back to where it was first held. Spectators
            // are left free to move.
            if (!session.isLoggedIn() && !player.isSpectator()) {
                // Freeze player movement
                player.setDeltaMovement(0, 0, 0);
                // The held position is never cleared here, so it stays in the session after login.
                Vec3 held = session.getHeldPosition();
                if (held == null) {
                    // The first locked tick records the current position; later ticks use exact
                    // equality, so any drift at all leads to a teleport.
                    session.setHeldPosition(player.position());
                } else if (!held.equals(player.position())) {
                    // Example: held at (10, 64, 10) and reported at (10.3, 64, 10), the player is
                    // sent back to (10, 64, 10) with the current yaw and pitch kept.
                    player.connection.teleport(held.x, held.y, held.z, player.getYRot(), player.getXRot());
                }
            }
        }
    }
}
