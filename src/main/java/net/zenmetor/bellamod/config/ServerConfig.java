package net.zenmetor.bellamod.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Server configuration for character creation.
 */
public class ServerConfig {

    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec SPEC;

    // ==================== CHARACTER CREATION ====================

    /**
     * Initial number of Ability Points (AP) that new characters start with.
     * This is the starting budget for choosing abilities during character creation.
     */
    public static final ForgeConfigSpec.IntValue INITIAL_SKILL_POINTS;

    static {
        // Character Creation Section
        BUILDER.push("Character Creation");

        // The allowed range is 0 to Integer.MAX_VALUE, so a negative starting budget cannot be
        // configured. Forge replaces an out-of-range value in the file with the default of 35.
        INITIAL_SKILL_POINTS = BUILDER
            .comment("Initial Ability Points (AP) that new characters start with when creating their character")
            .comment("This is the starting amount of AP available during character creation")
            .defineInRange("initialSkillPoints", 35, 0, Integer.MAX_VALUE);

        BUILDER.pop();

        // Build the spec after every define and the matching pop(). Values defined later would not
        // belong to SPEC.
        SPEC = BUILDER.build();
    }

    /**
     * Returns the initial number of Ability Points for new characters.
     */
    public static int getInitialSkillPoints() {
        // Forge throws if this is read before the server config has been loaded.
        return INITIAL_SKILL_POINTS.get();
    }
}
