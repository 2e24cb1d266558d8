/*
 * Shows a centered popup listing each ability template that a target player can still be given,
 * with the next level and its point cost, and sends an admin add request when a row's button is
 * clicked. updateAvailableAbilities builds the entry list from the client character cache and the
 * template manager. updateAbilityButtons filters that list by the text box and creates buttons
 * only for rows that lie wholly inside the list area, while render repeats the same filter to draw
 * the rows. Entries are rebuilt on init and on every 20th call of the periodic handler. Buttons
 * are rebuilt whenever the filter text or scroll offset changes, because their positions depend on
 * both. The close button and adding an ability both return to the parent screen.
 */
package net.zenmetor.bellamod.client.gui.screens;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.zenmetor.bellamod.client.ClientCharacterDataCache;
import net.zenmetor.bellamod.data.AbilityStatus;
import net.zenmetor.bellamod.data.AbilityTemplate;
import net.zenmetor.bellamod.data.AbilityTemplateManager;
import net.zenmetor.bellamod.data.CharacterAbility;
import net.zenmetor.bellamod.data.PlayerCharacterData;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.ImportAbilitiesPacket;

public class AdminAbilitySelectionScreen extends Screen {

    private static final int POPUP_WIDTH = 350;
    private static final int POPUP_HEIGHT = 250;
    
    private final Screen parent;
    private final UUID targetPlayerUUID;
    private int leftPos;
    private int topPos;

    private EditBox filterBox;
    /**
     * Rebuilt from scratch by updateAvailableAbilities; holds every offerable entry sorted by
     * name, before the text filter is applied.
     */
    private List<AbilityEntry> availableAbilities = new ArrayList<>();
    /**
     * Buttons currently added to the screen for visible rows, kept so updateAbilityButtons can
     * remove them before adding new ones.
     */
    private final List<Button> abilityButtons = new ArrayList<>();
    /**
     * Pixels the list is scrolled down, from 0 up to the maximum computed in the scroll handler;
     * it is reset to 0 when the filter text changes.
     */
    private int scrollOffset = 0;
    private int tickCounter = 0;
    
    private static final int ITEM_HEIGHT = 20;
    private static final int LIST_TOP = 50;
    /**
     * The list area ends 30 px above the popup bottom (y 220), leaving room for the bottom button
     * row at POPUP_HEIGHT - 25.
     */
    private static final int LIST_BOTTOM = POPUP_HEIGHT - 30;
    /**
     * Number of calls to the periodic handler between rebuilds of the entry list.
     */
    private static final int REFRESH_INTERVAL = 20;

    public AdminAbilitySelectionScreen(Screen parent, UUID targetPlayerUUID) {
        super(Component.m_237115_("bellamod.admin.ability.selection.title"));
        this.parent = parent;
        this.targetPlayerUUID = targetPlayerUUID;
    }
    
    /**
     * One offerable row: the template, the level that would be granted, the cost from
     * calculateCost for that level, and whether it raises an ability the player already has
     * approved.
     */
    private static class AbilityEntry {
        final AbilityTemplate template;
        final CharacterAbility existing;
        final int level;
        final int cost;
        final boolean isLevelUp;
        
        AbilityEntry(AbilityTemplate template, CharacterAbility existing, int level, int cost, boolean isLevelUp) {
            this.template = template;
            this.existing = existing;
            this.level = level;
            this.cost = cost;
            this.isLevelUp = isLevelUp;
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The popup is centered on every init, so a window resize moves it. Example: a window 854
        // wide gives (854 - 350) / 2 = 252.
        this.leftPos = (this.f_96543_ - POPUP_WIDTH) / 2;
        this.topPos = (this.f_96544_ - POPUP_HEIGHT) / 2;
        
        this.filterBox = new EditBox(
            Minecraft.m_91087_().f_91062_,
            leftPos + 10, topPos + 30,
            POPUP_WIDTH - 20, 18,
            Component.m_237115_("bellamod.ability.selection.filter")
        );
        this.filterBox.m_94199_(256);
        this.filterBox.m_94190_(true);
        // Any text change sends the list back to the top and rebuilds the row buttons, since the
        // old offset may be past the end of a shorter filtered list.
        this.filterBox.m_94151_(text -> {
            scrollOffset = 0;
            updateAbilityButtons();
        });
        this.m_142416_(this.filterBox);
        this.m_264313_(this.filterBox);
        
        Button closeButton = Button.m_253074_(
            Component.m_237115_("bellamod.gui.close"),
            b -> this.m_7379_()
        ).m_252987_(leftPos + POPUP_WIDTH - 70, topPos + POPUP_HEIGHT - 25, 60, 18)
         .m_257505_(net.minecraft.client.gui.components.Tooltip.m_257550_(Component.m_237115_("bellamod.gui.close")))
         .m_253136_();
        this.m_142416_(closeButton);

        // Create custom, import and close share this bottom row: create custom at leftPos+10,
        // import at leftPos+115 and close at leftPos+280.
        int buttonY = topPos + POPUP_HEIGHT - 25;
        int buttonSpacing = 5;
        
        Button createCustomButton = Button.m_253074_(
            Component.m_237115_("bellamod.admin.ability.create_custom"),
            b -> Minecraft.m_91087_().m_91152_(new net.zenmetor.bellamod.client.gui.screens.CustomAbilityCreationScreen(this, targetPlayerUUID))
        ).m_252987_(leftPos + 10, buttonY, 100, 18)
         .m_257505_(net.minecraft.client.gui.components.Tooltip.m_257550_(Component.m_237115_("bellamod.admin.ability.create_custom.tooltip")))
         .m_253136_();
        this.m_142416_(createCustomButton);
        
        // Import sends a request with no arguments; the list reflects any change only after the
        // cache changes and the next periodic rebuild runs.
        Button importButton = Button.m_253074_(
            Component.m_237115_("bellamod.admin.ability.import"),
            b -> NetworkHandler.sendToServer(new ImportAbilitiesPacket())
        ).m_252987_(leftPos + 10 + 100 + buttonSpacing, buttonY, 100, 18)
         .m_257505_(net.minecraft.client.gui.components.Tooltip.m_257550_(Component.m_237115_("bellamod.admin.ability.import.tooltip")))
         .m_253136_();
        this.m_142416_(importButton);

        // Entries must exist before buttons are built, because updateAbilityButtons reads
        // availableAbilities.
        updateAvailableAbilities();
        updateAbilityButtons();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        tickCounter++;
        
        // Rebuilding on a counter picks up cache changes, such as an ability just added, without
        // reopening the screen; the buttons are rebuilt too because the entries they capture are
        // replaced.
        if (tickCounter >= REFRESH_INTERVAL) {
            tickCounter = 0;
            updateAvailableAbilities();
            updateAbilityButtons();
        }
    }

    private void updateAvailableAbilities() {
        availableAbilities.clear();
        
        PlayerCharacterData data = ClientCharacterDataCache.getData();
        // With no cached data the list stays empty, and render shows the no-abilities message.
        if (data == null) return;
        
        List<CharacterAbility> playerAbilities = data.getAbilities();
        if (playerAbilities == null) playerAbilities = List.of();
        
        AbilityTemplateManager manager = AbilityTemplateManager.getInstance();
        Collection<AbilityTemplate> allTemplates = manager.getAll();
        
        for (AbilityTemplate template : allTemplates) {
            // Only APPROVED abilities count, so a template whose only matches have another status
            // is offered again at level 1. Example: approved levels 2 and 3 give 3.
            int maxApprovedLevel = playerAbilities.stream()
                .filter(a -> template.getId().equals(a.getTemplateId()))
                .filter(a -> a.getStatus() == AbilityStatus.APPROVED)
                .mapToInt(CharacterAbility::getLevel)
                .max()
                .orElse(0);
            
            // Level 5 caps the ladder. A maximum of 1 to 4 offers the next level as a level-up, 5
            // or more drops the template, and none offers level 1. Example: a maximum of 3 offers
            // level 4 at calculateCost(4).
            if (maxApprovedLevel > 0) {
                if (maxApprovedLevel < 5) {
                    int nextLevel = maxApprovedLevel + 1;
                    int cost = template.calculateCost(nextLevel);
                    availableAbilities.add(new AbilityEntry(template, null, nextLevel, cost, true));
                }
            } else {
                int cost = template.calculateCost(1);
                availableAbilities.add(new AbilityEntry(template, null, 1, cost, false));
            }
        }
        
        // Sorting on the name with legacy formatting codes stripped and lowercased keeps color
        // codes from deciding the order.
        availableAbilities.sort(Comparator
            .comparing(e -> net.zenmetor.bellamod.util.TextSanitizer.stripLegacyFormatting(e.template.getName()).toLowerCase()));
    }

    private void updateAbilityButtons() {
        // Old buttons are removed from the screen first; otherwise each rebuild would stack new
        // buttons on top of the previous ones.
        for (Button btn : abilityButtons) {
            this.m_169411_(btn);
        }
        abilityButtons.clear();
        
        String filterText = filterBox.m_94155_().toLowerCase();
        List<AbilityEntry> filtered = availableAbilities.stream()
            .filter(e -> {
                // An empty filter keeps every entry. Otherwise the lowercase text must appear in
                // the stripped name or description, in the level digits, or in "level N". Example:
                // "level 4" matches only level-4 entries, while "4" also matches names containing
                // 4. The same test is repeated in render and in the scroll handler, and rows line
                // up with their buttons only while all three copies agree.
                if (filterText.isEmpty()) return true;
                String name = net.zenmetor.bellamod.util.TextSanitizer.stripLegacyFormatting(e.template.getName()).toLowerCase();
                String desc = net.zenmetor.bellamod.util.TextSanitizer.stripLegacyFormatting(e.template.getDescription()).toLowerCase();
                String levelStr = String.valueOf(e.level);
                String levelText = "level " + levelStr;
                return name.contains(filterText) || desc.contains(filterText) || levelStr.contains(filterText) || levelText.contains(filterText);
            })
            .collect(Collectors.toList());
        
        int filterBoxBottom = topPos + 30 + 18;
        // The filter box ends 48 px below topPos, so this gives max(50, 53) = 53.
        int adjustedListTop = Math.max(LIST_TOP, filterBoxBottom - topPos + 5);
        int y = topPos + adjustedListTop - scrollOffset;
        int buttonWidth = 50;
        int buttonHeight = 14;
        int buttonSpacing = 5;
        // Buttons are right-aligned from the popup edge, each 50 wide: free at leftPos+290,
        // with-cost at leftPos+235 and edit at leftPos+180.
        int buttonX2 = leftPos + POPUP_WIDTH - 10 - buttonWidth;
        int buttonX1 = buttonX2 - buttonWidth - buttonSpacing;
        
        int buttonX3 = buttonX1 - buttonWidth - buttonSpacing;
        
        for (AbilityEntry entry : filtered) {
            // Buttons exist only for rows whose buttons lie wholly inside the list area; render
            // also draws the rows that only partly overlap it.
            if (y + 3 >= topPos + adjustedListTop && y + 3 + buttonHeight <= topPos + LIST_BOTTOM) {
                int buttonY = y + 3;
                
                // Each lambda captures its own row's entry, so a click acts on the row the button
                // was built for.
                Button withCostBtn = Button.m_253074_(
                    Component.m_237115_("bellamod.admin.ability.add_with_cost_button"),
                    b -> addAbility(entry, false)
                )
                .m_252987_(buttonX1, buttonY, buttonWidth, buttonHeight)
                .m_257505_(net.minecraft.client.gui.components.Tooltip.m_257550_(Component.m_237115_("bellamod.admin.ability.add_with_cost")))
                .m_253136_();
                withCostBtn.setFGColor(0xFF55AAFF);
                this.m_142416_(withCostBtn);
                abilityButtons.add(withCostBtn);
                
                Button freeBtn = Button.m_253074_(
                    Component.m_237115_("bellamod.admin.ability.add_free_button"),
                    b -> addAbility(entry, true)
                )
                .m_252987_(buttonX2, buttonY, buttonWidth, buttonHeight)
                .m_257505_(net.minecraft.client.gui.components.Tooltip.m_257550_(Component.m_237115_("bellamod.admin.ability.add_free")))
                .m_253136_();
                freeBtn.setFGColor(0xFF55FF55);
                this.m_142416_(freeBtn);
                abilityButtons.add(freeBtn);
                Button editBtn = Button.m_253074_(
                    Component.m_237115_("bellamod.gui.edit"),
                    b -> openEdit(entry.template)
                )
                .m_252987_(buttonX3, buttonY, buttonWidth, buttonHeight)
                .m_257505_(net.minecraft.client.gui.components.Tooltip.m_257550_(Component.m_237115_("bellamod.admin.ability.edit_custom")))
                .m_253136_();
                editBtn.setFGColor(0xFF55AAFF);
                this.m_142416_(editBtn);
                abilityButtons.add(editBtn);
            }
            // y advances for every filtered entry, visible or not, so button positions match the
            // row positions drawn in render.
            y += ITEM_HEIGHT;
        }
    }

    private void openEdit(AbilityTemplate template) {
        // Opens the creation screen with this template and this screen as parent;
        // createCustomButton opens the same screen with the target UUID instead.
        Minecraft.m_91087_().m_91152_(new net.zenmetor.bellamod.client.gui.screens.CustomAbilityCreationScreen(this, template));
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawing order is background, gold frame, panel fill and text, list, and finally the
        // widgets via super, so the widgets sit above the panel.
        this.m_280273_(g);
        
        // Gold border
        int borderThickness = 3;
        int goldColor = 0xFFFFD700;
        int darkGoldColor = 0xFFB8860B;
        
        // The dark ring extends 3 px outside the popup and the gold ring sits 1 px inside that.
        // The popup fill drawn afterwards covers the gold's innermost pixel, leaving 1 px of dark,
        // 2 px of gold, then the black edge.
        g.m_280509_(leftPos - borderThickness, topPos - borderThickness, 
               leftPos + POPUP_WIDTH + borderThickness, topPos, darkGoldColor);
        g.m_280509_(leftPos - borderThickness, topPos + POPUP_HEIGHT, 
               leftPos + POPUP_WIDTH + borderThickness, topPos + POPUP_HEIGHT + borderThickness, darkGoldColor);
        g.m_280509_(leftPos - borderThickness, topPos, leftPos, topPos + POPUP_HEIGHT, darkGoldColor);
        g.m_280509_(leftPos + POPUP_WIDTH, topPos, 
               leftPos + POPUP_WIDTH + borderThickness, topPos + POPUP_HEIGHT, darkGoldColor);
        
        g.m_280509_(leftPos - borderThickness + 1, topPos - borderThickness + 1, 
               leftPos + POPUP_WIDTH + borderThickness - 1, topPos + 1, goldColor);
        g.m_280509_(leftPos - borderThickness + 1, topPos + POPUP_HEIGHT - 1, 
               leftPos + POPUP_WIDTH + borderThickness - 1, topPos + POPUP_HEIGHT + borderThickness - 1, goldColor);
        g.m_280509_(leftPos - borderThickness + 1, topPos + 1, leftPos + 1, topPos + POPUP_HEIGHT - 1, goldColor);
        g.m_280509_(leftPos + POPUP_WIDTH - 1, topPos + 1, 
               leftPos + POPUP_WIDTH + borderThickness - 1, topPos + POPUP_HEIGHT - 1, goldColor);
        
        int bgColor = 0xFF2B2B2B;
        int borderColor = 0xFF000000;
        
        g.m_280509_(leftPos, topPos, leftPos + POPUP_WIDTH, topPos + POPUP_HEIGHT, borderColor);
        g.m_280509_(leftPos + 1, topPos + 1, leftPos + POPUP_WIDTH - 1, topPos + POPUP_HEIGHT - 1, bgColor);
        
        g.m_280614_(this.f_96547_, this.f_96539_, leftPos + 10, topPos + 10, 0xFFFFFF, false);

        PlayerCharacterData data = ClientCharacterDataCache.getData();
        // Missing cache data shows 0 points; the text is right-aligned so that it ends at
        // leftPos+340.
        int availableAP = data != null ? data.getAvailableSkillPoints() : 0;
        String apText = Component.m_237110_("bellamod.ability.selection.points_available", availableAP).getString();
        int apTextWidth = this.f_96547_.m_92895_(apText);
        g.m_280056_(this.f_96547_, apText, leftPos + POPUP_WIDTH - 10 - apTextWidth, topPos + 10, 0xFF55FF55, false);

        String filterText = filterBox.m_94155_().toLowerCase();
        List<AbilityEntry> filtered = availableAbilities.stream()
            .filter(e -> {
                if (filterText.isEmpty()) return true;
                String name = net.zenmetor.bellamod.util.TextSanitizer.stripLegacyFormatting(e.template.getName()).toLowerCase();
                String desc = net.zenmetor.bellamod.util.TextSanitizer.stripLegacyFormatting(e.template.getDescription()).toLowerCase();
                String levelStr = String.valueOf(e.level);
                String levelText = "level " + levelStr;
                return name.contains(filterText) || desc.contains(filterText) || levelStr.contains(filterText) || levelText.contains(filterText);
            })
            .collect(Collectors.toList());

        int filterBoxBottom = topPos + 30 + 18;
        int adjustedListTop = Math.max(LIST_TOP, filterBoxBottom - topPos + 5);
        // This rectangle is the list area, leftPos+8 to leftPos+342 across and 53 to 220 below
        // topPos; it is paired with the call after the loop.
        g.m_280588_(leftPos + 8, topPos + adjustedListTop, leftPos + POPUP_WIDTH - 8, topPos + LIST_BOTTOM);

        int y = topPos + adjustedListTop - scrollOffset;
        
        if (filtered.isEmpty()) {
            // Separates an empty source list from a filter that matches nothing.
            String message = availableAbilities.isEmpty() 
                ? Component.m_237115_("bellamod.ability.selection.no_abilities").getString()
                : Component.m_237115_("bellamod.ability.selection.no_matches").getString();
            g.m_280056_(this.f_96547_, message, leftPos + 10, topPos + adjustedListTop + 10, 0xAAAAAA, false);
        } else {
            for (AbilityEntry entry : filtered) {
                // A row is drawn if any part of its 20 px lies between the list top and bottom, a
                // looser test than the one used for creating buttons.
                if (y + ITEM_HEIGHT >= topPos + adjustedListTop && y < topPos + LIST_BOTTOM) {
                    renderAbilityEntry(g, entry, leftPos + 10, y, mouseX, mouseY);
                }
                y += ITEM_HEIGHT;
            }
        }

        // Closes the rectangle opened above, before super draws the widgets.
        g.m_280618_();
        
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private void renderAbilityEntry(GuiGraphics g, AbilityEntry entry, int x, int y, int mouseX, int mouseY) {
        AbilityTemplate template = entry.template;
        
        String resetCode = "§r";
        String name = net.zenmetor.bellamod.util.TextSanitizer.colorizeLegacy(template.getName());
        if (entry.isLevelUp) {
            // The reset code after the colorized name stops its colors from running into the level
            // suffix.
            name = name + resetCode + " " + Component.m_237110_("bellamod.ability.level", entry.level).getString();
        }
        
        int buttonWidth = 50;
        int buttonSpacing = 5;
        // These repeat the with-cost button position from updateAbilityButtons, so the cost text
        // ends 10 px left of that button.
        int buttonX2 = leftPos + POPUP_WIDTH - 10 - buttonWidth;
        int buttonX1 = buttonX2 - buttonWidth - buttonSpacing;
        
        String costText = entry.cost + " AP";
        int costTextWidth = this.f_96547_.m_92895_(costText);
        int costX = buttonX1 - costTextWidth - 10;
        // Example: with x = leftPos+10, buttonX1 = leftPos+235 and a cost text 30 px wide, costX
        // is leftPos+195 and the name gets 175 px.
        int nameMaxWidth = costX - x - 10;
        
        // The hover highlight covers only the name area up to costX, not the cost or the buttons.
        boolean hovered = mouseX >= x && mouseX < costX && mouseY >= y && mouseY < y + ITEM_HEIGHT;
        if (hovered) {
            g.m_280509_(x - 2, y, costX, y + ITEM_HEIGHT, 0x33FFFFFF);
        }

        String displayName = name;
        int nameWidth = this.f_96547_.m_92895_(name);
        if (nameWidth > nameMaxWidth) {
            // The name is cut to 10 px less than the limit so that the appended dots fit.
            displayName = this.f_96547_.m_92834_(name, nameMaxWidth - 10) + "...";
        }
        
        g.m_280056_(this.f_96547_, displayName, x, y + 4, 0xFFFFFF, false);

        PlayerCharacterData data = ClientCharacterDataCache.getData();
        int availableAP = data != null ? data.getAvailableSkillPoints() : 0;
        // Green when the player's points cover the cost and red otherwise; missing data counts as
        // 0.
        int costColor = availableAP >= entry.cost ? 0xFF55FF55 : 0xFFFF5555;
        g.m_280056_(this.f_96547_, costText, costX, y + 4, costColor, false);
    }

    /**
     * Sends one admin request for the row's template and level. The free flag selects the action
     * type and is also sent as its own field. The screen then returns to the parent, so each visit
     * to this popup adds one ability.
     */
    private void addAbility(AbilityEntry entry, boolean free) {
        net.zenmetor.bellamod.network.packets.AdminActionPacket packet =
            new net.zenmetor.bellamod.network.packets.AdminActionPacket(
                targetPlayerUUID,
                free ? net.zenmetor.bellamod.network.packets.AdminActionPacket.ActionType.ADD_ABILITY_FREE 
                     : net.zenmetor.bellamod.network.packets.AdminActionPacket.ActionType.ADD_ABILITY_WITH_COST,
                entry.template.getId(),
                entry.level,
                free
            );
        NetworkHandler.sendToServer(packet);
        this.m_7379_();
    }
    
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling over the filter box is left unhandled, and the list does not move.
        if (filterBox != null && filterBox.m_5953_(mouseX, mouseY)) {
            return false;
        }
        
        int filterBoxBottom = topPos + 30 + 18;
        int adjustedListTop = Math.max(LIST_TOP, filterBoxBottom - topPos + 5);
        if (mouseX >= leftPos + 8 && mouseX < leftPos + POPUP_WIDTH - 8 &&
            mouseY >= topPos + adjustedListTop && mouseY < topPos + LIST_BOTTOM) {
            
            String filterText = filterBox.m_94155_().toLowerCase();
            List<AbilityEntry> filtered = availableAbilities.stream()
                .filter(e -> {
                    if (filterText.isEmpty()) return true;
                    String name = net.zenmetor.bellamod.util.TextSanitizer.stripLegacyFormatting(e.template.getName()).toLowerCase();
                    String desc = net.zenmetor.bellamod.util.TextSanitizer.stripLegacyFormatting(e.template.getDescription()).toLowerCase();
                    String levelStr = String.valueOf(e.level);
                    String levelText = "level " + levelStr;
                    return name.contains(filterText) || desc.contains(filterText) || levelStr.contains(filterText) || levelText.contains(filterText);
                })
                .collect(Collectors.toList());
            
            // Example: 12 rows give 240 - (220 - 53) = 73 px of maximum scroll.
            int maxScroll = Math.max(0, filtered.size() * ITEM_HEIGHT - (LIST_BOTTOM - adjustedListTop));
            // Each unit of delta moves the list 10 px, with positive delta scrolling up. The
            // result is clamped to 0..maxScroll, and the buttons are rebuilt at their new
            // positions.
            scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - delta * 10));
            updateAbilityButtons();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The filter box gets the click first and takes focus when it handles the click.
        if (filterBox != null && filterBox.m_6375_(mouseX, mouseY, button)) {
            this.m_7522_(filterBox);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Keys go to the filter box first, so typing reaches it before any screen-level handling;
        // characters are handled the same way below.
        if (filterBox != null && filterBox.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (filterBox != null && filterBox.m_5534_(codePoint, modifiers)) {
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }
    
    @Override
    public void m_7379_() {
        // Used by the close button and by addAbility; it shows the parent screen rather than
        // leaving no screen open.
        Minecraft.m_91087_().m_91152_(parent);
    }
    
    @Override
    public boolean m_7043_() {
        return false;
    }
}
