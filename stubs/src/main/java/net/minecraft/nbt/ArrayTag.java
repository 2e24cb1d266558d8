// Stand-in for Minecraft 1.20.1 (the game, not served here): an NBT byte, int or long array (by its id).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * One class covers all three array kinds and keeps every value as a long, while Minecraft has
 * separate ByteArrayTag, IntArrayTag and LongArrayTag classes backed by byte, int and long arrays.
 */
public final class ArrayTag implements Tag {
    private final byte id;
    private final long[] values;

    public ArrayTag(byte id, long[] values) {
        this.id = id;
        this.values = values;
    }

    @Override
    public byte id() {
        return id;
    }

    public long[] values() {
        return values.clone();
    }

    @Override
    public ArrayTag m_6426_() {
        return new ArrayTag(id, values.clone());
    }

    static ArrayTag read(byte id, DataInput in) throws IOException {
        long[] v = new long[in.readInt()];
        for (int i = 0; i < v.length; i++) v[i] = id == TAG_BYTE_ARRAY ? in.readByte() : id == TAG_INT_ARRAY ? in.readInt() : in.readLong();
        return new ArrayTag(id, v);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (long v : values) {
            if (id == TAG_BYTE_ARRAY) out.writeByte((int) v);
            else if (id == TAG_INT_ARRAY) out.writeInt((int) v);
            else out.writeLong(v);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArrayTag t && t.id == id && Arrays.equals(t.values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values) * 31 + id;
    }

    @Override
    public String toString() {
        String suffix = id == TAG_BYTE_ARRAY ? "B" : id == TAG_LONG_ARRAY ? "L" : "";
        StringBuilder out = new StringBuilder("[" + (id == TAG_BYTE_ARRAY ? "B" : id == TAG_INT_ARRAY ? "I" : "L") + ";");
        for (int i = 0; i < values.length; i++) out.append(i > 0 ? "," : "").append(values[i]).append(suffix);
        return out.append(']').toString();
    }
}
