/*
 * NeoForge constructs this entry point with the mod event bus. It registers a per-player "session"
 * attachment, the common config and a config-load logger on the mod bus, then hooks command
 * registration and the player event handler on the game bus. The six commands route to command
 * classes: /zc registers, /dl logs in, /yzing answers a color captcha, and /qpzm (permission level
 * 2) resets a player. /verify_start and /forget_trigger are the targets of the clickable links
 * built by LanguageManager.
 */
package row.com;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.slf4j.Logger;

import row.com.command.LoginCommand;
import row.com.command.RegisterCommand;
import row.com.command.ResetPasswordCommand;
import row.com.command.YZingCommand;
import row.com.event.PlayerEventHandler;

@Mod(SafeLogin.MODID)
public class SafeLogin {
    public static final String MODID = "safelogin";
    public static final Logger LOGGER = LogUtils.getLogger();
    
    /**
     * Entries queued here exist in the registry only after the register is attached to the mod bus
     * in the constructor.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = 
        DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, MODID);
    
    /**
     * A player's session is created by PlayerSession::new on first access. No serializer is set on
     * the builder, so the attachment is not written to disk with the player.
     */
    public static final Supplier<AttachmentType<PlayerSession>> PLAYER_SESSION = 
        ATTACHMENT_TYPES.register("session", () -> AttachmentType.builder(PlayerSession::new).build());
    
    /**
     * Holds the same object as Config.COMMON; its values become readable through get() once
     * NeoForge has loaded the registered spec.
     */
    public static Config.CommonConfig CONFIG;

    public SafeLogin(IEventBus modEventBus, ModContainer modContainer) {
        // Must run during construction so the deferred entries are added when the registry event
        // fires.
        ATTACHMENT_TYPES.register(modEventBus);
        
        // 注册配置并直接获取实例
        CONFIG = Config.COMMON;
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.COMMON_SPEC);
        
        modEventBus.addListener(this::onConfigLoad);
        
        LOGGER.info("Safe Login Mod initialized (Server Side Only)");
        
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
        NeoForge.EVENT_BUS.register(PlayerEventHandler.class);
    }
    
    private void onConfigLoad(ModConfigEvent event) {
        // Skips events for any other spec. Both the loading and reloading events are subtypes of
        // ModConfigEvent, so the values are logged again on every reload.
        if (event.getConfig().getSpec() != Config.COMMON_SPEC) return;
        LOGGER.info("Config loaded - Debug Mode: {}", CONFIG.debugMode.get());
        LOGGER.info("Config loaded - Second Verify: {}", CONFIG.enableSecondVerify.get());
    }
    
    private void registerCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // word() stops at the first space, so passwords cannot contain spaces. Each command
        // executes only when both arguments are present; with one argument the dispatcher reports
        // incomplete input.
        dispatcher.register(Commands.literal("zc")
            .then(Commands.argument("password", StringArgumentType.word())
                .then(Commands.argument("confirm", StringArgumentType.word())
                    .executes(RegisterCommand::execute))));
        dispatcher.register(Commands.literal("dl")
            .then(Commands.argument("password", StringArgumentType.word())
                .then(Commands.argument("confirm", StringArgumentType.word())
                    .executes(LoginCommand::execute))));
        // greedyString must be the last argument and takes the rest of the line, so color may
        // contain spaces. integer() accepts any int, including negatives.
        dispatcher.register(Commands.literal("yzing")
            .then(Commands.argument("number", IntegerArgumentType.integer())
                .then(Commands.argument("color", StringArgumentType.greedyString())
                    .executes(YZingCommand::execute))));
        // requires hides and blocks the command for sources below permission level 2.
        // EntityArgument.player() must resolve to exactly one online player.
        dispatcher.register(Commands.literal("qpzm")
            .requires(src -> src.hasPermission(2))
            .then(Commands.argument("target", EntityArgument.player())
                .executes(ResetPasswordCommand::execute)));
        // Neither link target has arguments or a permission check, so any command source can run
        // them directly.
        dispatcher.register(Commands.literal("verify_start")
            .executes(YZingCommand::startVerify));
        dispatcher.register(Commands.literal("forget_trigger")
            .executes(ResetPasswordCommand::triggerForget));
    }
}
