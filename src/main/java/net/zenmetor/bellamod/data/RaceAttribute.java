/*
 * Holds one race attribute definition (text fields, a positive flag, a genetic flag, a cost, three
 * stat bonuses and a list of prerequisite strings) and converts it to and from data through CODEC.
 * Decoding starts from the no-argument constructor and fills every field through the setters, so
 * null text becomes an empty string and the decoded list lands in a fresh array. setPrerequisites
 * and getPrerequisites both copy the array, so callers never share it with the object through
 * those two methods.
 */
package net.zenmetor.bellamod.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/**
 * Represents an attribute that can be chosen as part of a race.
 */
public class RaceAttribute {

    private String id;
    private String name;
    private String description;
    /**
     * The no-argument constructor sets this to true, but CODEC requires is_positive in the data,
     * so a decoded attribute always carries an explicit value from its source.
     */
    private boolean isPositive;
    private boolean isGenetic;
    private int puCost;
    private int strengthBonus;
    private int agilityBonus;
    private int intelligenceBonus;
    /**
     * Neither constructor nor setPrerequisites leaves this null, since each turns null into an
     * empty array; the entries are plain strings and nothing in this class checks what they refer
     * to.
     */
    private String[] prerequisites;

    /**
     * Gives every field a neutral value (empty text, zero cost and bonuses, no prerequisites,
     * isPositive true, isGenetic false), which is the blank object CODEC then overwrites field by
     * field.
     */
    public RaceAttribute() {
        this.id = "";
        this.name = "";
        this.description = "";
        this.isPositive = true;
        this.isGenetic = false;
        this.puCost = 0;
        this.strengthBonus = 0;
        this.agilityBonus = 0;
        this.intelligenceBonus = 0;
        this.prerequisites = new String[0];
    }

    /**
     * Strings are stored exactly as passed, null included, because only the setters replace null
     * with an empty string; the prerequisites array is kept by reference rather than copied, so
     * later writes to the caller's array show through here, while null becomes an empty array.
     */
    public RaceAttribute(String id, String name, String description, boolean isPositive, boolean isGenetic,
                        int puCost, int strengthBonus, int agilityBonus, int intelligenceBonus, String[] prerequisites) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.isPositive = isPositive;
        this.isGenetic = isGenetic;
        this.puCost = puCost;
        this.strengthBonus = strengthBonus;
        this.agilityBonus = agilityBonus;
        this.intelligenceBonus = intelligenceBonus;
        this.prerequisites = prerequisites != null ? prerequisites : new String[0];
    }

    // Getters
    public String getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public boolean isPositive() { return isPositive; }
    public boolean isGenetic() { return isGenetic; }
    public int getPuCost() { return puCost; }
    public int getStrengthBonus() { return strengthBonus; }
    public int getAgilityBonus() { return agilityBonus; }
    public int getIntelligenceBonus() { return intelligenceBonus; }
    /**
     * Returns a copy, so a caller editing the result cannot change this attribute; CODEC's getter
     * wraps this copy in a List when encoding.
     */
    public String[] getPrerequisites() { return prerequisites != null ? prerequisites.clone() : new String[0]; }

    // Setters
    public void setId(String id) { this.id = id != null ? id : ""; }
    /**
     * Each String setter turns null into an empty string, so once a value is set through a setter
     * its getter cannot return null.
     */
    public void setName(String name) { this.name = name != null ? name : ""; }
    public void setDescription(String description) { this.description = description != null ? description : ""; }
    public void setPositive(boolean positive) { this.isPositive = positive; }
    public void setGenetic(boolean genetic) { this.isGenetic = genetic; }
    public void setPuCost(int puCost) { this.puCost = puCost; }
    public void setStrengthBonus(int strengthBonus) { this.strengthBonus = strengthBonus; }
    public void setAgilityBonus(int agilityBonus) { this.agilityBonus = agilityBonus; }
    public void setIntelligenceBonus(int intelligenceBonus) { this.intelligenceBonus = intelligenceBonus; }
    public void setPrerequisites(String[] prerequisites) { this.prerequisites = prerequisites != null ? prerequisites.clone() : new String[0]; }

    /**
     * Codec for serializing RaceAttribute
     */
    public static final Codec<RaceAttribute> CODEC = RecordCodecBuilder.create(instance ->
        instance.group(
            Codec.STRING.fieldOf("id").forGetter(RaceAttribute::getId),
            Codec.STRING.fieldOf("name").forGetter(RaceAttribute::getName),
            Codec.STRING.fieldOf("description").orElse("").forGetter(RaceAttribute::getDescription),
            Codec.BOOL.fieldOf("is_positive").forGetter(RaceAttribute::isPositive),
            Codec.BOOL.fieldOf("is_genetic").orElse(false).forGetter(RaceAttribute::isGenetic),
            Codec.INT.fieldOf("pu_cost").orElse(0).forGetter(RaceAttribute::getPuCost),
            Codec.INT.fieldOf("strength_bonus").orElse(0).forGetter(RaceAttribute::getStrengthBonus),
            Codec.INT.fieldOf("agility_bonus").orElse(0).forGetter(RaceAttribute::getAgilityBonus),
            Codec.INT.fieldOf("intelligence_bonus").orElse(0).forGetter(RaceAttribute::getIntelligenceBonus),
            Codec.STRING.listOf().optionalFieldOf("prerequisites", List.of()).forGetter(a -> List.of(a.getPrerequisites()))
        ).apply(instance, (id, name, description, isPositive, isGenetic, puCost, strengthBonus, agilityBonus, intelligenceBonus, prerequisites) -> {
            // Decoded values go through the setters instead of the full constructor, so the list
            // becomes a new array that setPrerequisites copies again. Only id, name and
            // is_positive are required; a missing or unreadable description, is_genetic, pu_cost
            // or bonus falls back to its orElse default. For example, data with only id, name and
            // is_positive false decodes to cost 0, all bonuses 0, isGenetic false and no
            // prerequisites.
            RaceAttribute attr = new RaceAttribute();
            attr.setId(id);
            attr.setName(name);
            attr.setDescription(description);
            attr.setPositive(isPositive);
            attr.setGenetic(isGenetic);
            attr.setPuCost(puCost);
            attr.setStrengthBonus(strengthBonus);
            attr.setAgilityBonus(agilityBonus);
            attr.setIntelligenceBonus(intelligenceBonus);
            attr.setPrerequisites(prerequisites.toArray(new String[0]));
            return attr;
        })
    );
}
