// Stand-in for Minecraft 1.20.1 (the game, not served here): one NBT number (byte, short, int, long, float or double, by its id).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    /**
     * The number is kept exactly as given, not narrowed to the id's type as the game's per-type
     * tags do, so toString and equals see the unnarrowed value.
     */
    public NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public byte id() {
        return id;
    }

    public Number value() {
        return value;
    }

    @Override
    public NumericTag m_6426_() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE -> out.writeByte(value.byteValue());
            case TAG_SHORT -> out.writeShort(value.shortValue());
            case TAG_INT -> out.writeInt(value.intValue());
            case TAG_LONG -> out.writeLong(value.longValue());
            case TAG_FLOAT -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag t && t.id == id && t.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode() * 31 + id;
    }

    @Override
    public String toString() {
        return switch (id) {
            case TAG_BYTE -> value + "b";
            case TAG_SHORT -> value + "s";
            case TAG_INT -> value.toString();
            case TAG_LONG -> value + "L";
            case TAG_FLOAT -> value + "f";
            default -> value + "d";
        };
    }
}
