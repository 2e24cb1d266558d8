/*
 * Lists every pending ability from ClientPendingAbilitiesCache in a scrollable popup, grouped
 * under player headers, with approve and reject buttons per ability and for the whole list. The
 * first init asks the server for the list, and each tick compares the cache with the held
 * snapshot, rebuilding the grouping and buttons when they differ. Layout is worked out three times
 * with the same rules: updateAbilityButtons places widgets, the render draws rows and the click
 * handler finds header hits. Each of the three sorts players by name and steps 20 pixels per
 * header or row plus 5 per group, offset by scrollOffset. A header click requests that player's
 * admin panel and returns to the parent screen.
 */
package net.zenmetor.bellamod.client.gui.screens;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.zenmetor.bellamod.client.ClientPendingAbilitiesCache;
import net.zenmetor.bellamod.data.AbilityTemplate;
import net.zenmetor.bellamod.data.AbilityTemplateManager;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.AdminActionPacket;
import net.zenmetor.bellamod.network.packets.RequestAdminPanelPacket;
import net.zenmetor.bellamod.network.packets.RequestPendingAbilitiesPacket;
import net.zenmetor.bellamod.util.TextSanitizer;

/**
 * Screen showing all abilities waiting for approval, grouped by player.
 */
public class PendingAbilitiesScreen extends Screen {
    private static final int POPUP_WIDTH = 500;
    private static final int POPUP_HEIGHT = 350;
    private final Screen parent;
    private int leftPos;
    private int topPos;
    /**
     * Snapshot copied from the cache; the tick compares against it and the bulk actions iterate
     * it.
     */
    private List<ClientPendingAbilitiesCache.PendingAbility> pendingAbilities = new ArrayList<>();

    // Grouped by player UUID
    private Map<UUID, List<ClientPendingAbilitiesCache.PendingAbility>> groupedByPlayer = new HashMap<>();
    /**
     * Holds only the per-ability buttons, so a rebuild can remove them without touching the close
     * and bulk buttons.
     */
    private final List<Button> abilityButtons = new ArrayList<>();
    /**
     * Pixels the list is scrolled down; the scroll handler keeps it between 0 and the content's
     * overflow beyond the band.
     */
    private int scrollOffset = 0;
    private static final int ITEM_HEIGHT = 20;
    /**
     * The list band runs from topPos + 50 to topPos + 290, 240 pixels or twelve 20-pixel rows;
     * widgets, drawing and header clicks all keep to it.
     */
    private static final int LIST_TOP = 50;
    private static final int LIST_BOTTOM = 290;
    /**
     * Limits the request to once per screen instance, because init runs again on every resize.
     */
    private boolean dataRequested = false;
    /**
     * Set by approve all and reject all; the tick then closes the screen once the list is empty.
     */
    private boolean closeWhenEmpty = false;

    public PendingAbilitiesScreen(Screen parent) {
        super(Component.m_237115_("bellamod.admin.pending_abilities.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Position is computed from the screen size on every init, so a resize re-centres the
        // popup. An 854-wide window gives (854 - 500) / 2 = 177.
        this.leftPos = (this.f_96543_ - POPUP_WIDTH) / 2;
        this.topPos = (this.f_96544_ - POPUP_HEIGHT) / 2;

        // Request pending abilities from server
        if (!dataRequested) {
            dataRequested = true;
            NetworkHandler.sendToServer(new RequestPendingAbilitiesPacket());
        }

        // Update from cache
        updatePendingAbilities();
        updateAbilityButtons();

        // Close button
        Button closeButton = Button.m_253074_(
                        Component.m_237115_("bellamod.gui.close"), b -> m_7379_())
                .m_252987_(leftPos + POPUP_WIDTH - 70, topPos + POPUP_HEIGHT - 25, 60, 18)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.gui.close")))
                .m_253136_();
        this.m_142416_(closeButton);

        // Approve All button
        Button approveAllBtn = Button.m_253074_(
                        Component.m_237115_("bellamod.admin.pending_abilities.approve_all"), b -> approveAll())
                .m_252987_(leftPos + 10, topPos + POPUP_HEIGHT - 25, 100, 18)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.pending_abilities.approve_all.tooltip")))
                .m_253136_();
        // Green label for approve all; reject all below uses red, matching the per-ability
        // buttons.
        approveAllBtn.setFGColor(0xFF55FF55);
        this.m_142416_(approveAllBtn);

        // Reject All button
        Button rejectAllBtn = Button.m_253074_(
                        Component.m_237115_("bellamod.admin.pending_abilities.reject_all"), b -> rejectAll())
                .m_252987_(leftPos + 120, topPos + POPUP_HEIGHT - 25, 100, 18)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.pending_abilities.reject_all.tooltip")))
                .m_253136_();
        rejectAllBtn.setFGColor(0xFFFF5555);
        this.m_142416_(rejectAllBtn);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Refresh list from cache (in case data arrived)
        List<ClientPendingAbilitiesCache.PendingAbility> current = ClientPendingAbilitiesCache.get();
        // Any change in the cache's entries, not only in their number, triggers a rebuild.
        if (!current.equals(pendingAbilities)) {
            updatePendingAbilities();
        }
        // Checked after the rebuild; with nothing pending, approve all or reject all sends nothing
        // and the next tick closes the screen.
        if (closeWhenEmpty && current.isEmpty()) m_7379_();
    }

    private void updatePendingAbilities() {
        // A fresh list, so the snapshot the tick compares with stays separate from the cache's own
        // list.
        pendingAbilities = new ArrayList<>(ClientPendingAbilitiesCache.get());
        groupedByPlayer.clear();
        for (ClientPendingAbilitiesCache.PendingAbility ability : pendingAbilities) {
            // Abilities keep cache order within each player; the first entry's name labels the
            // header and drives the sort.
            groupedByPlayer.computeIfAbsent(ability.playerUUID(), k -> new ArrayList<>()).add(ability);
        }
        updateAbilityButtons();
    }

    /**
     * Sends one packet per entry in the current snapshot, then stays open until the server's
     * pending list comes back empty, so the replies find this screen open and open no panel.
     */
    private void approveAll() {
        for (ClientPendingAbilitiesCache.PendingAbility ability : pendingAbilities) {
            NetworkHandler.sendToServer(new AdminActionPacket(
                    ability.playerUUID(), AdminActionPacket.ActionType.APPROVE_ABILITY, ability.abilityId(), 0));
        }
        closeWhenEmpty = true;
    }

    /**
     * Mirrors approveAll with REJECT_ABILITY, and likewise waits for the cache to empty before
     * closing.
     */
    private void rejectAll() {
        for (ClientPendingAbilitiesCache.PendingAbility ability : pendingAbilities) {
            NetworkHandler.sendToServer(new AdminActionPacket(
                    ability.playerUUID(), AdminActionPacket.ActionType.REJECT_ABILITY, ability.abilityId(), 0));
        }
        closeWhenEmpty = true;
    }

    /**
     * Rebuilds approve and reject buttons at positions matching the drawn rows for the current
     * scrollOffset; it runs at init, after every cache change and after each scroll step.
     */
    private void updateAbilityButtons() {
        // Remove the previous per-ability buttons
        for (Button btn : abilityButtons) {
            // Each old button leaves the screen's widgets, so a rebuild leaves no stale buttons at
            // old positions.
            this.m_169411_(btn);
        }
        abilityButtons.clear();

        // Buttons fill a 50-pixel column ending 10 pixels inside the right edge: approve at
        // leftPos + 440 to 460, reject 5 pixels later at 465 to 485.
        int buttonX = leftPos + POPUP_WIDTH - 10 - 50;
        int buttonWidth = 20;
        int buttonSpacing = 5;
        int buttonHeight = 14;

        // Sort players by name
        List<UUID> sortedPlayers = groupedByPlayer.keySet().stream()
                .sorted(Comparator.comparing(uuid -> {
                    // Names compare case-sensitively in String order; a player with an empty name
                    // sorts by the UUID's text instead.
                    List<ClientPendingAbilitiesCache.PendingAbility> abilities = groupedByPlayer.get(uuid);
                    String name = abilities.get(0).playerName();
                    return name.isEmpty() ? uuid.toString() : name;
                }))
                .collect(Collectors.toList());

        // Starts at the band's top minus the scroll, so at scrollOffset 0 the first header spans
        // topPos + 50 to 70 and its first ability row starts at topPos + 70.
        int y = topPos + LIST_TOP - scrollOffset;

        for (UUID playerUUID : sortedPlayers) {
            // Player header
            y += ITEM_HEIGHT;

            // Abilities under this player
            List<ClientPendingAbilitiesCache.PendingAbility> playerAbilities = groupedByPlayer.get(playerUUID);
            for (ClientPendingAbilitiesCache.PendingAbility ability : playerAbilities) {
                // Rows whose buttons would reach outside the list band get no buttons but still
                // advance y, for example one at y = top - 15; rendering still draws such a row.
                if (y + 3 < topPos + LIST_TOP || y + 3 + buttonHeight > topPos + LIST_BOTTOM) {
                    y += ITEM_HEIGHT;
                    continue;
                }

                // The 14-pixel button sits 3 pixels into its 20-pixel row; for the first row at
                // scroll 0 that is topPos + 73 to 87, inside the band.
                int buttonY = y + 3;

                // Approve button
                Button approveBtn = Button.m_253074_(
                                Component.m_237115_("bellamod.admin.stats.approve_button"),
                                b -> {
                                    // The lambda captures this row's ability, so the packet names
                                    // that ability whatever rows a later rebuild shows.
                                    NetworkHandler.sendToServer(new AdminActionPacket(
                                            ability.playerUUID(),
                                            AdminActionPacket.ActionType.APPROVE_ABILITY,
                                            ability.abilityId(),
                                            0
                                    ));
                                    // Rebuilds from the cache as it stands right after sending;
                                    // the tick rebuilds again whenever the cache next differs.
                                    updatePendingAbilities();
                                }
                        )
                        .m_252987_(buttonX, buttonY, buttonWidth, buttonHeight)
                        .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.stats.approve_ability")))
                        .m_253136_();
                approveBtn.setFGColor(0xFF55FF55);
                this.m_142416_(approveBtn);
                abilityButtons.add(approveBtn);

                // Reject button
                Button rejectBtn = Button.m_253074_(
                                Component.m_237115_("bellamod.admin.stats.reject_button"),
                                b -> {
                                    NetworkHandler.sendToServer(new AdminActionPacket(
                                            ability.playerUUID(),
                                            AdminActionPacket.ActionType.REJECT_ABILITY,
                                            ability.abilityId(),
                                            0
                                    ));
                                    updatePendingAbilities();
                                }
                        )
                        .m_252987_(buttonX + buttonWidth + buttonSpacing, buttonY, buttonWidth, buttonHeight)
                        .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.stats.reject_ability")))
                        .m_253136_();
                rejectBtn.setFGColor(0xFFFF5555);
                this.m_142416_(rejectBtn);
                abilityButtons.add(rejectBtn);

                y += ITEM_HEIGHT;
            }
            // This 5-pixel gap after each group must match the render, the click handler and
            // calculateTotalHeight, or buttons, rows and click areas drift apart.
            y += 5;
        }
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);

        // Thick gold border
        int borderThickness = 3;
        int goldColor = 0xFFFFD700;
        int darkGoldColor = 0xFFB8860B;

        // Outer border
        g.m_280509_(leftPos - borderThickness, topPos - borderThickness,
                leftPos + POPUP_WIDTH + borderThickness, topPos, darkGoldColor);
        g.m_280509_(leftPos - borderThickness, topPos + POPUP_HEIGHT,
                leftPos + POPUP_WIDTH + borderThickness, topPos + POPUP_HEIGHT + borderThickness, darkGoldColor);
        g.m_280509_(leftPos - borderThickness, topPos, leftPos, topPos + POPUP_HEIGHT, darkGoldColor);
        g.m_280509_(leftPos + POPUP_WIDTH, topPos, leftPos + POPUP_WIDTH + borderThickness, topPos + POPUP_HEIGHT, darkGoldColor);

        // Inner border
        g.m_280509_(leftPos - borderThickness + 1, topPos - borderThickness + 1,
                leftPos + POPUP_WIDTH + borderThickness - 1, topPos + 1, goldColor);
        g.m_280509_(leftPos - borderThickness + 1, topPos + POPUP_HEIGHT - 1,
                leftPos + POPUP_WIDTH + borderThickness - 1, topPos + POPUP_HEIGHT + borderThickness - 1, goldColor);
        g.m_280509_(leftPos - borderThickness + 1, topPos + 1, leftPos + 1, topPos + POPUP_HEIGHT - 1, goldColor);
        g.m_280509_(leftPos + POPUP_WIDTH - 1, topPos + 1, leftPos + POPUP_WIDTH + borderThickness - 1, topPos + POPUP_HEIGHT - 1, goldColor);

        // Main panel
        int bgColor = 0xFF2B2B2B;
        int borderColor = 0xFF000000;
        // The panel fill comes after both borders and covers their inner edge: of the 3-pixel
        // band, the outer pixel stays dark gold, 2 show gold, and the panel's own 1-pixel edge is
        // black.
        g.m_280509_(leftPos, topPos, leftPos + POPUP_WIDTH, topPos + POPUP_HEIGHT, borderColor);
        g.m_280509_(leftPos + 1, topPos + 1, leftPos + POPUP_WIDTH - 1, topPos + POPUP_HEIGHT - 1, bgColor);

        // Title
        g.m_280614_(f_96547_, this.f_96539_, leftPos + 10, topPos + 10, 0xFFFFFF, false);

        // Count
        String countText = Component.m_237110_("bellamod.admin.pending_abilities.count",
                pendingAbilities.size()).getString();
        // Right-aligned so the text ends 10 pixels inside the right edge, at leftPos + 490.
        g.m_280056_(f_96547_, countText, leftPos + POPUP_WIDTH - 10 - f_96547_.m_92895_(countText), topPos + 10, 0xAAAAAA, false);

        // List area
        g.m_280588_(leftPos + 8, topPos + LIST_TOP, leftPos + POPUP_WIDTH - 8, topPos + LIST_BOTTOM);

        // Header and row positions follow the same steps as updateAbilityButtons, so each drawn
        // row lines up with its buttons.
        int y = topPos + LIST_TOP - scrollOffset;
        int buttonX = leftPos + POPUP_WIDTH - 10 - 50;
        // 420 pixels: names and hover areas stop 20 pixels short of the button column at leftPos +
        // 440.
        int nameMaxWidth = buttonX - leftPos - 20;

        // With no groups only this message is drawn, and updateAbilityButtons has made no buttons
        // either.
        if (groupedByPlayer.isEmpty()) {
            String message = Component.m_237115_("bellamod.admin.pending_abilities.none").getString();
            g.m_280056_(f_96547_, message, leftPos + 10, topPos + LIST_TOP + 10, 0xAAAAAA, false);
        } else {
            // Sort players by name
            List<UUID> sortedPlayers = groupedByPlayer.keySet().stream()
                    .sorted(Comparator.comparing(uuid -> {
                        List<ClientPendingAbilitiesCache.PendingAbility> abilities = groupedByPlayer.get(uuid);
                        String name = abilities.get(0).playerName();
                        return name.isEmpty() ? uuid.toString() : name;
                    }))
                    .collect(Collectors.toList());

            // Headers are drawn whatever their position; the scissor hides any scrolled out of the
            // band.
            for (UUID playerUUID : sortedPlayers) {
                // Player name header (clickable)
                List<ClientPendingAbilitiesCache.PendingAbility> playerAbilities = groupedByPlayer.get(playerUUID);
                String playerName = playerAbilities.get(0).playerName();
                if (playerName.isEmpty()) {
                    playerName = playerUUID.toString();
                }

                // Check hover
                boolean playerHovered = mouseX >= leftPos + 10 && mouseX < leftPos + nameMaxWidth &&
                        mouseY >= y && mouseY < y + ITEM_HEIGHT;

                // The strip covers nearly the area the click handler accepts for a header, which
                // also requires the pointer to be inside the band.
                if (playerHovered) {
                    g.m_280509_(leftPos + 8, y, leftPos + nameMaxWidth, y + ITEM_HEIGHT, 0x33FFFFFF);
                }

                // The legacy bold code before the name makes the header bold, drawn in light blue.
                g.m_280614_(f_96547_, Component.m_237113_("\u00a7l" + playerName), leftPos + 10, y + 4, 0xFF55AAFF, false);
                y += ITEM_HEIGHT;

                // Abilities under this player
                for (ClientPendingAbilitiesCache.PendingAbility ability : playerAbilities) {
                    // Rows wholly outside the list band are skipped; one partly inside is drawn,
                    // clipped, without buttons.
                    if (y + ITEM_HEIGHT < topPos + LIST_TOP || y >= topPos + LIST_BOTTOM) {
                        y += ITEM_HEIGHT;
                        continue;
                    }

                    renderAbilityEntry(g, ability, leftPos + 20, y, mouseX, mouseY, nameMaxWidth - 10);
                    y += ITEM_HEIGHT;
                }
                y += 5;
            }
        }

        // Clipping ends before the base render so the close and bulk buttons below the band still
        // draw.
        g.m_280618_();

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Draws one row, using the template's colourised name or the raw template id when
     * AbilityTemplateManager has none, plus the level, cut to fit; on hover it adds a tooltip with
     * the name and description lines.
     */
    private void renderAbilityEntry(GuiGraphics g, ClientPendingAbilitiesCache.PendingAbility ability, int x, int y, int mouseX, int mouseY, int nameMaxWidth) {
        AbilityTemplateManager manager = AbilityTemplateManager.getInstance();
        AbilityTemplate template = manager.get(ability.templateId());
        String name = template != null ? TextSanitizer.colorizeLegacy(template.getName()) : ability.templateId();

        boolean hovered = mouseX >= x && mouseX < x + nameMaxWidth &&
                mouseY >= y && mouseY < y + ITEM_HEIGHT;

        if (hovered) {
            g.m_280509_(x - 2, y, x + nameMaxWidth, y + ITEM_HEIGHT, 0x33FFFFFF);
        }

        // Ability name and level
        String displayName = name + " (Level " + ability.level() + ")";
        int nameWidth = f_96547_.m_92895_(displayName);
        // Too-wide text is cut to 10 pixels under the limit before the ellipsis goes on; with the
        // 410-pixel limit the render passes, the text stops at 400 pixels.
        if (nameWidth > nameMaxWidth) {
            displayName = f_96547_.m_92834_(displayName, nameMaxWidth - 10) + "...";
        }
        g.m_280056_(f_96547_, displayName, x, y + 4, 0xFFFFFF55, false);

        // Tooltip
        if (hovered && template != null) {
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.m_237113_(TextSanitizer.colorizeLegacy(template.getName())));
            if (template.getDescription() != null && !template.getDescription().isEmpty()) {
                tooltip.add(Component.m_237113_(" "));
                // The description is split on newlines after a blank spacer line, each line
                // colourised on its own.
                for (String line : template.getDescription().split("\n")) {
                    tooltip.add(Component.m_237113_(TextSanitizer.colorizeLegacy(line)));
                }
            }
            // Drawn outside the list's scissor, so the list borders do not clip it.
            g.m_280618_();
            g.m_280677_(f_96547_, tooltip, Optional.empty(), mouseX, mouseY);
            g.m_280588_(leftPos + 8, topPos + LIST_TOP, leftPos + POPUP_WIDTH - 8, topPos + LIST_BOTTOM);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Check button clicks first
        if (super.m_6375_(mouseX, mouseY, button)) {
            // Widget clicks, including the per-ability buttons, come before any header check.
            return true;
        }

        // The same 420 as the render's nameMaxWidth, worked out from the same offsets.
        int nameMaxWidth = leftPos + POPUP_WIDTH - 10 - 50 - leftPos - 20;
        List<UUID> sortedPlayers = groupedByPlayer.keySet().stream()
                .sorted(Comparator.comparing(uuid -> {
                    List<ClientPendingAbilitiesCache.PendingAbility> abilities = groupedByPlayer.get(uuid);
                    String name = abilities.get(0).playerName();
                    return name.isEmpty() ? uuid.toString() : name;
                }))
                .collect(Collectors.toList());

        int currentY = topPos + LIST_TOP - scrollOffset;

        // Only headers are tested; ability rows are handled by their buttons through the base
        // handler above.
        for (UUID playerUUID : sortedPlayers) {
            // Check player name click, inside the list band only
            if (mouseY >= currentY && mouseY < currentY + ITEM_HEIGHT && mouseY >= topPos + LIST_TOP && mouseY < topPos + LIST_BOTTOM &&
                    mouseX >= leftPos + 10 && mouseX < leftPos + nameMaxWidth) {
                // Open player admin panel
                NetworkHandler.sendToServer(new RequestAdminPanelPacket(playerUUID));
                // Returns to the parent screen right after the request is sent; nothing here waits
                // for a reply.
                m_7379_();
                return true;
            }
            currentY += ITEM_HEIGHT;

            // Abilities
            List<ClientPendingAbilitiesCache.PendingAbility> playerAbilities = groupedByPlayer.get(playerUUID);
            // Steps past every row of the group, on screen or not, exactly as the render counts
            // them.
            currentY += playerAbilities.size() * ITEM_HEIGHT;
            currentY += 5;
        }

        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (mouseX >= leftPos + 8 && mouseX < leftPos + POPUP_WIDTH - 8 &&
                mouseY >= topPos + LIST_TOP && mouseY < topPos + LIST_BOTTOM) {
            int totalHeight = calculateTotalHeight();
            // Overflow beyond the 240-pixel band; one player with 12 abilities is 20 + 240 + 5 =
            // 265 high, so maxScroll is 25.
            int maxScroll = Math.max(0, totalHeight - (LIST_BOTTOM - LIST_TOP));
            // Each notch moves 10 pixels; scrolling down gives a negative delta, so from 0 with
            // delta -1 the offset becomes 10, clamped to maxScroll.
            scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - delta * 10));
            // Buttons are rebuilt at the new offset, since they do not move with the scroll by
            // themselves.
            updateAbilityButtons();
            return true;
        }
        // Outside the list band the base handler gets the scroll.
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Sums every group's header, rows and gap; the order of groups does not matter for the total.
     */
    private int calculateTotalHeight() {
        int height = 0;
        for (List<ClientPendingAbilitiesCache.PendingAbility> abilities : groupedByPlayer.values()) {
            height += ITEM_HEIGHT; // Player header
            height += abilities.size() * ITEM_HEIGHT; // Abilities
            height += 5; // Spacing
        }
        return height;
    }

    @Override
    public void m_7379_() {
        // Closing always returns to the parent screen; with a null parent that closes the screen
        // to the game.
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps a singleplayer game running behind the popup.
        return false;
    }
}
