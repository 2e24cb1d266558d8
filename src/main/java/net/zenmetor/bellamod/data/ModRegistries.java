package net.zenmetor.bellamod.data;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Registry keys for template content
 */
public class ModRegistries {

    // Registry for ability templates
    public static final ResourceKey<Registry<AbilityTemplate>> ABILITY_TEMPLATES =
        ResourceKey.m_135788_(new ResourceLocation("bellamod", "ability_templates"));

    // Registry for race templates
    public static final ResourceKey<Registry<RaceTemplate>> RACE_TEMPLATES =
        ResourceKey.m_135788_(new ResourceLocation("bellamod", "race_templates"));
}
