/*
 * Lists the race templates held by RaceTemplateManager in a scrollable, filterable popup. Each
 * fully visible row gets an edit button, and a separate button creates a new race; both open
 * RaceCreationScreen with this screen as the parent. updateAvailableRaces copies and sorts the
 * templates. updateRaceButtons then rebuilds the row buttons from the filter text and
 * scrollOffset, and it must run again after any change to either so the buttons stay aligned with
 * the drawn rows. The drawing and wheel handlers each recompute the same filtered list from
 * availableRaces instead of storing it. Clicks, key codes and characters are offered to the filter
 * box before the superclass.
 */
package net.zenmetor.bellamod.client.gui.screens;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.zenmetor.bellamod.data.RaceTemplate;
import net.zenmetor.bellamod.data.RaceTemplateManager;

/**
 * Screen for managing race templates (create/edit only, no assignment)
 */
public class AdminRaceListScreen extends Screen {

    // GUI positioning
    private static final int POPUP_WIDTH = 500;
    /**
     * Popup size in pixels. It is centred by subtracting these from the values read through
     * m_91268_ and halving.
     */
    private static final int POPUP_HEIGHT = 350;

    // Parent screen
    private final Screen parent;
    /**
     * Top-left corner of the popup, set in m_7856_ and used by every position calculation in this
     * class.
     */
    private int leftPos;
    private int topPos;

    // Search and filtering
    private EditBox filterBox;
    private List<RaceTemplate> availableRaces = new ArrayList<>();
    /**
     * Edit buttons currently added to the screen, kept so updateRaceButtons can remove them before
     * it creates new ones.
     */
    private final List<Button> raceButtons = new ArrayList<>();
    /**
     * Pixel offset into the filtered list. It is reset to 0 on every filter edit and clamped to
     * 0..maxScroll on wheel moves.
     */
    private int scrollOffset = 0;

    // Layout constants
    private static final int ITEM_HEIGHT = 20;
    private static final int LIST_TOP = 50;
    /**
     * The visible band runs from 50 to 320 pixels below topPos. That is 270 pixels tall, so 13.5
     * rows of 20 pixels fit.
     */
    private static final int LIST_BOTTOM = LIST_TOP + 270;

    public AdminRaceListScreen(Screen parent) {
        super(Component.m_237115_("bellamod.admin.race.list.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Centred again on every init, so a resize or GUI scale change moves the popup with it.
        Minecraft minecraft = Minecraft.m_91087_();
        this.leftPos = (minecraft.m_91268_().m_85445_() - POPUP_WIDTH) / 2;
        this.topPos = (minecraft.m_91268_().m_85446_() - POPUP_HEIGHT) / 2;

        // Filter search box
        this.filterBox = new EditBox(Minecraft.m_91087_().f_91062_,
                leftPos + 10, topPos + 30, POPUP_WIDTH - 20, 18,
                Component.m_237115_("bellamod.race.selection.filter"));
        this.filterBox.m_94199_(256);
        this.filterBox.m_94190_(true);
        // A new filter starts again at the top, because the old offset may lie past the end of a
        // shorter match list. The buttons are then rebuilt for the new matches.
        this.filterBox.m_94151_(text -> {
            scrollOffset = 0;
            updateRaceButtons();
        });
        this.m_142416_(this.filterBox);
        this.m_264313_(this.filterBox);

        // Create new race button
        Button createRaceBtn = Button.m_253074_(Component.m_237115_("bellamod.admin.race.create"),
                        btn -> Minecraft.m_91087_().m_91152_(new RaceCreationScreen(this, null)))
                .m_252987_(leftPos + 10, topPos + POPUP_HEIGHT - 25, 100, 18)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.race.create.tooltip")))
                .m_253136_();
        // The create button passes null as the template, unlike openEdit, and sits 25 pixels above
        // the popup's bottom edge, level with the close button.
        this.m_142416_(createRaceBtn);

        // Close button
        Button closeButton = Button.m_253074_(Component.m_237115_("bellamod.gui.close"),
                        btn -> this.m_7379_())
                .m_252987_(leftPos + POPUP_WIDTH - 70, topPos + POPUP_HEIGHT - 25, 60, 18)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.gui.close")))
                .m_253136_();
        this.m_142416_(closeButton);

        // Templates must be loaded before updateRaceButtons, which filters availableRaces.
        updateAvailableRaces();
        updateRaceButtons();
    }

    /**
     * Force refresh the race list (used after creating/editing races)
     */
    public void refreshRaces() {
        // Runs the same two steps, in the same order, as the end of m_7856_.
        updateAvailableRaces();
        updateRaceButtons();
    }

    private void updateAvailableRaces() {
        // Refilled in place, so the list holds the manager's templates as of this call.
        availableRaces.clear();
        RaceTemplateManager manager = RaceTemplateManager.getInstance();
        java.util.Collection<RaceTemplate> allTemplates = manager.getAll();

        availableRaces.addAll(allTemplates);
        // Sort by display name (strip legacy color codes), case-insensitive
        availableRaces.sort(Comparator.comparing(r ->
                net.zenmetor.bellamod.util.TextSanitizer.stripLegacyFormatting(r.getName()).toLowerCase()));
    }

    /**
     * Rows are placed from topPos + LIST_TOP - scrollOffset in ITEM_HEIGHT steps, the same grid
     * the drawing code uses. With scrollOffset 30, the first row starts 30 pixels above the list
     * and the second 10 above, with its button 7 above, so the third row is the first to get a
     * button.
     */
    private void updateRaceButtons() {
        // Remove old buttons
        for (Button btn : raceButtons) {
            // Old buttons are removed first, so buttons from an earlier offset or filter are not
            // left behind.
            this.m_169411_(btn);
        }
        raceButtons.clear();

        // Get filtered races
        String filterText = filterBox.m_94155_().toLowerCase();
        // Case-insensitive match on the name or description with legacy formatting stripped; an
        // empty filter keeps every race. The same filter is repeated in m_88315_ and m_6050_, and
        // all three must agree or buttons, rows and scroll limits drift apart.
        List<RaceTemplate> filteredRaces = availableRaces.stream()
                .filter(r -> {
                    if (filterText.isEmpty()) return true;
                    String name = net.zenmetor.bellamod.util.TextSanitizer.stripLegacyFormatting(r.getName()).toLowerCase();
                    String desc = net.zenmetor.bellamod.util.TextSanitizer.stripLegacyFormatting(r.getDescription()).toLowerCase();
                    return name.contains(filterText) || desc.contains(filterText);
                })
                .collect(Collectors.toList());

        // Create buttons for filtered races
        int buttonWidth = 50;
        int buttonHeight = 14;
        // Buttons are right-aligned 10 pixels inside the popup's right edge, and their top is 3
        // pixels below each row's top.
        int buttonX = leftPos + POPUP_WIDTH - 10 - buttonWidth;
        int y = topPos + LIST_TOP - scrollOffset;

        for (RaceTemplate race : filteredRaces) {
            // Only rows whose button lies wholly inside the list get one, as the list is clipped.
            if (y + 3 >= topPos + LIST_TOP && y + 3 + buttonHeight <= topPos + LIST_BOTTOM) {
                int buttonY = y + 3; // Center button vertically
                Button editBtn = Button.m_253074_(Component.m_237115_("bellamod.gui.edit"),
                                btn -> openEdit(race))
                        .m_252987_(buttonX, buttonY, buttonWidth, buttonHeight)
                        .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.race.edit")))
                        .m_253136_();
                editBtn.setFGColor(0xFF55AAFF);
                this.m_142416_(editBtn);
                raceButtons.add(editBtn);
            }
            y += ITEM_HEIGHT;
        }
    }

    /**
     * Opens the editor on the given template, with this screen as the parent.
     */
    private void openEdit(RaceTemplate race) {
        Minecraft.m_91087_().m_91152_(new RaceCreationScreen(this, race));
    }


    @Override
    public void m_88315_(@Nonnull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        // Strong yellowish frame
        int borderThickness = 3;
        int goldColor = 0xFFFFD700;      // Gold yellow
        int darkGoldColor = 0xFFB8860B;  // Dark gold for outer border

        // Draw outer border
        graphics.m_280509_(leftPos - borderThickness, topPos - borderThickness, leftPos + POPUP_WIDTH + borderThickness, topPos, darkGoldColor);
        // Together with the call above and the two below, these bands form a frame borderThickness
        // pixels wide outside the popup on every side.
        graphics.m_280509_(leftPos - borderThickness, topPos + POPUP_HEIGHT, leftPos + POPUP_WIDTH + borderThickness, topPos + POPUP_HEIGHT + borderThickness, darkGoldColor);
        graphics.m_280509_(leftPos - borderThickness, topPos, leftPos, topPos + POPUP_HEIGHT, darkGoldColor);
        graphics.m_280509_(leftPos + POPUP_WIDTH, topPos, leftPos + POPUP_WIDTH + borderThickness, topPos + POPUP_HEIGHT, darkGoldColor);

        // Draw inner border (bright gold)
        graphics.m_280509_(leftPos - borderThickness + 1, topPos - borderThickness + 1, leftPos + POPUP_WIDTH + borderThickness - 1, topPos + 1, goldColor);
        // The brighter bands are inset one pixel from the outer ones, leaving a dark outermost
        // pixel, and they reach one pixel inside the popup edge.
        graphics.m_280509_(leftPos - borderThickness + 1, topPos + POPUP_HEIGHT - 1, leftPos + POPUP_WIDTH + borderThickness - 1, topPos + POPUP_HEIGHT + borderThickness - 1, goldColor);
        graphics.m_280509_(leftPos - borderThickness + 1, topPos + 1, leftPos + 1, topPos + POPUP_HEIGHT - 1, goldColor);
        graphics.m_280509_(leftPos + POPUP_WIDTH - 1, topPos + 1, leftPos + POPUP_WIDTH + borderThickness - 1, topPos + POPUP_HEIGHT - 1, goldColor);

        // Background
        int bgColor = 0xFF2B2B2B;        // Background color
        int borderColor = 0xFF000000;    // Inner border

        // Draw background
        graphics.m_280509_(leftPos, topPos, leftPos + POPUP_WIDTH, topPos + POPUP_HEIGHT, borderColor);
        // Inset by one pixel on every side from the rectangle above.
        graphics.m_280509_(leftPos + 1, topPos + 1, leftPos + POPUP_WIDTH - 1, topPos + POPUP_HEIGHT - 1, bgColor);

        // Title
        graphics.m_280614_(this.f_96547_, this.f_96539_, leftPos + 10, topPos + 10, 0xFFFFFF, false);

        // Get filtered races
        String filterText = filterBox.m_94155_().toLowerCase();
        // Recomputed on every call from availableRaces and the current filter text.
        List<RaceTemplate> filteredRaces = availableRaces.stream()
                .filter(r -> {
                    if (filterText.isEmpty()) return true;
                    String name = net.zenmetor.bellamod.util.TextSanitizer.stripLegacyFormatting(r.getName()).toLowerCase();
                    String desc = net.zenmetor.bellamod.util.TextSanitizer.stripLegacyFormatting(r.getDescription()).toLowerCase();
                    return name.contains(filterText) || desc.contains(filterText);
                })
                .collect(Collectors.toList());

        // Render race list
        graphics.m_280588_(leftPos + 8, topPos + LIST_TOP, leftPos + POPUP_WIDTH - 8, topPos + LIST_BOTTOM);

        int y = topPos + LIST_TOP - scrollOffset;
        // Recomputes the edit button's x from its fixed 50-pixel width. If buttonWidth in
        // updateRaceButtons changes, this must change too.
        int buttonX = leftPos + POPUP_WIDTH - 10 - 50; // Button width is 50
        // The name area ends 10 pixels before the button: buttonX - leftPos is 440, so
        // nameMaxWidth is 420.
        int nameMaxWidth = buttonX - leftPos - 20; // Available width for name (with some padding)
        RaceTemplate hoveredRace = null;

        // An empty result shows one of two messages, one when there are no templates at all and
        // one when there are templates but none match.
        if (filteredRaces.isEmpty()) {
            String message = availableRaces.isEmpty() ?
                    Component.m_237115_("bellamod.race.selection.no_races").getString() :
                    Component.m_237115_("bellamod.race.selection.no_matches").getString();
            graphics.m_280056_(this.f_96547_, message, leftPos + 10, topPos + LIST_TOP + 10, 0xAAAAAA, false);
        } else {
            for (RaceTemplate race : filteredRaces) {
                // Rows that are only partly inside the band are still drawn, unlike buttons, which
                // must fit wholly.
                if (y + ITEM_HEIGHT >= topPos + LIST_TOP && y < topPos + LIST_BOTTOM) {
                    boolean hovered = renderRaceEntry(graphics, race, leftPos + 10, y, mouseX, mouseY, nameMaxWidth);
                    // Name areas do not overlap, so at most one row reports a hover.
                    if (hovered) {
                        hoveredRace = race;
                    }
                }
                y += ITEM_HEIGHT;
            }
        }

        graphics.m_280618_();

        // Render widgets (search box, buttons)
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Render tooltip for hovered race (after widgets so it appears on top)
        if (hoveredRace != null) {
            renderRaceTooltip(graphics, hoveredRace, mouseX, mouseY);
        }
    }

    /**
     * Lines in order: the colourised name, then a blank line and the description split on newlines
     * when one is present, then a blank line, the three base stats, the lifespan, and the sizes of
     * the three attribute lists. Only -1 selects the infinite-lifespan text; any other value, 0 or
     * negative included, is shown as years.
     */
    private void renderRaceTooltip(GuiGraphics graphics, RaceTemplate race, int mouseX, int mouseY) {
        List<Component> tooltip = new ArrayList<>();

        // Main race info
        String name = net.zenmetor.bellamod.util.TextSanitizer.colorizeLegacy(race.getName());
        tooltip.add(Component.m_237113_(name));

        // Description (if available)
        if (race.getDescription() != null && !race.getDescription().isEmpty()) {
            tooltip.add(Component.m_237113_(" "));
            for (String line : race.getDescription().split("\n")) {
                tooltip.add(Component.m_237113_(net.zenmetor.bellamod.util.TextSanitizer.colorizeLegacy(line)));
            }
        }

        // Basic stats
        tooltip.add(Component.m_237113_(" "));
        tooltip.add(Component.m_237110_("bellamod.admin.race.tooltip.base_stats",
                race.getBaseStrength(), race.getBaseAgility(), race.getBaseIntelligence()));

        // Lifespan info
        String lifespanText = race.getAverageLifespan() == -1 ?
                Component.m_237115_("bellamod.admin.race.tooltip.lifespan.infinite").getString() :
                Component.m_237110_("bellamod.admin.race.tooltip.lifespan.years", race.getAverageLifespan()).getString();
        tooltip.add(Component.m_237110_("bellamod.admin.race.tooltip.lifespan", lifespanText));

        // Advanced features count
        tooltip.add(Component.m_237110_("bellamod.admin.race.tooltip.specializations",
                race.getSpecializations().size()));
        tooltip.add(Component.m_237110_("bellamod.admin.race.tooltip.positive_attributes",
                race.getPositiveAttributes().size()));
        tooltip.add(Component.m_237110_("bellamod.admin.race.tooltip.negative_attributes",
                race.getNegativeAttributes().size()));

        graphics.m_280677_(this.f_96547_, tooltip, java.util.Optional.empty(), mouseX, mouseY);
    }

    /**
     * Hover covers only x to x + nameMaxWidth, so the edit button to its right never counts. The
     * highlight starts 2 pixels left of x, and the return value tells the caller whether the mouse
     * was over the row.
     */
    private boolean renderRaceEntry(GuiGraphics graphics, RaceTemplate race, int x, int y, int mouseX, int mouseY, int nameMaxWidth) {
        String name = net.zenmetor.bellamod.util.TextSanitizer.colorizeLegacy(race.getName());

        // Check if hovered (only over the name area, not the button)
        boolean hovered = mouseX >= x && mouseX < x + nameMaxWidth &&
                         mouseY >= y && mouseY < y + ITEM_HEIGHT;

        // Hover effect
        if (hovered) {
            graphics.m_280509_(x - 2, y, x + nameMaxWidth, y + ITEM_HEIGHT, 0x33FFFFFF);
        }

        // Truncate name if too long
        String displayName = name;
        int nameWidth = this.f_96547_.m_92895_(name);
        // An over-wide name is cut to 10 pixels less than the limit before the ellipsis is added,
        // leaving room for it. The width is measured on the colourised text.
        if (nameWidth > nameMaxWidth) {
            displayName = this.f_96547_.m_92834_(name, nameMaxWidth - 10) + "...";
        }

        // Race name (top line)
        graphics.m_280056_(this.f_96547_, displayName, x, y + 4, 0xFFFFFF, false);

        return hovered;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Ignore scroll if over filter box
        if (filterBox != null && filterBox.m_5953_(mouseX, mouseY)) {
            // While filterBox.m_5953_ is true for the pointer, false is returned and the list does
            // not scroll.
            return false;
        }

        if (mouseX >= leftPos + 8 && mouseX < leftPos + POPUP_WIDTH - 8 &&
            mouseY >= topPos + LIST_TOP && mouseY < topPos + LIST_BOTTOM) {

            String filterText = filterBox.m_94155_().toLowerCase();
            List<RaceTemplate> filteredRaces = availableRaces.stream()
                    .filter(r -> {
                        if (filterText.isEmpty()) return true;
                        String name = net.zenmetor.bellamod.util.TextSanitizer.stripLegacyFormatting(r.getName()).toLowerCase();
                        String desc = net.zenmetor.bellamod.util.TextSanitizer.stripLegacyFormatting(r.getDescription()).toLowerCase();
                        return name.contains(filterText) || desc.contains(filterText);
                    })
                    .collect(Collectors.toList());

            // For example, 20 matches are 400 pixels; minus 270 visible, that gives maxScroll 130.
            int maxScroll = Math.max(0, filteredRaces.size() * ITEM_HEIGHT - (LIST_BOTTOM - LIST_TOP));
            // 10 pixels per wheel unit, with a positive delta moving toward the top.
            scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - delta * 10));
            // Buttons are rebuilt at once because their positions depend on scrollOffset.
            updateRaceButtons();
            return true;
        }

        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Handle filter box clicks first
        if (filterBox != null && filterBox.m_6375_(mouseX, mouseY, button)) {
            // A click the filter box accepts is passed to m_7522_ with the box and goes no
            // further.
            this.m_7522_(filterBox);
            return true;
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Handle filter box input
        if (filterBox != null && filterBox.m_7933_(keyCode, scanCode, modifiers)) {
            // Keys the filter box consumes never reach the superclass.
            return true;
        }

        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Handle filter box input
        if (filterBox != null && filterBox.m_5534_(codePoint, modifiers)) {
            // Characters the filter box consumes likewise stop here.
            return true;
        }

        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public void m_7379_() {
        // Returns to the screen given to the constructor.
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
