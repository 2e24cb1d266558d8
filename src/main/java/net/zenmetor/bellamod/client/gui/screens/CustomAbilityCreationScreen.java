/*
 * Builds an admin popup for creating a new custom ability template or editing an existing one. Its
 * input widgets start from a set of cached strings, and each widget's responder writes edits back
 * into those strings, so a rebuild of the widgets, such as after returning from the whitelist
 * picker, keeps what was typed. The whitelist button saves the current values and opens
 * WhitelistSelectionScreen, whose callback replaces the selected players and mode. The confirm
 * button runs createAbility, which validates the fields, sends either a create or an update packet
 * to the server, and returns to the parent screen. Rendering draws the box, labels, any error
 * text, the widgets, and then a tooltip for the hovered field.
 */
package net.zenmetor.bellamod.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.zenmetor.bellamod.client.gui.components.IconButton;
import net.zenmetor.bellamod.client.gui.components.MultilineEditBox;
import net.zenmetor.bellamod.data.AbilityTemplate;
import net.zenmetor.bellamod.data.AbilityTemplateManager;
import net.zenmetor.bellamod.data.AbilityType;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.CreateCustomAbilityPacket;
import net.zenmetor.bellamod.network.packets.UpdateCustomAbilityPacket;
import net.zenmetor.bellamod.util.TextSanitizer;

/**
 * One class serves both modes: the constructor chosen sets isEdit, which decides the title, the
 * confirm label, whether the id follows the name, and which packet is sent.
 */
public class CustomAbilityCreationScreen extends Screen {
    /**
     * Fixed popup size in pixels; the widget layout and the button and error positions are all
     * offsets from the centered top-left corner.
     */
    private static final int POPUP_WIDTH = 420;
    private static final int POPUP_HEIGHT = 400;
    private static final int LABEL_COLOR = 0xA0A0A0;
    
    /**
     * Screen shown again when this one closes, whether by cancel or after a successful send.
     */
    private final Screen parent;
    /**
     * Player the new ability is created for; it goes only into CreateCustomAbilityPacket and is
     * null in edit mode.
     */
    private final UUID targetPlayerUUID;
    private final boolean isEdit;
    /**
     * Id of the template being edited; it is used both to look the template up in
     * AbilityTemplateManager and as the id in the update packet.
     */
    private final String editTemplateId;
    
    /**
     * Top-left corner of the centered popup, recomputed each time the widgets are built.
     */
    private int leftPos;
    private int topPos;

    private EditBox idField;
    private EditBox nameField;
    private MultilineEditBox descriptionField;
    private net.minecraft.client.gui.components.CycleButton<AbilityType> typeButton;
    private EditBox strengthPerLevelField;
    private EditBox agilityPerLevelField;
    private EditBox intelligencePerLevelField;
    private EditBox baseCostField;
    private EditBox costPerLevelField;
    private EditBox maxLevelField;
    private EditBox abilityCostField;
    
    private IconButton whitelistButton;
    private IconButton createButton;
    private IconButton cancelButton;

    /**
     * Players on the ability's access list. The whitelist callback replaces it with a new
     * ArrayList, and in edit mode it starts as the template's list.
     */
    private List<UUID> selectedPlayers = new ArrayList<>();
    private boolean whitelistMode = true;

    /**
     * Null means no error is shown; createAbility sets it on a failed check and render draws it.
     */
    private String errorMessage = null;

    /**
     * Screen rectangle of one input paired with its tooltip; the hover test in render counts both
     * edges as inside.
     */
    private static class FieldArea { final int x, y, w, h; final Component tooltip; FieldArea(int x,int y,int w,int h, Component tooltip){this.x=x;this.y=y;this.w=w;this.h=h;this.tooltip=tooltip;} }
    /**
     * Cleared at the start of each build so that rebuilding does not add duplicate hover areas.
     */
    private final List<FieldArea> fieldAreas = new ArrayList<>();

    // cached values to preserve between reopen
    private String cachedName = "";
    /**
     * Each cached string is updated by its widget's responder and used as that widget's starting
     * text on the next build; these defaults are what a fresh create screen shows.
     */
    private String cachedDescription = "";
    private AbilityType cachedType = AbilityType.OFFENSIVE;
    private String cachedStr = "0";
    private String cachedAgi = "0";
    private String cachedInt = "0";
    private String cachedBaseCost = "1";
    private String cachedCostPerLevel = "1";
    private String cachedMaxLevel = "1";
    private String cachedAbilityCost = "0";

    /**
     * Create mode: no template id exists yet, and the id is derived from the name as it is typed.
     */
    public CustomAbilityCreationScreen(Screen parent, UUID targetPlayerUUID) {
        super(Component.m_237115_("bellamod.admin.ability.create_custom.title"));
        this.parent = parent;
        this.targetPlayerUUID = targetPlayerUUID;
        this.isEdit = false;
        this.editTemplateId = null;
    }

    /**
     * Edit mode: a null template leaves editTemplateId null, so createAbility later stops with the
     * no_id error.
     */
    public CustomAbilityCreationScreen(Screen parent, AbilityTemplate template) {
        super(Component.m_237115_("bellamod.admin.ability.edit_custom.title"));
        this.parent = parent;
        this.targetPlayerUUID = null; // Not used for edit mode
        this.isEdit = true;
        this.editTemplateId = template != null ? template.getId() : null;
        
        // Initialize whitelist data from existing template
        if (template != null) {
            this.whitelistMode = template.isWhitelistMode();
            this.selectedPlayers = template.getWhitelist();
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Hover areas are rebuilt together with the widgets below.
        fieldAreas.clear();

        Minecraft mc = Minecraft.m_91087_();
        // Centers the popup; a window width of 854 gives a left edge of (854 - 420) / 2 = 217.
        this.leftPos = (mc.m_91268_().m_85445_() - POPUP_WIDTH) / 2;
        this.topPos = (mc.m_91268_().m_85446_() - POPUP_HEIGHT) / 2;

        // If editing an existing template, pre-fill all fields
        AbilityTemplate editTemplate = null;
        // In edit mode the stored template fills the cached values and whitelist state on the
        // first build only (nameField not yet made); later rebuilds keep what the admin chose.
        if (isEdit && editTemplateId != null) {
            // The template is looked up again on each build; if it is missing, no fields are
            // prefilled and the id box stays empty.
            editTemplate = net.zenmetor.bellamod.data.AbilityTemplateManager.getInstance().get(editTemplateId);
            if (editTemplate != null && nameField == null) {
                this.whitelistMode = editTemplate.isWhitelistMode();
                this.selectedPlayers = editTemplate.getWhitelist();
                
                this.cachedName = editTemplate.getName() != null ? editTemplate.getName() : "";
                this.cachedDescription = editTemplate.getDescription() != null ? editTemplate.getDescription() : "";
                this.cachedType = editTemplate.getType();
                this.cachedStr = String.valueOf(editTemplate.getStrengthPerLevel());
                this.cachedAgi = String.valueOf(editTemplate.getAgilityPerLevel());
                this.cachedInt = String.valueOf(editTemplate.getIntelligencePerLevel());
                this.cachedBaseCost = String.valueOf(editTemplate.getBaseCost());
                this.cachedCostPerLevel = String.valueOf(editTemplate.getCostPerLevel());
                // Max level and ability cost are not taken from the template, so editing starts
                // from "5" and "0".
                this.cachedMaxLevel = "5";
                this.cachedAbilityCost = "0";
            }
        }

        int startX = leftPos + 12;
        int startY = topPos + 44;
        int gap = 12;
        // With the 420 width, fullWidth is 396 and each half column is (396 - 12) / 2 = 192; rows
        // are 38 apart, which leaves room for the labels drawn 10 to 12 pixels above each box.
        int fullWidth = POPUP_WIDTH - 24;
        int columnWidth = (fullWidth - gap) / 2;
        int rowHeight = 18;
        int rowSpacing = 38;

        nameField = new EditBox(this.f_96547_, startX, startY, fullWidth, rowHeight, Component.m_237115_("bellamod.admin.ability.create_custom.name"));
        nameField.m_94199_(64);
        nameField.m_257771_(Component.m_237115_("bellamod.admin.ability.create_custom.name"));
        nameField.m_94144_(cachedName);
        // Every keystroke in the name stores the text and, in create mode, rewrites the id box
        // with the new slug.
        nameField.m_94151_(v -> {
            cachedName = v;
            updateSlugFromName();
        });
        this.m_142416_(nameField);
        fieldAreas.add(new FieldArea(startX, startY, fullWidth, rowHeight, Component.m_237115_("bellamod.admin.ability.create_custom.name")));

        startY += rowSpacing;
        idField = new EditBox(this.f_96547_, startX, startY, fullWidth, rowHeight, Component.m_237115_("bellamod.admin.ability.create_custom.id"));
        // The id box is read-only; its text comes from the name slug in create mode or from the
        // template id in edit mode.
        idField.m_94186_(false);
        idField.m_94199_(64);
        idField.m_257771_(Component.m_237115_("bellamod.admin.ability.create_custom.id.hint"));
        // In create mode the id box is filled by updateSlugFromName at the end of this method
        // instead.
        if (editTemplate != null) {
            idField.m_94144_(editTemplate.getId());
        }
        this.m_142416_(idField);
        fieldAreas.add(new FieldArea(startX, startY, fullWidth, rowHeight, Component.m_237115_("bellamod.admin.ability.create_custom.id.hint")));

        startY += rowSpacing;
        final int typeY = startY;
        // Cycles through every AbilityType. Each label key is built from the lowercased enum name,
        // the button starts at cachedType, and each change is stored back into the cache.
        typeButton = CycleButton.m_168894_((AbilityType type) -> Component.m_237115_("bellamod.ability.type." + type.name().toLowerCase()))
                .m_168961_(AbilityType.values())
                .m_168948_(cachedType)
                .m_168936_(startX, typeY, columnWidth, rowHeight, Component.m_237115_("bellamod.admin.ability.create_custom.type"), (btn, type) -> cachedType = type);
        this.m_142416_(typeButton);
        fieldAreas.add(new FieldArea(startX, typeY, columnWidth, rowHeight, Component.m_237115_("bellamod.admin.ability.create_custom.type")));

        int rightColumnX = startX + columnWidth + gap;
        int rightColumnWidth = columnWidth;
        int maxLevelWidth = 70;
        // The right column starts at startX + 192 + 12, beside the type button.
        maxLevelField = new EditBox(this.f_96547_, rightColumnX, typeY, maxLevelWidth, rowHeight, Component.m_237115_("bellamod.admin.ability.create_custom.max_level"));
        maxLevelField.m_94199_(1);
        // Only a single digit from 1 to 5 can be typed; an empty box is allowed while editing, but
        // createAbility rejects it.
        maxLevelField.m_94153_(s -> s.isEmpty() || s.matches("[1-5]"));
        maxLevelField.m_94144_(cachedMaxLevel);
        maxLevelField.m_257771_(Component.m_237115_("bellamod.admin.ability.create_custom.max_level"));
        maxLevelField.m_94151_(v -> cachedMaxLevel = v);
        this.m_142416_(maxLevelField);
        fieldAreas.add(new FieldArea(rightColumnX, typeY, maxLevelWidth, rowHeight, Component.m_237115_("bellamod.admin.ability.create_custom.max_level")));

        int abilityCostX = rightColumnX + maxLevelWidth + 8;
        // With a 192-wide column this gives max(80, 192 - 70 - 8) = 114 pixels.
        int abilityCostWidth = Math.max(80, rightColumnWidth - maxLevelWidth - 8);
        abilityCostField = new EditBox(this.f_96547_, abilityCostX, typeY, abilityCostWidth, rowHeight, Component.m_237115_("bellamod.admin.ability.create_custom.ability_cost"));
        abilityCostField.m_94199_(5);
        // Digits only, up to five of them, so the value is at most 99999 and parsing it cannot
        // overflow.
        abilityCostField.m_94153_(s -> s.matches("[0-9]*"));
        abilityCostField.m_94144_(cachedAbilityCost);
        abilityCostField.m_257771_(Component.m_237115_("bellamod.admin.ability.create_custom.ability_cost"));
        abilityCostField.m_94151_(v -> cachedAbilityCost = v);
        this.m_142416_(abilityCostField);
        fieldAreas.add(new FieldArea(abilityCostX, typeY, abilityCostWidth, rowHeight, Component.m_237115_("bellamod.admin.ability.create_custom.ability_cost")));

        startY += rowSpacing;
        int statGap = 8;
        // Three stat boxes share the row: (396 - 16) / 3 = 126 pixels each.
        int statWidth = (fullWidth - (statGap * 2)) / 3;
        strengthPerLevelField = new EditBox(this.f_96547_, startX, startY, statWidth, rowHeight, Component.m_237115_("bellamod.admin.ability.create_custom.strength_per_level"));
        strengthPerLevelField.m_94199_(5);
        // An optional leading minus allows negative per-level modifiers; a lone "-" passes this
        // filter but parses to the default 0.
        strengthPerLevelField.m_94153_(s -> s.matches("-?[0-9]*"));
        strengthPerLevelField.m_94144_(cachedStr);
        strengthPerLevelField.m_257771_(Component.m_237115_("bellamod.admin.ability.create_custom.strength_per_level"));
        strengthPerLevelField.m_94151_(v -> cachedStr = v);
        this.m_142416_(strengthPerLevelField);
        fieldAreas.add(new FieldArea(startX, startY, statWidth, rowHeight, Component.m_237115_("bellamod.admin.ability.create_custom.strength_per_level")));

        agilityPerLevelField = new EditBox(this.f_96547_, startX + statWidth + statGap, startY, statWidth, rowHeight, Component.m_237115_("bellamod.admin.ability.create_custom.agility_per_level"));
        agilityPerLevelField.m_94199_(5);
        agilityPerLevelField.m_94153_(s -> s.matches("-?[0-9]*"));
        agilityPerLevelField.m_94144_(cachedAgi);
        agilityPerLevelField.m_257771_(Component.m_237115_("bellamod.admin.ability.create_custom.agility_per_level"));
        agilityPerLevelField.m_94151_(v -> cachedAgi = v);
        this.m_142416_(agilityPerLevelField);
        fieldAreas.add(new FieldArea(startX + statWidth + statGap, startY, statWidth, rowHeight, Component.m_237115_("bellamod.admin.ability.create_custom.agility_per_level")));

        intelligencePerLevelField = new EditBox(this.f_96547_, startX + (statWidth + statGap) * 2, startY, statWidth, rowHeight, Component.m_237115_("bellamod.admin.ability.create_custom.intelligence_per_level"));
        intelligencePerLevelField.m_94199_(5);
        intelligencePerLevelField.m_94153_(s -> s.matches("-?[0-9]*"));
        intelligencePerLevelField.m_94144_(cachedInt);
        intelligencePerLevelField.m_257771_(Component.m_237115_("bellamod.admin.ability.create_custom.intelligence_per_level"));
        intelligencePerLevelField.m_94151_(v -> cachedInt = v);
        this.m_142416_(intelligencePerLevelField);
        fieldAreas.add(new FieldArea(startX + (statWidth + statGap) * 2, startY, statWidth, rowHeight, Component.m_237115_("bellamod.admin.ability.create_custom.intelligence_per_level")));
        startY += rowSpacing;
        int costGap = 8;
        // Two cost boxes of (396 - 8) / 2 = 194 pixels each.
        int costWidth = (fullWidth - costGap) / 2;
        baseCostField = new EditBox(this.f_96547_, startX, startY, costWidth, rowHeight, Component.m_237115_("bellamod.admin.ability.create_custom.base_cost"));
        baseCostField.m_94199_(5);
        // Digits only, so a negative cost cannot be typed; an empty box later becomes 1.
        baseCostField.m_94153_(s -> s.matches("[0-9]*"));
        baseCostField.m_94144_(cachedBaseCost);
        baseCostField.m_257771_(Component.m_237115_("bellamod.admin.ability.create_custom.base_cost"));
        baseCostField.m_94151_(v -> cachedBaseCost = v);
        this.m_142416_(baseCostField);
        fieldAreas.add(new FieldArea(startX, startY, costWidth, rowHeight, Component.m_237115_("bellamod.admin.ability.create_custom.base_cost")));

        costPerLevelField = new EditBox(this.f_96547_, startX + costWidth + costGap, startY, costWidth, rowHeight, Component.m_237115_("bellamod.admin.ability.create_custom.cost_per_level"));
        costPerLevelField.m_94199_(5);
        costPerLevelField.m_94153_(s -> s.matches("[0-9]*"));
        costPerLevelField.m_94144_(cachedCostPerLevel);
        costPerLevelField.m_257771_(Component.m_237115_("bellamod.admin.ability.create_custom.cost_per_level"));
        costPerLevelField.m_94151_(v -> cachedCostPerLevel = v);
        this.m_142416_(costPerLevelField);
        fieldAreas.add(new FieldArea(startX + costWidth + costGap, startY, costWidth, rowHeight, Component.m_237115_("bellamod.admin.ability.create_custom.cost_per_level")));
        startY += rowSpacing;
        // The description box is three rows tall (54 pixels) and holds up to 512 characters.
        final int descHeight = rowHeight * 3;
        descriptionField = new MultilineEditBox(this.f_96547_, startX, startY, fullWidth, descHeight, Component.m_237115_("bellamod.admin.ability.create_custom.description"));
        descriptionField.setMaxLength(512);
        descriptionField.setValue(cachedDescription);
        descriptionField.setResponder(v -> cachedDescription = v);
        this.m_142416_(descriptionField);
        fieldAreas.add(new FieldArea(startX, startY, fullWidth, descHeight, Component.m_237115_("bellamod.admin.ability.create_custom.description")));

        startY += descHeight + 20;

        int buttonSize = 20;
        int buttonSpacing = 6;
        // Cancel and confirm sit together in the bottom-right corner: 46 pixels wide, starting at
        // leftPos + 362 and topPos + 370.
        int actionWidth = buttonSize * 2 + buttonSpacing;
        int buttonsStartX = leftPos + POPUP_WIDTH - actionWidth - 12;
        int buttonsY = topPos + POPUP_HEIGHT - buttonSize - 10;

        // The whitelist button sits alone in the top-right corner, level with the title.
        whitelistButton = new IconButton(
            leftPos + POPUP_WIDTH - buttonSize - 12,
            topPos + 16,
            buttonSize, buttonSize,
            Component.m_237115_("bellamod.admin.ability.create_custom.open_whitelist"),
            () -> {
                // The current input is saved before leaving, so the cached values can refill the
                // fields if the widgets are built again on return.
                cacheCurrentValues();
                Minecraft.m_91087_().m_91152_(new WhitelistSelectionScreen(this,
                        selectedPlayers,
                        whitelistMode,
                        (uuids, mode) -> {
                            // The callback copies the chosen ids into a new list and stores the
                            // mode; both are read by createAbility when the packet is built.
                            selectedPlayers = new ArrayList<>(uuids);
                            whitelistMode = mode;
                        }));
            },
            new ItemStack(Items.f_42614_));
        this.m_142416_(whitelistButton);

        // Cancel only returns to the parent; nothing is sent.
        cancelButton = new IconButton(buttonsStartX, buttonsY, buttonSize, buttonSize,
                Component.m_237115_("bellamod.gui.cancel"), this::m_7379_, new ItemStack(Items.f_42127_));
        this.m_142416_(cancelButton);

        Component actionLabel = isEdit ? Component.m_237115_("bellamod.gui.save") : Component.m_237115_("bellamod.admin.ability.create_custom.create");
        createButton = new IconButton(buttonsStartX + buttonSize + buttonSpacing, buttonsY, buttonSize, buttonSize,
                actionLabel, this::createAbility, new ItemStack(Items.f_42616_));
        this.m_142416_(createButton);

        // Runs after idField exists, so in create mode the id box shows the slug of any cached
        // name.
        updateSlugFromName();
    }

    /**
     * Copies each widget's current value into its cache. The null checks let this run before the
     * widgets exist, and the type button's value is captured here as well.
     */
    private void cacheCurrentValues() {
        if (nameField != null) cachedName = nameField.m_94155_();
        if (descriptionField != null) cachedDescription = descriptionField.getValue();
        if (typeButton != null) cachedType = typeButton.m_168883_();
        if (strengthPerLevelField != null) cachedStr = strengthPerLevelField.m_94155_();
        if (agilityPerLevelField != null) cachedAgi = agilityPerLevelField.m_94155_();
        if (intelligencePerLevelField != null) cachedInt = intelligencePerLevelField.m_94155_();
        if (baseCostField != null) cachedBaseCost = baseCostField.m_94155_();
        if (costPerLevelField != null) cachedCostPerLevel = costPerLevelField.m_94155_();
        if (maxLevelField != null) cachedMaxLevel = maxLevelField.m_94155_();
        if (abilityCostField != null) cachedAbilityCost = abilityCostField.m_94155_();
    }

    /**
     * Checks run in order, and the first failure sets errorMessage and returns with the screen
     * still open. Only when every check passes is a packet sent and the screen closed, without
     * waiting for any reply from the server.
     */
    private void createAbility() {
        errorMessage = null;

        String name = nameField.m_94155_().trim();
        if (name.isEmpty()) {
            errorMessage = Component.m_237115_("bellamod.admin.ability.create_custom.error.no_name").getString();
            return;
        }

        // The slug comes from the raw name; if slugifying leaves nothing, the id box text is used,
        // and only if that is also empty does the no_id error appear.
        String generatedSlug = TextSanitizer.slugify(name);
        if (generatedSlug.isEmpty()) generatedSlug = idField.m_94155_().trim();
        if (generatedSlug.isEmpty()) {
            errorMessage = Component.m_237115_("bellamod.admin.ability.create_custom.error.no_id").getString();
            return;
        }

        // In create mode the id box is set to the slug that is actually sent.
        if (!isEdit) idField.m_94144_(generatedSlug);

        String description = descriptionField.getValue().trim();
        // Legacy color codes are converted in both the description and the name, after the slug
        // has already been taken from the plain name.
        description = TextSanitizer.colorizeLegacy(description);
        AbilityType type = typeButton.m_168883_();

        String sanitizedName = TextSanitizer.colorizeLegacy(name);

        int strengthPerLevel = parseInt(strengthPerLevelField.m_94155_(), 0);
        int agilityPerLevel = parseInt(agilityPerLevelField.m_94155_(), 0);
        int intelligencePerLevel = parseInt(intelligencePerLevelField.m_94155_(), 0);
        // An empty or unparsable base cost or cost per level becomes 1; a negative result stops
        // with the invalid_cost error.
        int baseCost = parseInt(baseCostField.m_94155_(), 1);
        if (baseCost < 0) {
            errorMessage = Component.m_237115_("bellamod.admin.ability.create_custom.error.invalid_cost").getString();
            return;
        }
        int costPerLevel = parseInt(costPerLevelField.m_94155_(), 1);
        if (costPerLevel < 0) {
            errorMessage = Component.m_237115_("bellamod.admin.ability.create_custom.error.invalid_cost").getString();
            return;
        }
        // An empty max level is rejected outright instead of falling back to a default; for
        // example, "3" parses to 3 and passes the 1 to 5 range check.
        String rawMaxLevel = maxLevelField.m_94155_().trim();
        if (rawMaxLevel.isEmpty()) {
            errorMessage = Component.m_237115_("bellamod.admin.ability.create_custom.error.invalid_level").getString();
            return;
        }
        int maxLevel = parseInt(rawMaxLevel, -1);
        if (maxLevel < 1 || maxLevel > 5) {
            errorMessage = Component.m_237115_("bellamod.admin.ability.create_custom.error.invalid_level").getString();
            return;
        }
        // An empty ability cost counts as 0.
        int abilityCost = parseInt(abilityCostField.m_94155_(), 0);
        if (abilityCost < 0) {
            errorMessage = Component.m_237115_("bellamod.admin.ability.create_custom.error.invalid_ability_cost").getString();
            return;
        }

        // Player ids go into the packets as their string form.
        List<String> whitelist = selectedPlayers.stream().map(UUID::toString).toList();

        if (isEdit) {
            // Edit mode sends the stored template id, not the slug, so renaming an ability does
            // not change its id.
            if (editTemplateId == null || editTemplateId.isBlank()) {
                errorMessage = Component.m_237115_("bellamod.admin.ability.create_custom.error.no_id").getString();
                return;
            }

            UpdateCustomAbilityPacket packet = new UpdateCustomAbilityPacket(editTemplateId, sanitizedName, description, type,
                strengthPerLevel, agilityPerLevel, intelligencePerLevel, baseCost, costPerLevel, maxLevel, abilityCost, whitelist, whitelistMode);
            NetworkHandler.sendToServer(packet);

        } else {
            CreateCustomAbilityPacket packet = new CreateCustomAbilityPacket(targetPlayerUUID, generatedSlug, sanitizedName, description, type,
                strengthPerLevel, agilityPerLevel, intelligencePerLevel, baseCost, costPerLevel, maxLevel, abilityCost, whitelist, whitelistMode);
            NetworkHandler.sendToServer(packet);
        }

        this.m_7379_();
    }

    /**
     * Trims the input before parsing. Null, blank or non-numeric text returns the default; for
     * example, " 12 " gives 12 and "-" gives the default.
     */
    private int parseInt(String value, int defaultValue) {
        if (value == null || value.trim().isEmpty()) return defaultValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Keeps the id box in step with the name in create mode only. The guard covers calls made
     * before both boxes exist, since idField is created after nameField.
     */
    private void updateSlugFromName() {
        if (isEdit || nameField == null || idField == null) return;
        String slug = TextSanitizer.slugify(nameField.m_94155_());
        idField.m_94144_(slug);
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawing order matters: backdrop, popup box, title, labels and error text first, then the
        // widgets through super, and the tooltip last so it appears on top.
        this.m_280273_(g);

        int bgColor = 0xFF2B2B2B;
        int borderColor = 0xFF000000;
        // The black rectangle is filled first and the grey one is inset by one pixel, which leaves
        // a one-pixel black border.
        g.m_280509_(leftPos, topPos, leftPos + POPUP_WIDTH, topPos + POPUP_HEIGHT, borderColor);
        g.m_280509_(leftPos + 1, topPos + 1, leftPos + POPUP_WIDTH - 1, topPos + POPUP_HEIGHT - 1, bgColor);

        g.m_280614_(this.f_96547_, this.f_96539_, leftPos + 10, topPos + 10, 0xFFFFFF, false);

        // Labels are placed from each widget's current position, 10 or 12 pixels above it, so they
        // follow any change to the layout.
        drawLabel(g, Component.m_237115_("bellamod.admin.ability.create_custom.name"), nameField.m_252754_(), nameField.m_252907_() - 10);
        drawLabel(g, Component.m_237115_("bellamod.admin.ability.create_custom.id"), idField.m_252754_(), idField.m_252907_() - 10);
        drawLabel(g, Component.m_237115_("bellamod.admin.ability.create_custom.type"), typeButton.m_252754_(), typeButton.m_252907_() - 10);
        drawLabel(g, Component.m_237115_("bellamod.admin.ability.create_custom.max_level"), maxLevelField.m_252754_(), maxLevelField.m_252907_() - 10);
        drawLabel(g, Component.m_237115_("bellamod.admin.ability.create_custom.ability_cost"), abilityCostField.m_252754_(), abilityCostField.m_252907_() - 10);
        drawLabel(g, Component.m_237115_("bellamod.admin.ability.create_custom.modifiers_per_level"), strengthPerLevelField.m_252754_(), strengthPerLevelField.m_252907_() - 12);
        drawLabel(g, Component.m_237115_("bellamod.admin.ability.create_custom.cost"), baseCostField.m_252754_(), baseCostField.m_252907_() - 12);
        drawLabel(g, Component.m_237115_("bellamod.admin.ability.create_custom.description"), descriptionField.m_252754_(), descriptionField.m_252907_() - 12);

        if (errorMessage != null) {
            // The error is centered horizontally 50 pixels above the bottom edge, on a dark
            // backing padded by 2 pixels on each side.
            int errorY = topPos + POPUP_HEIGHT - 50;
            int errorWidth = this.f_96547_.m_92895_(errorMessage);
            int errorX = leftPos + (POPUP_WIDTH - errorWidth) / 2;
            g.m_280509_(errorX - 2, errorY - 1, errorX + errorWidth + 2, errorY + 9, 0xCC000000);
            g.m_280056_(this.f_96547_, errorMessage, errorX, errorY, 0xFFFF5555, false);
        }

        super.m_88315_(g, mouseX, mouseY, partialTick);

        // Only the first hovered area shows a tooltip; the break stops overlapping areas from
        // drawing a second one.
        for (FieldArea fa : fieldAreas) {
            if (mouseX >= fa.x && mouseX <= fa.x + fa.w && mouseY >= fa.y && mouseY <= fa.y + fa.h) {
                g.m_280557_(this.f_96547_, fa.tooltip, mouseX, mouseY);
                break;
            }
        }
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Draws grey label text without a shadow.
     */
    private void drawLabel(GuiGraphics g, Component text, int x, int y) {
        g.m_280614_(this.f_96547_, text, x, y, LABEL_COLOR, false);
    }
}
