/*
 * Describes one specialization inside a race: its text, a cost, three stat bonuses, and lists of
 * ability and restriction strings, with CODEC converting it to and from data. Decoding builds a
 * blank object with the no-argument constructor and then applies each value through a setter, so
 * null text turns into an empty string and both lists become fresh arrays. setAbilities,
 * setRestrictions and their getters copy the arrays they receive or return.
 */
package net.zenmetor.bellamod.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/**
 * Represents a specialization within a race, with fixed bonuses,
 * abilities and restrictions.
 */
public class RaceSpecialization {

    private String id;
    private String name;
    private String description;
    private int puCost;
    private int strengthBonus;
    private int agilityBonus;
    private int intelligenceBonus;
    /**
     * Never null after either constructor or setAbilities; the entries are plain strings that this
     * class neither looks up nor validates.
     */
    private String[] abilities;
    /**
     * Follows the same rule as abilities: null becomes an empty array, and the setter and getter
     * work on copies.
     */
    private String[] restrictions;

    /**
     * All fields start neutral (empty text, zero cost and bonuses, two empty arrays), giving CODEC
     * a blank object to overwrite.
     */
    public RaceSpecialization() {
        this.id = "";
        this.name = "";
        this.description = "";
        this.puCost = 0;
        this.strengthBonus = 0;
        this.agilityBonus = 0;
        this.intelligenceBonus = 0;
        this.abilities = new String[0];
        this.restrictions = new String[0];
    }

    /**
     * Strings are kept as passed, null included, since only the setters replace null; both arrays
     * are stored by reference rather than copied, so later writes to the caller's arrays show
     * through, while null arrays become empty ones.
     */
    public RaceSpecialization(String id, String name, String description, int puCost,
                            int strengthBonus, int agilityBonus, int intelligenceBonus,
                            String[] abilities, String[] restrictions) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.puCost = puCost;
        this.strengthBonus = strengthBonus;
        this.agilityBonus = agilityBonus;
        this.intelligenceBonus = intelligenceBonus;
        this.abilities = abilities != null ? abilities : new String[0];
        this.restrictions = restrictions != null ? restrictions : new String[0];
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public int getPuCost() { return puCost; }
    public int getStrengthBonus() { return strengthBonus; }
    public int getAgilityBonus() { return agilityBonus; }
    public int getIntelligenceBonus() { return intelligenceBonus; }
    /**
     * Returns a copy, so a caller changing the result leaves the specialization untouched; CODEC
     * wraps this copy in a List when encoding.
     */
    public String[] getAbilities() { return abilities != null ? abilities.clone() : new String[0]; }
    public String[] getRestrictions() { return restrictions != null ? restrictions.clone() : new String[0]; }

    /**
     * The String setters map null to an empty string, so values set through them are never null.
     */
    public void setId(String id) { this.id = id != null ? id : ""; }
    public void setName(String name) { this.name = name != null ? name : ""; }
    public void setDescription(String description) { this.description = description != null ? description : ""; }
    public void setPuCost(int puCost) { this.puCost = puCost; }
    public void setStrengthBonus(int strengthBonus) { this.strengthBonus = strengthBonus; }
    public void setAgilityBonus(int agilityBonus) { this.agilityBonus = agilityBonus; }
    public void setIntelligenceBonus(int intelligenceBonus) { this.intelligenceBonus = intelligenceBonus; }
    public void setAbilities(String[] abilities) { this.abilities = abilities != null ? abilities.clone() : new String[0]; }
    public void setRestrictions(String[] restrictions) { this.restrictions = restrictions != null ? restrictions.clone() : new String[0]; }

    /**
     * Codec for serializing RaceSpecialization
     */
    public static final Codec<RaceSpecialization> CODEC = RecordCodecBuilder.create(instance ->
        instance.group(
            Codec.STRING.fieldOf("id").forGetter(RaceSpecialization::getId),
            Codec.STRING.fieldOf("name").forGetter(RaceSpecialization::getName),
            Codec.STRING.fieldOf("description").orElse("").forGetter(RaceSpecialization::getDescription),
            Codec.INT.fieldOf("pu_cost").orElse(0).forGetter(RaceSpecialization::getPuCost),
            Codec.INT.fieldOf("strength_bonus").orElse(0).forGetter(RaceSpecialization::getStrengthBonus),
            Codec.INT.fieldOf("agility_bonus").orElse(0).forGetter(RaceSpecialization::getAgilityBonus),
            Codec.INT.fieldOf("intelligence_bonus").orElse(0).forGetter(RaceSpecialization::getIntelligenceBonus),
            Codec.STRING.listOf().optionalFieldOf("abilities", List.of()).forGetter(s -> List.of(s.getAbilities())),
            Codec.STRING.listOf().optionalFieldOf("restrictions", List.of()).forGetter(s -> List.of(s.getRestrictions()))
        ).apply(instance, (id, name, description, puCost, strengthBonus, agilityBonus, intelligenceBonus, abilities, restrictions) -> {
            // Values pass through the setters instead of the full constructor, so each list
            // becomes a new array that the setter copies again. Only id and name are required;
            // description, pu_cost and the bonuses fall back to their orElse defaults when missing
            // or unreadable, and absent lists become empty. For example, data holding just id,
            // name and pu_cost 3 decodes to cost 3, zero bonuses and no abilities or restrictions.
            RaceSpecialization spec = new RaceSpecialization();
            spec.setId(id);
            spec.setName(name);
            spec.setDescription(description);
            spec.setPuCost(puCost);
            spec.setStrengthBonus(strengthBonus);
            spec.setAgilityBonus(agilityBonus);
            spec.setIntelligenceBonus(intelligenceBonus);
            spec.setAbilities(abilities.toArray(new String[0]));
            spec.setRestrictions(restrictions.toArray(new String[0]));
            return spec;
        })
    );
}
