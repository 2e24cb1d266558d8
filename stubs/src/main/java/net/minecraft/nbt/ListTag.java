// Stand-in for Minecraft 1.20.1 (the game, not served here): an NBT list, all of one tag type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();
    private byte type;

    @Override
    public byte id() {
        return TAG_LIST;
    }

    /** The type of the elements (0 while empty). */
    public byte elementType() {
        return items.isEmpty() ? 0 : type;
    }

    @Override
    public Tag get(int i) {
        return items.get(i);
    }

    @Override
    public int size() {
        return items.size();
    }

    private void check(Tag t) {
        if (!items.isEmpty() && t.id() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + t.id() + " to list of " + type);
        }
        type = t.id();
    }

    @Override
    public Tag set(int i, Tag t) {
        // With at most one element, set takes a tag of any type here, and an emptied list accepts
        // any type on add; the game's list keeps its type once set and rejects a different one.
        if (items.size() > 1) check(t);
        else type = t.id();
        return items.set(i, t);
    }

    @Override
    public void add(int i, Tag t) {
        check(t);
        items.add(i, t);
    }

    @Override
    public Tag remove(int i) {
        return items.remove(i);
    }

    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String m_128778_(int i) {
        return i < 0 || i >= size() ? "" : get(i) instanceof StringTag s ? s.value() : get(i).toString();
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : items) copy.add(t.m_6426_());
        return copy;
    }

    static ListTag read(DataInput in, int depth) throws IOException {
        byte type = in.readByte();
        int n = in.readInt();
        ListTag list = new ListTag();
        for (int i = 0; i < n; i++) list.add(Tag.read(type, in, depth + 1));
        return list;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(elementType());
        out.writeInt(items.size());
        for (Tag t : items) t.write(out);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) out.append(i > 0 ? "," : "").append(items.get(i));
        return out.append(']').toString();
    }
}
