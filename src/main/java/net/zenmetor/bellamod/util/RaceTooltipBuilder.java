/*
 * Builds ordered lists of Component lines for tooltips describing a race template, a single
 * specialization or a single attribute. Each static method starts from an empty list and appends
 * sections in a fixed order, with single-space entries separating them. No state is shared between
 * calls. Text from the data objects passes through TextSanitizer: colorizeLegacy turns '&' into
 * '§' and maps null to an empty string, while stripLegacyFormatting removes those codes from names
 * listed under a colored section header.
 */
package net.zenmetor.bellamod.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.zenmetor.bellamod.data.PlayerCharacterData;
import net.zenmetor.bellamod.data.RaceAttribute;
import net.zenmetor.bellamod.data.RaceSpecialization;
import net.zenmetor.bellamod.data.RaceTemplate;

/**
 * Utility class for building race-related tooltips dynamically
 */
public class RaceTooltipBuilder {

    /**
     * Build a tooltip for a race template
     */
    public static List<Component> buildRaceTooltip(RaceTemplate race, PlayerCharacterData data) {
        // The list is returned as built, with entries in display order, so callers get one entry
        // per rendered tooltip line.
        List<Component> tooltip = new ArrayList<>();
        
        // A null race yields an empty list rather than null, so callers can always iterate the
        // result.
        if (race == null) return tooltip;
        
        // Race name
        tooltip.add(Component.m_237113_(TextSanitizer.colorizeLegacy(race.getName())));
        
        // Description
        if (race.getDescription() != null && !race.getDescription().isEmpty()) {
            // The blank separator is added only inside this branch, so a race with no description
            // gets no extra empty line before the stats block.
            tooltip.add(Component.m_237113_(" "));
            // Split description into lines
            String[] descLines = race.getDescription().split("\n");
            // String.split with the default limit drops trailing empty strings, so "A\nB\n" gives
            // two entries, while a blank line in the middle is kept as an empty entry.
            for (String line : descLines) {
                tooltip.add(Component.m_237113_(TextSanitizer.colorizeLegacy(line)));
            }
        }
        
        // Base stats
        tooltip.add(Component.m_237113_(" "));
        // This header entry is built directly from its key; the stat lines below instead take
        // getString() of their label and concatenate it with the value into one string.
        tooltip.add(Component.m_237115_("bellamod.admin.race.create.base_stats"));
        // For a base strength of 12 this produces "  <label>: 12", with two leading spaces to
        // indent under the header.
        tooltip.add(Component.m_237113_("  " + Component.m_237115_("bellamod.admin.race.create.base_strength").getString() + ": " + race.getBaseStrength()));
        tooltip.add(Component.m_237113_("  " + Component.m_237115_("bellamod.admin.race.create.base_agility").getString() + ": " + race.getBaseAgility()));
        tooltip.add(Component.m_237113_("  " + Component.m_237115_("bellamod.admin.race.create.base_intelligence").getString() + ": " + race.getBaseIntelligence()));
        
        // Additional info
        tooltip.add(Component.m_237113_(" "));
        String lifespanText;
        // Only -1 selects the infinite wording; every other value, including 0 or other negatives,
        // is printed as a number.
        if (race.getAverageLifespan() == -1) {
            lifespanText = Component.m_237115_("bellamod.admin.race.create.average_lifespan").getString() + ": " +
                Component.m_237115_("bellamod.admin.race.create.average_lifespan.infinite").getString();
        } else {
            // The " years" suffix is a fixed English string appended after the number, for example
            // 80 gives "<label>: 80 years".
            lifespanText = Component.m_237115_("bellamod.admin.race.create.average_lifespan").getString() + ": " + 
                race.getAverageLifespan() + " years";
        }
        tooltip.add(Component.m_237113_(lifespanText));
        
        // Heights are strings printed as given with "cm" appended; a null array or one with fewer
        // than two entries skips the line, and entries after index 1 are ignored.
        String[] heightRange = race.getHeightRange();
        if (heightRange != null && heightRange.length >= 2) {
            tooltip.add(Component.m_237113_(Component.m_237115_("bellamod.admin.race.create.height_min").getString() + ": " + 
                heightRange[0] + "cm, " + 
                Component.m_237115_("bellamod.admin.race.create.height_max").getString() + ": " + 
                heightRange[1] + "cm"));
        }
        
        // If player data is provided, show their choices
        if (data != null) {

            // Everything in this branch depends on the player's saved choices, so it is skipped
            // entirely when data is null.
            String selectedSpecId = data.getRaceSpecialization();

            // A null or empty specialization id skips the search, leaving the positive and
            // negative attribute sections to follow.
            if (selectedSpecId != null && !selectedSpecId.isEmpty()) {
                // Find the specialization details
                for (RaceSpecialization spec : race.getSpecializations()) {
                    // Ids are matched exactly, including case; if no specialization of the race
                    // has the selected id, no specialization section is shown.
                    if (spec.getId().equals(selectedSpecId)) {
                        tooltip.add(Component.m_237113_(" "));
                        tooltip.add(Component.m_237115_("bellamod.character.creation.specializations"));
                        // The name is stripped of codes so it shows as plain text under the
                        // header, while the description below keeps its colors.
                        String specName = TextSanitizer.stripLegacyFormatting(spec.getName());
                        tooltip.add(Component.m_237113_("  - " + specName));
                        if (spec.getDescription() != null && !spec.getDescription().isEmpty()) {
                            String specDesc = TextSanitizer.colorizeLegacy(spec.getDescription());
                            // Colorizing before splitting gives the same lines as splitting first,
                            // since the replacement never touches newline characters.
                            String[] specDescLines = specDesc.split("\n");
                            for (String line : specDescLines) {
                                // Each description line is indented four spaces to sit under the "
                                // - " name bullet and is styled with ChatFormatting.GRAY.
                                tooltip.add(Component.m_237113_("    " + line).m_130940_(ChatFormatting.GRAY));
                            }
                        }
                        // The loop stops at the first match, so a duplicated id is listed only
                        // once.
                        break;
                    }
                }
            }
            
            // Selected positive attributes
            List<String> selectedAttributeIds = data.getSelectedAttributeIds();
            // Collecting into a list first lets the header below be added only when at least one
            // attribute matches.
            List<RaceAttribute> selectedPosAttrs = new ArrayList<>();
            for (RaceAttribute attr : race.getPositiveAttributes()) {
                // Order follows the race's positive attribute list, not the player's selection
                // order; selected ids that the race does not define are ignored.
                if (selectedAttributeIds.contains(attr.getId())) {
                    selectedPosAttrs.add(attr);
                }
            }
            
            // With no matching positive attributes, neither the blank separator nor the green
            // header is added.
            if (!selectedPosAttrs.isEmpty()) {
                tooltip.add(Component.m_237113_(" "));
                tooltip.add(Component.m_237115_("bellamod.character.creation.positive_attributes")
                    .m_130940_(ChatFormatting.GREEN));
                for (RaceAttribute attr : selectedPosAttrs) {
                    String attrName = TextSanitizer.stripLegacyFormatting(attr.getName());
                    tooltip.add(Component.m_237113_("  - " + attrName).m_130940_(ChatFormatting.GREEN));
                }
            }
            
            // Negative attributes (auto-applied)
            List<RaceAttribute> negAttrs = race.getNegativeAttributes();
            // Negative attributes are listed for every race attribute without checking the
            // player's selection, but only when player data was passed.
            if (!negAttrs.isEmpty()) {
                tooltip.add(Component.m_237113_(" "));
                tooltip.add(Component.m_237115_("bellamod.character.creation.negative_attributes")
                    .m_130940_(ChatFormatting.RED));
                for (RaceAttribute attr : negAttrs) {
                    String attrName = TextSanitizer.stripLegacyFormatting(attr.getName());
                    // Stripping codes from the name keeps the embedded format codes out of each
                    // red bullet line.
                    tooltip.add(Component.m_237113_("  - " + attrName).m_130940_(ChatFormatting.RED));
                }
            }
        }
        
        return tooltip;
    }
    
    /**
     * Build a tooltip for a specialization
     */
    public static List<Component> buildSpecializationTooltip(RaceSpecialization spec) {
        // Unlike buildRaceTooltip, there is no null check here, so spec must be non-null.
        List<Component> tooltip = new ArrayList<>();
        
        // Title with effect
        tooltip.add(Component.m_237113_(TextSanitizer.colorizeLegacy(spec.getName()))
            .m_130948_(Style.f_131099_.m_131136_(true)));
        
        // Description
        String desc = TextSanitizer.colorizeLegacy(spec.getDescription());
        // colorizeLegacy returns an empty string for both null and empty descriptions, so either
        // case skips the line; newlines are not split here, so the description stays one entry.
        if (!desc.isEmpty()) {
            tooltip.add(Component.m_237113_(desc));
        }
        
        // Cost
        tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.cost", spec.getPuCost()));
        
        // Stats bonuses
        if (spec.getStrengthBonus() != 0 || spec.getAgilityBonus() != 0 || spec.getIntelligenceBonus() != 0) {
            // The header appears only if at least one of the three bonuses is non-zero, and each
            // zero bonus is skipped below.
            tooltip.add(Component.m_237115_("bellamod.character.creation.tooltip.stat_bonuses"));
            if (spec.getStrengthBonus() != 0) {
                // The sign argument is "+" for positive values and empty otherwise, because a
                // negative number already carries its minus: 2 passes "+" and 2, while -1 passes
                // "" and -1.
                tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.stat_value", 
                    Component.m_237115_("bellamod.character.creation.strength").getString(), 
                    spec.getStrengthBonus() > 0 ? "+" : "", spec.getStrengthBonus()));
            }
            if (spec.getAgilityBonus() != 0) {
                tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.stat_value", 
                    Component.m_237115_("bellamod.character.creation.agility").getString(), 
                    spec.getAgilityBonus() > 0 ? "+" : "", spec.getAgilityBonus()));
            }
            if (spec.getIntelligenceBonus() != 0) {
                tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.stat_value", 
                    Component.m_237115_("bellamod.character.creation.intelligence").getString(), 
                    spec.getIntelligenceBonus() > 0 ? "+" : "", spec.getIntelligenceBonus()));
            }
        }
        
        // Abilities
        if (spec.getAbilities() != null && spec.getAbilities().length > 0) {
            // Ability strings go into the bullet template as given, without colorizing or
            // stripping.
            tooltip.add(Component.m_237115_("bellamod.character.creation.tooltip.abilities"));
            for (String ability : spec.getAbilities()) {
                tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.bullet_item", ability));
            }
        }
        
        // Restrictions
        if (spec.getRestrictions() != null && spec.getRestrictions().length > 0) {
            // Restrictions use the same bullet template as abilities and are likewise passed
            // unprocessed; a null or empty array adds no header.
            tooltip.add(Component.m_237115_("bellamod.character.creation.tooltip.restrictions"));
            for (String restriction : spec.getRestrictions()) {
                tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.bullet_item", restriction));
            }
        }
        
        return tooltip;
    }
    
    /**
     * Build a tooltip for an attribute
     */
    public static List<Component> buildAttributeTooltip(RaceAttribute attr) {
        // attr must be non-null, as its fields are read without a check.
        List<Component> tooltip = new ArrayList<>();
        
        // Title with type indicator
        Component typeLabel = attr.isPositive() ? 
            Component.m_237115_("bellamod.character.creation.tooltip.positive") : 
            Component.m_237115_("bellamod.character.creation.tooltip.negative");
        
        // The colorized name, " (", the positive or negative label and ")" form one title entry,
        // and the whole entry then gets the style derived from Style.f_131099_.
        tooltip.add(Component.m_237113_(TextSanitizer.colorizeLegacy(attr.getName()))
            .m_130946_(" (").m_7220_(typeLabel).m_130946_(")")
            .m_130948_(Style.f_131099_.m_131136_(true)));
        
        // Description
        String desc = TextSanitizer.colorizeLegacy(attr.getDescription());
        if (!desc.isEmpty()) {
            tooltip.add(Component.m_237113_(desc));
        }
        
        // Cost
        if (attr.isPositive()) {
            // Only positive attributes show a cost; negative ones show the mandatory line in its
            // place.
            tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.cost", attr.getPuCost()));
        } else {
            tooltip.add(Component.m_237115_("bellamod.character.creation.tooltip.mandatory"));
        }
        
        // Stats bonuses
        if (attr.getStrengthBonus() != 0 || attr.getAgilityBonus() != 0 || attr.getIntelligenceBonus() != 0) {
            // Same rule as for specializations: one header, then one line per non-zero bonus with
            // "+" only for positive values.
            tooltip.add(Component.m_237115_("bellamod.character.creation.tooltip.stat_bonuses"));
            if (attr.getStrengthBonus() != 0) {
                tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.stat_value", 
                    Component.m_237115_("bellamod.character.creation.strength").getString(), 
                    attr.getStrengthBonus() > 0 ? "+" : "", attr.getStrengthBonus()));
            }
            if (attr.getAgilityBonus() != 0) {
                tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.stat_value", 
                    Component.m_237115_("bellamod.character.creation.agility").getString(), 
                    attr.getAgilityBonus() > 0 ? "+" : "", attr.getAgilityBonus()));
            }
            if (attr.getIntelligenceBonus() != 0) {
                tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.stat_value", 
                    Component.m_237115_("bellamod.character.creation.intelligence").getString(), 
                    attr.getIntelligenceBonus() > 0 ? "+" : "", attr.getIntelligenceBonus()));
            }
        }
        
        // Prerequisites
        if (attr.getPrerequisites() != null && attr.getPrerequisites().length > 0) {
            // Prerequisite strings are shown unprocessed, one bullet each, and the section is left
            // out for a null or empty array.
            tooltip.add(Component.m_237115_("bellamod.character.creation.tooltip.prerequisites"));
            for (String prereq : attr.getPrerequisites()) {
                tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.bullet_item", prereq));
            }
        }
        
        return tooltip;
    }
}
