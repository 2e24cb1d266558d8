/*
 * Builds the attributes page of the race editor. Two half-width buttons append a new positive or
 * negative RaceAttribute to the shared RaceCreationData, and below them a scrolled list shows each
 * attribute as a name button plus edit and delete buttons. The scroll offset lives on the parent
 * RaceCreationScreen, so every rebuild reads it, clamps it and writes it back. init must run first
 * because it stores the widget consumer that refreshListOnly reuses. Each data change or scroll
 * removes the previous list widgets through the parent and rebuilds only the rows that fall in the
 * visible band, and render draws coloured names over those rows.
 */
package net.zenmetor.bellamod.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.zenmetor.bellamod.client.RaceCreationData;
import net.zenmetor.bellamod.client.gui.components.IconButton;
import net.zenmetor.bellamod.data.RaceAttribute;

/**
 * Attributes page for race creation/editing.
 * Layout: Row 1 - [Add Positive Button] [Add Negative Button]
 *         Then: List of existing attributes, each with [Name] [Edit] [Delete] buttons.
 */
public class RaceAttributesPage {

    private final RaceCreationScreen parent;
    private final RaceCreationData data;
    private final Font font;
    private final int x;
    private final int y;
    private final int width;
    /**
     * Height of the list viewport in pixels. The constructor fixes it at 356 rather than deriving
     * it from the screen, and it is used both for clamping the scroll and for deciding which rows
     * are built.
     */
    private final int availableHeight;

    private static final int FIELD_HEIGHT = 18;
    private static final int ROW_SPACING = 30;

    /**
     * Rows currently built, in list order with positives first and then negatives; render reads
     * only these, so rows scrolled out of view are neither drawn nor clickable.
     */
    private final List<AttributeEntry> entries = new ArrayList<>();
    /**
     * Every widget handed to the screen for the list, kept so refreshListOnly can remove exactly
     * these and leave the two add buttons in place.
     */
    private final List<Renderable> listWidgets = new ArrayList<>();
    /**
     * The list begins 40 pixels below y, leaving room under the 18-pixel add-button row.
     */
    private static final int LIST_START_OFFSET = 40;
    /**
     * Set by init and null before it; refreshListOnly does nothing until then.
     */
    private Consumer<Renderable> addWidgetConsumer;
    private static final int LIST_BOTTOM_MARGIN = 60;

    public RaceAttributesPage(RaceCreationScreen parent, RaceCreationData data, Font font, int x, int y, int width) {
        this.parent = parent;
        this.data = data;
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.availableHeight = 356;
    }

    /**
     * Stores the consumer for later refreshes, adds the two add buttons, then builds the first
     * list. Each button is width/2 - 4 wide and the negative one starts at width/2 + 4, so with
     * width 476 they are 234 wide at offsets 0 and 242, an 8-pixel gap that ends flush with the
     * right edge.
     */
    public void init(Consumer<Renderable> addWidget) {
        addWidgetConsumer = addWidget;
        // Row 1: Add Positive | Add Negative (split in half)
        // Add Positive button
        IconButton addPositiveButton = new IconButton(
                x, y,
                width / 2 - 4, FIELD_HEIGHT,
                Component.m_237115_("bellamod.admin.race.create.add_positive_attribute"),
                () -> addAttribute(true),
                null
        );
        addWidget.accept(addPositiveButton);

        // Add Negative button
        IconButton addNegativeButton = new IconButton(
                x + width / 2 + 4, y,
                width / 2 - 4, FIELD_HEIGHT,
                Component.m_237115_("bellamod.admin.race.create.add_negative_attribute"),
                () -> addAttribute(false),
                null
        );
        addWidget.accept(addNegativeButton);

        refreshList(addWidget);
    }

    /**
     * Refresh just the list items without clearing navigation widgets.
     */
    public void refreshListOnly() {
        // Guards against calls before init, and against a null parent, which the removal loop
        // below needs.
        if (addWidgetConsumer == null || parent == null) return;
        
        // Remove old list widgets through RaceCreationScreen
        for (Renderable widget : listWidgets) {
            // Removal goes through the parent because the screen holds the widgets; only
            // GuiEventListener instances can be passed to it.
            if (widget instanceof GuiEventListener) {
                parent.removeListWidget((GuiEventListener) widget);
            }
        }
        // Both lists are emptied before rebuilding so that widgets and entries do not accumulate
        // across refreshes.
        listWidgets.clear();
        entries.clear();
        
        // Recreate list items
        refreshList(addWidgetConsumer);
    }

    /**
     * Appends a blank attribute flagged with the chosen polarity to the matching list, resets the
     * scroll to the top and rebuilds the rows. Because positives are listed first, a new positive
     * item appears after the existing positives rather than at the end of the list.
     */
    private void addAttribute(boolean isPositive) {
        RaceAttribute attr = new RaceAttribute();
        attr.setPositive(isPositive);
        if (isPositive) {
            data.getPositiveAttributes().add(attr);
        } else {
            data.getNegativeAttributes().add(attr);
        }
        // Reset scroll when adding new item
        parent.setAttributesScrollOffset(0);
        refreshListOnly();
    }

    /**
     * Rows are laid out 35 pixels apart, all positives first and then negatives, each shifted up
     * by the scroll offset. For example, 12 items give 420 pixels of content, so maxScroll is 420
     * - 356 = 64; a stored offset of 100 is clamped to 64 and written back so mouseScrolled and
     * deleteAttribute start from a valid value. This method does not clear listWidgets itself.
     */
    private void refreshList(Consumer<Renderable> addWidget) {
        entries.clear();
        
        int listStartY = y + LIST_START_OFFSET;
        int totalItems = data.getPositiveAttributes().size() + data.getNegativeAttributes().size();
        int totalContentHeight = totalItems * 35;
        int maxScroll = Math.max(0, totalContentHeight - availableHeight);
        int scrollOffset = parent.getAttributesScrollOffset();
        
        // Ensure scroll offset is within bounds
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
        parent.setAttributesScrollOffset(scrollOffset);
        
        // Start Y position adjusted by scroll offset
        int currentY = listStartY - scrollOffset;
        
        // Positive attributes
        for (int i = 0; i < data.getPositiveAttributes().size(); i++) {
            RaceAttribute attr = data.getPositiveAttributes().get(i);
            // Copied into a final local so the delete and edit callbacks capture the index this
            // row had when built; every change made through this page rebuilds the rows and their
            // callbacks.
            final int index = i;
            int entryBottom = currentY + FIELD_HEIGHT;
            // A row is built if its bottom is no more than 5 pixels above the list top and its top
            // is not below the viewport bottom. With listStartY 100, a row at y 80 (bottom 98) is
            // kept, while a row at y 70 (bottom 88) is skipped.
            if (entryBottom >= listStartY - 5 && currentY <= listStartY + availableHeight) {
                AttributeEntry entry = new AttributeEntry(
                        attr, x, currentY, width, FIELD_HEIGHT,
                        true,
                        () -> deleteAttribute(index, true),
                        () -> editAttribute(index, true)
                );
                entries.add(entry);

                // Each widget goes both to the screen and to listWidgets so that the next refresh
                // can remove it.
                addWidget.accept(entry.nameButton);
                addWidget.accept(entry.editButton);
                addWidget.accept(entry.deleteButton);
                listWidgets.add(entry.nameButton);
                listWidgets.add(entry.editButton);
                listWidgets.add(entry.deleteButton);
            }
            // Advances even for skipped rows so that later rows keep positions consistent with the
            // scroll offset.
            currentY += 35;
        }

        // Negative attributes
        for (int i = 0; i < data.getNegativeAttributes().size(); i++) {
            RaceAttribute attr = data.getNegativeAttributes().get(i);
            final int index = i;
            int entryBottom = currentY + FIELD_HEIGHT;
            // Same visibility rule as for positives; currentY continues from where the positive
            // loop stopped, so negatives follow them directly.
            if (entryBottom >= listStartY - 5 && currentY <= listStartY + availableHeight) {
                AttributeEntry entry = new AttributeEntry(
                        attr, x, currentY, width, FIELD_HEIGHT,
                        false,
                        () -> deleteAttribute(index, false),
                        () -> editAttribute(index, false)
                );
                entries.add(entry);

                addWidget.accept(entry.nameButton);
                addWidget.accept(entry.editButton);
                addWidget.accept(entry.deleteButton);
                listWidgets.add(entry.nameButton);
                listWidgets.add(entry.editButton);
                listWidgets.add(entry.deleteButton);
            }
            currentY += 35;
        }
    }

    /**
     * Consumes the wheel only when the pointer is inside the list's rectangle, returning false
     * otherwise so the screen can pass the event on. Each unit of delta moves 10 pixels, upward
     * for a positive delta: offset 30 with delta 1 becomes 20. The result is clamped to
     * 0..maxScroll before the rows are rebuilt.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        int listStartY = y + LIST_START_OFFSET;
        int listEndY = listStartY + availableHeight;
        
        if (mouseX >= x && mouseX <= x + width && mouseY >= listStartY && mouseY <= listEndY) {
            int totalItems = data.getPositiveAttributes().size() + data.getNegativeAttributes().size();
            int totalContentHeight = totalItems * 35;
            int maxScroll = Math.max(0, totalContentHeight - availableHeight);
            int scrollOffset = parent.getAttributesScrollOffset();
            
            int newScroll = (int)(scrollOffset - delta * 10);
            newScroll = Math.max(0, Math.min(maxScroll, newScroll));
            parent.setAttributesScrollOffset(newScroll);
            refreshListOnly();
            return true;
        }
        return false;
    }

    /**
     * Out-of-range indices are ignored. After a removal, the scroll is lowered to the new maximum
     * so the list does not stay scrolled past its end: with 12 items at offset 64, deleting one
     * leaves 385 pixels, so maxScroll becomes 29 and the offset becomes 29.
     */
    private void deleteAttribute(int index, boolean isPositive) {
        List<RaceAttribute> attributes = isPositive ? data.getPositiveAttributes() : data.getNegativeAttributes();
        if (index >= 0 && index < attributes.size()) {
            attributes.remove(index);
            // Adjust scroll if needed
            int totalItems = data.getPositiveAttributes().size() + data.getNegativeAttributes().size();
            int totalContentHeight = totalItems * 35;
            int maxScroll = Math.max(0, totalContentHeight - availableHeight);
            int currentScroll = parent.getAttributesScrollOffset();
            parent.setAttributesScrollOffset(Math.min(currentScroll, maxScroll));
            refreshListOnly();
        }
    }

    /**
     * Passes the attribute taken from the data list, together with the parent screen and its
     * polarity, to AttributeEditScreen, which is shown through m_91152_.
     */
    private void editAttribute(int index, boolean isPositive) {
        List<RaceAttribute> attributes = isPositive ? data.getPositiveAttributes() : data.getNegativeAttributes();
        if (index >= 0 && index < attributes.size()) {
            RaceAttribute attr = attributes.get(index);
            // Open popup for editing attribute
            Minecraft.m_91087_().m_91152_(new AttributeEditScreen(parent, attr, isPositive));
        }
    }

    /**
     * Draws each built row's name 5 pixels in from its top-left corner, substituting the unnamed
     * key when the name is null or empty.
     */
    public void render(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (AttributeEntry entry : entries) {
            String name = entry.attr.getName();
            if (name == null || name.isEmpty()) {
                name = Component.m_237115_("bellamod.admin.race.create.attribute.unnamed").getString();
            }
            
            // Draw attribute name with appropriate color (green for positive, red for negative)
            int color = entry.isPositive ? 0x55FF55 : 0xFF5555;
            g.m_280056_(font, name, entry.x + 5, entry.y + 5, color, false);
        }
    }

    /**
     * One visible row, holding the attribute, its position and polarity, and three buttons across
     * width. With width 476, the name button spans 416 pixels, edit sits at offset 421 and delete
     * at 448, each 25 wide, which leaves 3 pixels at the right.
     */
    private class AttributeEntry {
        final RaceAttribute attr;
        final int x, y;
        final boolean isPositive;
        final IconButton nameButton;
        final IconButton editButton;
        final IconButton deleteButton;

        AttributeEntry(RaceAttribute attr, int x, int y, int width, int height, 
                      boolean isPositive, Runnable onDelete, Runnable onEdit) {
            this.attr = attr;
            this.x = x;
            this.y = y;
            this.isPositive = isPositive;

            // Name button (read-only display, clickable for edit)
            String name = attr.getName();
            if (name == null || name.isEmpty()) {
                name = Component.m_237115_("bellamod.admin.race.create.attribute.unnamed").getString();
            }
            // Clicking the name runs the same edit callback as the edit button; the label is fixed
            // when the row is built, so a rename shows only once the row is rebuilt.
            nameButton = new IconButton(x, y, width - 60, height,
                    Component.m_237113_(name),
                    () -> onEdit.run(),
                    null);
            
            // Edit button
            editButton = new IconButton(x + width - 55, y, 25, height,
                    Component.m_237115_("bellamod.gui.edit"), () -> onEdit.run(),
                    new ItemStack(Items.f_42614_));
            
            // Delete button
            deleteButton = new IconButton(x + width - 28, y, 25, height,
                    Component.m_237115_("bellamod.gui.delete"), () -> onDelete.run(),
                    new ItemStack(Items.f_42127_));
        }
    }
}
