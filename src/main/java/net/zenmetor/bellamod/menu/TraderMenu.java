/*
 * Holds what the trade screen shows: trader id, display name, and private copies of the offers,
 * the player's balances and the conversion rates. fromBuffer rebuilds it by reading id, name,
 * offers, balances and conversions in that order, so the sender must write them in the same
 * sequence with the static write helpers, which TraderEditMenu also reuses for offers. Each
 * collection is framed as an int count followed by that many entries.
 */
package net.zenmetor.bellamod.menu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.zenmetor.bellamod.trader.TraderOffer;

/**
 * Trader menu holding the trader id, display name, offer list, the player's
 * balances and the conversion rates. Its only slots are the player inventory
 * and hotbar in the bottom section; shift-click does nothing.
 */
public class TraderMenu extends AbstractContainerMenu {

    public static final int PANEL_W = 340;
    public static final int PANEL_H = 210;

    /**
     * Centres the 162-pixel-wide inventory grid in the panel: (340 - 162) / 2 = 89.
     */
    public static final int INV_X = (PANEL_W - 9 * 18) / 2;
    public static final int INV_SECTION_TOP = 214;
    private static final int INV_MAIN_Y = INV_SECTION_TOP + 14;
    /**
     * Three rows of 18 pixels plus a 4-pixel gap put the hotbar 58 below the first main row.
     */
    private static final int INV_HOTBAR_Y = INV_MAIN_Y + 58;

    private final String traderId;
    private final String displayNameRaw;
    private final List<TraderOffer> offers;
    private final Map<String, Long> playerBalances;
    private final Map<String, Double> conversionRates;

    public TraderMenu(int windowId, Inventory playerInv, String traderId,
                      String displayNameRaw, List<TraderOffer> offers, Map<String, Long> playerBalances, Map<String, Double> conversionRates) {
        super(ModMenuTypes.TRADER.get(), windowId);
        this.traderId = traderId;
        this.displayNameRaw = displayNameRaw != null ? displayNameRaw : "";
        // All three collections are copied, so later changes by the caller do not reach the menu,
        // and the getters hand out the menu's own copies.
        this.offers = new ArrayList<>(offers);
        this.playerBalances = new HashMap<>(playerBalances);
        this.conversionRates = new HashMap<>(conversionRates);

        // Player main inventory rows 1-3 at y=228
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.m_38897_(new Slot(playerInv, col + row * 9 + 9,
                        INV_X + col * 18, INV_MAIN_Y + row * 18));
        // Player hotbar row at y=286
        for (int col = 0; col < 9; col++)
            this.m_38897_(new Slot(playerInv, col,
                    INV_X + col * 18, INV_HOTBAR_Y));
    }

    /**
     * Reads the trader id and display name, then offers, balances and
     * conversions from the inbound buffer.
     * Counterpart to {@link #writeOffers}, {@link #writeBalances}, and
     * {@link #writeConversions}.
     */
    public static TraderMenu fromBuffer(int windowId, Inventory playerInv, FriendlyByteBuf buf) {
        String traderId = buf.m_130277_();
        String displayNameRaw = buf.m_130277_();
        List<TraderOffer> offers = readOffers(buf);
        Map<String, Long> balances = readBalances(buf);
        Map<String, Double> conversions = readConversions(buf);
        return new TraderMenu(windowId, playerInv, traderId, displayNameRaw, offers, balances, conversions);
    }

    /**
     * Always true, so the menu never closes for distance.
     */
    @Override public boolean m_6875_(Player player) { return true; }
    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    public String getTraderId() { return traderId; }
    public String getDisplayNameRaw() { return displayNameRaw; }
    public List<TraderOffer> getOffers() { return offers; }
    public Map<String, Long> getPlayerBalances() { return playerBalances; }
    public Map<String, Double> getConversionRates() { return conversionRates; }

    // ── Buffer helpers ────────────────────────────────────────────────────────

    public static void writeOffers(FriendlyByteBuf buf, List<TraderOffer> offers) {
        // The count comes first so readOffers knows how many entries to decode before the next
        // section starts.
        buf.writeInt(offers.size());
        for (TraderOffer o : offers) o.encode(buf);
    }

    public static List<TraderOffer> readOffers(FriendlyByteBuf buf) {
        int n = buf.readInt();
        // A negative count from a malformed buffer makes this constructor throw
        // IllegalArgumentException before any entry is read.
        List<TraderOffer> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) list.add(TraderOffer.decode(buf));
        return list;
    }

    public static void writeBalances(FriendlyByteBuf buf, Map<String, Long> balances) {
        buf.writeInt(balances.size());
        // Entries follow HashMap iteration order, which is unspecified; the reader rebuilds a map,
        // so order does not matter. A null value throws NullPointerException when unboxed for
        // writeLong.
        for (Map.Entry<String, Long> e : balances.entrySet()) {
            buf.m_130070_(e.getKey());
            buf.writeLong(e.getValue());
        }
    }

    public static Map<String, Long> readBalances(FriendlyByteBuf buf) {
        int n = buf.readInt();
        Map<String, Long> map = new HashMap<>(n);
        // Java evaluates arguments left to right, so each key is read before its value, matching
        // the write order; a repeated key keeps the last value.
        for (int i = 0; i < n; i++) map.put(buf.m_130277_(), buf.readLong());
        return map;
    }

    public static void writeConversions(FriendlyByteBuf buf, Map<String, Double> conversions) {
        buf.writeInt(conversions.size());
        for (Map.Entry<String, Double> e : conversions.entrySet()) {
            buf.m_130070_(e.getKey());
            buf.writeDouble(e.getValue());
        }
    }

    public static Map<String, Double> readConversions(FriendlyByteBuf buf) {
        int n = buf.readInt();
        Map<String, Double> map = new HashMap<>(n);
        // Same framing as balances, but each value is an 8-byte double, so reader and writer must
        // agree on the type or the remaining bytes are misread.
        for (int i = 0; i < n; i++) map.put(buf.m_130277_(), buf.readDouble());
        return map;
    }
}
