/*
 * Holds the trader offer editor's state: trader id, display name, a private copy of the offers and
 * a shared 18-slot template container backing the editor's item slots. fromBuffer reads the
 * payload writeToBuffer lays out and pre-fills the template from the first offer via
 * populateTemplateFromOffers and slotToStack. Slots are added template first, then player
 * inventory, and the shift-click handler relies on that order to split the two groups.
 */
package net.zenmetor.bellamod.menu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.zenmetor.bellamod.trader.OfferSlot;
import net.zenmetor.bellamod.trader.TraderOffer;

/**
 * Menu for the trader offer editor. Holds the trader id, the raw display name,
 * the offers and an 18-slot template container, followed by the standard 9x3
 * player inventory and hotbar.
 *
 * <p>Template slot layout (18 total, two 3x3 blocks):
 * <ul>
 *   <li>Indices {@code 0..8}  — input block (left)</li>
 *   <li>Indices {@code 9..17} — output block (right)</li>
 * </ul>
 * Shift-click moves stacks between the template slots and the player inventory.
 */
public class TraderEditMenu extends AbstractContainerMenu {

    /**
     * Menu indices below this are template slots; shift-click uses it as the boundary between the
     * template and player inventory ranges.
     */
    public static final int TEMPLATE_SLOTS = 18;
    public static final int PANEL_W = 400;

    private static final int TEMPLATE_INPUT_X  = 43;
    private static final int TEMPLATE_INPUT_Y  = 148;
    private static final int TEMPLATE_OUTPUT_X = 226;
    private static final int TEMPLATE_OUTPUT_Y = 148;

    public static final int INV_X = 119;
    public static final int INV_SECTION_TOP = 280;
    /**
     * Main rows land at y 294, 312 and 330; the hotbar at 352 leaves a 4-pixel gap after the last
     * row ends at 348.
     */
    private static final int PLAYER_MAIN_Y  = INV_SECTION_TOP + 14;
    private static final int PLAYER_HOTBAR_Y = 352;

    private final String traderId;
    private final String displayNameRaw;
    private final List<TraderOffer> offers;
    private final SimpleContainer templateSlots;

    public TraderEditMenu(int windowId, Inventory playerInv, String traderId,
                           String displayNameRaw, List<TraderOffer> offers, SimpleContainer templateSlots) {
        super(ModMenuTypes.TRADER_EDIT.get(), windowId);
        this.traderId = traderId;
        this.displayNameRaw = displayNameRaw != null ? displayNameRaw : "";
        // Offers are copied, but the template container is kept by reference, so edits made
        // through the slots land in the caller's container.
        this.offers = new ArrayList<>(offers);
        this.templateSlots = templateSlots;

        // Menu indices follow add order: 0-8 input, 9-17 output, 18-44 main inventory, 45-53
        // hotbar. Input row 1, column 2 becomes container index 5 at (79, 166).
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++)
                this.m_38897_(new Slot(templateSlots, col + row * 3,
                        TEMPLATE_INPUT_X + col * 18, TEMPLATE_INPUT_Y + row * 18));

        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++)
                this.m_38897_(new Slot(templateSlots, 9 + col + row * 3,
                        TEMPLATE_OUTPUT_X + col * 18, TEMPLATE_OUTPUT_Y + row * 18));

        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.m_38897_(new Slot(playerInv, col + row * 9 + 9,
                        INV_X + col * 18, PLAYER_MAIN_Y + row * 18));

        for (int col = 0; col < 9; col++)
            this.m_38897_(new Slot(playerInv, col,
                        INV_X + col * 18, PLAYER_HOTBAR_Y));
    }

    /**
     * Builds a fresh menu from the buffer written by {@link #writeToBuffer}.
     */
    public static TraderEditMenu fromBuffer(int windowId, Inventory playerInv, FriendlyByteBuf buf) {
        // Fields are read in the order writeToBuffer writes them; any mismatch misreads every
        // later byte.
        String traderId = buf.m_130277_();
        String displayNameRaw = buf.m_130277_();
        List<TraderOffer> offers = TraderMenu.readOffers(buf);

        SimpleContainer template = new SimpleContainer(TEMPLATE_SLOTS);
        populateTemplateFromOffers(template, offers);
        return new TraderEditMenu(windowId, playerInv, traderId, displayNameRaw, offers, template);
    }

    /**
     * Clears the 18-slot template, then fills it from the FIRST offer only:
     * up to nine item input slots into indices 0..8 and up to nine item output
     * slots into indices 9..17.
     */
    public static void populateTemplateFromOffers(SimpleContainer template, List<TraderOffer> offers) {
        // All slots are cleared first, so an empty offer list leaves a blank template instead of
        // stale items.
        for (int i = 0; i < template.m_6643_(); i++) template.m_6836_(i, ItemStack.f_41583_);
        if (offers.isEmpty()) return;
        TraderOffer first = offers.get(0);

        int idx = 0;
        // Non-item slots are skipped without advancing idx, so items are packed: inputs [item A,
        // non-item, item B] fill indices 0 and 1. Items beyond the ninth are dropped.
        for (OfferSlot s : first.getInputSlots()) {
            if (s.getType() != OfferSlot.Type.ITEM) continue;
            if (idx >= 9) break;
            template.m_6836_(idx++, slotToStack(s));
        }
        idx = 0;
        for (OfferSlot s : first.getOutputSlots()) {
            if (s.getType() != OfferSlot.Type.ITEM) continue;
            if (idx >= 9) break;
            template.m_6836_(9 + idx++, slotToStack(s));
        }
    }

    private static ItemStack slotToStack(OfferSlot slot) {
        Item item = ForgeRegistries.ITEMS
                .getValue(new ResourceLocation(slot.getItemId()));
        // A null registry lookup yields an empty stack, leaving that template slot blank.
        if (item == null) return ItemStack.f_41583_;
        ItemStack st = new ItemStack(item, slot.getItemCount());
        if (slot.getItemNbt() != null) {
            // A tag that fails to parse is dropped silently; the stack keeps its item and count.
            try { st.m_41751_(TagParser.m_129359_(slot.getItemNbt())); }
            catch (Exception ignored) {}
        }
        return st;
    }

    /**
     * Writes the edit-mode payload. Format:
     * UTF(traderId) + UTF(displayNameRaw) + writeOffers(...).
     */
    public static void writeToBuffer(FriendlyByteBuf buf, String traderId, String displayNameRaw,
                                      List<TraderOffer> offers) {
        buf.m_130070_(traderId);
        // A null name goes out as an empty string, matching the constructor.
        buf.m_130070_(displayNameRaw != null ? displayNameRaw : "");
        TraderMenu.writeOffers(buf, offers);
    }

    /**
     * Always true, so distance never closes the menu.
     */
    @Override public boolean m_6875_(Player player) { return true; }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack copy = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        copy = stack.m_41777_();
        // Template stacks move into the player slots from 18 up, filled from the end (hotbar
        // first) because of the reverse flag; player stacks go into template slots 0-17 from the
        // front.
        if (index < TEMPLATE_SLOTS) {
            if (!this.m_38903_(stack, TEMPLATE_SLOTS, this.f_38839_.size(), true)) return ItemStack.f_41583_;
        } else {
            if (!this.m_38903_(stack, 0, TEMPLATE_SLOTS, false)) return ItemStack.f_41583_;
        }
        // The merge shrinks the stack in place; if it is used up the slot is emptied, otherwise
        // marked changed so the remainder syncs.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    public String getTraderId() { return traderId; }
    public String getDisplayNameRaw() { return displayNameRaw; }
    public List<TraderOffer> getOffers() { return offers; }
    public SimpleContainer getTemplateSlots() { return templateSlots; }
}
