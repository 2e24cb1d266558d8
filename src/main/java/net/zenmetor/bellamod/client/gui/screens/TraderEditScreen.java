/*
 * Lets a player edit a trader's list of offers on the client, showing one offer at a time. The
 * constructor copies the menu's offers into mutable EditableOffer records, and an offer's items
 * travel through the menu's 18 template slots. populateTemplateFromCurrentOffer writes the current
 * offer into those slots, and syncOfferFromTemplate copies the slots back; each button that
 * changes which offer is current runs them in that order around the index change. Currency amounts
 * are edited in place in each record's arrays. Saving converts every record back into a
 * TraderOffer and sends the whole list to the server in one packet.
 */
package net.zenmetor.bellamod.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;
import net.zenmetor.bellamod.client.gui.GuiTheme;
import net.zenmetor.bellamod.item.ModItems;
import net.zenmetor.bellamod.menu.TraderEditMenu;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.SaveTraderOffersPacket;
import net.zenmetor.bellamod.trader.OfferSlot;
import net.zenmetor.bellamod.trader.TraderOffer;

@OnlyIn(Dist.CLIENT)
public class TraderEditScreen extends AbstractContainerScreen<TraderEditMenu> {

    /**
     * The panel covers only the top 260 pixels; the player inventory is drawn below it, and the
     * constructor makes the screen tall enough for it.
     */
    private static final int PANEL_W = 400;
    private static final int PANEL_H = 260;
    /**
     * The order here is shared by currencyIndex, getCurrencyIcon, CURRENCY_COLORS and the two
     * amount arrays of each offer, so all must change together.
     */
    private static final String[] CURRENCIES = {"koga", "loren", "auren"};
    private static final int[] CURRENCY_COLORS = {0xFFCD7F32, 0xFFC0C0C0, 0xFFFFD700};
    private static final int SIDE_W = 155;
    private static final int CURRENCY_ROW_H = 22;
    private static final int OFFER_PADDING = 8;

    /**
     * Offsets from the screen's top-left corner; the inventory sits below the panel, with the
     * hotbar at 352 = 294 + 3 * 18 + 4, leaving a 4-pixel gap under the three main rows.
     */
    private static final int INV_X = 119;
    private static final int INV_SECTION_TOP = 280;
    private static final int INV_MAIN_Y = 294;
    private static final int INV_HOTBAR_Y = 352;

    private static final int INV_PANEL_PAD = 7;
    /**
     * 119 - 7 = 112, so the inventory background starts 7 pixels left of the first slot.
     */
    private static final int INV_PANEL_LEFT = INV_X - INV_PANEL_PAD;
    private static final int INV_PANEL_RIGHT = 288;
    private static final int INV_BOTTOM = 374;

    /**
     * Top-left corners of the 3x3 input grid and the 3x3 output grid of template slots.
     */
    private static final int TEMPLATE_INPUT_X = 43;
    private static final int TEMPLATE_INPUT_Y = 148;
    private static final int TEMPLATE_OUTPUT_X = 226;
    private static final int TEMPLATE_OUTPUT_Y = 148;

    private final List<EditableOffer> editableOffers = new ArrayList<>();
    /**
     * Index into editableOffers, kept at 0 or above by each button that changes it.
     */
    private int currentOfferIndex = 0;

    private String saveStatusMessage = "";
    /**
     * Counts down once per call to m_88315_, so the save message stays for 60 such calls.
     */
    private int saveStatusTimer = 0;

    public TraderEditScreen(TraderEditMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);

        // Each offer is wrapped in a separate EditableOffer, so edits reach the server only
        // through the save packet.
        for (TraderOffer offer : menu.getOffers()) {
            editableOffers.add(EditableOffer.from(offer));
        }

        this.f_97726_ = PANEL_W;
        // The height reaches INV_BOTTOM rather than PANEL_H so the inventory below the panel is
        // inside the screen area.
        this.f_97727_ = INV_BOTTOM;
        populateTemplateFromCurrentOffer();
    }

    private String getTraderId() {
        return f_97732_.getTraderId();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        syncTemplateFromOffer();
        refreshOfferWidgets();
    }

    private void syncTemplateFromOffer() {
        populateTemplateFromCurrentOffer();
    }

    private void populateTemplateFromCurrentOffer() {
        // With no offers, a blank record is used so all 18 template slots are cleared.
        EditableOffer offer = editableOffers.isEmpty() ? new EditableOffer() : editableOffers.get(currentOfferIndex);
        SimpleContainer template = f_97732_.getTemplateSlots();
        // Slots 0-8 hold the input items, slots 9-17 the output items
        for (int i = 0; i < 9; i++) {
            // Copies of the stacks are written, so changes in the slots do not touch the record
            // until syncOfferFromTemplate runs. Lists shorter than 9 leave the remaining slots
            // empty.
            template.m_6836_(i, offer.inputItems.size() > i ? offer.inputItems.get(i).m_41777_() : ItemStack.f_41583_);
            template.m_6836_(9 + i, offer.outputItems.size() > i ? offer.outputItems.get(i).m_41777_() : ItemStack.f_41583_);
        }
    }

    private void syncOfferFromTemplate() {
        // Nothing is stored when there is no offer to store it in.
        if (editableOffers.isEmpty()) return;

        EditableOffer offer = editableOffers.get(currentOfferIndex);

        while (offer.inputItems.size() < 9) offer.inputItems.add(ItemStack.f_41583_);
        while (offer.outputItems.size() < 9) offer.outputItems.add(ItemStack.f_41583_);

        for (int i = 0; i < 9; i++) {
            // Slot i of the menu holds input i and slot 9 + i holds output i, the same layout
            // populateTemplateFromCurrentOffer writes.
            offer.inputItems.set(i, f_97732_.m_38853_(i).m_7993_().m_41777_());
            offer.outputItems.set(i, f_97732_.m_38853_(9 + i).m_7993_().m_41777_());
        }
    }

    private void refreshOfferWidgets() {
        // Stores the template contents first, because every button handler and the override above
        // end here, and the current offer's items must be in its record before widgets are
        // rebuilt.
        syncOfferFromTemplate();
        m_169413_();
        int x = f_97735_, y = f_97736_;

        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
            syncOfferFromTemplate();
            // Clamped at 0, so pressing < on the first offer only rebuilds the widgets.
            currentOfferIndex = Math.max(0, currentOfferIndex - 1);
            syncTemplateFromOffer();
            refreshOfferWidgets();
        }).m_252987_(x + 10, y + 28, 16, 14).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
            syncOfferFromTemplate();
            // On the last offer the index stays put; for example, with 3 offers at index 2, min(2,
            // 3) keeps it at 2.
            currentOfferIndex = Math.min(editableOffers.size() - 1, currentOfferIndex + 1);
            syncTemplateFromOffer();
            refreshOfferWidgets();
        }).m_252987_(x + PANEL_W - 26, y + 28, 16, 14).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237115_("bellamod.gui.close"), b -> this.m_7379_())
                .m_252987_(x + PANEL_W - 40, y + 2, 36, 20).m_253136_());

        // With no offers, only an add button is offered in place of the per-offer controls.
        if (editableOffers.isEmpty()) {
            m_142416_(Button.m_253074_(Component.m_237115_("bellamod.trader.edit.add_offer"), b -> {
                editableOffers.add(new EditableOffer());
                // The new offer is the only one, so it becomes current; the refresh then copies
                // the template slots into it.
                currentOfferIndex = 0;
                refreshOfferWidgets();
            }).m_252987_(x + 150, y + 110, 100, 20).m_253136_());
        } else {
            buildOfferWidgets(x, y);
        }

        m_142416_(Button.m_253074_(Component.m_237115_("bellamod.trader.edit.save"), b -> saveAndClose())
                .m_252987_(x + PANEL_W - 120, y + PANEL_H - 22, 55, 16).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("bellamod.gui.cancel"), b -> this.m_7379_())
                .m_252987_(x + PANEL_W - 60, y + PANEL_H - 22, 55, 16).m_253136_());
    }

    /**
     * The buttons here capture the offer that was current when they were built, which is why every
     * handler that changes the offer or the index rebuilds the widgets.
     */
    private void buildOfferWidgets(int x, int y) {
        if (editableOffers.isEmpty()) return;
        EditableOffer offer = editableOffers.get(currentOfferIndex);

        int buttonRowY = y + 48;
        m_142416_(Button.m_253074_(
                offer.enabled ? Component.m_237115_("bellamod.trader.edit.enabled") : Component.m_237115_("bellamod.trader.edit.disabled"),
                b -> { offer.enabled = !offer.enabled; refreshOfferWidgets(); }
        ).m_252987_(x + 10, buttonRowY, 70, 14).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237115_("bellamod.trader.edit.delete_offer"),
                b -> { editableOffers.remove(currentOfferIndex); if (currentOfferIndex > 0) currentOfferIndex--; populateTemplateFromCurrentOffer(); refreshOfferWidgets(); }
        ).m_252987_(x + PANEL_W - 80, buttonRowY, 70, 14).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237115_("bellamod.trader.edit.add_offer"),
                b -> { syncOfferFromTemplate(); editableOffers.add(new EditableOffer()); currentOfferIndex = editableOffers.size() - 1; populateTemplateFromCurrentOffer(); refreshOfferWidgets(); }
        ).m_252987_(x + PANEL_W - 160, buttonRowY, 75, 14).m_253136_());

        int contentY = y + 78;
        int inputX = x + OFFER_PADDING;
        // Input and output columns sit 28 pixels apart; with SIDE_W 155 and padding 8 the output
        // column starts at x + 191.
        int outputX = x + OFFER_PADDING + SIDE_W + 28;

        buildCurrencyWidgets(inputX, contentY, offer.inputCurrencies, true);
        buildCurrencyWidgets(outputX, contentY, offer.outputCurrencies, false);
    }

    /**
     * The buttons change the passed array in place, and the amounts are redrawn from that array
     * every frame, so no widget rebuild is needed after a click.
     */
    private void buildCurrencyWidgets(int startX, int startY, long[] amounts, boolean isInput) {
        for (int i = 0; i < CURRENCIES.length; i++) {
            int ry = startY + i * CURRENCY_ROW_H;
            int currIdx = i;

            m_142416_(Button.m_253074_(Component.m_237113_("-"),
                    b -> amounts[currIdx] = Math.max(0L, amounts[currIdx] - (m_96638_() ? 10 : 1))
            ).m_252987_(startX + 20, ry + 3, 14, 14).m_253136_());

            m_142416_(Button.m_253074_(Component.m_237113_("+"),
                    b -> amounts[currIdx] = Math.min(Long.MAX_VALUE, amounts[currIdx] + (m_96638_() ? 10 : 1))
            ).m_252987_(startX + 90, ry + 3, 14, 14).m_253136_());
        }
    }

    @Override
    protected void m_7286_(@Nonnull GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_, y = f_97736_;

        GuiTheme.drawPanelBackground(g, x, y, PANEL_W, PANEL_H);
        GuiTheme.drawTitleBar(g, x, y, PANEL_W);

        g.m_280137_(f_96547_, Component.m_237115_("bellamod.trader.edit.title").getString() + " [" + getTraderId() + "]",
                x + PANEL_W / 2, y + 7, 0xFFD4AF37);

        // The offer counter and template boxes are drawn only when there is an offer to index.
        if (editableOffers.isEmpty()) {
            g.m_280653_(f_96547_, Component.m_237115_("bellamod.trader.edit.no_offers"),
                    x + PANEL_W / 2, y + 100, 0xFF888888);
        } else {
            g.m_280653_(f_96547_, Component.m_237113_((currentOfferIndex + 1) + " / " + editableOffers.size()),
                    x + PANEL_W / 2, y + 30, 0xFFCCCCCC);
            renderOfferContent(g, x, y);
            renderTemplateSlotBoxes(g, x, y);
        }

        // A one-pixel divider line above the row of save and cancel buttons.
        g.m_280509_(x + 4, y + PANEL_H - 26, x + PANEL_W - 4, y + PANEL_H - 25, 0xFF383838);

        GuiTheme.drawInvPanel(g, x + INV_PANEL_LEFT, y + INV_SECTION_TOP,
                INV_PANEL_RIGHT - INV_PANEL_LEFT, INV_BOTTOM - INV_SECTION_TOP);
        g.m_280614_(f_96547_, f_169604_, x + INV_X, y + INV_SECTION_TOP + 2, 0xFF505050, false);

        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                GuiTheme.drawSlotBox(g, x + INV_X + col * 18 - 1, y + INV_MAIN_Y + row * 18 - 1);
        for (int col = 0; col < 9; col++)
            GuiTheme.drawSlotBox(g, x + INV_X + col * 18 - 1, y + INV_HOTBAR_Y - 1);
    }

    private void renderTemplateSlotBoxes(GuiGraphics g, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                GuiTheme.drawSlotBox(g, x + TEMPLATE_INPUT_X + col * 18 - 1, y + TEMPLATE_INPUT_Y + row * 18 - 1);
                // Input and output grids share the same rows, so one loop draws both.
                GuiTheme.drawSlotBox(g, x + TEMPLATE_OUTPUT_X + col * 18 - 1, y + TEMPLATE_OUTPUT_Y + row * 18 - 1);
            }
        }
    }

    private void renderOfferContent(GuiGraphics g, int x, int y) {
        if (editableOffers.isEmpty()) return;
        EditableOffer offer = editableOffers.get(currentOfferIndex);

        int contentY = y + 78;
        int inputX = x + OFFER_PADDING;
        int outputX = x + OFFER_PADDING + SIDE_W + 28;

        g.m_280653_(f_96547_, Component.m_237115_("bellamod.trader.edit.input"),
                inputX + SIDE_W / 2, contentY - 10, 0xFFAAAAAA);
        g.m_280653_(f_96547_, Component.m_237115_("bellamod.trader.edit.output"),
                outputX + SIDE_W / 2, contentY - 10, 0xFFAAAAAA);

        // The arrow sits in the 28-pixel gap between the columns, 3 * 22 / 2 = 33 pixels below the
        // top of the currency rows.
        g.m_280653_(f_96547_, Component.m_237113_("→"), x + OFFER_PADDING + SIDE_W + 14, contentY + CURRENCIES.length * CURRENCY_ROW_H / 2, 0xFF888888);

        renderCurrencyRows(g, inputX, contentY, offer.inputCurrencies);
        renderCurrencyRows(g, outputX, contentY, offer.outputCurrencies);

        // This warning is only shown; saving does not require any output.
        if (!offerHasOutput(offer)) {
            // Three rows of 22 pixels plus 4 puts the warning 70 pixels below the top of the rows.
            int warningY = contentY + CURRENCIES.length * CURRENCY_ROW_H + 4;
            g.m_280653_(f_96547_, Component.m_237115_("bellamod.trader.edit.no_output"),
                    x + PANEL_W / 2, warningY, 0xFFFF8800);
        }
    }

    /**
     * An offer counts as having output if any output currency is above 0 or any output slot
     * (menu slots 9-17) is not empty.
     */
    private boolean offerHasOutput(EditableOffer offer) {
        for (long v : offer.outputCurrencies) if (v > 0) return true;
        // Items are read from the live menu slots, not from the record, so slot edits that have
        // not been stored yet still count.
        for (int i = 0; i < 9; i++) if (!f_97732_.m_38853_(9 + i).m_7993_().m_41619_()) return true;
        return false;
    }

    private void renderCurrencyRows(GuiGraphics g, int startX, int startY, long[] amounts) {
        for (int i = 0; i < CURRENCIES.length; i++) {
            int ry = startY + i * CURRENCY_ROW_H;

            ItemStack icon = getCurrencyIcon(i);
            g.m_280480_(icon, startX, ry + 2);

            // A dark 52-pixel box with four one-pixel border lines forms the amount field between
            // the - and + buttons.
            g.m_280509_(startX + 36, ry + 3, startX + 88, ry + 17, 0xFF181818);
            g.m_280509_(startX + 36, ry + 3, startX + 88, ry + 4, 0xFF444444);
            g.m_280509_(startX + 36, ry + 16, startX + 88, ry + 17, 0xFF444444);
            g.m_280509_(startX + 36, ry + 3, startX + 37, ry + 17, 0xFF444444);
            g.m_280509_(startX + 87, ry + 3, startX + 88, ry + 17, 0xFF444444);

            String amountStr = String.valueOf(amounts[i]);
            int textW = f_96547_.m_92895_(amountStr);
            // Centred on startX + 62; for example, text 12 pixels wide starts at startX + 56.
            g.m_280056_(f_96547_, amountStr, startX + 62 - textW / 2, ry + 5, CURRENCY_COLORS[i], false);
        }
    }

    private void saveAndClose() {
        // Without this, item changes to the current offer made since the last widget rebuild would
        // be left out of the packet.
        syncOfferFromTemplate();
        List<TraderOffer> offers = new ArrayList<>();
        for (EditableOffer editable : editableOffers) {
            offers.add(editable.toTraderOffer());
        }
        // The full list goes in one packet, so deleted offers are left out of what is sent.
        NetworkHandler.sendToServer(new SaveTraderOffersPacket(getTraderId(), offers));

        saveStatusMessage = Component.m_237115_("bellamod.trader.edit.saved").getString();
        // The screen is not closed here; the message counts down in m_88315_.
        saveStatusTimer = 60;
    }

    private ItemStack getCurrencyIcon(int currencyIndex) {
        return switch (currencyIndex) {
            case 0 -> new ItemStack(ModItems.KOGA.get());
            case 1 -> new ItemStack(ModItems.LOREN.get());
            case 2 -> new ItemStack(ModItems.AUREN.get());
            // Only indices 0 to 2 have icons, matching the three CURRENCIES entries.
            default -> ItemStack.f_41583_;
        };
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        m_280072_(g, mouseX, mouseY);

        if (saveStatusTimer > 0) {
            // The message is drawn after the rest of the screen so it sits on top, 34 pixels above
            // the panel's bottom edge.
            g.m_280137_(f_96547_, saveStatusMessage, f_97735_ + PANEL_W / 2, f_97736_ + PANEL_H - 34, 0xFF55FF55);
            saveStatusTimer--;
        }
    }

    @Override
    public boolean m_7043_() {
        // Always answers false.
        return false;
    }

    /**
     * A mutable copy of one offer: one amount per currency, indexed like CURRENCIES, and the item
     * stacks on each side in slot order.
     */
    private static class EditableOffer {
        boolean enabled = true;
        final long[] inputCurrencies = new long[CURRENCIES.length];
        final long[] outputCurrencies = new long[CURRENCIES.length];
        final List<ItemStack> inputItems = new ArrayList<>();
        final List<ItemStack> outputItems = new ArrayList<>();

        static EditableOffer from(TraderOffer offer) {
            EditableOffer e = new EditableOffer();
            e.enabled = offer.isEnabled();
            for (OfferSlot slot : offer.getInputSlots()) {
                if (slot.getType() == OfferSlot.Type.MONEY) {
                    int idx = currencyIndex(slot.getCurrencyType());
                    // Currency names that currencyIndex does not find are dropped, and a repeated
                    // currency keeps the amount of its last slot.
                    if (idx >= 0) e.inputCurrencies[idx] = slot.getAmount();
                } else {
                    Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(slot.getItemId()));
                    // Item slots whose id does not resolve to an item are left out of the copy.
                    if (item != null) {
                        ItemStack stack = new ItemStack(item, slot.getItemCount());
                        if (slot.getItemNbt() != null) {
                            try {
                                // If the stored tag text fails to parse, the stack is kept without
                                // a tag.
                                stack.m_41751_(TagParser.m_129359_(slot.getItemNbt()));
                            } catch (Exception ignored) {}
                        }
                        // Items are appended in slot order, so the first 9 are the ones shown in
                        // the template grid.
                        e.inputItems.add(stack);
                    }
                }
            }
            for (OfferSlot slot : offer.getOutputSlots()) {
                if (slot.getType() == OfferSlot.Type.MONEY) {
                    int idx = currencyIndex(slot.getCurrencyType());
                    if (idx >= 0) e.outputCurrencies[idx] = slot.getAmount();
                } else {
                    Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(slot.getItemId()));
                    if (item != null) {
                        ItemStack stack = new ItemStack(item, slot.getItemCount());
                        if (slot.getItemNbt() != null) {
                            try {
                                stack.m_41751_(TagParser.m_129359_(slot.getItemNbt()));
                            } catch (Exception ignored) {}
                        }
                        e.outputItems.add(stack);
                    }
                }
            }
            return e;
        }

        TraderOffer toTraderOffer() {
            List<OfferSlot> inputs = new ArrayList<>();
            List<OfferSlot> outputs = new ArrayList<>();

            // Only amounts above zero become money slots, in CURRENCIES order, ahead of the item
            // slots.
            for (int i = 0; i < CURRENCIES.length; i++) {
                if (inputCurrencies[i] > 0) {
                    inputs.add(OfferSlot.money(CURRENCIES[i], inputCurrencies[i]));
                }
            }
            for (ItemStack stack : inputItems) {
                // Empty stacks, such as padding added by syncOfferFromTemplate, are skipped.
                if (!stack.m_41619_()) {
                    String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
                    // The tag is stored as text and read back by from through TagParser; a stack
                    // without a tag gets null.
                    String nbt = stack.m_41782_() ? stack.m_41783_().toString() : null;
                    inputs.add(OfferSlot.item(id, stack.m_41613_(), nbt));
                }
            }

            for (int i = 0; i < CURRENCIES.length; i++) {
                if (outputCurrencies[i] > 0) {
                    outputs.add(OfferSlot.money(CURRENCIES[i], outputCurrencies[i]));
                }
            }
            for (ItemStack stack : outputItems) {
                if (!stack.m_41619_()) {
                    String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
                    String nbt = stack.m_41782_() ? stack.m_41783_().toString() : null;
                    outputs.add(OfferSlot.item(id, stack.m_41613_(), nbt));
                }
            }

            return new TraderOffer(inputs, outputs, enabled);
        }

        /**
         * Returns -1 for any name not in CURRENCIES, including null, since equals is called on the
         * known name.
         */
        private static int currencyIndex(String currency) {
            for (int i = 0; i < CURRENCIES.length; i++) {
                if (CURRENCIES[i].equals(currency)) return i;
            }
            return -1;
        }
    }
}
