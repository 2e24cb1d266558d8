/*
 * Describes one ability that characters can take. Instances come from datapack JSON through CODEC
 * or from the constructors, and setters turn null strings and types into safe defaults. Each stat
 * modifier grows linearly with level, and cost is a base plus a per-level increment. A UUID
 * whitelist with an include or exclude mode decides which players may use the template.
 * createAbility clamps the level to 1..5 and turns the template into a CharacterAbility, copying
 * its name, description and type and storing the modifiers and cost computed for that level.
 */
package net.zenmetor.bellamod.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.zenmetor.bellamod.util.TextSanitizer;

/**
 * Szablon definiujący dostępną zdolność w systemie postaci.
 * Szablony są ładowane z DataPack.
 *
 * Lokacja w datapack: data/bellamod/bellamod/ability_templates/
 *
 */
public class AbilityTemplate {

    /**
     * Key under which AbilityTemplateManager stores the template; setId stores an empty string
     * instead of null.
     */
    private String id;
    private String name;
    private String description;
    /**
     * setType replaces null with OFFENSIVE, so templates built through setters or the codec always
     * have a type.
     */
    private AbilityType type;

    // Modyfikatory podstawowych statystyk na poziom
    private int strengthPerLevel;
    /**
     * Multiplied by the level, floored at 1, in calculateAgility, the same way as strength and
     * intelligence.
     */
    private int agilityPerLevel;
    private int intelligencePerLevel;

    // Rozdzielona wartość (liniowe obliczenie cost: base + per_level * (level - 1))
    private int baseCost;
    /**
     * Added once for each level above the first. For example, base 3 and per-level 2 give 3, 5, 7,
     * 9 and 11 for levels 1 to 5.
     */
    private int costPerLevel;

    // Czy jest customowy vs. z datapack
    private boolean isCustom = false;

    // Lista UUID-ów graczy objętych whitelistą (pusta lista = wszyscy)
    private List<UUID> whitelist = new ArrayList<>();

    // Tryb whitelisty (true = inkluzywny, false = wykluczający)
    private boolean whitelistMode = true;

    /**
     * Codec używany przez DataPackRegistries.
     */
    public static final Codec<AbilityTemplate> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                Codec.STRING.fieldOf("id").forGetter(AbilityTemplate::getId),
                Codec.STRING.fieldOf("name").forGetter(AbilityTemplate::getName),
                Codec.STRING.fieldOf("description").orElse("").forGetter(AbilityTemplate::getDescription),
                Codec.STRING.fieldOf("type")
                    .xmap(AbilityType::fromJson, AbilityType::name)
                    .forGetter(AbilityTemplate::getType),
                // modifiers: { strength_per_level, agility_per_level, intelligence_per_level }
                RecordCodecBuilder.<int[]>create(modifiers ->
                    modifiers.group(
                        Codec.INT.fieldOf("strength_per_level").orElse(0).forGetter(a -> a[0]),
                        Codec.INT.fieldOf("agility_per_level").orElse(0).forGetter(a -> a[1]),
                        Codec.INT.fieldOf("intelligence_per_level").orElse(0).forGetter(a -> a[2])
                    ).apply(modifiers, (str, agi, intel) -> new int[]{str, agi, intel})
                ).fieldOf("modifiers").forGetter(t -> new int[]{
                    t.getStrengthPerLevel(), t.getAgilityPerLevel(), t.getIntelligencePerLevel()
                }),
                RecordCodecBuilder.<int[]>create(cost ->
                    cost.group(
                        Codec.INT.fieldOf("base").orElse(1).forGetter(a -> a[0]),
                        Codec.INT.fieldOf("per_level").orElse(1).forGetter(a -> a[1])
                    ).apply(cost, (base, perLevel) -> new int[]{base, perLevel})
                ).fieldOf("cost").forGetter(t -> new int[]{t.getBaseCost(), t.getCostPerLevel()}),
                Codec.BOOL.optionalFieldOf("custom", false).forGetter(AbilityTemplate::isCustom),
                // whitelist: lista UUID-ów jako stringi
                Codec.STRING.listOf().optionalFieldOf("whitelist", List.of())
                    .forGetter(t -> t.getWhitelist().stream().map(UUID::toString).toList()),
                // whitelistMode: tryb whitelisty
                Codec.BOOL.optionalFieldOf("whitelist_mode", true).forGetter(AbilityTemplate::isWhitelistMode)
            ).apply(instance, (id, name, desc, type, mods, cost, custom, whitelist, whitelistMode) -> {
                // Decoding goes through the setters, so their null handling and whitelist copying
                // apply. The required "modifiers" and "cost" objects arrive as int arrays whose
                // inner fields default to 0 for modifiers and 1 for cost, while "type" is read
                // through AbilityType.fromJson and written back as the enum name.
                AbilityTemplate template = new AbilityTemplate();
                template.setId(id);
                template.setName(name);
                template.setDescription(desc);
                template.setType(type);
                // Array order matches the nested codec: index 0 is strength, 1 is agility and 2 is
                // intelligence.
                template.setStrengthPerLevel(mods[0]);
                template.setAgilityPerLevel(mods[1]);
                template.setIntelligencePerLevel(mods[2]);
                // Index 0 holds "base" and index 1 holds "per_level", both defaulting to 1 when
                // absent.
                template.setBaseCost(cost[0]);
                template.setCostPerLevel(cost[1]);
                template.setCustom(custom);
                // The whitelist JSON holds strings, which TextSanitizer.parseUuidList turns into
                // UUIDs; encoding writes them back with UUID.toString.
                template.setWhitelist(TextSanitizer.parseUuidList(whitelist));
                template.setWhitelistMode(whitelistMode);
                return template;
            })
    );

    /**
     * Leaves the per-level modifiers and both cost fields at 0; whitelistMode stays true from its
     * initializer.
     */
    public AbilityTemplate() {
        this.id = "";
        this.name = "";
        this.description = "";
        this.type = AbilityType.OFFENSIVE;
        this.isCustom = false;
        this.whitelist = new ArrayList<>();
    }

    /**
     * Assigns the fields directly rather than through the setters, so null arguments are kept.
     * isCustom stays false, the whitelist stays empty and the mode stays inclusive from the field
     * initializers.
     */
    public AbilityTemplate(String id, String name, String description, AbilityType type,
                           int strPerLevel, int agiPerLevel, int intPerLevel,
                           int baseCost, int costPerLevel) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.strengthPerLevel = strPerLevel;
        this.agilityPerLevel = agiPerLevel;
        this.intelligencePerLevel = intPerLevel;
        this.baseCost = baseCost;
        this.costPerLevel = costPerLevel;
    }

    // ==================== GETTERS/SETTERS ====================

    public String getId() { return id; }
    public void setId(String id) { this.id = (id == null) ? "" : id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = (name == null) ? "" : name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = (description == null) ? "" : description; }

    public AbilityType getType() { return type; }
    public void setType(AbilityType type) { this.type = (type == null) ? AbilityType.OFFENSIVE : type; }

    public int getStrengthPerLevel() { return strengthPerLevel; }
    public void setStrengthPerLevel(int value) { this.strengthPerLevel = value; }

    public int getAgilityPerLevel() { return agilityPerLevel; }
    public void setAgilityPerLevel(int value) { this.agilityPerLevel = value; }

    public int getIntelligencePerLevel() { return intelligencePerLevel; }
    public void setIntelligencePerLevel(int value) { this.intelligencePerLevel = value; }

    public int getBaseCost() { return baseCost; }
    public void setBaseCost(int baseCost) { this.baseCost = baseCost; }

    public int getCostPerLevel() { return costPerLevel; }
    public void setCostPerLevel(int costPerLevel) { this.costPerLevel = costPerLevel; }

    public boolean isCustom() { return isCustom; }
    public void setCustom(boolean custom) { isCustom = custom; }

    /**
     * Returns a copy, so editing the result does not change the template; use addToWhitelist or
     * removeFromWhitelist instead.
     */
    public List<UUID> getWhitelist() { return new ArrayList<>(whitelist); }
    public void setWhitelist(List<UUID> whitelist) {
        // Copies the given list. Null gives an empty list, which isWhitelisted treats as open to
        // everyone.
        this.whitelist = (whitelist != null) ? new ArrayList<>(whitelist) : new ArrayList<>();
    }

    public boolean isWhitelistMode() { return whitelistMode; }
    public void setWhitelistMode(boolean whitelistMode) { this.whitelistMode = whitelistMode; }

    /**
     * Dodaj gracza do whitelisty.
     */
    public void addToWhitelist(UUID playerUuid) {
        // Ignores null and UUIDs already present, so calls through here never add an entry twice.
        if (playerUuid != null && !whitelist.contains(playerUuid)) {
            whitelist.add(playerUuid);
        }
    }

    /**
     * Usuń gracza z whitelisty.
     */
    public void removeFromWhitelist(UUID playerUuid) {
        // Null or absent UUIDs leave the list unchanged.
        whitelist.remove(playerUuid);
    }

    /**
     * Sprawdź czy gracz ma dostęp do zdolności według whitelisty i jej trybu.
     */
    public boolean isWhitelisted(UUID playerUuid) {
        // An empty list grants access in both modes.
        if (whitelist.isEmpty()) return true; // Pusta whitelist = wszyscy

        // A null UUID can never match an entry, so it passes only in exclusive mode, where
        // whitelistMode is false.
        if (playerUuid == null) return !whitelistMode;

        boolean isOnList = whitelist.contains(playerUuid);
        // With list [A] in inclusive mode, A gets true and B gets false; in exclusive mode, A gets
        // false and B gets true.
        return whitelistMode ? isOnList : !isOnList;
    }

    // ==================== UTILITY ====================

    /**
     * Oblicz koszt dla danego poziomu.
     * Wzór: baseCost + (costPerLevel * (level - 1))
     * (-1 bo pierwszy level kosztuje tylko baseCost, nie baseCost + costPerLevel)
     */
    public int calculateCost(int level) {
        // Levels below 1 are costed as level 1, and there is no upper clamp here. With base 3 and
        // per-level 2, level 4 gives 3 + 2*3 = 9, and level 0 gives 3.
        level = Math.max(1, level);
        return baseCost + (costPerLevel * (level - 1));
    }

    /**
     * Wylicz modyfikator siły dla danego poziomu.
     * Proste: strengthPerLevel * level
     */
    public int calculateStrength(int level) {
        // With strengthPerLevel 2, level 3 gives 6 and level 0 or below gives 2; createAbility
        // caps the level at 5 before calling this.
        return strengthPerLevel * Math.max(1, level);
    }

    public int calculateAgility(int level) {
        return agilityPerLevel * Math.max(1, level);
    }

    public int calculateIntelligence(int level) {
        return intelligencePerLevel * Math.max(1, level);
    }

    /**
     * Utwórz zdolność postaci z tego szablonu.
     */
    public CharacterAbility createAbility(int level) {
        // Ogranicz do 5 poziomów
        level = Math.max(1, Math.min(5, level));

        // The CharacterAbility constructor gives the new ability its own random UUID and PENDING
        // status; templateId links it back to this template.
        CharacterAbility ability = new CharacterAbility(this.id);
        ability.setCustomName(this.name);
        ability.setCustomDescription(this.description);
        ability.setLevel(level);
        ability.setType(this.type);

        // Oblicz modyfikatory i koszt na poziom
        int strength = calculateStrength(level);
        // The modifiers use the clamped level, so a requested level of 7 is computed as 5; with
        // agilityPerLevel -1 that gives -5.
        int agility = calculateAgility(level);
        int intelligence = calculateIntelligence(level);

        ability.setStrengthModifier(strength);
        ability.setAgilityModifier(agility);
        ability.setIntelligenceModifier(intelligence);
        // setCost floors the value at 0, so a negative computed cost is stored as 0. For example,
        // base 2 and per-level 3 at level 5 give 14.
        ability.setCost(calculateCost(level));

        return ability;
    }

    @Override
    public String toString() {
        return "AbilityTemplate{id='" + id + "', name='" + name + "', type=" + type + "}";
    }
}
