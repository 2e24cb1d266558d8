// Stand-in for Minecraft 1.20.1 (the game, not served here): an NBT compound, named tags in insertion order.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    /**
     * Keys keep insertion order here, in m_128431_, write and toString alike; the game's compound
     * keeps its tags in a HashMap, and its SNBT text sorts the keys.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte id() {
        return TAG_COMPOUND;
    }

    public Set<String> m_128431_() {
        return tags.keySet();
    }

    public boolean m_128456_() {
        return tags.isEmpty();
    }

    public Tag m_128365_(String key, Tag value) {
        if (value == null) throw new NullPointerException("Null tag for key " + key);
        return tags.put(key, value);
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** True if the key holds a tag of that type (99: any number). */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        return t != null && (t.id() == type || type == TAG_ANY_NUMERIC && t instanceof NumericTag);
    }

    public void m_128359_(String key, String value) {
        m_128365_(key, StringTag.m_129297_(value));
    }

    public void m_128405_(String key, int value) {
        m_128365_(key, new NumericTag(TAG_INT, value));
    }

    public void m_128356_(String key, long value) {
        m_128365_(key, new NumericTag(TAG_LONG, value));
    }

    public void m_128347_(String key, double value) {
        m_128365_(key, new NumericTag(TAG_DOUBLE, value));
    }

    public void m_128379_(String key, boolean value) {
        m_128365_(key, new NumericTag(TAG_BYTE, (byte) (value ? 1 : 0)));
    }

    /** Stored as an int array of four, most significant first. */
    public void m_128362_(String key, UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        m_128365_(key, new ArrayTag(TAG_INT_ARRAY, new long[]{(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}));
    }

    public UUID m_128342_(String key) {
        if (!(tags.get(key) instanceof ArrayTag a) || a.id() != TAG_INT_ARRAY || a.values().length != 4) {
            throw new IllegalArgumentException("Expected a UUID under " + key + ", found " + tags.get(key));
        }
        long[] v = a.values();
        return new UUID(v[0] << 32 | v[1] & 0xFFFFFFFFL, v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.value() : 0;
    }

    public int m_128451_(String key) {
        return number(key).intValue();
    }

    public long m_128454_(String key) {
        return number(key).longValue();
    }

    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.value() : "";
    }

    /** The compound under the key, or a new empty one (not added) if there is none. */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under the key if its elements have that type (or it is empty), else a new empty one. */
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type) ? l : new ListTag();
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    static CompoundTag read(DataInput in, int depth) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (byte type; (type = in.readByte()) != TAG_END; ) {
            String key = in.readUTF();
            tag.tags.put(key, Tag.read(type, in, depth + 1));
        }
        return tag;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().id());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (out.length() > 1) out.append(',');
            // A key outside the plain pattern is always wrapped in double quotes with inner double
            // quotes escaped; the game switches to single quotes when the first quote character
            // inside the key is a double quote.
            out.append(PLAIN_KEY.matcher(e.getKey()).matches() ? e.getKey() : StringTag.quote(e.getKey())).append(':').append(e.getValue());
        }
        return out.append('}').toString();
    }
}
