/*
 * Builds and maintains the scrollable list of race specializations inside RaceCreationScreen,
 * using the specialization list held by RaceCreationData. init registers a fixed add button and
 * then the rows. The scroll offset is stored on the parent screen, and this class clamps it
 * against the list's content height. Adding, deleting and scrolling change the data or the offset,
 * then call refreshListOnly, which removes the current row widgets from the parent and rebuilds
 * only the rows that fall inside the visible band. Editing opens SpecializationEditScreen for the
 * chosen entry.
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
import net.zenmetor.bellamod.data.RaceSpecialization;

public class RaceSpecializationsPage {
    private final RaceCreationScreen parent;
    private final RaceCreationData data;
    private final int x, y, width;
    /**
     * Always 416 - 60 = 356 pixels, whatever the constructor receives. It is used both to cap the
     * scroll offset and to decide which rows get widgets.
     */
    private final int availableHeight; // Available height for the content area
    private final List<SpecializationEntry> entries = new ArrayList<>();
    private final List<Renderable> listWidgets = new ArrayList<>();
    /**
     * Set only by init, so refreshListOnly does nothing until init has run.
     */
    private Consumer<Renderable> addWidgetConsumer;

    private static final int FIELD_HEIGHT = 18;
    private static final int ROW_SPACING = 30;
    private static final int LIST_START_OFFSET = 40; // Start after the "Add Specialization" button
    private static final int LIST_BOTTOM_MARGIN = 60; // Margin above navigation buttons

    public RaceSpecializationsPage(RaceCreationScreen parent, RaceCreationData data, Font font, int x, int y, int width) {
        this.parent = parent;
        this.data = data;
        this.x = x;
        this.y = y;
        this.width = width;
        // Calculate the maximum available height for the list
        this.availableHeight = 416 - LIST_BOTTOM_MARGIN;
    }

    public void init(Consumer<Renderable> addWidget) {
        // The consumer is kept so later rebuilds can register new row widgets the same way.
        this.addWidgetConsumer = addWidget;

        // Add Specialization button
        IconButton addButton = new IconButton(x + width - 200, y, 200, FIELD_HEIGHT,
                Component.m_237115_("bellamod.admin.race.create.add_specialization"),
                () -> addSpecialization(),
                null);
        addWidget.accept(addButton);

        refreshList(addWidget);
    }

    /**
     * Only the row widgets tracked in listWidgets are removed, so the add button registered in
     * init stays on screen across rebuilds.
     */
    public void refreshListOnly() {
        if (addWidgetConsumer != null && parent != null) {
            // Remove only the list widgets, not the "Add Specialization" button
            for (Renderable widget : listWidgets) {
                if (widget instanceof GuiEventListener) {
                    parent.removeListWidget((GuiEventListener) widget);
                }
            }
            listWidgets.clear();
            entries.clear();
            refreshList(addWidgetConsumer);
        }
    }

    private void addSpecialization() {
        RaceSpecialization spec = new RaceSpecialization();
        // New entries go at the end of the list, but the scroll is reset to the top, so a newly
        // added row may start out below the visible band.
        data.getSpecializations().add(spec);

        // Reset scroll to the top of the list
        parent.setSpecializationsScrollOffset(0);

        refreshListOnly();
    }

    /**
     * Rows are placed 35 pixels apart, starting 40 below y and shifted up by the scroll offset.
     * With 12 entries the content is 420 high, so maxScroll = 420 - 356 = 64, and any stored
     * offset above 64 is clamped and written back to the parent.
     */
    private void refreshList(Consumer<Renderable> addWidget) {
        entries.clear();

        int listStartY = y + LIST_START_OFFSET;
        int totalContentHeight = data.getSpecializations().size() * 35;

        int maxScroll = Math.max(0, totalContentHeight - availableHeight);
        int scrollOffset = parent.getSpecializationsScrollOffset();

        // Clamp scroll to valid range
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
        parent.setSpecializationsScrollOffset(scrollOffset);

        // Build widgets for the visible specializations
        int currentY = listStartY - scrollOffset;
        for (int i = 0; i < data.getSpecializations().size(); i++) {
            RaceSpecialization spec = data.getSpecializations().get(i);
            // Each row's delete and edit callbacks capture its index at build time. Because every
            // add or delete triggers a full rebuild, those indexes match the current list.
            final int index = i;

            int entryBottom = currentY + FIELD_HEIGHT;
            // Only rows whose top is at most 356 below the list start, and whose bottom is no more
            // than 5 pixels above it, get widgets. With offset 64, row 0 at top -24 is skipped,
            // and row 1 at top 11 (bottom 29) is kept.
            if (entryBottom >= listStartY - 5 && currentY <= listStartY + availableHeight) {
                SpecializationEntry entry = new SpecializationEntry(spec, x, currentY, width, FIELD_HEIGHT,
                        () -> deleteSpecialization(index),
                        () -> editSpecialization(index));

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
     * Handle mouse scrolling when over the specializations list area
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        // Check if mouse is over the specializations list area
        int listStartY = y + LIST_START_OFFSET;
        int listEndY = listStartY + availableHeight;

        // The hit box covers the full page width and runs from the list start to 356 below it,
        // with both edges inclusive.
        if (mouseX >= x && mouseX <= x + width &&
                mouseY >= listStartY && mouseY <= listEndY) {

            // Calculate new scroll offset
            int totalContentHeight = data.getSpecializations().size() * 35;
            int maxScroll = Math.max(0, totalContentHeight - availableHeight);
            int scrollOffset = parent.getSpecializationsScrollOffset();

            // Scroll by 10 pixels per scroll unit
            int newScroll = (int) (scrollOffset - delta * 10);
            newScroll = Math.max(0, Math.min(maxScroll, newScroll));

            parent.setSpecializationsScrollOffset(newScroll);
            refreshListOnly();

            return true; // Consume the scroll event
        }

        return false;
    }

    private void deleteSpecialization(int index) {
        // The bounds check ignores an index that no longer exists in the list.
        if (index >= 0 && index < data.getSpecializations().size()) {
            data.getSpecializations().remove(index);

            // Adjust scroll if needed
            int totalContentHeight = data.getSpecializations().size() * 35;
            int maxScroll = Math.max(0, totalContentHeight - availableHeight);
            int currentScroll = parent.getSpecializationsScrollOffset();
            // Only lowers the offset, so after a removal shrinks the content the view cannot stay
            // scrolled past the new end.
            parent.setSpecializationsScrollOffset(Math.min(currentScroll, maxScroll));

            refreshListOnly();
        }
    }

    /**
     * Edit specialization in a modal dialog
     */
    private void editSpecialization(int index) {
        if (index >= 0 && index < data.getSpecializations().size()) {
            RaceSpecialization spec = data.getSpecializations().get(index);

            // Open modal dialog for editing
            Minecraft.m_91087_().m_91152_(new SpecializationEditScreen(parent, spec));
        }
    }

    public void render(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Rendering is handled by widgets
    }

    /**
     * Holds the three buttons for one row. The name and edit buttons share the same edit callback.
     */
    private class SpecializationEntry {
        final RaceSpecialization spec;
        final int x, y;
        final IconButton nameButton;
        final IconButton editButton;
        final IconButton deleteButton;

        SpecializationEntry(RaceSpecialization spec, int x, int y, int width, int height,
                           Runnable onDelete, Runnable onEdit) {
            this.spec = spec;
            this.x = x;
            this.y = y;

            // Name button (shows specialization name) - clicking it also opens edit
            String name = spec.getName();
            // A null or empty name falls back to a translated placeholder label.
            if (name == null || name.isEmpty()) {
                name = Component.m_237115_("bellamod.admin.race.create.specialization.unnamed").getString();
            }

            // For a width of 300, the name button spans offsets 0-240, the edit button 245-270 and
            // the delete button 272-297, leaving small gaps between them.
            this.nameButton = new IconButton(x, y, width - 60, height,
                    Component.m_237113_(name), () -> onEdit.run(), null);
            this.editButton = new IconButton(x + width - 55, y, 25, height,
                    Component.m_237115_("bellamod.gui.edit"), () -> onEdit.run(), new ItemStack(Items.f_42614_));
            this.deleteButton = new IconButton(x + width - 28, y, 25, height,
                    Component.m_237115_("bellamod.gui.delete"), () -> onDelete.run(), new ItemStack(Items.f_42127_));
        }
    }
}
