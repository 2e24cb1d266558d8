/*
 * Keeps the editable state of one race for the race creation and editing screens, validates it,
 * and turns it into a create or update network packet. A template can seed the state through the
 * constructor. Numbers are stored as text and parsed only on demand, so the GUI can hold
 * half-typed input. The intended flow is: the GUI fills fields through the setters and the three
 * live lists, validate reports the first problem as a localized message, and createCreatePacket or
 * createUpdatePacket parses and filters the fields with the same defaults. The packet builders do
 * not call validate themselves.
 */
package net.zenmetor.bellamod.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.zenmetor.bellamod.data.RaceAttribute;
import net.zenmetor.bellamod.data.RaceSpecialization;
import net.zenmetor.bellamod.data.RaceTemplate;
import net.zenmetor.bellamod.data.RaceTemplateManager;
import net.zenmetor.bellamod.data.RaceType;
import net.zenmetor.bellamod.network.packets.CreateRacePacket;
import net.zenmetor.bellamod.network.packets.UpdateRacePacket;
import net.zenmetor.bellamod.util.TextSanitizer;

/**
 * Holds all data for race creation/editing in the GUI.
 * Provides validation and packet creation.
 */
public class RaceCreationData {
    
    /* Identity info */
    private String id = "";
    /**
     * Name must contain non-whitespace and be at most 64 characters. Description may be up to 512
     * characters, and that limit is checked before the packets trim it.
     */
    private String name = "";
    private String description = "";
    
    /* Race hierarchy */
    private RaceType raceType = RaceType.BASE;
    /**
     * All three parent ids are kept whatever the race type, so switching type in the GUI does not
     * erase them. Only the entries that match raceType survive into a packet.
     */
    private String parentRaceId = "";       /* For sub-races */
    private String parentRace1Id = "";      /* For mixed races */
    private String parentRace2Id = "";      /* For mixed races */
    /**
     * Limited to 128 characters by validate and passed to the packets unchanged.
     */
    private String playerModelTemplate = "";
    
    /* Base stats */
    private String strength = "10";
    /**
     * Stats default to 10. Text that is not a whole number, such as "1.5" or "abc", is read as 10
     * by both validate and the packet builders.
     */
    private String agility = "10";
    private String intelligence = "10";
    /**
     * Holds a whole number, blank text or "Infinite" in any letter case. The blank and "Infinite"
     * cases both become -1 in a packet.
     */
    private String lifespan = "100";
    
    /* Physical traits */
    private String heightMin = "165";
    /**
     * Heights default to 165 and 180. Blank or non-numeric text falls back to those same numbers
     * when parsed.
     */
    private String heightMax = "180";
    private String appearanceTraits = "";
    private String distinguishingFeatures = "";
    
    /* Specializations and attributes */
    private final List<RaceSpecialization> specializations = new ArrayList<>();
    /**
     * These lists are final and are edited in place through their getters. The packets receive
     * shallow copies of them.
     */
    private final List<RaceAttribute> positiveAttributes = new ArrayList<>();
    private final List<RaceAttribute> negativeAttributes = new ArrayList<>();
    
    /**
     * Create data, loaded from the given template if it is not null
     */
    public RaceCreationData(RaceTemplate template) { if (template != null) loadFromTemplate(template); }
    
    /**
     * Each nullable template string becomes "" and a null race type becomes BASE, so later trim,
     * length and equals calls never meet null. Stats become text so the edit boxes can show them.
     */
    private void loadFromTemplate(RaceTemplate template) {
        this.id = template.getId() != null ? template.getId() : "";
        this.name = template.getName() != null ? template.getName() : "";
        this.description = template.getDescription() != null ? template.getDescription() : "";
        this.raceType = template.getRaceType() != null ? template.getRaceType() : RaceType.BASE;
        this.parentRaceId = template.getParentRaceId() != null ? template.getParentRaceId() : "";
        this.parentRace1Id = template.getParentRace1Id() != null ? template.getParentRace1Id() : "";
        this.parentRace2Id = template.getParentRace2Id() != null ? template.getParentRace2Id() : "";
        this.playerModelTemplate = template.getPlayerModelTemplate() != null ? template.getPlayerModelTemplate() : "";
        
        /* Load stats (convert to strings for editing) */
        this.strength = String.valueOf(template.getBaseStrength());
        this.agility = String.valueOf(template.getBaseAgility());
        this.intelligence = String.valueOf(template.getBaseIntelligence());
        // -1 is shown as "Infinite", which validate skips and the packet builders turn back into
        // -1.
        this.lifespan = template.getAverageLifespan() == -1 ? "Infinite" : String.valueOf(template.getAverageLifespan());
        
        /* Load height range */
        String[] heightRange = template.getHeightRange();
        // A missing array, or one with fewer than two entries, keeps the 165/180 defaults. The
        // entries are copied as text, so a value like "1.7" later parses to the default.
        if (heightRange != null && heightRange.length >= 2) {
            this.heightMin = heightRange[0];
            this.heightMax = heightRange[1];
        }
        
        /* Load traits (convert arrays to newline-separated strings) */
        String[] appearance = template.getAppearanceTraits();
        // Each trait becomes one line of the text box. For example, {"tall", "pale"} becomes
        // "tall\npale", which the packet builders split back on newlines.
        this.appearanceTraits = appearance != null ? String.join("\n", appearance) : "";
        
        String[] features = template.getDistinguishingFeatures();
        this.distinguishingFeatures = features != null ? String.join("\n", features) : "";
        
        /* Load specializations and attributes */
        specializations.clear();
        // Replaces the list contents rather than the list, because the fields are final and the
        // GUI holds the same list objects.
        specializations.addAll(template.getSpecializations());
        
        positiveAttributes.clear();
        positiveAttributes.addAll(template.getPositiveAttributes());
        
        negativeAttributes.clear();
        negativeAttributes.addAll(template.getNegativeAttributes());
    }
    
    /**
     * Validate all fields and return error message if invalid.
     * Returns null if valid.
     * @param isEdit not used by the checks
     */
    public String validate(boolean isEdit) {
        // Checks run in a fixed order and the first failure returns its message, so only one error
        // is reported at a time. Each message comes from a translation key turned into text with
        // getString.
        if (name.trim().isEmpty()) return Component.m_237115_("bellamod.admin.race.create.error.no_name").getString();
        if (name.length() > 64) return Component.m_237115_("bellamod.admin.race.create.error.name_too_long").getString();
        
        // Both the name and the id (typed, or the slug the name box writes into it) are capped at
        // 64 characters. The id may hold only lowercase letters, digits, underscore and hyphen, so
        // an empty id is rejected.
        if (id.isEmpty()) return Component.m_237115_("bellamod.admin.race.create.error.no_id").getString();
        if (id.length() > 64) return Component.m_237115_("bellamod.admin.race.create.error.id_too_long").getString();
        // Only lowercase ASCII letters, digits, '_' and '-' are allowed. For example, "high_elf-2"
        // passes, while "High Elf" fails on the capital letters and the space.
        if (!id.matches("^[a-z0-9_-]+$")) return Component.m_237115_("bellamod.admin.race.create.error.invalid_id_format").getString();
        if (description.length() > 512) return Component.m_237115_("bellamod.admin.race.create.error.description_too_long").getString();
        
        /* Validate stats */
        int str = parseInt(strength, 10);
        int dex = parseInt(agility, 10);
        int intel = parseInt(intelligence, 10);
        
        // Parsed values must lie in -100..100, bounds included. For example, "150" fails and
        // "-100" passes. Unparseable text becomes 10 and therefore passes.
        if (str < -100 || str > 100) return Component.m_237115_("bellamod.admin.race.create.error.invalid_base_strength").getString();
        if (dex < -100 || dex > 100) return Component.m_237115_("bellamod.admin.race.create.error.invalid_base_agility").getString();
        if (intel < -100 || intel > 100) return Component.m_237115_("bellamod.admin.race.create.error.invalid_base_intelligence").getString();
        
        /* Validate lifespan: should be whole number or infinite marker */
        if (!lifespan.trim().isEmpty() && !lifespan.equalsIgnoreCase("infinite")) {
            // Accepts -1..10000. Unparseable text becomes 100, which is inside the range, so only
            // whole numbers outside it are rejected here.
            int lifespanInt = parseInt(lifespan, 100);
            if (lifespanInt < -1 || lifespanInt > 10000)
                return Component.m_237115_("bellamod.admin.race.create.error.invalid_average_lifespan").getString();
        }
        
        /* Validate height range */
        int heightMinInt = parseInt(heightMin.isEmpty() ? "165" : heightMin, 165);
        // The empty-string substitution gives the same result as parseInt's own fallback.
        // Whitespace-only text also ends up at 165 or 180, because parseInt trims before checking.
        int heightMaxInt = parseInt(heightMax.isEmpty() ? "180" : heightMax, 180);
        
        if (heightMinInt < 50 || heightMinInt > 500)
            return Component.m_237115_("bellamod.admin.race.create.error.invalid_height_min").getString();
        
        if (heightMaxInt < 50 || heightMaxInt > 500)
            return Component.m_237115_("bellamod.admin.race.create.error.invalid_height_max").getString();
        
        // Checked only after both bounds are in 50..500. For example, min 190 and max 180 reach
        // this check and fail.
        if (heightMinInt > heightMaxInt)
            return Component.m_237115_("bellamod.admin.race.create.error.height_min_greater_than_max").getString();
        
        if (appearanceTraits.length() > 512)
            return Component.m_237115_("bellamod.admin.race.create.error.appearance_traits_too_long").getString();
        
        if (distinguishingFeatures.length() > 512)
            return Component.m_237115_("bellamod.admin.race.create.error.distinguishing_features_too_long").getString();
        
        /* Clear non-applicable parent fields based on race type */
        String validatedParentRaceId = raceType == RaceType.SUB_RACE ? parentRaceId : "";
        // The same type-based filtering as in the packet builders, so only parents that would
        // actually be sent are looked up.
        String validatedParentRace1Id = raceType == RaceType.MIXED ? parentRace1Id : "";
        String validatedParentRace2Id = raceType == RaceType.MIXED ? parentRace2Id : "";
        
        /* Validate parent races exist if specified */
        if (raceType == RaceType.SUB_RACE && !validatedParentRaceId.isEmpty()) {
            // An empty parent id skips this lookup, so a sub-race without a parent passes
            // validation. A non-empty id must be known to RaceTemplateManager, and the message
            // includes the missing id.
            RaceTemplate parentRace = RaceTemplateManager.getInstance().get(validatedParentRaceId);
            if (parentRace == null)
                return Component.m_237110_("bellamod.admin.race.create.error.parent_race_not_found", validatedParentRaceId).getString();
        }
        
        if (raceType == RaceType.MIXED) {
            if (!validatedParentRace1Id.isEmpty()) {
                RaceTemplate parent1 = RaceTemplateManager.getInstance().get(validatedParentRace1Id);
                if (parent1 == null)
                    return Component.m_237110_("bellamod.admin.race.create.error.parent_race_1_not_found", validatedParentRace1Id).getString();
            }
            if (!validatedParentRace2Id.isEmpty()) {
                RaceTemplate parent2 = RaceTemplateManager.getInstance().get(validatedParentRace2Id);
                if (parent2 == null)
                    return Component.m_237110_("bellamod.admin.race.create.error.parent_race_2_not_found", validatedParentRace2Id).getString();
            }
            
            // Identical parents are rejected only when non-empty, so a mixed race with both
            // parents blank passes.
            if (validatedParentRace1Id.equals(validatedParentRace2Id) && !validatedParentRace1Id.isEmpty())
                return Component.m_237115_("bellamod.admin.race.create.error.parent_races_same").getString();
        }
        
        if (playerModelTemplate.length() > 128)
            return Component.m_237115_("bellamod.admin.race.create.error.player_model_template_too_long").getString();
        
        // null signals success, and the caller can then build a packet.
        return null;
    }
    
    /**
     * Create a CreateRacePacket from this data
     */
    public CreateRacePacket createCreatePacket(String id) {
        /* Convert formatting to legacy color codes for display */
        String coloredName = TextSanitizer.colorizeLegacy(name);
        // Only the description is trimmed before colouring. The name keeps its surrounding spaces,
        // even though validate checked its trimmed form for emptiness.
        String coloredDescription = TextSanitizer.colorizeLegacy(description.trim());
        
        int str = parseInt(strength, 10);
        int dex = parseInt(agility, 10);
        int intel = parseInt(intelligence, 10);
        
        /* Handle lifespan: -1 is infinite */
        int lifespanInt = -1;
        // Blank text or "Infinite" becomes -1. Any other text goes through parseInt with a default
        // of 100, matching validate.
        if (!lifespan.trim().isEmpty() && !lifespan.equalsIgnoreCase("infinite"))
            lifespanInt = parseInt(lifespan, 100);
        
        /* Build height range array */
        String hMin = String.valueOf(parseInt(heightMin, 165));
        // Heights are parsed and turned back into text, so " 172 " is sent as "172" and
        // unparseable text as "165" or "180".
        String hMax = String.valueOf(parseInt(heightMax, 180));
        String[] heightRange = { hMin, hMax };
        
        /* Parse traits (split by newlines) */
        String[] appearance = appearanceTraits.trim().isEmpty() ? new String[0] : appearanceTraits.split("\n");
        // String.split drops trailing empty pieces but keeps inner ones. For example,
        // "horns\n\nscales\n" becomes {"horns", "", "scales"}.
        String[] features = distinguishingFeatures.trim().isEmpty() ? new String[0] : distinguishingFeatures.split("\n");
        
        /* Clear non-applicable parent fields based on race type */
        String validatedParentRaceId = raceType == RaceType.SUB_RACE ? parentRaceId : "";
        String validatedParentRace1Id = raceType == RaceType.MIXED ? parentRace1Id : "";
        String validatedParentRace2Id = raceType == RaceType.MIXED ? parentRace2Id : "";
        
        // The id parameter, not the id field, names the race in the packet. The lists are copied
        // so that later GUI edits to them do not change a packet already built.
        return new CreateRacePacket(id, coloredName, coloredDescription, str, dex, intel, lifespanInt,
            heightRange, appearance, features,
            new ArrayList<>(specializations), new ArrayList<>(positiveAttributes), new ArrayList<>(negativeAttributes),
            raceType, validatedParentRaceId, validatedParentRace1Id, validatedParentRace2Id, playerModelTemplate);
    }
    
    /**
     * Create an UpdateRacePacket from this data
     */
    public UpdateRacePacket createUpdatePacket(String id) {
        /* Convert formatting to legacy color codes for display */
        String coloredName = TextSanitizer.colorizeLegacy(name);
        // Builds exactly the same values as createCreatePacket. The two methods differ only in the
        // packet class they construct.
        String coloredDescription = TextSanitizer.colorizeLegacy(description.trim());
        
        int str = parseInt(strength, 10);
        int dex = parseInt(agility, 10);
        int intel = parseInt(intelligence, 10);
        
        /* Handle lifespan: -1 is infinite */
        int lifespanInt = -1;
        if (!lifespan.trim().isEmpty() && !lifespan.equalsIgnoreCase("infinite"))
            lifespanInt = parseInt(lifespan, 100);
        
        /* Build height range array */
        String hMin = String.valueOf(parseInt(heightMin, 165));
        String hMax = String.valueOf(parseInt(heightMax, 180));
        String[] heightRange = { hMin, hMax };
        
        /* Parse traits (split by newlines) */
        String[] appearance = appearanceTraits.trim().isEmpty() ? new String[0] : appearanceTraits.split("\n");
        String[] features = distinguishingFeatures.trim().isEmpty() ? new String[0] : distinguishingFeatures.split("\n");
        
        /* Clear non-applicable parent fields based on race type */
        String validatedParentRaceId = raceType == RaceType.SUB_RACE ? parentRaceId : "";
        String validatedParentRace1Id = raceType == RaceType.MIXED ? parentRace1Id : "";
        String validatedParentRace2Id = raceType == RaceType.MIXED ? parentRace2Id : "";
        
        // As in the create packet, parents that do not match raceType are sent as empty strings,
        // and the three lists are sent as copies.
        return new UpdateRacePacket(id, coloredName, coloredDescription, str, dex, intel, lifespanInt,
            heightRange, appearance, features,
            new ArrayList<>(specializations), new ArrayList<>(positiveAttributes), new ArrayList<>(negativeAttributes),
            raceType, validatedParentRaceId, validatedParentRace1Id, validatedParentRace2Id, playerModelTemplate);
    }
    
    /**
     * Turns null, blank, non-numeric or out-of-int-range text into defaultValue, so parsing never
     * throws. For example, "99999999999" overflows int and yields the default.
     */
    private int parseInt(String value, int defaultValue) {
        if (value == null || value.trim().isEmpty()) return defaultValue;
        try {
        
            // Trimming lets " 12 " parse as 12 instead of failing.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
        
            return defaultValue;
        }
    }
    
    /* Getters and setters */
    public String getId() { return id; }
    /**
     * No checks happen here. A null set through any string setter would make validate throw when
     * it calls trim or length on it.
     */
    public void setId(String id) { this.id = id; }
    
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    
    public RaceType getRaceType() { return raceType; }
    public void setRaceType(RaceType raceType) { this.raceType = raceType; }
    
    public String getParentRaceId() { return parentRaceId; }
    public void setParentRaceId(String parentRaceId) { this.parentRaceId = parentRaceId; }
    
    public String getParentRace1Id() { return parentRace1Id; }
    public void setParentRace1Id(String parentRace1Id) { this.parentRace1Id = parentRace1Id; }
    
    public String getParentRace2Id() { return parentRace2Id; }
    public void setParentRace2Id(String parentRace2Id) { this.parentRace2Id = parentRace2Id; }
    
    public String getPlayerModelTemplate() { return playerModelTemplate; }
    public void setPlayerModelTemplate(String playerModelTemplate) { this.playerModelTemplate = playerModelTemplate; }
    
    public String getStrength() { return strength; }
    public void setStrength(String strength) { this.strength = strength; }
    
    public String getAgility() { return agility; }
    public void setAgility(String agility) { this.agility = agility; }
    
    public String getIntelligence() { return intelligence; }
    public void setIntelligence(String intelligence) { this.intelligence = intelligence; }
    
    public String getLifespan() { return lifespan; }
    public void setLifespan(String lifespan) { this.lifespan = lifespan; }
    
    public String getHeightMin() { return heightMin; }
    public void setHeightMin(String heightMin) { this.heightMin = heightMin; }
    
    public String getHeightMax() { return heightMax; }
    public void setHeightMax(String heightMax) { this.heightMax = heightMax; }
    
    public String getAppearanceTraits() { return appearanceTraits; }
    public void setAppearanceTraits(String appearanceTraits) { this.appearanceTraits = appearanceTraits; }
    
    public String getDistinguishingFeatures() { return distinguishingFeatures; }
    public void setDistinguishingFeatures(String distinguishingFeatures) { this.distinguishingFeatures = distinguishingFeatures; }
    
    /**
     * These return the live lists, so callers add and remove specializations and attributes on
     * them directly.
     */
    public List<RaceSpecialization> getSpecializations() { return specializations; }
    public List<RaceAttribute> getPositiveAttributes() { return positiveAttributes; }
    public List<RaceAttribute> getNegativeAttributes() { return negativeAttributes; }
}
