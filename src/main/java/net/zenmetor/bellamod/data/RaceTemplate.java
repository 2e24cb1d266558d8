/*
 * Holds one race definition (identity, text, three base stats, lifespan, height and appearance
 * strings, specialization and attribute lists, a race type with parent race IDs and a player model
 * template) and converts it to and from JSON through CODEC. Decoding builds a fresh instance with
 * the no-argument constructor and fills it through the setters, so each decoded template gets the
 * setters' null handling and copying and is marked non-custom. Encoding reads the same getters
 * back, turning the stored arrays into lists and the three stats into a nested base_stats object.
 * Getters and setters copy arrays and lists in both directions.
 */
package net.zenmetor.bellamod.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a template for a specific race with fixed predefined characteristics and attributes.
 * Templates include race name, description, base stats, special attributes, and a specific ID for registration.
 */
public class RaceTemplate {

    /**
     * Used as the map key by the manager, which rejects null or blank IDs; the setter turns null
     * into an empty string.
     */
    private String id;
    private String name;
    private String description;
    /**
     * The three base stats default to 10 in the no-argument constructor and also when the codec
     * finds no base_stats object or a stat missing inside it.
     */
    private int baseStrength;
    private int baseAgility;
    private int baseIntelligence;
    /**
     * Defaults to 100 here and in the codec when average_lifespan is absent.
     */
    private int averageLifespan;
    private String[] heightRange; // [minHeight, maxHeight]
    private String[] appearanceTraits;
    private String[] distinguishingFeatures;
    /**
     * These initial lists are always replaced: both constructors and every list setter store a
     * fresh ArrayList rather than the caller's list.
     */
    private List<RaceSpecialization> specializations = new ArrayList<>();
    private List<RaceAttribute> positiveAttributes = new ArrayList<>();
    private List<RaceAttribute> negativeAttributes = new ArrayList<>();
    /**
     * The codec always decodes this as false; the manager's server-folder loader sets it to true,
     * and populateFromRegistry keeps templates with this flag across reloads.
     */
    private boolean isCustom = false;
    /**
     * Stays BASE unless setRaceType is called; the setter maps null back to BASE.
     */
    private RaceType raceType = RaceType.BASE;
    /**
     * These three parent IDs and the player model template have no initializer, so the array
     * constructor leaves them null; their getters return an empty string in that case.
     */
    private String parentRaceId; // Single parent for SUB_RACE
    private String parentRace1Id; // First parent for MIXED
    private String parentRace2Id; // Second parent for MIXED
    private String playerModelTemplate; // Player model template
    
    /**
     * Codec for serializing and deserializing RaceTemplate objects to/from JSON.
     */
    public static final Codec<RaceTemplate> CODEC = RecordCodecBuilder.create(instance -> {
        // Nested codec for the base stats object
        Codec<int[]> baseStatsCodec = RecordCodecBuilder.create(statsInstance -> 
            statsInstance.group(
                Codec.INT.fieldOf("strength").orElse(10).forGetter(arr -> arr[0]),
                Codec.INT.fieldOf("agility").orElse(10).forGetter(arr -> arr[1]),
                Codec.INT.fieldOf("intelligence").orElse(10).forGetter(arr -> arr[2])
            ).apply(statsInstance, (str, agi, intel) -> new int[]{str, agi, intel})
        );
        
        // id and name must be present; every other field falls back to a default when missing, the
        // same defaults the no-argument constructor uses. The group already has sixteen fields,
        // the most RecordCodecBuilder.group accepts, so another field would have to be nested the
        // way base_stats bundles three stats into one object.
        return instance.group(
            Codec.STRING.fieldOf("id").forGetter(RaceTemplate::getId),
            Codec.STRING.fieldOf("name").forGetter(RaceTemplate::getName),
            Codec.STRING.fieldOf("description").orElse("").forGetter(RaceTemplate::getDescription),
            baseStatsCodec
                .optionalFieldOf("base_stats", new int[]{10, 10, 10})
                .forGetter(t -> new int[]{t.getBaseStrength(), t.getBaseAgility(), t.getBaseIntelligence()}),
            Codec.INT.fieldOf("average_lifespan").orElse(100).forGetter(RaceTemplate::getAverageLifespan),
            Codec.STRING.listOf().optionalFieldOf("height_range", List.of("165", "180")).forGetter(t -> List.of(t.getHeightRange())),
            Codec.STRING.listOf().optionalFieldOf("appearance_traits", List.of()).forGetter(t -> List.of(t.getAppearanceTraits())),
            Codec.STRING.listOf().optionalFieldOf("distinguishing_features", List.of()).forGetter(t -> List.of(t.getDistinguishingFeatures())),
            RaceSpecialization.CODEC.listOf().optionalFieldOf("specializations", List.of()).forGetter(RaceTemplate::getSpecializations),
            RaceAttribute.CODEC.listOf().optionalFieldOf("positive_attributes", List.of()).forGetter(RaceTemplate::getPositiveAttributes),
            RaceAttribute.CODEC.listOf().optionalFieldOf("negative_attributes", List.of()).forGetter(RaceTemplate::getNegativeAttributes),
            Codec.STRING.optionalFieldOf("race_type", "BASE").xmap(RaceType::fromString, Enum::name).forGetter(RaceTemplate::getRaceType),
            Codec.STRING.optionalFieldOf("parent_race_id", "").forGetter(RaceTemplate::getParentRaceId),
            Codec.STRING.optionalFieldOf("parent_race_1_id", "").forGetter(RaceTemplate::getParentRace1Id),
            Codec.STRING.optionalFieldOf("parent_race_2_id", "").forGetter(RaceTemplate::getParentRace2Id),
            Codec.STRING.optionalFieldOf("player_model_template", "").forGetter(RaceTemplate::getPlayerModelTemplate)
        ).apply(instance, (id, name, description, baseStatsArray, averageLifespan, heightRangeList, appearanceTraitsList, distinguishingFeaturesList, specializations,
                positiveAttributes, negativeAttributes, raceType, parentRaceId, parentRace1Id, parentRace2Id, playerModelTemplate) -> {
            // Values go through the setters instead of the array constructor so every one gets the
            // setters' null replacement and defensive copy.
            RaceTemplate template = new RaceTemplate();
            template.setId(id);
            template.setName(name);
            template.setDescription(description);
            
            // Extract base stats from array
            int[] stats = baseStatsArray != null ? baseStatsArray : new int[]{10, 10, 10};
            // The stats array is always three long: index 0 strength, 1 agility, 2 intelligence,
            // the same order the encoder packs. For example base_stats {"strength": 14} decodes to
            // 14, 10, 10 because the two missing stats fall back to 10.
            template.setBaseStrength(stats[0]);
            template.setBaseAgility(stats[1]);
            template.setBaseIntelligence(stats[2]);
            
            template.setAverageLifespan(averageLifespan);
            // Convert lists to arrays
            template.setHeightRange(heightRangeList.toArray(new String[0]));
            template.setAppearanceTraits(appearanceTraitsList.toArray(new String[0]));
            template.setDistinguishingFeatures(distinguishingFeaturesList.toArray(new String[0]));
            template.setSpecializations(specializations);
            template.setPositiveAttributes(positiveAttributes);
            template.setNegativeAttributes(negativeAttributes);
            // race_type arrives already mapped from its string by RaceType::fromString, defaulting
            // to the string BASE when absent; a null result becomes BASE in the setter, and
            // encoding writes the enum constant's name.
            template.setRaceType(raceType);
            template.setParentRaceId(parentRaceId);
            template.setParentRace1Id(parentRace1Id);
            template.setParentRace2Id(parentRace2Id);
            template.setPlayerModelTemplate(playerModelTemplate);
            // The manager's server-folder loader sets the flag to true after parsing, so here it
            // only marks codec output as non-custom.
            template.setCustom(false); // DataPack templates are not custom
            
            return template;
        });
    });
    
    /**
     * Default constructor used by the codec.
     */
    public RaceTemplate() {
        // These defaults match the codec's fallbacks, so an empty-built template holds the same
        // values a JSON with only id and name decodes to.
        this.id = "";
        this.name = "";
        this.description = "";
        this.baseStrength = 10;
        this.baseAgility = 10;
        this.baseIntelligence = 10;
        this.averageLifespan = 100;
        this.heightRange = new String[]{"165", "180"};
        this.appearanceTraits = new String[0];
        this.distinguishingFeatures = new String[0];
        this.specializations = new ArrayList<>();
        this.positiveAttributes = new ArrayList<>();
        this.negativeAttributes = new ArrayList<>();
        this.raceType = RaceType.BASE;
        this.parentRaceId = "";
        this.parentRace1Id = "";
        this.parentRace2Id = "";
        this.playerModelTemplate = "";
        this.isCustom = false;
    }
    
    /**
     * Constructor for creating a template with arrays.
     */
    public RaceTemplate(String id, String name, String description, int baseStrength, int baseAgility, 
                       int baseIntelligence, int averageLifespan, String[] heightRange, String[] appearanceTraits,
                       String[] distinguishingFeatures, List<RaceSpecialization> specializations,
                       List<RaceAttribute> positiveAttributes, List<RaceAttribute> negativeAttributes) {
        // Lists are copied and null arrays or lists replaced by defaults, but non-null arrays are
        // stored as passed. Race type stays BASE from its initializer, and the parent IDs and
        // player model template stay null until their setters run.
        this.id = id;
        this.name = name;
        this.description = description;
        this.baseStrength = baseStrength;
        this.baseAgility = baseAgility;
        this.baseIntelligence = baseIntelligence;
        this.averageLifespan = averageLifespan;
        this.heightRange = heightRange != null ? heightRange : new String[]{"165", "180"};
        this.appearanceTraits = appearanceTraits != null ? appearanceTraits : new String[0];
        this.distinguishingFeatures = distinguishingFeatures != null ? distinguishingFeatures : new String[0];
        this.specializations = specializations != null ? new ArrayList<>(specializations) : new ArrayList<>();
        this.positiveAttributes = positiveAttributes != null ? new ArrayList<>(positiveAttributes) : new ArrayList<>();
        this.negativeAttributes = negativeAttributes != null ? new ArrayList<>(negativeAttributes) : new ArrayList<>();
        this.isCustom = false;
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id != null ? id : "";
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name != null ? name : "";
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description != null ? description : "";
    }
    
    public int getBaseStrength() {
        return baseStrength;
    }
    
    public void setBaseStrength(int baseStrength) {
        this.baseStrength = baseStrength;
    }
    
    public int getBaseAgility() {
        return baseAgility;
    }
    
    public void setBaseAgility(int baseAgility) {
        this.baseAgility = baseAgility;
    }
    
    public int getBaseIntelligence() {
        return baseIntelligence;
    }
    
    public void setBaseIntelligence(int baseIntelligence) {
        this.baseIntelligence = baseIntelligence;
    }
    
    public int getAverageLifespan() {
        return averageLifespan;
    }
    
    public void setAverageLifespan(int averageLifespan) {
        this.averageLifespan = averageLifespan;
    }
    
    /**
     * Both array getters and setters clone, so changing an array passed to a setter or returned
     * from a getter does not change the template.
     */
    public String[] getHeightRange() {
        return heightRange != null ? heightRange.clone() : new String[]{"165", "180"};
    }
    
    public void setHeightRange(String[] heightRange) {
        this.heightRange = heightRange != null ? heightRange.clone() : new String[]{"165", "180"};
    }
    
    public String[] getAppearanceTraits() {
        return appearanceTraits != null ? appearanceTraits.clone() : new String[0];
    }
    
    public void setAppearanceTraits(String[] appearanceTraits) {
        this.appearanceTraits = appearanceTraits != null ? appearanceTraits.clone() : new String[0];
    }
    
    public String[] getDistinguishingFeatures() {
        return distinguishingFeatures != null ? distinguishingFeatures.clone() : new String[0];
    }
    
    public void setDistinguishingFeatures(String[] distinguishingFeatures) {
        this.distinguishingFeatures = distinguishingFeatures != null ? distinguishingFeatures.clone() : new String[0];
    }
    
    /**
     * Each call returns a new ArrayList; adding to or removing from it does not affect the
     * template, so changes must go through setSpecializations. The copy is shallow, so the
     * RaceSpecialization objects themselves are shared.
     */
    public List<RaceSpecialization> getSpecializations() {
        return new ArrayList<>(specializations);
    }
    
    public void setSpecializations(List<RaceSpecialization> specializations) {
        this.specializations = specializations != null ? new ArrayList<>(specializations) : new ArrayList<>();
    }
    
    public List<RaceAttribute> getPositiveAttributes() {
        return new ArrayList<>(positiveAttributes);
    }
    
    public void setPositiveAttributes(List<RaceAttribute> positiveAttributes) {
        this.positiveAttributes = positiveAttributes != null ? new ArrayList<>(positiveAttributes) : new ArrayList<>();
    }
    
    public List<RaceAttribute> getNegativeAttributes() {
        return new ArrayList<>(negativeAttributes);
    }
    
    public void setNegativeAttributes(List<RaceAttribute> negativeAttributes) {
        this.negativeAttributes = negativeAttributes != null ? new ArrayList<>(negativeAttributes) : new ArrayList<>();
    }
    
    public boolean isCustom() {
        return isCustom;
    }
    
    /**
     * Decides whether populateFromRegistry keeps this template when it rebuilds its map and
     * whether a datapack template with the same ID may replace it.
     */
    public void setCustom(boolean isCustom) {
        this.isCustom = isCustom;
    }
    
    public RaceType getRaceType() {
        return raceType;
    }
    
    public void setRaceType(RaceType raceType) {
        this.raceType = raceType != null ? raceType : RaceType.BASE;
    }
    
    /**
     * Returns an empty string rather than null, so callers can test isEmpty() without a null
     * check.
     */
    public String getParentRaceId() {
        return parentRaceId != null ? parentRaceId : "";
    }
    
    public void setParentRaceId(String parentRaceId) {
        this.parentRaceId = parentRaceId != null ? parentRaceId : "";
    }
    
    public String getParentRace1Id() {
        return parentRace1Id != null ? parentRace1Id : "";
    }
    
    public void setParentRace1Id(String parentRace1Id) {
        this.parentRace1Id = parentRace1Id != null ? parentRace1Id : "";
    }
    
    public String getParentRace2Id() {
        return parentRace2Id != null ? parentRace2Id : "";
    }
    
    public void setParentRace2Id(String parentRace2Id) {
        this.parentRace2Id = parentRace2Id != null ? parentRace2Id : "";
    }
    
    public String getPlayerModelTemplate() {
        return playerModelTemplate != null ? playerModelTemplate : "";
    }
    
    public void setPlayerModelTemplate(String playerModelTemplate) {
        this.playerModelTemplate = playerModelTemplate != null ? playerModelTemplate : "";
    }
    
    /**
     * Only id and name are printed; the other fields are omitted.
     */
    @Override
    public String toString() {
        return "RaceTemplate{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
