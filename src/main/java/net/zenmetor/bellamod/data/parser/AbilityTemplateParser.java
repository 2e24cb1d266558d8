/*
 * Turns one datapack JSON entry into an AbilityTemplate by copying its id, name, description,
 * type, per-level stat modifiers and cost into a new template. The class holds no state, so parse
 * can be called for any number of entries in any order.
 */
package net.zenmetor.bellamod.data.parser;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.zenmetor.bellamod.data.AbilityTemplate;
import net.zenmetor.bellamod.data.AbilityType;

/**
 * Stateless parser for Minecraft JSON datapack entry → AbilityTemplate
 */
public final class AbilityTemplateParser {

  private AbilityTemplateParser() {
  }

  /**
   * The id is stored in its string form, for example "bellamod:fireball" for that resource
   * location.
   */
  public static AbilityTemplate parse(ResourceLocation id, JsonObject json) {
    AbilityTemplate template = new AbilityTemplate();

    template.setId(id.toString());
    // Each field read here is required: Gson's get returns null for an absent member, so a missing
    // key fails with a NullPointerException rather than falling back to a default.
    template.setName(json.get("name").getAsString());
    template.setDescription(json.get("description").getAsString());
    template.setType(AbilityType.fromJson(json.get("type").getAsString()));

    JsonObject modifiers = json.getAsJsonObject("modifiers");
    template.setStrengthPerLevel(modifiers.get("strength_per_level").getAsInt());
    // Accept both old and new key name
    if (modifiers.has("constitution_per_level") && !modifiers.has("agility_per_level")) {
      // Legacy JSON using old Constitution key — map to Agility
      template.setAgilityPerLevel(modifiers.get("constitution_per_level").getAsInt());
    } else {
      // When both keys are present, agility_per_level wins; when neither is present, this read
      // fails.
      template.setAgilityPerLevel(modifiers.get("agility_per_level").getAsInt());
    }
    template.setIntelligencePerLevel(modifiers.get("intelligence_per_level").getAsInt());

    // "cost" must be an object holding integer "base" and "per_level" members.
    JsonObject cost = json.getAsJsonObject("cost");
    template.setBaseCost(cost.get("base").getAsInt());
    template.setCostPerLevel(cost.get("per_level").getAsInt());

    return template;
  }
}
