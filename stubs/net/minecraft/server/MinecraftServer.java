// Stand-in for the Minecraft dedicated server with NeoForge: loads the mod, its config and its commands,
// then plays the players typed on standard input (see README). One server per JVM, as in the game.
package net.minecraft.server;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import row.com.SafeLogin;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final Level level = new Level(false);
    private final IEventBus modBus = BusBuilder.builder().build();
    private final ModContainer container;
    private final CommandDispatcher<CommandSourceStack> dispatcher;
    /** The server thread: what players do, and the tasks handed to it, run here one at a time. */
    private final ExecutorService serverThread = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Server thread");
        thread.setDaemon(true);
        return thread;
    });

    /** Loads the mod as NeoForge does: metadata check, construction, config, commands. */
    public MinecraftServer() throws IOException {
        String modId;
        try (InputStream in = MinecraftServer.class.getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            if (in == null) throw new IllegalStateException("META-INF/neoforge.mods.toml not found");
            List<Config> mods = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).get("mods");
            modId = mods.get(0).get("modId");
        }
        if (!SafeLogin.class.getAnnotation(Mod.class).value().equals(modId)) {
            throw new IllegalStateException("mod id " + modId + " in neoforge.mods.toml does not match @Mod of SafeLogin");
        }
        container = new ModContainer(modId);
        new SafeLogin(modBus, container);
        loadConfigs();
        dispatcher = NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(new CommandDispatcher<>())).getDispatcher();
    }

    /** Reads each registered config from config/, writing defaults where missing, and tells the mod. */
    public void loadConfigs() throws IOException {
        for (ModConfig config : container.getConfigs()) {
            config.getSpec().load(Paths.get("config", config.getFileName()));
            modBus.post(new ModConfigEvent(config));
        }
    }

    /** Runs task on the server thread and waits for it to finish. */
    public void executeBlocking(Runnable task) {
        if (Thread.currentThread().getName().equals("Server thread")) {
            task.run();
            return;
        }
        try {
            serverThread.submit(task).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerPlayer join(String name, String ip, String language, int permissionLevel) throws IOException {
        ServerPlayer player = new ServerPlayer(this, name, language, permissionLevel);
        // Every player here connects from port 50000, while a real connection carries the client's
        // own port.
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(ip), 50000);
        executeBlocking(() -> {
            new ServerGamePacketListenerImpl(player, address);
            playerList.getPlayers().add(player);
            // Only the join-level event is posted here, while NeoForge also posts
            // PlayerEvent.PlayerLoggedInEvent when a player logs in.
            NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, level));
        });
        return player;
    }

    /** The player types line, a command with its leading slash; a parse error reaches the player in red. */
    public void command(ServerPlayer player, String line) {
        CommandSourceStack source = new CommandSourceStack(player);
        executeBlocking(() -> {
            try {
                dispatcher.execute(line.substring(1), source);
            } catch (CommandSyntaxException e) {
                source.sendFailure(Component.literal(e.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
            }
        });
    }

    /** The player dies and respawns as a new player object on the same connection. */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerPlayer player = new ServerPlayer(this, old.getName().getString(), old.getLanguage(), old.getPermissionLevel());
        executeBlocking(() -> {
            old.remove();
            old.connection.player = player;
            player.connection = old.connection;
            playerList.getPlayers().set(playerList.getPlayers().indexOf(old), player);
            NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, true));
            // No PlayerEvent.PlayerRespawnEvent is posted here, unlike NeoForge after a respawn.
            NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, level));
        });
        return player;
    }

    /**
     * No PlayerEvent.PlayerLoggedOutEvent is posted here, unlike NeoForge when a player leaves.
     */
    public void removePlayer(ServerPlayer player) {
        player.remove();
        playerList.getPlayers().remove(player);
    }

    public static void main(String[] args) throws IOException {
        MinecraftServer server = new MinecraftServer();
        System.out.println("Server started. Type: join NAME IP [LANGUAGE] [LEVEL] | NAME /COMMAND | respawn NAME | leave NAME | stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] words = line.trim().split(" +");
            if (words.length < 2) continue;
            if (words[0].equals("join") && words.length >= 3) {
                server.join(words[1], words[2], words.length > 3 ? words[3] : "en_us", words.length > 4 ? Integer.parseInt(words[4]) : 0);
                continue;
            }
            boolean playerFirst = words[1].startsWith("/");
            ServerPlayer player = server.playerList.getPlayerByName(playerFirst ? words[0] : words[1]);
            if (player == null) {
                System.out.println("No such player online: " + line);
            } else if (playerFirst) {
                server.command(player, line.trim().substring(words[0].length()).trim());
            } else if (words[0].equals("respawn")) {
                server.respawn(player);
            } else if (words[0].equals("leave")) {
                server.removePlayer(player);
            } else {
                System.out.println("Unknown line: " + line);
            }
        }
        System.exit(0);
    }
}
