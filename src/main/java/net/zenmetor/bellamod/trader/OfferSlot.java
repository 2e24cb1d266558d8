/*
 * Models one entry in a trade, either an amount of a named currency or a count of an item with
 * optional NBT text, and is built only through the money and item factories because the
 * constructor is private. encode and decode must keep the same field order over the
 * FriendlyByteBuf, starting with the type name, so a change to one needs the same change to the
 * other.
 */
package net.zenmetor.bellamod.trader;

import net.minecraft.network.FriendlyByteBuf;

public class OfferSlot {

    public enum Type { MONEY, ITEM }

    /**
     * Fixed at creation; only the fields that belong to this type carry meaning, and the others
     * stay null or zero.
     */
    private final Type type;
    private String currencyType;
    private long amount;
    private String itemId;
    private int itemCount;
    private String itemNbt;

    private OfferSlot(Type type) {
        this.type = type;
    }

    /**
     * Leaves the item fields unset, so getItemId returns null for a money slot.
     */
    public static OfferSlot money(String currencyType, long amount) {
        OfferSlot s = new OfferSlot(Type.MONEY);
        s.currencyType = currencyType;
        s.amount = amount;
        return s;
    }

    public static OfferSlot item(String itemId, int count) {
        OfferSlot s = new OfferSlot(Type.ITEM);
        s.itemId = itemId;
        s.itemCount = count;
        return s;
    }

    /**
     * A null nbt means the item has no NBT; it is stored as given.
     */
    public static OfferSlot item(String itemId, int count, String nbt) {
        OfferSlot s = item(itemId, count);
        s.itemNbt = nbt;
        return s;
    }

    public void encode(FriendlyByteBuf buf) {
        // The type travels as the enum constant's name and decode turns it back with valueOf, so
        // renaming a constant makes decoding throw for a name written under the old one.
        buf.m_130070_(type.name());
        if (type == Type.MONEY) {
            buf.m_130070_(currencyType);
            buf.writeLong(amount);
        } else {
            buf.m_130070_(itemId);
            buf.writeInt(itemCount);
            // The presence flag lets a null NBT survive the round trip, because decode reads the
            // string only when this flag is true.
            buf.writeBoolean(itemNbt != null);
            if (itemNbt != null) buf.m_130070_(itemNbt);
        }
    }

    public static OfferSlot decode(FriendlyByteBuf buf) {
        Type t = Type.valueOf(buf.m_130277_());
        if (t == Type.MONEY) {
            // Java evaluates arguments left to right, so the currency string is read before the
            // long, matching the order encode writes them.
            return OfferSlot.money(buf.m_130277_(), buf.readLong());
        } else {
            String id = buf.m_130277_();
            int count = buf.readInt();
            String nbt = buf.readBoolean() ? buf.m_130277_() : null;
            return OfferSlot.item(id, count, nbt);
        }
    }

    public Type getType() { return type; }
    public String getCurrencyType() { return currencyType; }
    public long getAmount() { return amount; }
    public void setAmount(long amount) { this.amount = amount; }
    public String getItemId() { return itemId; }
    public void setItemId(String itemId) { this.itemId = itemId; }
    public int getItemCount() { return itemCount; }
    public void setItemCount(int count) { this.itemCount = count; }
    public String getItemNbt() { return itemNbt; }
    public void setItemNbt(String nbt) { this.itemNbt = nbt; }
}
