/*
 * Builds the mod's common configuration once, in a static initializer. It yields a typed holder
 * with two boolean settings in a "general" section, plus the spec that NeoForge loads and saves;
 * code reads the values through COMMON's fields.
 */
package row.com;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class Config {
    public static final CommonConfig COMMON;
    public static final ModConfigSpec COMMON_SPEC;

    static {
        // configure runs the CommonConfig constructor against one builder and returns both the
        // holder and the built spec, so each field is bound to an entry of that same spec.
        Pair<CommonConfig, ModConfigSpec> specPair = new ModConfigSpec.Builder()
                .configure(CommonConfig::new);
        COMMON = specPair.getLeft();
        COMMON_SPEC = specPair.getRight();
    }

    public static class CommonConfig {
        public final ModConfigSpec.BooleanValue debugMode;
        public final ModConfigSpec.BooleanValue enableSecondVerify;

        CommonConfig(ModConfigSpec.Builder builder) {
            // Both keys are placed in the "general" section, and the pop below closes it.
            builder.push("general");
            this.debugMode = builder
                    .comment("Enable debug logging. Default: false")
                    .define("debugMode", false);
            this.enableSecondVerify = builder
                    .comment("Enable second verification (captcha) when IP changes. Default: true")
                    .define("enableSecondVerify", true);
            builder.pop();
        }
    }
}
