package net.zenmetor.bellamod.data;

/**
 * Kind of race: a base race, a sub-race of one parent, or a mix of two parents.
 */
public enum RaceType {

    /** Stands alone, no parent race */
    BASE,

    /** Derived from one parent race */
    SUB_RACE,

    /** Mixed from two parent races */
    MIXED;

    /**
     * Reads back what name() wrote. Null or anything else gives BASE, so a bad value never fails
     * decoding.
     */
    public static RaceType fromString(String value) {
        for (RaceType type : values()) {
            if (type.name().equals(value)) return type;
        }
        return BASE;
    }
}
