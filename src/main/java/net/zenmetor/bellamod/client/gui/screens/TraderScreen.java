/*
 * Draws a trade screen that lists a trader's offers as variable-height rows with input and output
 * slots, an arrow between them, a buy button on each row, and the player's inventory boxes below.
 * Offers, balances and conversion rates come from the object in f_97732_. Three methods recompute
 * the same visible window from scrollOffset: rebuildButtons, the background draw m_7286_ and the
 * scroll handler m_6050_. Rows are sized by computeRowHeights and counted by computeVisibleCount.
 * Affordability is worked out on the client from inventory contents and a copy of the balances,
 * with other currencies converted to cover a shortfall. A buy click sends a TraderActionPacket.
 * onPurchaseResult then adjusts the stored balances, sets a timed status line and rebuilds the
 * buttons.
 */
package net.zenmetor.bellamod.client.gui.screens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;
import net.zenmetor.bellamod.client.gui.GuiTheme;
import net.zenmetor.bellamod.item.ModItems;
import net.zenmetor.bellamod.menu.TraderMenu;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.TraderActionPacket;
import net.zenmetor.bellamod.trader.OfferSlot;
import net.zenmetor.bellamod.trader.TraderOffer;
import net.zenmetor.bellamod.util.ColorCodeUtils;

/**
 * Trader offer screen — shows a scrollable list of trade offers.
 * Offers with many item slots expand their row height to show the full grid.
 */
@OnlyIn(Dist.CLIENT)
public class TraderScreen extends AbstractContainerScreen<TraderMenu> {

    /**
     * The offer panel is 340 by 210. Offer rows start 30 px below its top and may fill at most 164
     * px, so they end at y 194.
     */
    private static final int PANEL_W = 340;
    private static final int PANEL_H = 210;
    private static final int OFFER_AREA_Y = 30;
    private static final int MAX_OFFER_AREA_H = 164;
    /**
     * Each row's height is its slot rows times 18 plus this margin. The row background stops 2 px
     * short of the row's height, and slots are drawn 3 px below the row top.
     */
    private static final int ROW_MARGIN = 9;   // margin top+bottom around slots

    /**
     * The inventory grid is nine 18 px columns, 162 px wide, starting 89 px from the left. The
     * hotbar sits at 228 + 3 * 18 + 4 = 286.
     */
    private static final int INV_X = 89;
    private static final int INV_SECTION_TOP = 214;
    private static final int INV_MAIN_Y = 228;
    private static final int INV_HOTBAR_Y = 286;

    private static final int INV_PANEL_PAD = 7;
    /**
     * The inventory backing panel is drawn from 82 px with a width of 176 (162 + 2 * 7) and a
     * height of 308 - 214 = 94.
     */
    private static final int INV_PANEL_LEFT = INV_X - INV_PANEL_PAD;
    private static final int INV_PANEL_RIGHT = INV_X + 18 * 9 + INV_PANEL_PAD;
    private static final int INV_BOTTOM = 308;

    // Order in which other currencies are converted to cover a deficit
    private static final String[] SPEND_ORDER = { "auren", "loren", "koga" };

    /**
     * This is the index of the first offer shown. It is changed only by the scroll buttons and
     * m_6050_, and each change is followed by rebuildButtons.
     */
    private int scrollOffset = 0;
    private String statusMessage = "";
    /**
     * Set to 60 by onPurchaseResult and decremented once per m_88315_ call, so the status line
     * lasts 60 render calls.
     */
    private int statusTimer = 0;
    private boolean statusSuccess = true;
    /**
     * Holds the offer index last sent to the server, so onPurchaseResult knows which offer's money
     * to apply. It stays -1 until the first click.
     */
    private int boughtIndex = -1;
    /**
     * Holds the buy buttons and the scroll arrows, so rebuildButtons can remove all of them before
     * adding the new set.
     */
    private final List<Button> buyButtons = new ArrayList<>();
    /**
     * Cleared and refilled each time m_7286_ draws the rows. The render method reads it afterwards
     * to find the offer item under the cursor.
     */
    private final List<SlotHitBox> slotHitBoxes = new ArrayList<>();

    /**
     * A hover area matching the 18 px slot box drawn at x - 1, y - 1. It covers x - 1 through x +
     * 16 inclusive.
     */
    private record SlotHitBox(int x, int y, ItemStack stack) {
        boolean contains(int mx, int my) {
            return mx >= x - 1 && mx < x + 17 && my >= y - 1 && my < y + 17;
        }
    }

    /**
     * Maps a currency name, case-insensitively, to its coin item. Several aliases map to each
     * coin. Null or unknown names give null, and callers then fall back to plain text.
     */
    private static Item getCurrencyItem(String currencyType) {
        if(currencyType == null) return null;
        return switch(currencyType.toLowerCase(Locale.ROOT)) {
            case "koga", "bronze", "copper"   -> ModItems.KOGA.get();
            case "loren", "silver"            -> ModItems.LOREN.get();
            case "auren", "gold"              -> ModItems.AUREN.get();
            default -> null;
        };
    }

    /**
     * The two size fields are set to the panel width of 340 and to 308, the total height including
     * the inventory section below the 210 px offer panel.
     */
    public TraderScreen(TraderMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.f_97726_ = PANEL_W;
        this.f_97727_ = INV_BOTTOM;
    }

    @Override
    protected void m_7856_() {
        // rebuildButtons places buttons relative to f_97735_ and f_97736_. It runs after the
        // superclass call each time m_7856_ is called.
        super.m_7856_();
        rebuildButtons();
    }

    /**
     * Compute how many offers can fit in the visible area,
     * starting at scrollOffset, accounting for variable row heights.
     */
    private int computeVisibleCount(List<TraderOffer> offers, int startIdx) {
        // Takes rows greedily until the next one would push the total past 164 px. For example,
        // rows of 27 px give 6 rows (162 px), because a seventh would make 189.
        int count = 0;
        int usedH = 0;
        int[] allHeights = computeRowHeights(offers, startIdx, offers.size());
        for(int i = 0; i < allHeights.length; i++) {
            if(usedH + allHeights[i] > MAX_OFFER_AREA_H) break;
            usedH += allHeights[i];
            count++;
        }
        // At least one row is always counted, even when the first row alone is taller than 164 px
        // (for example 9 item rows, 9 * 18 + 9 = 171). That row is then cut by the clip region in
        // m_7286_. Empty offer lists also return 1, which callers clamp with offers.size().
        return Math.max(1, count);
    }

    private void rebuildButtons() {
        // Removes the old widgets first. Otherwise every scroll or purchase would stack a new set
        // of buttons on top of the old ones.
        buyButtons.forEach(this::m_169411_);
        buyButtons.clear();

        List<TraderOffer> offers = f_97732_.getOffers();
        int visibleCount = computeVisibleCount(offers, scrollOffset);
        int startIdx = scrollOffset;
        // This window must match the one m_7286_ computes from the same scrollOffset, or the
        // buttons would not line up with the drawn rows.
        int endIdx = Math.min(startIdx + visibleCount, offers.size());
        int[] rowHeights = computeRowHeights(offers, startIdx, endIdx);

        int cumulativeY = f_97736_ + OFFER_AREA_Y;

        for(int i = startIdx; i < endIdx; i++) {
            int row = i - startIdx;
            int rowH = rowHeights[row];
            // Centres the 18 px button vertically in the row. A 27 px row puts it 4 px down.
            int btnY = cumulativeY + (rowH - 18) / 2;
            // The index is copied into a local variable so the lambda captures this row's value
            // rather than the changing loop variable.
            int offerIndex = i;
            // The button is built with canAfford set, so an unaffordable offer shows a button that
            // cannot be pressed. The state is refreshed only when buttons are rebuilt.
            boolean canAfford = canAffordOffer(offers.get(i));

            Button btn = Button.m_253074_(Component.m_237115_("bellamod.trader.buy"),
                            b -> onBuyClicked(offerIndex))
                    .m_252987_(f_97735_ + PANEL_W - 55, btnY, 50, 18).m_253136_();
            btn.f_93623_ = canAfford;
            m_142416_(btn);
            buyButtons.add(btn);

            cumulativeY += rowH;
        }

        // The up arrow appears only when earlier offers are hidden, and it never lets scrollOffset
        // go below 0.
        if(scrollOffset > 0) {
            Button scrollUp = Button.m_253074_(Component.m_237113_("\u25B2"), b -> {
                        scrollOffset = Math.max(0, scrollOffset - 1);
                        rebuildButtons();
                    })
                    .m_252987_(f_97735_ + PANEL_W - 14, f_97736_ + OFFER_AREA_Y - 14, 12, 12).m_253136_();
            m_142416_(scrollUp);
            buyButtons.add(scrollUp);
        }

        // The down arrow appears only when offers remain past the last visible one. It is placed 2
        // px below the 164 px offer area.
        if(endIdx < offers.size()) {
            int bottomY = f_97736_ + OFFER_AREA_Y + MAX_OFFER_AREA_H + 2;
            Button scrollDown = Button.m_253074_(Component.m_237113_("\u25BC"), b -> {
                        scrollOffset++;
                        rebuildButtons();
                    })
                    .m_252987_(f_97735_ + PANEL_W - 14, bottomY, 12, 12).m_253136_();
            m_142416_(scrollDown);
            buyButtons.add(scrollDown);
        }
    }

    /**
     * Calculate the height of each row based on slot content.
     * Offers with more than three items on a side expand rows; others stay at normal height.
     */
    private int[] computeRowHeights(List<TraderOffer> offers, int startIdx, int endIdx) {
        // The heights cover only the range from startIdx up to endIdx, so callers index the result
        // by i - startIdx.
        int[] heights = new int[endIdx - startIdx];
        for(int i = startIdx; i < endIdx; i++) {
            // Inputs and outputs are merged first, so duplicate items or currencies take one slot
            // when sizing, just as they do when drawn.
            List<OfferSlot> inputMerged = mergeItemSlots(offers.get(i).getInputSlots());
            List<OfferSlot> outputMerged = mergeItemSlots(offers.get(i).getOutputSlots());

            // Separate items and money for accurate row calculation
            int inputItems = (int) inputMerged.stream().filter(s -> s.getType() == OfferSlot.Type.ITEM).count();
            // Money slots with a zero amount are ignored, matching renderSlotsSection, which skips
            // them.
            int inputMoney = (int) inputMerged.stream().filter(s -> s.getType() == OfferSlot.Type.MONEY && s.getAmount() > 0).count();
            int outputItems = (int) outputMerged.stream().filter(s -> s.getType() == OfferSlot.Type.ITEM).count();
            int outputMoney = (int) outputMerged.stream().filter(s -> s.getType() == OfferSlot.Type.MONEY && s.getAmount() > 0).count();

            // Rows needed for items: ceil(itemCount / 3)
            int itemRows = (inputItems == 0 && outputItems == 0) ? 0 : (int) Math.ceil(Math.max(inputItems, outputItems) / 3.0);
            if(itemRows == 0 && (inputItems > 0 || outputItems > 0)) itemRows = 1;

            // Money is shown inline in a single row
            int moneyRows = Math.max(inputMoney, outputMoney) > 0 ? 1 : 0;

            // Total content rows = max of items and money rows
            int contentRows = Math.max(itemRows, moneyRows);

            // Rows with no content still get 18 px. For example, 2 item rows give 36 + 9 = 45,
            // while money-only or empty offers give 18 + 9 = 27.
            int contentH = contentRows == 0 ? 18 : (contentRows * 18);
            heights[i - startIdx] = contentH + ROW_MARGIN;
        }
        return heights;
    }

    private boolean canAffordOffer(TraderOffer offer) {
        // A copy that each currency's check spends from, so funds one currency used (directly or
        // by conversion) are not counted again for the next.
        Map<String, Long> balances = new HashMap<>(f_97732_.getPlayerBalances());
        Map<String, Double> conversions = f_97732_.getConversionRates();
        // Slots are merged so that split requirements for the same item or currency are checked as
        // one total rather than each part against the full stock.
        List<OfferSlot> merged = mergeItemSlots(offer.getInputSlots());

        // Collect money requirements from input slots
        Map<String, Long> requiredMoney = new HashMap<>();
        for(OfferSlot slot : merged) {
            if(slot.getType() == OfferSlot.Type.MONEY) {
                requiredMoney.merge(slot.getCurrencyType(), slot.getAmount(), Long::sum);
            } else {
                // Returns early on the first missing item, before any money is checked.
                if(!hasInventoryItemMatching(slot.getItemId(), slot.getItemCount(), slot.getItemNbt()))
                    return false;
            }
        }

        // Check money with conversion support
        for(var e : requiredMoney.entrySet()) {
            if(!canAffordMoneyWithConversion(e.getKey(), e.getValue(), balances, conversions))
                return false;
        }
        return true;
    }

    /**
     * Check if player can afford a money amount in the target currency,
     * using available balances converted via conversion rates. What it uses is taken from
     * balances.
     */
    private static boolean canAffordMoneyWithConversion(String currencyType, long amount, Map<String, Long> balances, Map<String, Double> conversions) {
        // A zero or negative amount needs nothing and leaves the balances untouched. A null
        // currency with a positive amount can never be paid.
        if(amount <= 0) return true;
        if(currencyType == null) return false;

        // Direct balance check
        long direct = balances.getOrDefault(currencyType, 0L);
        if(direct >= amount) { balances.put(currencyType, direct - amount); return true; }

        // Try converting other currencies
        long deficit = amount - direct;
        // What is spent here is taken from the caller's copy of the balances. The target's own
        // balance is already counted in direct, so it is zeroed here and can never be counted twice.
        balances.put(currencyType, 0L); // use what we have

        for(String other : SPEND_ORDER) {
            // Skips the target currency itself. Once the deficit is covered, the remaining
            // currencies are skipped too.
            if(other.equals(currencyType) || deficit <= 0) continue;
            // Rates are keyed as "source|target" and give how many source units one target unit
            // costs, since canGet divides the source balance by the rate.
            Double convRate = conversions.get(other + "|" + currencyType);
            if(convRate == null || convRate <= 0) continue;
            long haveOther = balances.getOrDefault(other, 0L);
            if(haveOther <= 0) continue;
            // Example: 5 loren is needed, 2 are held (deficit 3), 25 koga are held, and
            // "koga|loren" is 10. Then canGet = 2 and toSpend = 20, which leaves 5 koga and a
            // deficit of 1. The check fails unless auren covers the rest.
            long canGet = (long)(haveOther / convRate);
            if(canGet <= 0) continue;
            long toGet = Math.min(canGet, deficit);
            long toSpend = (long) Math.ceil(toGet * convRate);
            // toSpend is capped at the source balance, so rounding up can never spend more than is
            // held. actualGet is then recomputed from what is really spent.
            toSpend = Math.min(toSpend, haveOther);
            long actualGet = (long)(toSpend / convRate);
            balances.put(other, haveOther - toSpend);
            deficit -= actualGet;
        }

        return deficit <= 0;
    }

    /**
     * Merge OfferSlots for the same item, or same currency, by summing their counts.
     */
    private List<OfferSlot> mergeItemSlots(List<OfferSlot> slots) {
        // Merged totals are written into entries built by OfferSlot.money and OfferSlot.item, not
        // into the slots that were passed in. The first occurrence keeps its position in the
        // output order.
        List<OfferSlot> result = new ArrayList<>();
        for(OfferSlot slot : slots) {
            if(slot.getType() == OfferSlot.Type.MONEY) {
                int idx = findCurrencySlot(result, slot.getCurrencyType());
                if(idx >= 0) {
                    OfferSlot existing = result.get(idx);
                    existing.setAmount(existing.getAmount() + slot.getAmount());
                } else {
                    result.add(OfferSlot.money(slot.getCurrencyType(), slot.getAmount()));
                }
            } else {
                int idx = findMatchingItemSlot(result, slot);
                if(idx >= 0) {
                    OfferSlot existing = result.get(idx);
                    existing.setItemCount(existing.getItemCount() + slot.getItemCount());
                } else {
                    result.add(OfferSlot.item(slot.getItemId(), slot.getItemCount(), slot.getItemNbt()));
                }
            }
        }
        return result;
    }

    private int findCurrencySlot(List<OfferSlot> list, String currency) {
        for(int i = 0; i < list.size(); i++) {
            OfferSlot s = list.get(i);
            // A null currency matches only another null currency.
            if(s.getType() == OfferSlot.Type.MONEY && (currency == null ? s.getCurrencyType() == null : currency.equals(s.getCurrencyType())))
                return i;
        }
        return -1;
    }

    private int findMatchingItemSlot(List<OfferSlot> list, OfferSlot slot) {
        String nbtA = slot.getItemNbt();
        for(int i = 0; i < list.size(); i++) {
            OfferSlot s = list.get(i);
            if(s.getType() == OfferSlot.Type.ITEM && s.getItemId().equals(slot.getItemId())) {
                String nbtB = s.getItemNbt();
                // Item slots merge only when their NBT strings are both null or equal as strings.
                // The same item with different NBT stays separate.
                if(nbtA == null && nbtB == null) return i;
                if(nbtA != null && nbtA.equals(nbtB)) return i;
            }
        }
        return -1;
    }

    private boolean hasInventoryItemMatching(String itemId, int count, String nbt) {
        // Builds the stack the inventory must match from the id and NBT. The count is checked
        // separately, by summing stacks.
        ItemStack template = itemStackFromSlot(OfferSlot.item(itemId, count, nbt));
        // If the template fails m_41619_, the inventory is not scanned and the check fails.
        if(template.m_41619_()) return false;

        int found = 0;
        if(f_96541_ != null && f_96541_.f_91074_ != null) {
            // Matching stacks are summed across the whole list, so 40 and 30 of the same item
            // together satisfy a count of 64. If no player is available, found stays 0.
            for(ItemStack stack : f_96541_.f_91074_.m_150109_().f_35974_) {
                if(ItemStack.m_150942_(stack, template))
                    found += stack.m_41613_();
            }
        }
        return found >= count;
    }

    private void onBuyClicked(int offerIndex) {
        // The index is recorded before sending, because the server's reply carries no offer index.
        boughtIndex = offerIndex;
        NetworkHandler.sendToServer(new TraderActionPacket(offerIndex));
    }

    public void onPurchaseResult(boolean success, String message) {
        // The menu's balances are a snapshot taken at opening; a purchase moves them by the
        // bought offer's money.
        if(success && boughtIndex >= 0 && boughtIndex < f_97732_.getOffers().size()) {
            TraderOffer bought = f_97732_.getOffers().get(boughtIndex);
            for(OfferSlot s : bought.getInputSlots())
                if(s.getType() == OfferSlot.Type.MONEY) f_97732_.getPlayerBalances().computeIfPresent(s.getCurrencyType(), (c, v) -> v - s.getAmount());
            for(OfferSlot s : bought.getOutputSlots())
                if(s.getType() == OfferSlot.Type.MONEY) f_97732_.getPlayerBalances().computeIfPresent(s.getCurrencyType(), (c, v) -> v + s.getAmount());
        }
        this.statusSuccess = success;
        // A failure shows the server's message, or the not_enough translation when that message is
        // empty.
        this.statusMessage = success
                ? f_96547_.m_92834_(Component.m_237115_("bellamod.trader.purchased").getString(), 200)
                : (message.isEmpty() ? Component.m_237115_("bellamod.trader.not_enough").getString() : message);
        this.statusTimer = 60;
        // Rebuilding re-runs canAffordOffer against the adjusted balances, so buy buttons are
        // enabled or disabled to match.
        rebuildButtons();
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // The hit boxes read here were filled while the offer rows were drawn. An offer item under
        // the cursor gets its tooltip instead of the call to m_280072_.
        ItemStack hoveredOfferItem = getHoveredOfferItem(mouseX, mouseY);
        if(!hoveredOfferItem.m_41619_()) {
            g.m_280153_(this.f_96547_, hoveredOfferItem, mouseX, mouseY);
        } else {
            this.m_280072_(g, mouseX, mouseY);
        }

        // Status message
        if(statusTimer > 0) {
            int color = statusSuccess ? 0xFF55FF55 : 0xFFFF5555;
            g.m_280137_(this.f_96547_, statusMessage, f_97735_ + PANEL_W / 2, f_97736_ + PANEL_H - 14, color);
            statusTimer--;
        }
    }

    @Override
    protected void m_7286_(@Nonnull GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;
        GuiTheme.drawPanelBackground(g, x, y, PANEL_W, PANEL_H);
        GuiTheme.drawTitleBar(g, x, y, PANEL_W);

        // Title
        String nameRaw = f_97732_.getDisplayNameRaw();
        // Falls back to the raw trader id when the display name is empty. Otherwise the name is
        // passed through ColorCodeUtils.parse.
        Component titleText = nameRaw.isEmpty()
                ? Component.m_237113_(f_97732_.getTraderId())
                : ColorCodeUtils.parse(nameRaw);
        g.m_280653_(this.f_96547_, titleText, x + PANEL_W / 2, y + 7, 0xFFD4AF37);

        // Offer rows with variable heights + scissor to clip within panel
        slotHitBoxes.clear();
        List<TraderOffer> offers = f_97732_.getOffers();
        int visibleCount = computeVisibleCount(offers, scrollOffset);
        int startIdx = scrollOffset;
        int endIdx = Math.min(startIdx + visibleCount, offers.size());
        int[] rowHeights = computeRowHeights(offers, startIdx, endIdx);

        int cumulativeY = y + OFFER_AREA_Y;
        int scissorTop = y + OFFER_AREA_Y;
        int scissorBottom = y + OFFER_AREA_Y + MAX_OFFER_AREA_H;
        // The clip region spans the 164 px offer area. A single oversized row, kept by
        // computeVisibleCount's minimum of one, is cut at its bottom edge.
        g.m_280588_(x + 2, scissorTop, x + PANEL_W - 2, scissorBottom);
        for(int i = startIdx; i < endIdx; i++) {
            int row = i - startIdx;
            int rowH = rowHeights[row];

            // Row background — alternating
            int rowBg = (row % 2 == 0) ? 0xFF282828 : 0xFF232323;
            g.m_280509_(x + 2, cumulativeY, x + PANEL_W - 2, cumulativeY + rowH - 2, rowBg);

            // Render the offer's inputs and outputs
            renderOfferRow(g, offers.get(i), x + 6, cumulativeY + 3, rowH);

            cumulativeY += rowH;
        }
        // The clip is closed before the empty-list message and the inventory are drawn, so those
        // lie outside it.
        g.m_280618_();

        if(offers.isEmpty()) {
            g.m_280137_(this.f_96547_, Component.m_237115_("bellamod.trader.no_offers").getString(),
                    x + PANEL_W / 2, y + OFFER_AREA_Y + 20, 0xFF888888);
        }

        // Inventory panel
        int pl = x + INV_PANEL_LEFT;
        int pt = y + INV_SECTION_TOP;
        int pw = 176;
        int ph = INV_BOTTOM - INV_SECTION_TOP;
        GuiTheme.drawInvPanel(g, pl, pt, pw, ph);

        // Slot boxes for player inventory
        for(int row = 0; row < 3; ++row) {
            for(int col = 0; col < 9; ++col) {
                GuiTheme.drawSlotBox(g, x + INV_X + col * 18 - 1, y + INV_MAIN_Y + row * 18 - 1);
            }
        }
        for(int col = 0; col < 9; ++col) {
            GuiTheme.drawSlotBox(g, x + INV_X + col * 18 - 1, y + INV_HOTBAR_Y - 1);
        }
    }

    private void renderOfferRow(GuiGraphics g, TraderOffer offer, int x, int y, int rowHeight) {
        // The menu's live balance map is passed down. Each money slot check makes its own copy in
        // isSlotAffordable.
        Map<String, Long> balances = f_97732_.getPlayerBalances();

        List<OfferSlot> inputMerged = mergeItemSlots(offer.getInputSlots());
        List<OfferSlot> outputMerged = mergeItemSlots(offer.getOutputSlots());

        // Split inputs into items and money for better layout
        List<OfferSlot> inputItems = new ArrayList<>();
        List<OfferSlot> inputMoney = new ArrayList<>();
        for(OfferSlot s : inputMerged) {
            if(s.getType() == OfferSlot.Type.MONEY) inputMoney.add(s);
            else inputItems.add(s);
        }

        List<OfferSlot> outputItems = new ArrayList<>();
        List<OfferSlot> outputMoney = new ArrayList<>();
        for(OfferSlot s : outputMerged) {
            if(s.getType() == OfferSlot.Type.MONEY) outputMoney.add(s);
            else outputItems.add(s);
        }

        int cursorX = x;

        // Render inputs: money first (as inline row), then items in grid
        cursorX = renderSlotsSection(g, inputItems, inputMoney, cursorX, y, balances, true);

        // Arrow
        g.m_280137_(f_96547_, "\u2192", cursorX + 10, y + (rowHeight - 8) / 2, 0xFF888888);
        cursorX += 20;

        // Render outputs: money first, then items in grid
        renderSlotsSection(g, outputItems, outputMoney, cursorX, y, balances, false);
    }

    /**
     * Render a section of slots: money inline first, then items in a 3-column grid.
     * Returns the x-position after rendering.
     */
    private int renderSlotsSection(GuiGraphics g, List<OfferSlot> items, List<OfferSlot> money, int x, int y, Map<String, Long> balances, boolean isInput) {
        int cursorX = x;

        // No slots in this section at all - nothing to render
        if(items.isEmpty() && money.isEmpty()) return cursorX;

        // Render money slots inline (up to 3 across, one per currency type)
        // Order: koga, loren, auren (left to right)
        if(!money.isEmpty()) {
            // Only these three currencies are drawn, one box each, in this fixed order. Money
            // slots under any other currency name, or with a zero amount, are not shown.
            String[] order = { "koga", "loren", "auren" };
            int moneyCols = 0;
            for(int i = 0; i < 3; i++) {
                // Find money slot for this currency type
                OfferSlot slot = null;
                for(OfferSlot m : money) {
                    if(m.getCurrencyType() != null && m.getCurrencyType().equalsIgnoreCase(order[i]) && m.getAmount() > 0) {
                        slot = m;
                        break;
                    }
                }
                if(slot != null) {
                    int sx = cursorX + moneyCols * 18;
                    boolean affordable = isSlotAffordable(slot, balances);
                    renderMoneySlotAt(g, slot, sx, y, affordable, isInput);
                    moneyCols++;
                }
            }
            // The cursor moves only by the boxes actually drawn. For example, koga and auren alone
            // use 36 px.
            cursorX += moneyCols * 18;
        }

        // Render items in a 3-column grid
        if(!items.isEmpty()) {
            // Add a small gap between money and items
            if(!money.isEmpty()) {
                cursorX += 4;
            }
            // Width comes from at most 3 columns. For example, 5 items fill 2 rows of up to 3 and
            // move the cursor by 54 px.
            int itemCols = Math.min(3, Math.max(1, items.size()));
            for(int i = 0; i < items.size(); i++) {
                int row = i / 3;
                int col = i % 3;
                int sx = cursorX + col * 18;
                int sy = y + row * 18;

                OfferSlot slot = items.get(i);
                // Each slot is judged alone here. Unlike canAffordOffer, money slots do not share
                // spending, so every slot can show as affordable while the buy button is disabled.
                boolean affordable = isSlotAffordable(slot, balances);
                renderItemSlotAt(g, slot, sx, sy, affordable, isInput);
            }
            cursorX += itemCols * 18;
        }

        return cursorX;
    }

    private void renderItemSlotAt(GuiGraphics g, OfferSlot slot, int x, int y, boolean affordable, boolean isInput) {
        GuiTheme.drawSlotBox(g, x - 1, y - 1);

        // An id not found in the item registry gets an empty box with the raw id as grey text and
        // no hover box.
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(slot.getItemId()));
        if(item != null) {
            ItemStack stack = itemStackFromSlot(slot);
            g.m_280480_(stack, x, y);
            slotHitBoxes.add(new SlotHitBox(x, y, stack));
            if(isInput && !affordable) {
                g.m_280168_().m_85836_();
                // The red tint is raised in z so it lies over the item icon. The count at 200 is
                // raised further, so it stays on top of the tint.
                g.m_280168_().m_252880_(0.0F, 0.0F, 199.0F);
                g.m_280509_(x - 1, y - 1, x + 17, y + 17, 0x44FF0000);
                g.m_280168_().m_85849_();
            }

            // Render item count if > 1
            if(slot.getItemCount() > 1) {
                String countStr = String.valueOf(slot.getItemCount());
                int textX = x + 17 - f_96547_.m_92895_(countStr);
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0.0F, 0.0F, 200.0F);
                g.m_280056_(f_96547_, countStr, textX, y + 9, 0xFFFFFF, true);
                g.m_280168_().m_85849_();
            }
        } else {
            g.m_280056_(f_96547_, slot.getItemId(), x, y + 4, 0xFF888888, false);
        }
    }

    private void renderMoneySlotAt(GuiGraphics g, OfferSlot slot, int x, int y, boolean affordable, boolean isInput) {
        GuiTheme.drawSlotBox(g, x - 1, y - 1);

        String currency = slot.getCurrencyType();
        long amount = slot.getAmount();

        Item currencyItem = getCurrencyItem(currency);
        if(currencyItem != null) {
            // The icon stack is capped at 99 and shows 1 above the int range, while the label uses
            // the real amount. For example, 150 shows a 99-coin icon labelled "150".
            ItemStack currencyStack = new ItemStack(currencyItem, amount > Integer.MAX_VALUE ? 1 : (int) Math.min(amount, 99));
            g.m_280480_(currencyStack, x, y);
            slotHitBoxes.add(new SlotHitBox(x, y, currencyStack));

            if(isInput && !affordable) {
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0.0F, 0.0F, 199.0F);
                g.m_280509_(x - 1, y - 1, x + 17, y + 17, 0x44FF0000);
                g.m_280168_().m_85849_();
            }

            // Render amount in the bottom-right corner
            String countStr = amount >= 1000 ? (amount / 1000) + "k" : String.valueOf(amount);
            int textColor = 0xFFFFFFFF;
            int textX = x + 17 - f_96547_.m_92895_(countStr);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0.0F, 0.0F, 200.0F);
            g.m_280056_(f_96547_, countStr, textX, y + 9, textColor, true);
            g.m_280168_().m_85849_();
        } else {
            // Fallback: text only for unknown currency
            int textColor = 0xFFFFFFFF;
            g.m_280056_(f_96547_, String.valueOf(amount), x + 2, y + 4, textColor, false);
        }
    }

    private ItemStack itemStackFromSlot(OfferSlot slot) {
        // Returns f_41583_ for an unknown id.
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(slot.getItemId()));
        if(item == null) return ItemStack.f_41583_;

        ItemStack stack = new ItemStack(item, slot.getItemCount());
        if(slot.getItemNbt() != null) {
            try {
                stack.m_41751_(TagParser.m_129359_(slot.getItemNbt()));
            } catch(Exception ignored) {}
        }
        return stack;
    }

    private ItemStack getHoveredOfferItem(int mouseX, int mouseY) {
        // Returns the first box containing the cursor, in drawing order.
        for(SlotHitBox hitBox : slotHitBoxes) {
            if(hitBox.contains(mouseX, mouseY)) return hitBox.stack();
        }
        return ItemStack.f_41583_;
    }

    /**
     * Check if a single slot (item or money) is affordable given current balances.
     */
    private boolean isSlotAffordable(OfferSlot slot, Map<String, Long> balances) {
        if(slot.getType() == OfferSlot.Type.MONEY) {
            // A fresh copy is passed because canAffordMoneyWithConversion writes what it spends
            // into the map it is given.
            return canAffordMoneyWithConversion(slot.getCurrencyType(), slot.getAmount(), new HashMap<>(balances), f_97732_.getConversionRates());
        } else {
            return hasInventoryItemMatching(slot.getItemId(), slot.getItemCount(), slot.getItemNbt());
        }
    }

    @Override
    protected void m_280003_(@Nonnull GuiGraphics g, int mouseX, int mouseY) { }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        List<TraderOffer> offers = f_97732_.getOffers();
        int visibleCount = computeVisibleCount(offers, scrollOffset);
        // The scroll limit is based on how many rows fit from the current offset. For example, 10
        // offers of 27 px each fit 6, giving a maximum offset of 4.
        int max = Math.max(0, offers.size() - visibleCount);
        if(delta > 0 && scrollOffset > 0) {
            scrollOffset--;
            rebuildButtons();
            return true;
        }
        if(delta < 0 && scrollOffset < max) {
            scrollOffset++;
            rebuildButtons();
            return true;
        }
        // The event passes to the superclass only when the offset cannot move in the wheel's
        // direction.
        return super.m_6050_(mouseX, mouseY, delta);
    }
}
