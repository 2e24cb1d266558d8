package net.zenmetor.bellamod.client.gui.screens;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.zenmetor.bellamod.BellaMod;
import net.zenmetor.bellamod.client.ClientCharacterDataCache;
import net.zenmetor.bellamod.data.AbilityStatus;
import net.zenmetor.bellamod.data.AbilityTemplate;
import net.zenmetor.bellamod.data.AbilityTemplateManager;
import net.zenmetor.bellamod.data.CharacterAbility;
import net.zenmetor.bellamod.data.PlayerCharacterData;
import net.zenmetor.bellamod.util.TextSanitizer;

/**
 * Popup screen for selecting and requesting abilities.
 * Shows available abilities (templates) that the player can request.
 */
public class AbilitySelectionScreen extends Screen {
    private static final int POPUP_WIDTH = 320;
    private static final int POPUP_HEIGHT = 250;

    private final Screen parent;
    private int leftPos;
    private int topPos;

    private EditBox filterBox;
    private List<AbilityEntry> availableAbilities = new ArrayList<>();

    // Scrolling
    private int scrollOffset = 0;
    private static final int ITEM_HEIGHT = 20;
    /**
     * Offsets from topPos: the list area is 170 px tall, which fits 8.5 rows of 20 px.
     */
    private static final int LIST_TOP = 50;
    private static final int LIST_BOTTOM = 220;

    // Tooltip tracking
    private AbilityEntry hoveredEntry = null;
    private int hoveredX = 0, hoveredY = 0;

    // Error message display
    private String errorMessage = null;
    private int errorMessageTimer = 0;

    // Legend hover tracking
    private Integer hoveredLegendColor = null;
    private int hoveredLegendX = 0, hoveredLegendY = 0;
    private Component cooldownLegendTooltip = null;

    // Legend interaction
    private Integer activeLegendColor = null; // null = no filter active

    // Legend layout
    private static final int LEGEND_SQUARE_SIZE = 12;
    private static final int LEGEND_SQUARE_SPACING = 14;
    private static final int LEGEND_MARGIN = 5;

    /**
     * The popup is centered on the screen size each time init runs, so every widget, hit test and
     * scissor rectangle below is offset from leftPos and topPos as they stand after a resize.
     */
    public AbilitySelectionScreen(Screen parent) {
        super(Component.m_237115_("bellamod.ability.selection.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.leftPos = (this.f_96543_ - POPUP_WIDTH) / 2;
        this.topPos = (this.f_96544_ - POPUP_HEIGHT) / 2;

        // Clear expired cache entries
        net.zenmetor.bellamod.client.AbilityRequestCache.getInstance().clearExpired();

        // Filter text box
        this.filterBox = new EditBox(
                Minecraft.m_91087_().f_91062_,
                leftPos + 10, topPos + 30,
                POPUP_WIDTH - 20, 18,
                Component.m_237115_("bellamod.ability.selection.filter"));
        this.filterBox.m_94199_(256);
        // Changing the filter text resets scrolling to the top. Otherwise a shorter result list
        // could stay scrolled past its end.
        this.filterBox.m_94151_(text -> {
            this.scrollOffset = 0;
            updateFilteredAbilities();
        });
        m_142416_(filterBox);

        // Close button
        Button closeButton = Button.m_253074_(
                Component.m_237115_("bellamod.gui.close"),
                b -> m_7379_())
                .m_252987_(leftPos + POPUP_WIDTH - 70, topPos + POPUP_HEIGHT - 25, 60, 18)
                .m_253136_();
        m_142416_(closeButton);

        // Load available abilities
        updateAvailableAbilities();
        updateFilteredAbilities();
    }

    private void updateAvailableAbilities() {
        this.availableAbilities.clear();

        // Get current character data for checking existing abilities and skill points
        PlayerCharacterData data = ClientCharacterDataCache.getData();
        // Returning early leaves availableAbilities empty, which render shows as the
        // "no_abilities" message, not "no_matches".
        if (data == null) {
            BellaMod.LOGGER.warn("No character data available for ability selection");
            return; // No character data, can't show abilities
        }

        List<CharacterAbility> playerAbilities = data.getAbilities();
        if (playerAbilities == null) {
            playerAbilities = java.util.List.of();
        }

        // Get all available templates
        AbilityTemplateManager manager = AbilityTemplateManager.getInstance();

        // Get player UUID
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        java.util.UUID playerUUID = player != null ? player.m_20148_() : null;

        // Get templates available for this player
        java.util.Collection<AbilityTemplate> allTemplates = manager.getAllForPlayer(playerUUID);

        if (allTemplates.isEmpty()) {
            BellaMod.LOGGER.warn("No ability templates loaded! Check if datapacks are loaded correctly.");
            return; // No templates available
        }

        // At most one entry is produced per template. Within each status, the record with the
        // highest level is used when duplicates exist.
        for (AbilityTemplate template : allTemplates) {
            // Find ALL existing abilities for this template
            List<CharacterAbility> matchingAbilities = playerAbilities.stream()
                    .filter(a -> template.getId().equals(a.getTemplateId()))
                    .collect(java.util.stream.Collectors.toList());

            // Separate by status
            CharacterAbility approvedAbility = matchingAbilities.stream()
                    .filter(a -> a.getStatus() == AbilityStatus.APPROVED)
                    .max(java.util.Comparator.comparingInt(CharacterAbility::getLevel))
                    .orElse(null);

            CharacterAbility pendingAbility = matchingAbilities.stream()
                    .filter(a -> a.getStatus() == AbilityStatus.PENDING)
                    .max(java.util.Comparator.comparingInt(CharacterAbility::getLevel))
                    .orElse(null);

            CharacterAbility rejectedAbility = matchingAbilities.stream()
                    .filter(a -> a.getStatus() == AbilityStatus.REJECTED)
                    .max(java.util.Comparator.comparingInt(CharacterAbility::getLevel))
                    .orElse(null);

            // Case 1: Player has an APPROVED ability and no PENDING request above its level
            if (approvedAbility != null && (pendingAbility == null || pendingAbility.getLevel() <= approvedAbility.getLevel())) {
                int currentLevel = approvedAbility.getLevel();

                // Case 1a: Player has a REJECTED ability with level > current approved level
                if (rejectedAbility != null && rejectedAbility.getLevel() > currentLevel) {
                    // Show as rejected re-application option
                    int rejectedLevel = rejectedAbility.getLevel();
                    // Cost is always computed for the level being requested, not for the level
                    // already held. For example, approved 2 gives a cost of calculateCost(3).
                    int cost = template.calculateCost(rejectedLevel);
                    availableAbilities.add(new AbilityEntry(template, rejectedAbility, rejectedLevel, cost, false, true, false));
                }
                // Case 1b: Player can level up
                else if (currentLevel < 5) {
                    int nextLevel = currentLevel + 1;
                    int cost = template.calculateCost(nextLevel);
                    availableAbilities.add(new AbilityEntry(template, approvedAbility, nextLevel, cost, true, false, false));
                }
                // else: player has max level approved, show nothing
            }
            // Case 2: A PENDING request, with no approved ability at or above its level
            else if (pendingAbility != null) {
                int pendingLevel = pendingAbility.getLevel();
                int cost = template.calculateCost(pendingLevel);
                availableAbilities.add(new AbilityEntry(template, pendingAbility, pendingLevel, cost, false, false, true));
            }
            // Case 3: No approved ability, no pending, but has REJECTED
            else if (rejectedAbility != null) {
                int rejectedLevel = rejectedAbility.getLevel();
                int cost = template.calculateCost(rejectedLevel);
                availableAbilities.add(new AbilityEntry(template, rejectedAbility, rejectedLevel, cost, false, true, false));
            }
            // Case 4: No abilities at all, show level 1
            else {
                int cost = template.calculateCost(1);
                availableAbilities.add(new AbilityEntry(template, null, 1, cost, false, false, false));
            }
        }

        // Sort alphabetically by name (ignoring formatting codes for case-insensitive sort)
        availableAbilities.sort(Comparator.comparing(e -> TextSanitizer.stripLegacyFormatting(e.template.getName()).toLowerCase()));
    }

    private void updateFilteredAbilities() {
        // Filtering is done on-the-fly in getFilteredAbilities
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Render dark background over everything
        this.m_280273_(g);

        // Render popup background with border
        int bgColor = 0xFF2B2B2B;
        int borderColor = 0xFF000000;
        g.m_280509_(leftPos, topPos, leftPos + POPUP_WIDTH, topPos + POPUP_HEIGHT, borderColor);
        g.m_280509_(leftPos + 1, topPos + 1, leftPos + POPUP_WIDTH - 1, topPos + POPUP_HEIGHT - 1, bgColor);

        // Title
        g.m_280614_(this.f_96547_, this.f_96539_, leftPos + 10, topPos + 10, 0xFFFFFF, false);

        // Available skill points display
        PlayerCharacterData data = ClientCharacterDataCache.getData();
        int availablePoints = data != null ? data.getAvailableSkillPoints() : 0;
        String pointsText = Component.m_237110_("bellamod.ability.selection.points_available", availablePoints).getString();
        int pointsTextX = leftPos + POPUP_WIDTH - f_96547_.m_92895_(pointsText) - 10;
        g.m_280056_(this.f_96547_, pointsText, pointsTextX, topPos + 10, 0xFFFFFF, false);

        // Render abilities list
        String filterText = this.filterBox.m_94155_().toLowerCase();
        List<AbilityEntry> filtered = getFilteredAbilities(filterText);

        // Reset hover tracking
        this.hoveredEntry = null;

        // Enable scissor for scrolling list
        g.m_280588_(leftPos + 8, topPos + LIST_TOP, leftPos + POPUP_WIDTH - 8, topPos + LIST_BOTTOM);

        int y = topPos + LIST_TOP - scrollOffset;
        if (filtered.isEmpty()) {
            String message = availableAbilities.isEmpty()
                    ? Component.m_237115_("bellamod.ability.selection.no_abilities").getString()
                    : Component.m_237115_("bellamod.ability.selection.no_matches").getString();
            g.m_280056_(this.f_96547_, message, leftPos + 10, topPos + LIST_TOP + 10, 0xAAAAAA, false);
        } else {
            for (AbilityEntry entry : filtered) {
                // Only render visible entries
                if (y + ITEM_HEIGHT >= topPos + LIST_TOP && y < topPos + LIST_BOTTOM) {
                    renderAbilityEntry(g, entry, leftPos + 10, y, mouseX, mouseY);
                }
                y += ITEM_HEIGHT;
            }
        }

        g.m_280618_(); // Disable scissor

        // Render color legend (squares with icons on left side)
        renderLegend(g, mouseX, mouseY);

        // Render error message if present
        if (errorMessage != null && errorMessageTimer > 0) {
            int errorY = topPos + POPUP_HEIGHT - 45;
            int errorWidth = f_96547_.m_92895_(errorMessage);
            int errorX = leftPos + (POPUP_WIDTH - errorWidth) / 2;

            // Draw dark background for error
            g.m_280509_(errorX - 2, errorY - 1, errorX + errorWidth + 2, errorY + 9, 0xCC000000);
            g.m_280056_(this.f_96547_, errorMessage, errorX, errorY, 0xFFFF5555, false);

            // Decrease timer
            errorMessageTimer--;
            if (errorMessageTimer <= 0) {
                errorMessage = null;
            }
        }

        // Render super (buttons, labels, etc.)
        super.m_88315_(g, mouseX, mouseY, partialTick);

        // Render tooltip on top of everything (after super.render)
        if (hoveredEntry != null) {
            List<Component> tooltip = new ArrayList<>();

            // Add description if it exists (with formatting)
            String description = TextSanitizer.colorizeLegacy(hoveredEntry.template.getDescription());
            if (!description.isEmpty()) {
                List<Component> wrappedLines = wrapTooltipText(description);
                tooltip.addAll(wrappedLines);
            }

            // Add level up indicator if applicable
            if (hoveredEntry.isLevelUp) {
                tooltip.add(Component.m_237115_("bellamod.ability.selection.level_up"));
            }

            // Add rejected status with cooldown info
            if (hoveredEntry.isRejected) {
                tooltip.add(Component.m_237113_(" ")); // Empty line
                tooltip.add(Component.m_237115_("bellamod.ability.selection.rejected_status"));

                // Admin status is taken from the parent screen type. When opened from
                // AdminPanelScreen, a rejected entry shows neither the cooldown date nor the
                // re-apply line.
                if (data != null) {
                    // Check if on cooldown
                    boolean isAdmin = parent instanceof net.zenmetor.bellamod.client.gui.screens.AdminPanelScreen;
                    boolean isWhitelisted = !hoveredEntry.template.getWhitelist().isEmpty();

                    if (isWhitelisted && !isAdmin && !data.canApplyForAbility(hoveredEntry.template.getId())) {
                        // The value is treated as epoch milliseconds and shown in UTC to the
                        // minute, the same format used in the legend and the cooldown error.
                        long nextAvailable = data.getNextAvailableTime(hoveredEntry.template.getId());
                        java.util.TimeZone tz = java.util.TimeZone.getTimeZone("UTC");
                        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
                        formatter.setTimeZone(tz);
                        java.util.Date date = new java.util.Date(nextAvailable);
                        String dateStr = formatter.format(date);
                        tooltip.add(Component.m_237110_("bellamod.ability.selection.cooldown_until", dateStr));
                    } else if (!isAdmin) {
                        tooltip.add(Component.m_237115_("bellamod.ability.selection.can_reapply"));
                    }
                }
            } else if (data != null && !hoveredEntry.isLevelUp) {
                // Check if custom ability on cooldown (for admin bypass display)
                // Skip this check for level-ups as they don't have cooldowns
                boolean isAdmin = parent instanceof net.zenmetor.bellamod.client.gui.screens.AdminPanelScreen;
                boolean isWhitelisted = hoveredEntry.template.isCustom() && !hoveredEntry.template.getWhitelist().isEmpty();

                if (isWhitelisted && !isAdmin && !data.canApplyForAbility(hoveredEntry.template.getId())) {
                    long nextAvailable = data.getNextAvailableTime(hoveredEntry.template.getId());

                    java.util.TimeZone tz = java.util.TimeZone.getTimeZone("UTC");
                    java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
                    formatter.setTimeZone(tz);
                    java.util.Date date = new java.util.Date(nextAvailable);
                    String dateStr = formatter.format(date);

                    tooltip.add(Component.m_237113_(" ")); // Empty line
                    tooltip.add(Component.m_237110_("bellamod.ability.selection.cooldown_until", dateStr));
                }
            }

            // Render tooltip
            g.m_280677_(f_96547_, tooltip, java.util.Optional.empty(), hoveredX, hoveredY);
        }

        // Render legend color tooltip on top of everything (after super.render)
        if (hoveredLegendColor != null) {
            Component tooltipText = getLegendTooltip(hoveredLegendColor);
            if (tooltipText != null) {
                // Wrap legend tooltip text to same width as ability tooltips
                List<Component> tooltip = wrapTooltipText(tooltipText.getString());
                g.m_280677_(f_96547_, tooltip, java.util.Optional.empty(), hoveredLegendX, hoveredLegendY);
            }
        }
    }

    private void renderAbilityEntry(GuiGraphics g, AbilityEntry entry, int x, int y, int mouseX, int mouseY) {
        AbilityTemplate template = entry.template;
        boolean isLevelUp = entry.isLevelUp;
        int level = entry.level;
        int cost = entry.cost;

        // Check if player can afford this
        PlayerCharacterData data = ClientCharacterDataCache.getData();
        int availablePoints = data != null ? data.getAvailableSkillPoints() : 0;
        boolean canAfford = availablePoints >= cost;

        // Check cooldown status (skip for level-ups as they don't have cooldowns)
        boolean isAdmin = parent instanceof net.zenmetor.bellamod.client.gui.screens.AdminPanelScreen;
        boolean onCooldown = !isLevelUp && data != null && !isAdmin && !data.canApplyForAbility(template.getId());

        // Status of the existing ability, if any
        AbilityStatus status = entry.existing != null ? entry.existing.getStatus() : null;

        // Determine color based on status and level
        int nameColor = getAbilityNameColor(entry, status, canAfford, onCooldown);

        // Check if this entry is visible (within the scroll box bounds)
        boolean isVisible = y >= topPos + LIST_TOP && y < topPos + LIST_BOTTOM;

        // Hover effect (only if visible)
        boolean hovered = isVisible && mouseX >= x && mouseX < x + POPUP_WIDTH - 20 && mouseY >= y && mouseY < y + ITEM_HEIGHT;
        if (hovered) {
            g.m_280509_(x - 2, y, x + POPUP_WIDTH - 20, y + ITEM_HEIGHT, 0x33FFFFFF);

            // Track tooltip if has description or is on cooldown (only show if visible)
            if (!template.getDescription().isEmpty() || onCooldown) {
                this.hoveredEntry = entry;
                this.hoveredX = mouseX;
                this.hoveredY = mouseY;
            }
        }

        // Ability name
        String resetCode = "§r"; // Reset all formatting before status text

        String name = TextSanitizer.colorizeLegacy(template.getName());
        if (isLevelUp) {
            name += resetCode + " " + Component.m_237110_("bellamod.ability.level", level).getString();
        }

        // Status indicators
        if (entry.isRejected) {
            name += resetCode + " " + Component.m_237115_("bellamod.ability.status.rejected").getString();
        } else if (status == AbilityStatus.PENDING || entry.hasPending) {
            name += resetCode + " " + Component.m_237115_("bellamod.ability.status.pending").getString();
        }

        if (onCooldown) {
            name += resetCode + " " + Component.m_237115_("bellamod.ability.status.cooldown").getString();
        }

        g.m_280056_(this.f_96547_, name, x, y + 4, nameColor, false);

        // Cost indicator
        String costText = cost + " AP";
        // The cost is right-aligned 10 px from the popup's right edge.
        int costColor = canAfford ? 0xFF55FF55 : 0xFFFF5555; // Green if affordable, red if not
        int costX = leftPos + POPUP_WIDTH - 10 - f_96547_.m_92895_(costText);
        g.m_280056_(this.f_96547_, costText, costX, y + 4, costColor, false);
    }

    /**
     * Checks run in a fixed order of precedence: rejected, approved, pending, cooldown,
     * unaffordable, recently requested, then white. An entry that matches several rules gets the
     * first one, so an affordable-but-pending entry shows yellow, not white. The legend filter
     * calls this same method, so reordering changes which rows each legend square selects.
     */
    private int getAbilityNameColor(AbilityEntry entry, AbilityStatus status, boolean canAfford, boolean onCooldown) {
        // Rejected = red
        if (entry.isRejected) {
            return 0xFFFF5555; // Red
        }

        // Approved = blue
        if (status == AbilityStatus.APPROVED) {
            return 0xFF5555FF; // Blue
        }

        // Pending = yellow
        if (status == AbilityStatus.PENDING || entry.hasPending) {
            return 0xFFFFFF55; // Yellow
        }

        // On cooldown = orange/gold
        if (onCooldown) {
            return 0xFFFFAA00; // Gold/Orange
        }

        // No points = gray
        if (!canAfford) {
            return 0xFF888888; // Gray
        }

        // Just sent request (recent) = yellow instead of white
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            net.zenmetor.bellamod.client.AbilityRequestCache cache = net.zenmetor.bellamod.client.AbilityRequestCache.getInstance();
            if (cache.hasRecentRequest(mc.f_91074_.m_20148_(), entry.template.getId())) {
                return 0xFFFFFF55; // Yellow
            }
        }

        return 0xFFFFFF; // White
    }

    private void renderLegend(GuiGraphics g, int mouseX, int mouseY) {
        // Position legend to the left of the popup
        int legendX = leftPos - LEGEND_SQUARE_SIZE - LEGEND_MARGIN;
        int legendStartY = topPos + LIST_TOP;

        // Check if we have any cooldown abilities
        PlayerCharacterData data = ClientCharacterDataCache.getData();
        boolean isAdmin = parent instanceof net.zenmetor.bellamod.client.gui.screens.AdminPanelScreen;
        boolean hasCooldownAbility = false;
        cooldownLegendTooltip = null;

        if (data != null && !isAdmin) {
            long nextAvailableMin = Long.MAX_VALUE;
            // The loop stops at the first entry on cooldown, so the date shown in the legend
            // tooltip is that entry's next-available time.
            for (AbilityEntry entry : availableAbilities) {
                if (!entry.isLevelUp && !data.canApplyForAbility(entry.template.getId())) {
                    hasCooldownAbility = true;
                    long nextAvail = data.getNextAvailableTime(entry.template.getId());
                    nextAvailableMin = Math.min(nextAvailableMin, nextAvail);
                    break; // Only need to know if any exist
                }
            }

            if (hasCooldownAbility && nextAvailableMin != Long.MAX_VALUE) {
                // Format date/time in UTC timezone
                java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
                formatter.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                String dateStr = formatter.format(new java.util.Date(nextAvailableMin));
                cooldownLegendTooltip = Component.m_237110_("bellamod.ability.selection.cooldown_until", dateStr);
            }
        }

        // Legend entries with colors and optional icons
        List<LegendEntry> legendEntries = new ArrayList<>();
        legendEntries.add(new LegendEntry(0xFFFFFF, null)); // White - Ready to request
        legendEntries.add(new LegendEntry(0xFF5555FF, null)); // Blue - Approved
        legendEntries.add(new LegendEntry(0xFFFFFF55, null)); // Yellow - Pending or just requested
        legendEntries.add(new LegendEntry(0xFF888888, null)); // Gray - Not enough points

        // Only add cooldown legend if at least one ability is on cooldown
        if (hasCooldownAbility) {
            legendEntries.add(new LegendEntry(0xFFFFAA00, new ItemStack(Items.f_42524_))); // Icon - On cooldown
        }

        hoveredLegendColor = null;

        // Each entry's Y is the sum of the spacings of the entries above it: 14 for a square, 24
        // after an icon. With four squares the offsets are 0, 14, 28, 42, and the cooldown icon
        // sits at 56. It is added last, so its larger spacing never pushes another entry down.
        for (int i = 0; i < legendEntries.size(); i++) {
            // Calculate Y position (icons are slightly larger, so adjust spacing)
            int currentY = legendStartY;
            for (int j = 0; j < i; j++) {
                int spacing = LEGEND_SQUARE_SPACING;
                if (legendEntries.get(j).iconStack != null && !legendEntries.get(j).iconStack.m_41619_()) {
                    spacing = LEGEND_SQUARE_SPACING + 10; // Icon needs more space
                }
                currentY += spacing;
            }

            int squareY = currentY;
            int squareX = legendX;

            // Render icon if present, otherwise render color square
            if (legendEntries.get(i).iconStack != null && !legendEntries.get(i).iconStack.m_41619_()) {
                // The item is drawn 2 px up and left of the square origin so the larger icon
                // roughly centers on the 12x12 hover and click area.
                int iconX = squareX - 2;
                int iconY = squareY - 2;

                // Render actual item
                g.m_280480_(legendEntries.get(i).iconStack, iconX, iconY);
            } else {
                // Render colored square (traditional)
                // Dark border
                g.m_280509_(squareX, squareY, squareX + LEGEND_SQUARE_SIZE, squareY + LEGEND_SQUARE_SIZE,
                        0xFF000000);

                // Colored square
                g.m_280509_(squareX + 1, squareY + 1, squareX + LEGEND_SQUARE_SIZE - 1,
                        squareY + LEGEND_SQUARE_SIZE - 1, legendEntries.get(i).color | 0xFF000000);
            }

            // Highlight selected filter color with white outline
            if (activeLegendColor != null && activeLegendColor == legendEntries.get(i).color) {
                // Draw white outline
                g.m_280509_(squareX - 1, squareY - 1, squareX + LEGEND_SQUARE_SIZE + 1, squareY, 0xFFFFFFFF); // Top
                g.m_280509_(squareX - 1, squareY + LEGEND_SQUARE_SIZE, squareX + LEGEND_SQUARE_SIZE + 1,
                        squareY + LEGEND_SQUARE_SIZE + 1, 0xFFFFFFFF); // Bottom
                g.m_280509_(squareX - 1, squareY, squareX, squareY + LEGEND_SQUARE_SIZE, 0xFFFFFFFF); // Left
                g.m_280509_(squareX + LEGEND_SQUARE_SIZE, squareY, squareX + LEGEND_SQUARE_SIZE + 1,
                        squareY + LEGEND_SQUARE_SIZE, 0xFFFFFFFF); // Right
            }

            // Check if hovering over this square
            if (mouseX >= squareX && mouseX < squareX + LEGEND_SQUARE_SIZE &&
                    mouseY >= squareY && mouseY < squareY + LEGEND_SQUARE_SIZE) {
                hoveredLegendColor = legendEntries.get(i).color;
                hoveredLegendX = mouseX;
                hoveredLegendY = mouseY;
            }
        }
    }

    private Component getLegendTooltip(int color) {
        // Every legend color here must equal, as an int, the value getAbilityNameColor returns,
        // because both the tooltip lookup and the legend filter use plain equality. White is
        // 0xFFFFFF with no alpha byte in both places. The legend square adds the alpha with "|
        // 0xFF000000" only when drawing.
        if (color == 0xFFFFFF) {
            return Component.m_237115_("bellamod.ability.selection.legend.white");
        } else if (color == 0xFF5555FF) {
            return Component.m_237115_("bellamod.ability.selection.legend.blue");
        } else if (color == 0xFFFFFF55) { // Yellow (same as status indicator)
            return Component.m_237115_("bellamod.ability.selection.legend.yellow");
        } else if (color == 0xFF888888) {
            return Component.m_237115_("bellamod.ability.selection.legend.gray");
        } else if (color == 0xFFFFAA00) {
            if (cooldownLegendTooltip != null) {
                return cooldownLegendTooltip;
            }
            return Component.m_237115_("bellamod.ability.selection.legend.cooldown");
        }
        return null;
    }

    /**
     * This must build the same entries, in the same order and with the same spacing, as
     * renderLegend. Otherwise clicks land on a different color than the one drawn under the
     * cursor. iconSize matches LEGEND_SQUARE_SIZE, so the hit box is the 12x12 square even where
     * the drawn item icon is larger.
     */
    private boolean handleLegendClick(double mouseX, double mouseY) {
        int legendX = leftPos - LEGEND_SQUARE_SIZE - LEGEND_MARGIN;
        int legendStartY = topPos + LIST_TOP;
        int iconSize = LEGEND_SQUARE_SIZE; // Icon size to match color squares

        // Check if we have cooldown abilities (same logic as render)
        PlayerCharacterData data = ClientCharacterDataCache.getData();
        boolean isAdmin = parent instanceof net.zenmetor.bellamod.client.gui.screens.AdminPanelScreen;
        boolean hasCooldownAbility = false;

        if (data != null && !isAdmin) {
            for (AbilityEntry entry : availableAbilities) {
                if (!entry.isLevelUp && !data.canApplyForAbility(entry.template.getId())) {
                    hasCooldownAbility = true;
                    break;
                }
            }
        }

        // Legend entries (must match render order)
        java.util.List<LegendEntry> legendEntries = new java.util.ArrayList<>();
        legendEntries.add(new LegendEntry(0xFFFFFF, null)); // White
        legendEntries.add(new LegendEntry(0xFF5555FF, null)); // Blue
        legendEntries.add(new LegendEntry(0xFFFFFF55, null)); // Yellow
        legendEntries.add(new LegendEntry(0xFF888888, null)); // Gray
        if (hasCooldownAbility) {
            legendEntries.add(new LegendEntry(0xFFFFAA00, new ItemStack(Items.f_42524_))); // Gold cooldown
        }

        // Check which entry was clicked
        for (int i = 0; i < legendEntries.size(); i++) {
            // Calculate Y position (same logic as render)
            int currentY = legendStartY;
            for (int j = 0; j < i; j++) {
                int spacing = LEGEND_SQUARE_SPACING;
                if (legendEntries.get(j).iconStack != null && !legendEntries.get(j).iconStack.m_41619_()) {
                    spacing = LEGEND_SQUARE_SPACING + 10;
                }
                currentY += spacing;
            }

            int squareY = currentY;
            int squareX = legendX;

            // Check if click is within this square
            if (mouseX >= squareX && mouseX < squareX + iconSize &&
                    mouseY >= squareY && mouseY < squareY + iconSize) {
                // Toggle filter
                int color = legendEntries.get(i).color;
                // Clicking the active color again clears the filter. Clicking another color
                // replaces it, so at most one color filter is active. Either way the list starts
                // at the top again, as after a filter text change.
                scrollOffset = 0;
                if (activeLegendColor != null && activeLegendColor == color) {
                    activeLegendColor = null; // Deactivate
                } else {
                    activeLegendColor = color; // Activate
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Wraps tooltip text to a max width of 200px.
     * Starts new lines at word boundaries; words wider than the limit are split by character.
     */
    private List<Component> wrapTooltipText(String text) {
        // Lines are capped at 200 px, the width shared by ability and legend tooltips.
        List<Component> lines = new ArrayList<>();
        int maxWidth = 200;

        if (text == null || text.isEmpty()) {
            return lines;
        }

        // Use the original text (already has formatting codes applied)
        // We need to preserve formatting codes, so we'll work with the raw string
        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();

        for (String word : words) {
            int wordWidth = f_96547_.m_92895_(word);
            if (wordWidth > maxWidth) {
                // Word is too long, need to hard-wrap it
                if (!currentLine.isEmpty()) {
                    lines.add(Component.m_237113_(currentLine.toString()));
                    currentLine = new StringBuilder();
                }

                // Split the word character by character
                String remainingWord = word;
                while (!remainingWord.isEmpty()) {
                    StringBuilder wordLine = new StringBuilder();
                    for (int i = 0; i < remainingWord.length(); i++) {
                        char c = remainingWord.charAt(i);
                        String testChar = wordLine.toString() + c;
                        int charWidth = f_96547_.m_92895_(testChar);

                        // The non-empty check guarantees each hard-wrapped line takes at least one
                        // character. A single glyph wider than the limit still goes on its own
                        // line, and the loop always moves forward.
                        if (charWidth > maxWidth && !wordLine.isEmpty()) {
                            // Add current line and start new one
                            lines.add(Component.m_237113_(wordLine.toString()));
                            remainingWord = remainingWord.substring(i);
                            wordLine = new StringBuilder();
                            // Set to -1 so the loop's increment restarts the scan at index 0 of
                            // the shortened remainder.
                            i = -1; // Reset for next iteration
                        } else {
                            wordLine.append(c);
                        }
                    }
                    // The last piece of a long word becomes the current line, so following words
                    // can continue on it.
                    if (!wordLine.isEmpty()) {
                        currentLine = wordLine;
                        remainingWord = "";
                    }
                }
            } else {
                String testLine = currentLine.isEmpty() ? word : currentLine + " " + word;
                int width = f_96547_.m_92895_(testLine);

                // A word is moved to a new line only if the current line already has text. A word
                // that fits alone is never split here.
                if (width > maxWidth && !currentLine.isEmpty()) {
                    // Line too long, start a new line
                    lines.add(Component.m_237113_(currentLine.toString()));
                    currentLine = new StringBuilder(word);
                } else {
                    currentLine = new StringBuilder(testLine);
                }
            }
        }

        // Add remaining text
        if (!currentLine.isEmpty()) {
            lines.add(Component.m_237113_(currentLine.toString()));
        }

        return lines;
    }

    /**
     * A null or empty iconStack means the entry is drawn as a plain colored square with 14 px
     * spacing.
     */
    private static class LegendEntry {
        final int color;
        final ItemStack iconStack;

        LegendEntry(int color, ItemStack iconStack) {
            this.color = color;
            this.iconStack = iconStack;
        }
    }

    private void showErrorMessage(String message) {
        this.errorMessage = message;
        // The timer is counted down once per rendered frame, so the message stays on screen longer
        // at lower frame rates.
        this.errorMessageTimer = 100; // Counted down once per rendered frame
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so clicks on the filter box or close button never reach the
        // legend or the list.
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }

        // Only the left button selects legend colors and rows.
        if (button == 0) {
            // Check legend color clicks first
            if (handleLegendClick(mouseX, mouseY)) {
                return true;
            }

            String filterText = this.filterBox.m_94155_().toLowerCase();
            List<AbilityEntry> filtered = getFilteredAbilities(filterText);

            // Row positions are recomputed from the same filtered list and scrollOffset that
            // render used, so the row clicked is the one drawn under the cursor; only clicks
            // inside the list area count, where rows are drawn.
            int y = topPos + LIST_TOP - scrollOffset;
            for (AbilityEntry entry : filtered) {
                if (mouseY >= y && mouseY < y + ITEM_HEIGHT && mouseY >= topPos + LIST_TOP && mouseY < topPos + LIST_BOTTOM &&
                        mouseX >= leftPos + 10 && mouseX < leftPos + POPUP_WIDTH - 10) {
                    requestAbility(entry);
                    return true;
                }
                y += ITEM_HEIGHT;
            }
        }

        return false;
    }

    /**
     * The checks run in order: this ability already pending, enough points, any other pending
     * request, then cooldown. The first failure shows its error and stops, so at most one message
     * appears per click.
     */
    private void requestAbility(AbilityEntry entry) {
        // Get current character data
        PlayerCharacterData data = ClientCharacterDataCache.getData();
        if (data == null) {
            return; // No character data, can't request
        }

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null)
            return;

        // Don't allow requesting if already pending
        if (entry.hasPending || (entry.existing != null && entry.existing.getStatus() == AbilityStatus.PENDING)) {
            showErrorMessage(Component.m_237115_("bellamod.ability.selection.error.already_pending").getString());
            return;
        }

        // Check if player has enough skill points
        int availablePoints = data.getAvailableSkillPoints();
        if (availablePoints < entry.cost) {
            showErrorMessage(Component.m_237110_("bellamod.ability.selection.error.insufficient_points",
                    entry.cost, availablePoints).getString());
            return;
        }

        // Check if player already has a pending ability request (ANY ability)
        if (data.hasAnyPendingAbility()) {
            showErrorMessage(Component.m_237115_("bellamod.ability.selection.error.one_pending_at_a_time").getString());
            return;
        }

        // Check cooldown for whitelisted abilities (bypass for admins)
        // Skip cooldown check for level-ups
        boolean isAdmin = parent instanceof net.zenmetor.bellamod.client.gui.screens.AdminPanelScreen;
        boolean isWhitelisted = !entry.template.getWhitelist().isEmpty();

        // Level-ups and templates with an empty whitelist skip the cooldown check here. Admins
        // (parent is AdminPanelScreen) also skip it.
        if (!entry.isLevelUp && isWhitelisted && !isAdmin && !data.canApplyForAbility(entry.template.getId())) {
            long nextAvailable = data.getNextAvailableTime(entry.template.getId());

            // Format date/time in UTC timezone
            java.util.TimeZone tz = java.util.TimeZone.getTimeZone("UTC");
            java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
            formatter.setTimeZone(tz);
            java.util.Date date = new java.util.Date(nextAvailable);
            String dateStr = formatter.format(date);

            showErrorMessage(Component.m_237110_("bellamod.ability.selection.error.on_cooldown", dateStr).getString());
            return;
        }

        // Send request to server
        net.zenmetor.bellamod.network.NetworkHandler.sendToServer(
                new net.zenmetor.bellamod.network.packets.RequestAbilityPacket(
                        entry.template.getId(), entry.level, entry.isLevelUp));

        // Track this request in cache
        net.zenmetor.bellamod.client.AbilityRequestCache cache = net.zenmetor.bellamod.client.AbilityRequestCache
                .getInstance();
        // Recording the request makes this template render yellow until the cache entry expires.
        // The screen then closes, so no second click can go through this screen.
        cache.addRequest(player.m_20148_(), entry.template.getId(), entry.level, entry.isLevelUp);

        // Close GUI
        m_7379_();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Handle scrolling
        if (mouseX >= leftPos + 8 && mouseX < leftPos + POPUP_WIDTH - 8 &&
                mouseY >= topPos + LIST_TOP && mouseY < topPos + LIST_BOTTOM) {

            String filterText = this.filterBox.m_94155_().toLowerCase();
            List<AbilityEntry> filtered = getFilteredAbilities(filterText);
            // For example, 12 entries at 20 px are 240 px against a 170 px list area, so maxScroll
            // is 70. With fewer entries than fit, it stays 0.
            int maxScroll = Math.max(0, filtered.size() * ITEM_HEIGHT - (LIST_BOTTOM - LIST_TOP));

            // One scroll step moves 10 px. The result is clamped to 0..maxScroll, then truncated
            // to int.
            this.scrollOffset = (int) Math.max(0, Math.min(maxScroll, this.scrollOffset - delta * 10));
            return true;
        }

        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * filterText must already be lowercase. Both callers lowercase the box value before passing
     * it. Matching is a substring search over the name or description, with formatting codes
     * stripped.
     */
    private List<AbilityEntry> getFilteredAbilities(String filterText) {
        PlayerCharacterData data = ClientCharacterDataCache.getData();

        return this.availableAbilities.stream()
                .filter(e -> {
                    // Text filter
                    if (!filterText.isEmpty()) {
                        // Strip formatting codes for case-insensitive search
                        String name = TextSanitizer.stripLegacyFormatting(e.template.getName()).toLowerCase();
                        String desc = TextSanitizer.stripLegacyFormatting(e.template.getDescription()).toLowerCase();
                        if (!name.contains(filterText) && !desc.contains(filterText)) {
                            return false;
                        }
                    }

                    // Color filter (from legend click)
                    if (activeLegendColor != null && data != null) {
                        int availablePoints = data.getAvailableSkillPoints();
                        boolean canAfford = availablePoints >= e.cost;
                        boolean isAdmin = parent instanceof net.zenmetor.bellamod.client.gui.screens.AdminPanelScreen;
                        boolean onCooldown = !e.isLevelUp && !isAdmin && !data.canApplyForAbility(e.template.getId());
                        AbilityStatus status = e.existing != null ? e.existing.getStatus() : null;

                        int color = getAbilityNameColor(e, status, canAfford, onCooldown);
                        return color == activeLegendColor;
                    }

                    return true;
                })
                .collect(java.util.stream.Collectors.toList());
    }

    @Override
    public void m_7379_() {
        // Closing always returns to the parent screen, both from the close button and after a
        // request is sent.
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    // Entry class for abilities list
    private static class AbilityEntry {
        final AbilityTemplate template;
        /**
         * existing is null only for a fresh level-1 entry. Otherwise it is the record whose status
         * drives the color.
         */
        final CharacterAbility existing; // null if available to request
        /**
         * This is the level the request would be for, not the level currently held.
         */
        final int level;
        final int cost;
        /**
         * At most one of isLevelUp, isRejected and hasPending is set. All three are false for a
         * fresh request.
         */
        final boolean isLevelUp;
        final boolean isRejected;
        final boolean hasPending; // true if same ability already pending

        AbilityEntry(AbilityTemplate template, CharacterAbility existing, int level, int cost, boolean isLevelUp, boolean isRejected, boolean hasPending) {
            this.template = template;
            this.existing = existing;
            this.level = level;
            this.cost = cost;
            this.isLevelUp = isLevelUp;
            this.isRejected = isRejected;
            this.hasPending = hasPending;
        }
    }

}
