package net.zenmetor.bellamod.data;

/**
 * Category of ability.
 * Used for filtering/categorization of abilities.
 */
public enum AbilityType {

    /** Offensive abilities - attacking, dealing damage */
    OFFENSIVE,

    /** Defensive abilities - defense, healing, protection */
    DEFENSIVE,

    /** Crafting and production abilities */
    CRAFT,

    /** Scientific abilities - knowledge, analysis, innovation */
    SCIENCE,

    /** Adaptation abilities - adapting to environment */
    ADAPTATION,

    /** Magic abilities - magical powers, spells */
    MAGIC,

    /** Racial abilities - native abilities of the race */
    RACIAL;

    /**
     * Parse AbilityType from JSON string.
     * Case-insensitive, accepts English and Polish names; unknown or blank values map to OFFENSIVE.
     */
    public static AbilityType fromJson(String value) {
        // Null or blank input maps to OFFENSIVE, the same as unknown names, so a bad "type" value
        // never fails decoding.
        if (value == null || value.isBlank()) {
            return OFFENSIVE;
        }
        // Matching works on the lower-cased input, so "MAGIC" and "Magic" both give MAGIC. The
        // codec encodes with name(), which reads back through this switch.
        return switch (value.toLowerCase()) {
            case "offensive", "ofensywne", "combat" -> OFFENSIVE;
            case "defensive", "defensywne" -> DEFENSIVE;
            case "craft", "rzemiosło", "crafting" -> CRAFT;
            case "science", "nauka" -> SCIENCE;
            case "adaptation", "przystosowanie" -> ADAPTATION;
            case "magic", "magia" -> MAGIC;
            case "racial", "rasowe" -> RACIAL;
            default -> OFFENSIVE;
        };
    }
}
