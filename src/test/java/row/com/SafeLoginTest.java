/*
 * Drives the mod end to end through one MinecraftServer built in a static initialiser. Each test
 * joins players with a name, IP and client language and sends chat commands with SERVER.command.
 * It then checks the text sent back, the session attachment, the per-player data file or the
 * outcome of events posted on the NeoForge bus. The server, the config folder and the player data
 * are shared by all tests, so each test uses its own player names, and the one test that edits the
 * config file puts it back in a finally block. said clears a player's messages, so each check sees
 * only what the latest steps produced.
 */
package row.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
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
import org.junit.jupiter.api.Test;

import row.com.event.PlayerEventHandler;

/**
 * Plays the mod through the stand-in server, started once per JVM in the surefire working folder
 * under target/.
 */
class SafeLoginTest {
    private static final Path CONFIG_FILE = Paths.get("config", "safelogin-common.toml");
    /**
     * Static, so the config folder is wiped and the server built once, before the first test of
     * the class.
     */
    private static final MinecraftServer SERVER = start();

    private static MinecraftServer start() {
        try {
            if (Files.exists(Paths.get("config"))) {
                try (Stream<Path> files = Files.walk(Paths.get("config"))) {
                    // Reverse path order puts each file before its folder, since Files.delete
                    // fails on a non-empty folder: config/safelogin/players/x.dat goes before
                    // config/safelogin/players, and that before config.
                    for (Path file : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                        Files.delete(file);
                    }
                }
            }
            return new MinecraftServer();
        } catch (IOException e) {
            // A static initialiser cannot throw IOException, so a failure here surfaces as
            // ExceptionInInitializerError and fails every test.
            throw new IllegalStateException(e);
        }
    }

    private static ServerPlayer join(String name, String ip, String language) throws IOException {
        // Joins with 0 as the last argument; forgottenPasswordIsResetByAnOp passes 2 for its op.
        return SERVER.join(name, ip, language, 0);
    }

    /** Everything the player was told since the last call, with click actions. */
    private static String said(ServerPlayer player) {
        String all = player.messages.stream().map(ServerPlayer::describe).collect(Collectors.joining("\n"));
        player.messages.clear();
        return all;
    }

    /** A player who registered with password abcd from ip, then left and joined again from ip. */
    private static ServerPlayer registered(String name, String registerIp, String ip) throws IOException {
        ServerPlayer player = join(name, registerIp, "en_us");
        // Registering logs the player in; leaving and joining again gives a new, logged-out player
        // who must use /dl, and a different ip sends that /dl to the colour challenge.
        SERVER.command(player, "/zc abcd abcd");
        SERVER.removePlayer(player);
        player = join(name, ip, "en_us");
        // Drops the join prompt so the caller sees only its own replies.
        said(player);
        return player;
    }

    private static PlayerSession session(ServerPlayer player) {
        return player.getData(SafeLogin.PLAYER_SESSION);
    }

    private static Path dataFile(ServerPlayer player) {
        return Paths.get("config", "safelogin", "players", player.getUUID() + ".dat");
    }

    @Test
    void loadingWritesTheConfigAndRegistersCommands() throws IOException {
        String config = Files.readString(CONFIG_FILE);
        assertTrue(config.startsWith("[general]"), config);
        assertTrue(config.contains("debugMode = false") && config.contains("enableSecondVerify = true"), config);
        ServerPlayer player = join("loader", "127.0.0.1", "en_us");
        said(player);
        // Only the absence of Unknown command is checked, so a reply about missing arguments still
        // passes.
        for (String command : List.of("/zc", "/dl", "/yzing", "/verify_start", "/forget_trigger")) {
            SERVER.command(player, command);
            assertFalse(said(player).startsWith("Unknown command"), command);
        }
    }

    @Test
    void registerChecksBothPasswordsAndLogsIn() throws IOException {
        ServerPlayer player = join("reg", "127.0.0.1", "en_us");
        said(player);
        SERVER.command(player, "/zc abcd abce");
        assertEquals("Passwords do not match!", said(player));
        // abc fails and abcd below passes, so the shortest allowed password is 4 characters.
        SERVER.command(player, "/zc abc abc");
        assertEquals("Password must be at least 4 characters!", said(player));
        assertFalse(Files.exists(dataFile(player)));

        SERVER.command(player, "/zc abcd abcd");
        assertEquals("Registration successful! Welcome to the server!", said(player));
        assertTrue(session(player).isLoggedIn());
        String stored = Files.readString(dataFile(player));
        // The file must hold neither the password nor the IP as plain text.
        assertFalse(stored.contains("abcd") || stored.contains("127.0.0.1"), stored);

        SERVER.command(player, "/zc abcd abcd");
        assertEquals("You are already registered, please use /dl to login", said(player));
    }

    @Test
    void loginFromTheSameIp() throws IOException {
        ServerPlayer stranger = join("nodata", "127.0.0.1", "en_us");
        said(stranger);
        // With no data file, /dl reports a data error instead of checking the password.
        SERVER.command(stranger, "/dl abcd abcd");
        assertEquals("Data error, please re-register", said(stranger));

        ServerPlayer player = registered("login", "127.0.0.1", "127.0.0.1");
        SERVER.command(player, "/dl abcd abce");
        assertEquals("Passwords do not match!", said(player));
        SERVER.command(player, "/dl abce abce");
        assertEquals("Wrong password!\n点击 [Forgot Password] (click: run /forget_trigger)", said(player));
        // A wrong password leaves the session logged out.
        assertFalse(session(player).isLoggedIn());
        SERVER.command(player, "/dl abcd abcd");
        assertEquals("Login successful!", said(player));
        assertTrue(session(player).isLoggedIn());
        SERVER.command(player, "/dl abcd abcd");
        assertEquals("You are already logged in!", said(player));

        // The same-IP login must also work for an IPv6 address, whose text contains colons.
        ServerPlayer ipv6 = registered("login6", "2001:db8::7", "2001:db8::7");
        SERVER.command(ipv6, "/dl abcd abcd");
        assertEquals("Login successful!", said(ipv6));
    }

    @Test
    void aNewIpNeedsTheColourChallenge() throws IOException {
        ServerPlayer player = registered("mover", "127.0.0.1", "127.0.0.2");
        // Before /dl has flagged the new IP, both /verify_start and /yzing say no verification is
        // running.
        SERVER.command(player, "/verify_start");
        SERVER.command(player, "/yzing 1 红");
        assertEquals("You are not in verification mode\nYou are not in verification mode", said(player));

        SERVER.command(player, "/dl abcd abcd");
        assertEquals("IP address differs from last login. For security, please\n"
                + "[Start Verification] (click: run /verify_start)", said(player));
        SERVER.command(player, "/verify_start");
        String challenge = said(player);
        // The numbers and target come from the session, not from parsing the chat, so the expected
        // text can be built from them.
        Map<String, Integer> numbers = session(player).getChallengeMap();
        String target = session(player).getTargetColor();
        StringBuilder expected = new StringBuilder("=== Verification Code ===");
        // The five colours are listed in this fixed order, each as a clickable /yzing line.
        for (String color : List.of("红", "蓝", "绿", "黄", "紫")) {
            int number = numbers.get(color);
            expected.append('\n').append(color).append(": ").append(number)
                    .append(" (click: run /yzing ").append(number).append(' ').append(color).append(')');
        }
        expected.append("\nPlease enter the number for ").append(target).append(" color\nCommand: /yzing number ").append(target);
        assertEquals(expected.toString(), challenge);

        SERVER.command(player, "/yzing 1 橙");
        assertEquals("Invalid color", said(player));
        // % binds tighter than +, so (n + 1) % 10 is computed as an int first; it is a wrong
        // answer for any n from 0 to 9, e.g. 9 gives 0.
        SERVER.command(player, "/yzing " + (numbers.get(target) + 1) % 10 + " " + target);
        String other = target.equals("红") ? "蓝" : "红";
        // The right number for a colour other than the target must fail as well.
        SERVER.command(player, "/yzing " + numbers.get(other) + " " + other);
        assertEquals("Verification failed, please retry or contact admin\n"
                + "Verification failed, please retry or contact admin", said(player));
        // Failed answers keep the challenge open: the correct answer below still succeeds.
        assertFalse(session(player).isLoggedIn());

        SERVER.command(player, "/yzing " + numbers.get(target) + " " + target);
        assertEquals("Verification passed! IP updated, welcome back!", said(player));
        assertTrue(session(player).isLoggedIn());

        SERVER.removePlayer(player);
        player = join("mover", "127.0.0.2", "en_us");
        SERVER.command(player, "/dl abcd abcd");
        assertTrue(said(player).endsWith("Login successful!"));
    }

    @Test
    void withSecondVerifyOffANewIpLogsInDirectly() throws IOException {
        ServerPlayer player = registered("trusting", "127.0.0.1", "127.0.0.3");
        String defaults = Files.readString(CONFIG_FILE);
        // Turns the option off in the file and reloads; finally restores the default text and
        // reloads so later tests see it.
        Files.writeString(CONFIG_FILE, defaults.replace("enableSecondVerify = true", "enableSecondVerify = false"));
        try {
            SERVER.loadConfigs();
            SERVER.command(player, "/dl abcd abcd");
            assertEquals("Login successful!\n二次验证已禁用，直接放行", said(player));
            SERVER.command(player, "/yzing 1 红");
            assertEquals("二次验证已禁用，无需验证", said(player));
        } finally {
            Files.writeString(CONFIG_FILE, defaults);
            SERVER.loadConfigs();
        }
        SERVER.removePlayer(player);
        player = join("trusting", "127.0.0.3", "en_us");
        SERVER.command(player, "/dl abcd abcd");
        assertTrue(said(player).endsWith("Login successful!"));
    }

    @Test
    void forgottenPasswordIsResetByAnOp() throws IOException {
        ServerPlayer op = SERVER.join("admin", "127.0.0.1", "en_us", 2);
        ServerPlayer plain = join("bystander", "127.0.0.1", "en_us");
        ServerPlayer player = registered("forgetful", "127.0.0.1", "127.0.0.1");
        said(op);
        said(plain);

        SERVER.command(player, "/forget_trigger");
        assertEquals("Request submitted to admin, please wait.", said(player));
        String alert = said(op);
        assertTrue(alert.contains("!! forgetful forgot password !!"), alert);
        assertTrue(alert.contains("(click: suggest /qpzm forgetful)"), alert);
        // Only the op is alerted; the bystander hears nothing.
        assertEquals("", said(plain));

        SERVER.command(plain, "/qpzm forgetful");
        // A non-op cannot see /qpzm at all; the reply is the same as for a command that does not
        // exist.
        assertEquals("Unknown command: qpzm forgetful", said(plain));
        // An offline name is refused and the player's file is kept.
        SERVER.command(op, "/qpzm nobody");
        assertEquals("Parameter error, please specify an online player", said(op));
        assertTrue(Files.exists(dataFile(player)));

        // The reset deletes the data file, kicks the player with a reason and removes them from
        // the player list.
        SERVER.command(op, "/qpzm forgetful");
        assertEquals("Reset forgetful's data and kicked", said(op));
        assertEquals("Admin has reset your password, please re-register", player.connection.getDisconnectReason().getString());
        assertFalse(SERVER.getPlayerList().getPlayers().contains(player));
        assertFalse(Files.exists(dataFile(player)));
    }

    @Test
    void joinPromptsSpeakTheClientLanguage() throws IOException {
        String english = said(join("newcomer", "127.0.0.1", "en_us"));
        assertTrue(english.contains(" Welcome! Please register.\n"
                + "[Click to enter /zc password confirm] (click: suggest /zc )\nExample: /zc 123456 123456"), english);
        String chinese = said(join("xinren", "127.0.0.1", "zh_cn"));
        assertTrue(chinese.contains(" 欢迎首次进入服务器！请注册 \n[点击输入 /zc 密码 确认密码] (click: suggest /zc )"), chinese);

        ServerPlayer player = registered("returning", "127.0.0.1", "127.0.0.1");
        SERVER.removePlayer(player);
        String login = said(join("returning", "127.0.0.1", "en_us"));
        assertTrue(login.contains(" Please log in.\n[Click to enter /dl password confirm] (click: suggest /dl )\n"
                + "If forgot password, click [Forgot Password] (click: run /forget_trigger)"), login);
    }

    @Test
    void idlePlayersAreKickedAfterThirtySeconds() throws Exception {
        ServerPlayer unregistered = join("idle", "127.0.0.1", "en_us");
        ServerPlayer loggedOut = registered("idleagain", "127.0.0.1", "127.0.0.1");
        ServerPlayer quick = join("quick", "127.0.0.1", "en_us");
        SERVER.command(quick, "/zc abcd abcd");
        // 29 s and then 2.5 s more bracket the 30-second timeout with room for scheduling delay,
        // so this test takes over 31 s.
        Thread.sleep(29_000);
        assertNull(unregistered.connection.getDisconnectReason());
        Thread.sleep(2_500);
        assertEquals("注册超时 (30秒)", unregistered.connection.getDisconnectReason().getString());
        assertEquals("Login timeout (30s)", loggedOut.connection.getDisconnectReason().getString());
        // Players left online by other tests are ignored; of this test's players only quick, who
        // registered and so logged in, is still online.
        assertEquals(List.of(quick), SERVER.getPlayerList().getPlayers().stream()
                .filter(p -> p.getName().getString().startsWith("idle") || p == quick).collect(Collectors.toList()));
    }

    private static <T extends Event> T post(T event) {
        // post hands back the same event, so its result can be read straight off the call.
        return NeoForge.EVENT_BUS.post(event);
    }

    private static boolean has(ServerPlayer player, ItemStack stack) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (ItemStack.matches(player.getInventory().getItem(slot), stack)) return true;
        }
        return false;
    }

    /** Posts one event of each kind that PlayerEventHandler handles and checks whether it was stopped. */
    private static void assertHeld(ServerPlayer player, boolean held) {
        // The inventory is emptied first, so has() only finds what the handlers put back.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            player.getInventory().setItem(slot, ItemStack.EMPTY);
        }
        LivingEntity mob = new LivingEntity();
        // Damage is checked both ways: the player hurt by a mob and a mob hurt by the player.
        List<ICancellableEvent> cancellable = List.of(new BlockEvent.BreakEvent(player), new BlockEvent.EntityPlaceEvent(player),
                new PlayerInteractEvent.RightClickBlock(player), new PlayerInteractEvent.LeftClickBlock(player),
                new PlayerInteractEvent.RightClickItem(player), new PlayerInteractEvent.EntityInteract(player),
                new AttackEntityEvent(player), new LivingIncomingDamageEvent(player, new DamageSource(mob)),
                new LivingIncomingDamageEvent(mob, new DamageSource(player)));
        for (ICancellableEvent event : cancellable) {
            post((Event) event);
            assertEquals(held, event.isCanceled(), event.getClass().getSimpleName());
        }

        ItemStack tossed = new ItemStack("stone", 3);
        assertEquals(held, post(new ItemTossEvent(new ItemEntity(tossed), player)).isCanceled());
        // A cancelled toss must also put the stack back into the inventory.
        assertEquals(held, has(player, tossed));
        // Pickup uses a TriState instead of cancelling: FALSE blocks it and DEFAULT leaves the
        // usual rules.
        assertEquals(held ? TriState.FALSE : TriState.DEFAULT, post(new ItemEntityPickupEvent.Pre(player)).canPickup());

        CraftingContainer grid = new CraftingContainer(4);
        grid.setItem(2, new ItemStack("plank", 2));
        ItemStack result = new ItemStack("stick", 4);
        player.containerMenu = new CraftingMenu();
        // While held, the craft is undone: the stick result and the two planks in grid slot 2 are
        // emptied, the planks return to the inventory and the menu falls back to the player's own.
        post(new PlayerEvent.ItemCraftedEvent(player, result, grid));
        assertEquals(held, result.isEmpty());
        assertEquals(held, grid.getItem(2).isEmpty());
        assertEquals(held, has(player, new ItemStack("plank", 2)));
        assertEquals(held, player.containerMenu == player.inventoryMenu);

        player.containerMenu = new CraftingMenu();
        // Opening any container while held closes it back to the inventory menu.
        post(new PlayerContainerEvent.Open(player));
        assertEquals(held, player.containerMenu == player.inventoryMenu);

        // Target changes are blocked both ways, giving a null target: a mob choosing the player
        // and the player choosing a mob.
        assertEquals(held ? null : player, post(new LivingChangeTargetEvent(mob, player)).getNewAboutToBeSetTarget());
        assertEquals(held ? null : mob, post(new LivingChangeTargetEvent(player, mob)).getNewAboutToBeSetTarget());

        player.setDeltaMovement(1, 2, 3);
        // A held player's motion is cleared on a tick, with x checked; a spectator keeps x at 1
        // whether held or not.
        post(new PlayerTickEvent.Pre(player));
        assertEquals(held ? 0 : 1, player.getDeltaMovement().x);
        player.setSpectator(true);
        player.setDeltaMovement(1, 2, 3);
        post(new PlayerTickEvent.Pre(player));
        assertEquals(1, player.getDeltaMovement().x);
        player.setSpectator(false);

        Vec3 start = player.position();
        player.setPos(start.x + 1, start.y, start.z);
        // A one-block step in x is pulled back to the start only while held.
        post(new PlayerTickEvent.Pre(player));
        assertEquals(held, player.position().equals(start));
    }

    @Test
    void nothingWorksUntilLoggedIn() throws Exception {
        ServerPlayer player = join("guarded", "127.0.0.1", "en_us");
        CountDownLatch tickRuns = new CountDownLatch(1);
        CountDownLatch tickEnds = new CountDownLatch(1);
        // Another thread blocks the server thread with a task that signals tickRuns and then waits
        // for tickEnds.
        new Thread(() -> SERVER.executeBlocking(() -> {
            tickRuns.countDown();
            try {
                tickEnds.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        })).start();
        // The slot is changed only once the server thread is busy, so the check below shows the
        // rollback waits for that thread.
        tickRuns.await();
        try {
            player.getInventory().setItem(5, new ItemStack("dirt", 1));
            Thread.sleep(200);
            assertFalse(player.getInventory().getItem(5).isEmpty(), "no rollback while the server thread is busy");
        } finally {
            // Released in finally, so a failed assertion does not leave the server thread blocked
            // for the later tests.
            tickEnds.countDown();
        }
        // Polls for up to 40 × 25 ms = 1 s while the rollback catches up.
        for (int wait = 0; wait < 40 && !player.getInventory().getItem(5).isEmpty(); wait++) {
            Thread.sleep(25);
        }
        assertTrue(player.getInventory().getItem(5).isEmpty(), "changed slot rolled back");
        // Stops the rollback loop, so it does not undo what the handlers give back.
        PlayerEventHandler.stopInventoryRollback(player);
        assertHeld(player, true);

        // Registering logs the player in, after which the same events pass and slot changes stay.
        SERVER.command(player, "/zc abcd abcd");
        assertHeld(player, false);
        player.getInventory().setItem(5, new ItemStack("dirt", 1));
        Thread.sleep(200);
        assertFalse(player.getInventory().getItem(5).isEmpty());
    }

    @Test
    void aDeathRespawnKeepsTheLogin() throws IOException {
        ServerPlayer player = registered("mortal", "127.0.0.1", "127.0.0.1");
        SERVER.command(player, "/dl abcd abcd");
        // respawn gives a new player object whose session is still logged in and who is sent
        // nothing, so no login prompt appears.
        ServerPlayer respawned = SERVER.respawn(player);
        assertNotSame(player, respawned);
        assertTrue(session(respawned).isLoggedIn());
        assertEquals("", said(respawned));
    }

    @Test
    void anAlteredDataFileMeansUnregistered() throws IOException {
        ServerPlayer player = registered("tampered", "127.0.0.1", "127.0.0.1");
        SERVER.removePlayer(player);
        String stored = Files.readString(dataFile(player));
        // Swaps the first character for another (B if it was A, else A), altering the content
        // while keeping its length.
        Files.writeString(dataFile(player), (stored.charAt(0) == 'A' ? "B" : "A") + stored.substring(1));
        String prompt = said(join("tampered", "127.0.0.1", "en_us"));
        assertTrue(prompt.contains("Welcome! Please register."), prompt);
    }
}
