/*
 * Draws the curios sub-tab of a character screen: a title, a player model that turns its head
 * toward the mouse, and the curio slot groups arranged around it. render builds a map from group
 * id to stacks, with fallbacks. It then uses CuriosLayout to sort each group into the left, right
 * or bottom zone, or into an overflow list, and draws each zone in turn. Left and right groups
 * stack downward and spill into overflow when they would pass the visible bottom. The bottom zone
 * is a five-wide grid that can scroll, and overflow is a single scrolling column at the right
 * edge. render recomputes maxScroll and bottomMaxScroll, which mouseScrolled reads, so scrolling
 * has no effect until a frame has been drawn.
 */
package net.zenmetor.bellamod.client.gui.extensions;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.zenmetor.bellamod.client.ClientCharacterDataCache;
import net.zenmetor.bellamod.client.gui.screens.TabbedCharacterScreen;
import net.zenmetor.bellamod.data.PlayerCharacterData;

import org.joml.Quaternionf;

public class CuriosSubTabContent {

    /**
     * Empty-slot icon for any group id that has no entry in SLOT_ICONS.
     */
    private static final ResourceLocation GENERIC_SLOT_ICON = new ResourceLocation("curios", "textures/slot/empty_curio_slot.png");
    /**
     * Empty-slot icons keyed by group id, looked up only when a slot's stack is empty; several ids
     * share one texture.
     */
    private static final java.util.Map<String, ResourceLocation> SLOT_ICONS = java.util.Map.ofEntries(
            java.util.Map.entry("helm", new ResourceLocation("curios", "textures/slot/empty_head_slot.png")),
            java.util.Map.entry("gorget", new ResourceLocation("curios", "textures/slot/empty_necklace_slot.png")),
            java.util.Map.entry("pauldron", new ResourceLocation("curios", "textures/slot/empty_body_slot.png")),
            java.util.Map.entry("bracer", new ResourceLocation("curios", "textures/slot/empty_bracelet_slot.png")),
            java.util.Map.entry("gloves", new ResourceLocation("curios", "textures/slot/empty_hands_slot.png")),
            java.util.Map.entry("cuirass", new ResourceLocation("curios", "textures/slot/empty_body_slot.png")),
            java.util.Map.entry("tassets", GENERIC_SLOT_ICON),
            java.util.Map.entry("boots_extra", GENERIC_SLOT_ICON),
            java.util.Map.entry("back", new ResourceLocation("curios", "textures/slot/empty_back_slot.png")),
            java.util.Map.entry("belt", new ResourceLocation("curios", "textures/slot/empty_belt_slot.png")),
            java.util.Map.entry("ring", new ResourceLocation("curios", "textures/slot/empty_ring_slot.png")),
            java.util.Map.entry("amulet", new ResourceLocation("curios", "textures/slot/empty_charm_slot.png")),
            java.util.Map.entry("dagger", new ResourceLocation("curios", "textures/slot/empty_hands_slot.png")),
            java.util.Map.entry("backpack", new ResourceLocation("curios", "textures/slot/empty_back_slot.png"))
    );

    private static final int SLOT_SIZE = 18;
    private static final int SLOT_GAP = 3;
    /**
     * 21 px pitch between slot origins, used both across and down, which leaves a 3 px gap after
     * each 18 px slot.
     */
    private static final int ROW_HEIGHT = SLOT_SIZE + SLOT_GAP;
    /**
     * Horizontal offsets of the left and right grid centers from the model's center: index 0 is
     * the left grid and index 1 the right.
     */
    private static final int[] GRID_CENTER_OFFSETS = new int[]{-100, 100};
    /**
     * Slots per bottom row; it also fixes the bottom row width at 5*18 + 4*3 = 102 px.
     */
    private static final int BOTTOM_MAX = 5;
    /**
     * Number of bottom rows shown before the bottom zone needs to scroll.
     */
    private static final int BOTTOM_VISIBLE_ROWS = 2;

    private final TabbedCharacterScreen screen;
    private final int leftPos;
    private final int topPos;
    private final int width;
    private final int height;
    /**
     * Pixel offset of the overflow column; renderOverflow clamps it to 0..maxScroll on every
     * frame.
     */
    private int scroll;
    private int maxScroll;
    /**
     * Pixel offset of the bottom zone; render clamps it to 0..bottomMaxScroll.
     */
    private int bottomScroll;
    private int bottomMaxScroll;

    /**
     * One curio group: its id and one stack per slot index.
     */
    private record SlotView(String id, ItemStack[] stacks) {}
    /**
     * A group paired with the layout entry that placed it in a zone.
     */
    private record PlacedSlot(SlotView slot, CuriosLayout.Entry layout) {}
    /**
     * A placed group with the y where its block starts and the column count used to lay it out.
     */
    private record PlacedWithY(PlacedSlot placed, int startY, int cols) {}

    /**
     * Geometry is fixed for the lifetime of this object; a resized screen needs a new instance.
     */
    public CuriosSubTabContent(TabbedCharacterScreen screen, int leftPos, int topPos, int width, int height) {
        this.screen = screen;
        this.leftPos = leftPos;
        this.topPos = topPos;
        this.width = width;
        this.height = height;
    }

    /**
     * Scroll limits are zeroed here and recomputed on the next render.
     */
    public void init() {
        this.scroll = 0;
        this.maxScroll = 0;
        this.bottomScroll = 0;
        this.bottomMaxScroll = 0;
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int titleX = leftPos + 10;
        int titleY = topPos + 6;
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237115_("bellamod.character.subtab.curios"), titleX, titleY, 0xFFFFFF, false);

        Map<String, ItemStack[]> slotMap;
        // When viewing yourself, live curios are preferred; an empty live map falls back to the
        // cached NBT.
        if (isViewingSelf()) {
            slotMap = buildLocalSnapshot();
            if (slotMap.isEmpty()) {
                slotMap = buildSlotMap(ClientCharacterDataCache.getCuriosData());
            }
        } else {
            slotMap = buildSlotMap(ClientCharacterDataCache.getCuriosData());
        }

        int centerX = leftPos + (width / 2);
        // The model's anchor point sits 130 px below the container top, centered horizontally.
        int centerY = topPos + 130;
        renderCharacterModel(g, centerX, centerY, mouseX, mouseY);

        List<PlacedSlot> leftSlots = new ArrayList<>();
        List<PlacedSlot> rightSlots = new ArrayList<>();
        List<PlacedSlot> bottomSlots = new ArrayList<>();
        List<SlotView> overflowSlots = new ArrayList<>();

        Map<String, CuriosLayout.Entry> layout = CuriosLayout.getLayout();
        // Tracks which order values are already taken in each zone. In LEFT and RIGHT, the first
        // id in map order keeps an order and any later id with the same order goes to overflow.
        // For example, two LEFT groups both with order 2 place only the first.
        Map<CuriosLayout.Zone, Map<Integer, String>> usedOrders = new HashMap<>();
        for (Map.Entry<String, ItemStack[]> entry : slotMap.entrySet()) {
            String id = entry.getKey();
            SlotView view = new SlotView(id, entry.getValue());
            CuriosLayout.Entry layoutEntry = layout.get(id);
            if (layoutEntry == null) {
                overflowSlots.add(view);
                continue;
            }
            CuriosLayout.Zone zone = layoutEntry.zone();
            // Negative orders clamp to 0, so orders -3 and 0 collide in the duplicate check.
            int order = Math.max(0, layoutEntry.order());
            var orderMap = usedOrders.computeIfAbsent(zone, z -> new HashMap<>());
            // BOTTOM skips this check, so bottom groups may share an order; the sort below breaks
            // those ties by id.
            if (zone != CuriosLayout.Zone.BOTTOM && orderMap.containsKey(order)) {
                overflowSlots.add(view);
                continue;
            }
            switch (zone) {
                case LEFT -> {
                    if (orderMap.containsKey(order)) {
                        overflowSlots.add(view);
                    } else {
                        orderMap.put(order, id);
                        leftSlots.add(new PlacedSlot(view, layoutEntry));
                    }
                }
                case RIGHT -> {
                    if (orderMap.containsKey(order)) {
                        overflowSlots.add(view);
                    } else {
                        orderMap.put(order, id);
                        rightSlots.add(new PlacedSlot(view, layoutEntry));
                    }
                }
                case BOTTOM -> bottomSlots.add(new PlacedSlot(view, layoutEntry));
                // Any zone other than LEFT, RIGHT and BOTTOM is shown in the overflow column.
                default -> overflowSlots.add(view);
            }
        }

        // After deduplication each order value appears at most once per side, so ordering by order
        // alone is enough here.
        leftSlots.sort(java.util.Comparator.comparingInt(p -> p.layout.order()));
        rightSlots.sort(java.util.Comparator.comparingInt(p -> p.layout.order()));
        // Ties on order are broken by id so that bottom slots keep the same positions from frame
        // to frame.
        bottomSlots.sort((a, b) -> {
            int c = Integer.compare(a.layout.order(), b.layout.order());
            return c != 0 ? c : a.slot.id().compareTo(b.slot.id());
        });

        int leftCols = CuriosLayout.getLeftColumns();
        int rightCols = CuriosLayout.getRightColumns();
        // Grid width in pixels. For example, 2 columns give 2*18 + 3 = 39, so the left block
        // starts 19 px left of its center.
        int leftGridWidth = SLOT_SIZE * leftCols + SLOT_GAP * (leftCols - 1);
        int rightGridWidth = SLOT_SIZE * rightCols + SLOT_GAP * (rightCols - 1);
        int leftBlockCenterX = centerX + GRID_CENTER_OFFSETS[0];
        int rightBlockCenterX = centerX + GRID_CENTER_OFFSETS[1];
        int leftBlockX = leftBlockCenterX - (leftGridWidth / 2);
        int rightBlockX = rightBlockCenterX - (rightGridWidth / 2);

        // Vertical band for the side blocks, from 34 px below the top to 45 px above the bottom.
        int visibleTop = topPos + 34;
        int visibleBottom = topPos + height - 45;

        List<PlacedWithY> leftPositions = new ArrayList<>();
        List<PlacedWithY> rightPositions = new ArrayList<>();

        // Fills both position lists and appends any block that does not fit to overflowSlots, so
        // it must run before overflow is sorted and drawn.
        computePlacedWithOverflow(leftSlots, rightSlots, visibleTop, visibleBottom, leftCols, rightCols, leftPositions, rightPositions, overflowSlots);

        for (PlacedWithY pw : leftPositions) {
            renderGroupSlotsGrid(g, mouseX, mouseY, leftBlockX, pw.startY(), pw.cols(), pw.placed().slot().id(), pw.placed().slot().stacks());
        }
        for (PlacedWithY pw : rightPositions) {
            renderGroupSlotsGrid(g, mouseX, mouseY, rightBlockX, pw.startY(), pw.cols(), pw.placed().slot().id(), pw.placed().slot().stacks());
        }

        int slotsPerBottomRow = BOTTOM_MAX;
        int rowWidth = SLOT_SIZE * slotsPerBottomRow + SLOT_GAP * (slotsPerBottomRow - 1);
        int bottomStartX = centerX - (rowWidth / 2);
        // Ceiling division: 7 slots give (7+4)/5 = 1 row? No: 11/5 = 2 rows. With 11 slots there
        // are 3 rows, so bottomMaxScroll is (3-2)*21 = 21 px.
        int totalBottomRows = bottomSlots.isEmpty() ? 0 : (bottomSlots.size() + slotsPerBottomRow - 1) / slotsPerBottomRow;
        bottomMaxScroll = Math.max(0, (totalBottomRows - BOTTOM_VISIBLE_ROWS) * ROW_HEIGHT);
        // The clamp runs every frame because the slot count can shrink and leave a stale offset
        // past the new maximum.
        bottomScroll = clamp(bottomScroll, 0, bottomMaxScroll);

        // The first bottom row sits 40 + 21 = 61 px above the container bottom. The band starts 3
        // px above it and extends 42 px below it, which is two rows.
        int bottomAreaTopY = topPos + height - 40 - ROW_HEIGHT;
        int bottomAreaY1 = bottomAreaTopY - 3;
        int bottomAreaY2 = bottomAreaTopY + 42;
        int bottomAreaX1 = bottomStartX;
        int bottomAreaX2 = bottomStartX + rowWidth;
        // This call and the matching call after the loop use the same condition, so they always
        // come as a pair; with two or fewer rows neither runs.
        if (totalBottomRows > BOTTOM_VISIBLE_ROWS) {
            g.m_280588_(bottomAreaX1, bottomAreaY1, bottomAreaX2, bottomAreaY2);
        }
        for (int i = 0; i < bottomSlots.size(); i++) {
            PlacedSlot slot = bottomSlots.get(i);
            int row = i / slotsPerBottomRow;
            int col = i % slotsPerBottomRow;
            // Columns step by 21 px, so column 4 starts at +84 and ends at +102, which matches
            // rowWidth.
            int x = bottomStartX + col * ROW_HEIGHT;
            // Scrolling moves rows upward, so with bottomScroll = 21 the third row takes the place
            // of the second.
            int y = bottomAreaTopY + row * ROW_HEIGHT - bottomScroll;
            // Outside the clipped band the mouse hovers no slot, so hidden rows give no tooltip.
            int hoverY = mouseY >= bottomAreaY1 && mouseY < bottomAreaY2 ? mouseY : Integer.MIN_VALUE;
            renderGroupSlotsHorizontal(g, mouseX, hoverY, x, y, slot.slot.id(), slot.slot.stacks());
        }
        if (totalBottomRows > BOTTOM_VISIBLE_ROWS) {
            g.m_280618_();
        }

        // Overflow is sorted by id, so its order does not depend on the step that pushed each
        // group there.
        overflowSlots.sort(java.util.Comparator.comparing(SlotView::id));

        renderOverflow(g, overflowSlots, mouseX, mouseY);
    }

    /**
     * Returns true only when the wheel moved one of the two scroll areas. The bottom area is
     * checked first. Its bounds repeat render's arithmetic and must be changed together with it.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        boolean inContentArea = mouseX >= leftPos && mouseX < leftPos + width &&
                                mouseY >= topPos && mouseY < topPos + height;
        if (!inContentArea) {
            return false;
        }

        // Calculate bottom area bounds
        int slotsPerBottomRow = BOTTOM_MAX;
        int rowWidth = SLOT_SIZE * slotsPerBottomRow + SLOT_GAP * (slotsPerBottomRow - 1);
        int centerX = leftPos + (width / 2);
        int bottomStartX = centerX - (rowWidth / 2);
        int bottomAreaTopY = topPos + height - 40 - ROW_HEIGHT;
        int bottomAreaY1 = bottomAreaTopY - 3;
        int bottomAreaY2 = bottomAreaTopY + 42;
        int bottomAreaX1 = bottomStartX;
        int bottomAreaX2 = bottomStartX + rowWidth;

        boolean inBottomArea = mouseX >= bottomAreaX1 && mouseX < bottomAreaX2 &&
                               mouseY >= bottomAreaY1 && mouseY < bottomAreaY2;

        if (inBottomArea && bottomMaxScroll > 0) {
            // A positive delta lowers the offset, moving content back toward the top, by 12 px per
            // unit of delta.
            bottomScroll -= (int)(delta * 12);
            bottomScroll = clamp(bottomScroll, 0, bottomMaxScroll);
            return true;
        }

        // Check if mouse is over the overflow area
        int panelWidth = 24;
        int overflowX1 = leftPos + width - panelWidth - 8;
        int overflowX2 = overflowX1 + panelWidth;
        int overflowY1 = topPos + 34;
        int overflowY2 = topPos + height - 10;

        boolean inOverflowArea = mouseX >= overflowX1 && mouseX < overflowX2 &&
                                 mouseY >= overflowY1 && mouseY < overflowY2;

        // maxScroll is 0 when nothing overflows or the column fits, so the event is not consumed.
        if (inOverflowArea && maxScroll > 0) {
            scroll -= (int)(delta * 12);
            scroll = clamp(scroll, 0, maxScroll);
            return true;
        }

        return false;
    }

    /**
     * Stacks each side's blocks downward from visibleTop. A block that would cross visibleBottom
     * goes to overflow, but the loop continues, so a smaller later block can still take the
     * remaining space.
     */
    private void computePlacedWithOverflow(List<PlacedSlot> leftSlots, List<PlacedSlot> rightSlots,
                                          int visibleTop, int visibleBottom,
                                          int leftCols, int rightCols,
                                          List<PlacedWithY> leftPositions, List<PlacedWithY> rightPositions,
                                          List<SlotView> overflowSlots) {
        int currentY = visibleTop;
        for (PlacedSlot p : leftSlots) {
            // Rows are the stack count divided by the column count, rounded up, with at least one
            // row. For example, 3 stacks in 2 columns need 2 rows, a 42 px block.
            int rows = Math.max(1, (int) Math.ceil(p.slot.stacks().length / (double) leftCols));
            int blockHeight = rows * ROW_HEIGHT;
            if (currentY + blockHeight > visibleBottom) {
                overflowSlots.add(p.slot);
                continue;
            }
            leftPositions.add(new PlacedWithY(p, currentY, leftCols));
            currentY += blockHeight;
        }

        currentY = visibleTop;
        for (PlacedSlot p : rightSlots) {
            int rows = Math.max(1, (int) Math.ceil(p.slot.stacks().length / (double) rightCols));
            int blockHeight = rows * ROW_HEIGHT;
            if (currentY + blockHeight > visibleBottom) {
                overflowSlots.add(p.slot);
                continue;
            }
            rightPositions.add(new PlacedWithY(p, currentY, rightCols));
            currentY += blockHeight;
        }
    }

    /**
     * Draws a 2 px dark track, then a thumb sized by the visible fraction. For example, h = 100
     * and maxScroll = 100 give a 50 px thumb, and scroll = 50 places it 25 px down. The thumb is
     * never shorter than 12 px.
     */
    private void renderScrollbar(GuiGraphics g, int x, int y1, int y2) {
        int h = y2 - y1;
        g.m_280509_(x, y1, x + 2, y2, 0xFF2A2A2A);
        if (maxScroll <= 0) {
            return; // no thumb to draw
        }
        int thumbH = Math.max(12, (int)(h * (h / (double)(h + maxScroll))));
        int thumbY = y1 + (int)((h - thumbH) * (scroll / (double) maxScroll));
        g.m_280509_(x, thumbY, x + 2, thumbY + thumbH, 0xFFB0B0B0);
    }

    /**
     * When max is below min the result is min; callers here pass a max of 0 or more.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * True only when a local player and character data both exist and their UUIDs match.
     */
    private boolean isViewingSelf() {
        PlayerCharacterData data = screen.getData();
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null && data != null && mc.f_91074_.m_20148_().equals(data.getPlayerUUID());
    }

    /**
     * Each entry shows only its group's first stack. An empty list resets both scroll fields, so
     * the next overflow starts at the top.
     */
    private void renderOverflow(GuiGraphics g, List<SlotView> overflowSlots, int mouseX, int mouseY) {
        if (overflowSlots.isEmpty()) {
            this.scroll = 0;
            this.maxScroll = 0;
            return;
        }

        // Single-column panel near the right edge of this container.
        int panelWidth = 24;
        int x1 = leftPos + width - panelWidth - 8;
        int x2 = x1 + panelWidth;
        int y1 = topPos + 34;
        int y2 = topPos + height - 10;

        // 21 px per entry; for example, 10 entries need 210 px, and anything above the panel
        // height becomes scroll range.
        int totalHeight = overflowSlots.size() * ROW_HEIGHT;
        int visibleHeight = y2 - y1;
        maxScroll = Math.max(0, totalHeight - visibleHeight);
        scroll = clamp(scroll, 0, maxScroll);

        g.m_280588_(x1, y1, x2, y2);
        for (int i = 0; i < overflowSlots.size(); i++) {
            int y = y1 + (i * ROW_HEIGHT) - scroll;
            // Skips rows entirely outside the clipped band.
            if (y + SLOT_SIZE < y1 || y > y2) {
                continue;
            }
            SlotView slot = overflowSlots.get(i);
            // Only index 0 is shown; a group with no stacks or a null first stack shows as empty.
            ItemStack stack = slot.stacks().length > 0 && slot.stacks()[0] != null ? slot.stacks()[0] : ItemStack.f_41583_;
            renderSlot(g, mouseX, mouseY, x1, y, SLOT_SIZE, stack, slot.id(), 0);
        }
        g.m_280618_();

        //  scrollbar adjacent to panel on the right
        renderScrollbar(g, x2 + 2, y1, y2);
    }

    /**
     * The array size is the larger of the entry count and the highest Slot + 1. For example, one
     * entry with Slot 5 gives size 6, so sparse indices keep their positions. An empty list gives
     * 0, which the caller raises to 1.
     */
    private int inferSize(ListTag items) {
        int maxIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            CompoundTag entry = items.m_128728_(i);
            maxIndex = Math.max(maxIndex, entry.m_128451_("Slot"));
        }
        return Math.max(items.size(), maxIndex + 1);
    }

    /**
     * Reads a Groups list whose entries carry Id and Items, and each item carries Slot and Stack.
     * If this yields nothing, it falls back to the local player's live curios, whoever is being
     * viewed. If that is empty too, it gives one empty slot per layout id.
     */
    private Map<String, ItemStack[]> buildSlotMap(CompoundTag curiosData) {
        Map<String, ItemStack[]> result = new LinkedHashMap<>();
        ListTag groups = curiosData.m_128437_("Groups", 10);
        boolean hasRemoteData = curiosData.m_128471_("Present") || !groups.isEmpty();
        if (hasRemoteData) {
            for (Tag rawGroup : groups) {
                if (rawGroup instanceof CompoundTag group) {
                    String id = group.m_128461_("Id");
                    ListTag items = group.m_128437_("Items", 10);
                    int size = Math.max(1, inferSize(items));
                    ItemStack[] stacks = new ItemStack[size];
                    // Prefilled with empty stacks so that indices with no entry draw as empty
                    // slots instead of null.
                    for (int i = 0; i < size; i++) {
                        stacks[i] = ItemStack.f_41583_;
                    }
                    for (int i = 0; i < items.size(); i++) {
                        CompoundTag entry = items.m_128728_(i);
                        int slot = entry.m_128451_("Slot");
                        CompoundTag stackTag = entry.m_128469_("Stack");
                        ItemStack stack = ItemStack.m_41712_(stackTag);
                        // Given inferSize, only a negative Slot can fall outside the array, and
                        // such an item is dropped.
                        if (slot >= 0 && slot < stacks.length) {
                            stacks[slot] = stack;
                        }
                    }
                    // A repeated Id replaces the earlier stacks but keeps the key's first position
                    // in this LinkedHashMap.
                    result.put(id, stacks);
                }
            }
        }
        if (result.isEmpty()) {
            result.putAll(buildLocalSnapshot());
        }
        if (result.isEmpty()) {
            // Placeholder groups follow the layout's key order, so every laid-out zone still shows
            // empty slots.
            for (String id : CuriosLayout.getLayout().keySet()) {
                result.put(id, new ItemStack[]{ItemStack.f_41583_});
            }
        }
        return result;
    }

    /**
     * Shows the viewed player's entity if it is loaded in the client world, otherwise the local
     * player; draws nothing when there is no world or no entity.
     */
    private void renderCharacterModel(GuiGraphics g, int centerX, int centerY, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        
        // Try to get the character's player entity if viewing another player's profile
        PlayerCharacterData data = screen.getData();
        LivingEntity entity = null;
        
        if (data != null && mc.f_91073_ != null) {
            UUID uuid = data.getPlayerUUID();
            if (uuid != null) {
                Player target = mc.f_91073_.m_46003_(uuid);
                if (target != null) {
                    entity = target;
                }
            }
        }
        
        // Fall back to local player if character entity not found
        if (entity == null) {
            entity = mc.f_91074_;
        }
        
        if (entity != null) {
            int scale = 40;
            Quaternionf bodyRot = new Quaternionf().rotateZ((float) Math.PI);
            float mouseOffsetX = (float) (mouseX - centerX);
            float mouseOffsetY = (float) (mouseY - centerY);
            // The head turn is atan(offset/40)*20 degrees, converted to radians by pi/180. A 40 px
            // offset gives 45 degrees, so about 15.7 degrees of turn. Since atan stays below 90
            // degrees, the turn stays under 31.4 degrees either way.
            float yaw = (float) Math.atan(mouseOffsetX / 40.0) * 20.0f * 0.017453292f;
            // The pitch is negated so the head tilts toward a cursor above the anchor.
            float pitch = -((float) Math.atan(mouseOffsetY / 40.0)) * 20.0f * 0.017453292f;
            Quaternionf headRot = new Quaternionf().rotateY(yaw).rotateX(pitch);
            InventoryScreen.m_280432_(g, centerX, centerY, scale, bodyRot, headRot, entity);
        }
    }

    /**
     * Columns are clamped to 1..4. Every cell of the rows*cols grid is drawn, and cells beyond the
     * stacks are padded as empty. For example, 3 stacks in 2 columns draw 4 cells, the last being
     * empty at index 3.
     */
    private void renderGroupSlotsGrid(GuiGraphics g, int mouseX, int mouseY, int startX, int startY, int cols, String groupId, ItemStack[] stacks) {
        int slots = Math.max(1, stacks.length);
        cols = Math.max(1, Math.min(4, cols));
        int rows = Math.max(1, (int) Math.ceil(slots / (double) cols));

        for (int i = 0; i < rows * cols; i++) {
            int col = i % cols;
            int row = i / cols;
            ItemStack stack = i < stacks.length && stacks[i] != null ? stacks[i] : ItemStack.f_41583_;
            int x = startX + col * ROW_HEIGHT;
            int y = startY + row * ROW_HEIGHT;
            renderSlot(g, mouseX, mouseY, x, y, SLOT_SIZE, stack, groupId, i);
        }
    }

    /**
     * Bottom-zone groups show a single slot holding their first stack.
     */
    private void renderGroupSlotsHorizontal(GuiGraphics g, int mouseX, int mouseY, int startX, int startY, String groupId, ItemStack[] stacks) {
        ItemStack stack = stacks.length > 0 && stacks[0] != null ? stacks[0] : ItemStack.f_41583_;
        renderSlot(g, mouseX, mouseY, startX, startY, SLOT_SIZE, stack, groupId, 0);
    }

    /**
     * Draws an 18 px slot with a dark border and a lighter inner square, then either the item or
     * the group's icon at 75% alpha. Hover uses half-open bounds, and tooltips are only queued on
     * the screen, not drawn here.
     */
    private void renderSlot(GuiGraphics g, int mouseX, int mouseY, int x, int y, int size, ItemStack stack, String groupId, int index) {
        g.m_280509_(x, y, x + size, y + size, 0xFF202020);
        g.m_280509_(x + 1, y + 1, x + size - 1, y + size - 1, 0xFF4A4A4A);
        if (!stack.m_41619_()) {
            g.m_280480_(stack, x + 1, y + 1);
        } else {
            ResourceLocation icon = SLOT_ICONS.getOrDefault(groupId, GENERIC_SLOT_ICON);
            RenderSystem.enableBlend();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 0.75F);
            g.m_280163_(icon, x + 1, y + 1, 0.0F, 0.0F, 16, 16, 16, 16);
            // Color and blend are restored to opaque, because they would otherwise tint everything
            // drawn later in the frame.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.disableBlend();
        }
        if (mouseX >= x && mouseX < x + size && mouseY >= y && mouseY < y + size) {
            if (!stack.m_41619_()) {
                Minecraft mc = Minecraft.m_91087_();
                // Advanced tooltips follow the client option read here; an empty slot instead
                // shows the translated curios identifier for its group.
                TooltipFlag.Default flag = mc.f_91066_.f_92125_ ? TooltipFlag.Default.f_256730_ : TooltipFlag.Default.f_256752_;
                List<Component> tooltip = stack.m_41651_(mc.f_91074_, flag);
                screen.queueTooltip(tooltip, mouseX, mouseY);
            } else {
                screen.queueTooltip(List.of(Component.m_237115_("curios.identifier." + groupId)), mouseX, mouseY);
            }
        }
    }

    /**
     * Returns an empty map when there is no local player or the curios view is not present. Null
     * stacks become empty stacks, and a group with no stacks still gets one slot.
     */
    private Map<String, ItemStack[]> buildLocalSnapshot() {
        Map<String, ItemStack[]> result = new LinkedHashMap<>();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return result;
        }

        CuriosClientCompat.CuriosView view = CuriosClientCompat.readCurios(mc.f_91074_);
        if (!view.present) {
            return result;
        }

        for (CuriosClientCompat.CurioGroup group : view.groups) {
            List<ItemStack> stacks = group.stacks;
            int size = Math.max(1, stacks.size());
            ItemStack[] arr = new ItemStack[size];
            for (int i = 0; i < size; i++) {
                ItemStack stack = i < stacks.size() ? stacks.get(i) : null;
                arr[i] = stack == null ? ItemStack.f_41583_ : stack;
            }
            result.put(group.identifier, arr);
        }
        return result;
    }
}
