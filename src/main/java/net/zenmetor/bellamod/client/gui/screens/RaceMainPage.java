/*
 * Builds the first page of a race creation or editing form. Its text boxes, numeric fields and
 * cycle buttons each write straight back into the shared RaceCreationData through their
 * responders. The constructor snapshots the known race ids once. init must run before render,
 * because render reads the widgets' positions and the tooltip rectangles that init records.
 * Changing the race type toggles which parent-race buttons are shown and recomputes every later
 * row's y position with the same spacing init uses. render then draws a grey label above each
 * widget and a tooltip for the hovered field.
 */
package net.zenmetor.bellamod.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;
import net.zenmetor.bellamod.client.RaceCreationData;
import net.zenmetor.bellamod.client.gui.components.MultilineEditBox;
import net.zenmetor.bellamod.data.RaceTemplate;
import net.zenmetor.bellamod.data.RaceTemplateManager;
import net.zenmetor.bellamod.data.RaceType;
import net.zenmetor.bellamod.util.TextSanitizer;

public class RaceMainPage {
    
    private static final int LABEL_COLOR = 0xA0A0A0;
    private static final int FIELD_HEIGHT = 18;
    private static final int LABEL_HEIGHT = 10;
    private static final int LABEL_GAP = 2;
    /**
     * Each single-line row is 36 px tall: the 18 px field, 12 px for the label drawn above it
     * (LABEL_HEIGHT 10 plus LABEL_GAP 2), and 6 px to spare.
     */
    private static final int ROW_SPACING = 36;
    
    private final RaceCreationScreen parent;
    private final RaceCreationData data;
    private final Font font;
    
    private final int x;
    private int y;
    private final int width;
    
    private final boolean isEdit;
    private final String editRaceId;
    
    private EditBox idField;
    private EditBox nameField;
    private MultilineEditBox descriptionField;
    private CycleButton<RaceType> raceTypeButton;
    private CycleButton<String> parentRaceIdButton;
    private CycleButton<String> parentRace1IdButton;
    private CycleButton<String> parentRace2IdButton;
    private EditBox playerModelTemplateField;
    private EditBox baseStrengthField;
    private EditBox baseAgilityField;
    private EditBox baseIntelligenceField;
    private EditBox averageLifespanField;
    private EditBox heightMinField;
    private EditBox heightMaxField;
    private MultilineEditBox appearanceTraitsField;
    private MultilineEditBox distinguishingFeaturesField;
    
    /**
     * These are the choices for every parent-race button. Index 0 is the empty id, which
     * getRaceDisplayName shows as the "none" entry.
     */
    private final List<String> availableRaceIds = new ArrayList<>();
    
    /**
     * Tooltip hit rectangles, kept in the order the widgets were added. render stops at the first
     * match, so where rectangles overlap, the earlier-added widget's tooltip is shown.
     */
    private final List<FieldArea> fieldAreas = new ArrayList<>();
    
    public RaceMainPage(RaceCreationScreen parent, RaceCreationData data, Font font,
                        int x, int y, int width, boolean isEdit, String editRaceId) {
        this.parent = parent;
        this.data = data;
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.isEdit = isEdit;
        this.editRaceId = editRaceId;
        buildAvailableRaceIds();
    }
    
    /**
     * This runs once, from the constructor, so races added to the manager later are not offered
     * until a new page is built. In edit mode the race being edited is skipped, so it cannot be
     * picked as its own parent.
     */
    private void buildAvailableRaceIds() {
        availableRaceIds.clear();
        availableRaceIds.add("");
        
        RaceTemplateManager manager = RaceTemplateManager.getInstance();
        for (RaceTemplate race : manager.getAll()) {
            if (isEdit && race.getId().equals(editRaceId)) {
                continue;
            }
            availableRaceIds.add(race.getId());
        }
    }
    
    /**
     * Lays out the rows top-down from y, threading currentY through helpers that each return the y
     * of the next row. With y = 0, name sits at 0, id at 36 and race type at 72. The parent row
     * takes 108 only for SUB_RACE or MIXED; otherwise the player model template takes 108.
     * fieldAreas is cleared first so repeated calls don't stack duplicate tooltip rectangles.
     */
    public void init(Consumer<Renderable> addWidget) {
        fieldAreas.clear();
        
        int currentY = y;
        
        nameField = new EditBox(font, x, currentY, width, FIELD_HEIGHT,
                Component.m_237115_("bellamod.admin.race.create.name"));
        currentY = createEditBox(addWidget, currentY, "name", nameField, data.getName(), 
            data::setName, 64);
        
        idField = new EditBox(font, x, currentY, width, FIELD_HEIGHT,
                Component.m_237115_("bellamod.admin.race.create.id"));
        // The flag is false in edit mode, where the data holds the edited race's id.
        idField.m_94186_(!isEdit);
        idField.m_94199_(64);
        idField.m_94144_(data.getId());
        idField.m_94151_(data::setId);
        addWidget.accept(idField);
        fieldAreas.add(new FieldArea(x, currentY, width, FIELD_HEIGHT,
            Component.m_237115_("bellamod.admin.race.create.id.tooltip")));
        currentY += ROW_SPACING;
        
        // The responder stores the new type before anything else, because both the visibility
        // update and the repositioning read data.getRaceType() rather than the button's value.
        raceTypeButton = CycleButton.<RaceType>m_168894_(type ->
            Component.m_237115_("bellamod.race.type." + type.name().toLowerCase(Locale.ROOT)))
            .m_168961_(RaceType.values())
            .m_168948_(data.getRaceType())
            .m_168936_(x, currentY, width / 2, FIELD_HEIGHT,
                Component.m_237115_("bellamod.admin.race.create.race_type"),
                (button, type) -> {
                    data.setRaceType(type);
                    updateParentRaceFieldsVisibility();
                    repositionFieldsAfterRaceType();
                });
        addWidget.accept(raceTypeButton);
        fieldAreas.add(new FieldArea(x, currentY, width / 2, FIELD_HEIGHT,
            Component.m_237115_("bellamod.admin.race.create.race_type.tooltip")));
        currentY += ROW_SPACING;
        
        currentY = initParentRaceFields(addWidget, currentY);
        
        playerModelTemplateField = new EditBox(font, x, currentY, width, FIELD_HEIGHT,
                Component.m_237115_("bellamod.admin.race.create.player_model_template"));
        currentY = createEditBox(addWidget, currentY, "player_model_template",
            playerModelTemplateField, data.getPlayerModelTemplate(),
            data::setPlayerModelTemplate, 128);
        
        currentY = initBaseStatsFields(addWidget, currentY);
        
        currentY = initLifespanAndHeightFields(addWidget, currentY);
        
        descriptionField = new MultilineEditBox(font, x, currentY, width, 54,
                Component.m_237115_("bellamod.admin.race.create.description"));
        currentY = createMultilineEditBox(addWidget, currentY, "description",
            descriptionField, data.getDescription(), data::setDescription, 512);
        
        // The extra 6 px gap before each following multiline box is matched by the +6 in
        // repositionFieldsAfterRaceType. Change both together or the layout jumps when the race
        // type changes.
        appearanceTraitsField = new MultilineEditBox(font, x, currentY + 6, width, 54,
                Component.m_237115_("bellamod.admin.race.create.appearance_traits"));
        currentY = createMultilineEditBox(addWidget, currentY + 6,
            "appearance_traits", appearanceTraitsField, data.getAppearanceTraits(),
            data::setAppearanceTraits, 512);
        
        distinguishingFeaturesField = new MultilineEditBox(font, x, currentY + 6, width, 54,
                Component.m_237115_("bellamod.admin.race.create.distinguishing_features"));
        // The returned y is dropped because no row follows this one.
        createMultilineEditBox(addWidget, currentY + 6, "distinguishing_features",
            distinguishingFeaturesField, data.getDistinguishingFeatures(),
            data::setDistinguishingFeatures, 512);
        
        // This runs only after all three parent buttons exist, so the initial race type hides the
        // ones it doesn't use.
        updateParentRaceFieldsVisibility();
        
        // For new races only, this replaces the responder createEditBox installed with one that
        // also stores the name and then rewrites the id box from a slug of the name, so the id
        // follows the name as it is typed. In edit mode the id is left alone.
        if (!isEdit) {
            nameField.m_94151_(v -> {
                data.setName(v);
                updateSlugFromName();
            });
        }
    }
    
    /**
     * The caller has already built the box at currentY. This sets its length limit, initial text
     * and responder, registers it, records a full-width tooltip rectangle under the key
     * "bellamod.admin.race.create.<key>.tooltip", and returns currentY + 36.
     */
    private int createEditBox(Consumer<Renderable> addWidget, int currentY, String key,
                              EditBox field, String initialValue, Consumer<String> responder,
                              int maxLength) {
        field.m_94199_(maxLength);
        field.m_94144_(initialValue);
        field.m_94151_(responder);
        addWidget.accept(field);
        fieldAreas.add(new FieldArea(x, currentY, width, FIELD_HEIGHT,
            Component.m_237115_("bellamod.admin.race.create." + key + ".tooltip")));
        return currentY + ROW_SPACING;
    }
    
    /**
     * The fixed height of 54 must match the height the caller constructs the box with, or the
     * tooltip rectangle won't cover it. The next y is currentY + 54 + 2 + 10, which is 66 px
     * further down.
     */
    private int createMultilineEditBox(Consumer<Renderable> addWidget, int currentY,
                                        String key, MultilineEditBox field,
                                        String initialValue, Consumer<String> responder,
                                        int maxLength) {
        int height = 54;
        field.setMaxLength(maxLength);
        field.setValue(initialValue);
        field.setResponder(responder);
        addWidget.accept(field);
        fieldAreas.add(new FieldArea(x, currentY, width, height,
            Component.m_237115_("bellamod.admin.race.create." + key + ".tooltip")));
        return currentY + height + LABEL_GAP + LABEL_HEIGHT;
    }
    
    /**
     * A stored parent id that isn't in availableRaceIds falls back to "" before it becomes the
     * button's initial value. That covers an unknown race, or the edited race itself in edit mode.
     * All three buttons share currentY. SUB_RACE and MIXED advance by a row; any other type
     * returns currentY unchanged, so the next row is placed over the hidden buttons.
     */
    private int initParentRaceFields(Consumer<Renderable> addWidget, int currentY) {
        String initialParentRaceId = availableRaceIds.contains(data.getParentRaceId()) ?
                data.getParentRaceId() : "";
        parentRaceIdButton = createParentRaceButton(addWidget, currentY, width,
                "parent_race_id", initialParentRaceId, data::setParentRaceId);
        
        String initialParentRace1Id = availableRaceIds.contains(data.getParentRace1Id()) ?
                data.getParentRace1Id() : "";
        parentRace1IdButton = createParentRaceButton(addWidget, currentY, width / 2 - 4,
                "parent_race_1_id", initialParentRace1Id, data::setParentRace1Id);
        
        String initialParentRace2Id = availableRaceIds.contains(data.getParentRace2Id()) ?
                data.getParentRace2Id() : "";
        // This button is built inline rather than through createParentRaceButton because that
        // helper always places at x, and this one sits on the right half. With width 300, the left
        // button spans x to x+146 and this one starts at x+154, also 146 wide, leaving an 8 px
        // gap.
        parentRace2IdButton = CycleButton.<String>m_168894_(raceId -> getRaceDisplayName(raceId))
                .m_232502_(availableRaceIds)
                .m_168948_(initialParentRace2Id)
                .m_168936_(x + width / 2 + 4, currentY, width / 2 - 4, FIELD_HEIGHT,
                        Component.m_237115_("bellamod.admin.race.create.parent_race_2_id"),
                        (btn, raceId) -> data.setParentRace2Id(raceId != null ? raceId : ""));
        addWidget.accept(parentRace2IdButton);
        fieldAreas.add(new FieldArea(x + width / 2 + 4, currentY, width / 2 - 4,
            FIELD_HEIGHT, Component.m_237115_("bellamod.admin.race.create.parent_race_2_id.tooltip")));
        
        return (data.getRaceType() == RaceType.SUB_RACE || data.getRaceType() == RaceType.MIXED)
            ? currentY + ROW_SPACING : currentY;
    }

    @SuppressWarnings("SameParameterValue")
    private CycleButton<String> createParentRaceButton(Consumer<Renderable> addWidget, int currentY,
                                                        int fieldWidth, String key,
                                                        String initialValue, Consumer<String> onChange) {
        CycleButton<String> button = CycleButton.<String>m_168894_(raceId -> getRaceDisplayName(raceId))
                .m_232502_(availableRaceIds)
                .m_168948_(initialValue)
                .m_168936_(x, currentY, fieldWidth, FIELD_HEIGHT,
                        Component.m_237115_("bellamod.admin.race.create." + key),
                        (btn, raceId) -> onChange.accept(raceId != null ? raceId : ""));
        addWidget.accept(button);
        fieldAreas.add(new FieldArea(x, currentY, fieldWidth, FIELD_HEIGHT,
            Component.m_237115_("bellamod.admin.race.create." + key + ".tooltip")));
        return button;
    }
    
    /**
     * A null or empty id gives the "none" label. An id the manager doesn't know is shown raw. A
     * known id shows its race name with legacy formatting codes stripped.
     */
    private Component getRaceDisplayName(String raceId) {
        if (raceId == null || raceId.isEmpty()) {
            return Component.m_237115_("bellamod.admin.race.create.parent_race.none");
        }
        RaceTemplate race = RaceTemplateManager.getInstance().get(raceId);
        return race != null ? 
                Component.m_237113_(TextSanitizer.stripLegacyFormatting(race.getName())) : 
                Component.m_237113_(raceId);
    }
    
    private int initBaseStatsFields(Consumer<Renderable> addWidget, int currentY) {
        int statGap = 8;
        // Two 8 px gaps are split off and the rest is divided three ways. With width 300 that
        // gives (300 - 16) / 3 = 94, placing the fields at x, x+102 and x+204. Integer division
        // can leave up to 2 px unused on the right.
        int statFieldWidth = (width - statGap * 2) / 3;
        
        baseStrengthField = createStatField(addWidget, x, currentY, statFieldWidth,
                "base_strength", data.getStrength(), data::setStrength);
        
        baseAgilityField = createStatField(addWidget, x + statFieldWidth + statGap, currentY, 
            statFieldWidth,
                "base_agility", data.getAgility(), data::setAgility);
        
        baseIntelligenceField = createStatField(addWidget, x + (statFieldWidth + statGap) * 2, currentY,
                statFieldWidth,
                "base_intelligence", data.getIntelligence(), data::setIntelligence);
        
        return currentY + ROW_SPACING;
    }
    
    private EditBox createStatField(Consumer<Renderable> addWidget, int fieldX, int fieldY,
                                     int fieldWidth, String key, String initialValue,
                                     Consumer<String> responder) {
        EditBox field = new EditBox(font, fieldX, fieldY, fieldWidth, FIELD_HEIGHT,
                Component.m_237115_("bellamod.admin.race.create." + key));
        field.m_94199_(5);
        // Accepts an optional leading minus followed by digits. Together with the 5-character
        // limit this allows values such as "-9999" or "12345". The empty string matches, so the
        // field can be cleared.
        field.m_94153_(s -> s.matches("-?[0-9]*"));
        field.m_94144_(initialValue);
        field.m_94151_(responder);
        addWidget.accept(field);
        fieldAreas.add(new FieldArea(fieldX, fieldY, fieldWidth, FIELD_HEIGHT,
            Component.m_237115_("bellamod.admin.race.create." + key + ".tooltip")));
        return field;
    }
    
    /**
     * Lifespan gets a third of the width, a 10-character limit and no character filter. With width
     * 300, lifespan spans x to x+100, min starts at x+104 and max at x+204, each 96 wide.
     */
    private int initLifespanAndHeightFields(Consumer<Renderable> addWidget, int currentY) {
        averageLifespanField = new EditBox(font, x, currentY, width / 3, FIELD_HEIGHT,
                Component.m_237115_("bellamod.admin.race.create.average_lifespan"));
        averageLifespanField.m_94199_(10);
        averageLifespanField.m_94144_(data.getLifespan());
        averageLifespanField.m_94151_(data::setLifespan);
        addWidget.accept(averageLifespanField);
        fieldAreas.add(new FieldArea(x, currentY, width / 3, FIELD_HEIGHT,
            Component.m_237115_("bellamod.admin.race.create.average_lifespan.tooltip")));
        
        heightMinField = createHeightField(addWidget, x + width / 3 + 4, currentY, width / 3 - 4,
                "height_min", data.getHeightMin(), data::setHeightMin);
        
        heightMaxField = createHeightField(addWidget, x + width / 3 * 2 + 4, currentY, width / 3 - 4,
                "height_max", data.getHeightMax(), data::setHeightMax);
        
        return currentY + ROW_SPACING;
    }

    @SuppressWarnings("SameParameterValue")
    private EditBox createHeightField(Consumer<Renderable> addWidget, int fieldX, int fieldY,
                                       int fieldWidth, String key, String initialValue,
                                       Consumer<String> responder) {
        EditBox field = new EditBox(font, fieldX, fieldY, fieldWidth, FIELD_HEIGHT,
                Component.m_237115_("bellamod.admin.race.create." + key));
        field.m_94199_(5);
        // Unlike the stat fields, heights accept digits only, with no minus sign.
        field.m_94153_(s -> s.matches("[0-9]*"));
        field.m_94144_(initialValue);
        field.m_94151_(responder);
        addWidget.accept(field);
        fieldAreas.add(new FieldArea(fieldX, fieldY, fieldWidth, FIELD_HEIGHT,
            Component.m_237115_("bellamod.admin.race.create." + key + ".tooltip")));
        return field;
    }
    
    /**
     * The null checks cover calls made before init has created the buttons. render reads the same
     * flag before drawing each parent button's label.
     */
    private void updateParentRaceFieldsVisibility() {
        boolean showSubRace = data.getRaceType() == RaceType.SUB_RACE;
        boolean showMixed = data.getRaceType() == RaceType.MIXED;
        
        if (parentRaceIdButton != null) parentRaceIdButton.f_93624_ = showSubRace;
        if (parentRace1IdButton != null) parentRace1IdButton.f_93624_ = showMixed;
        if (parentRace2IdButton != null) parentRace2IdButton.f_93624_ = showMixed;
    }
    
    /**
     * Recomputes y positions from the race type button downward, mirroring init's increments; x
     * positions are not touched. With race type at 72 and MIXED chosen: parents 108, template 144,
     * stats 180, lifespan 216, description 252, appearance 324, features 396. For a type with no
     * parent row, everything from the template down moves up 36. Hidden parent buttons keep their
     * old y.
     */
    private void repositionFieldsAfterRaceType() {
        int baseY = raceTypeButton.m_252907_() + ROW_SPACING;
        
        if (data.getRaceType() == RaceType.SUB_RACE && parentRaceIdButton != null) {
            parentRaceIdButton.m_253211_(baseY);
            baseY += ROW_SPACING;
        } else if (data.getRaceType() == RaceType.MIXED && 
                   parentRace1IdButton != null && parentRace2IdButton != null) {
            parentRace1IdButton.m_253211_(baseY);
            parentRace2IdButton.m_253211_(baseY);
            baseY += ROW_SPACING;
        }
        
        repositionField(playerModelTemplateField, baseY);
        baseY += ROW_SPACING;
        
        repositionField(baseStrengthField, baseY);
        repositionField(baseAgilityField, baseY);
        repositionField(baseIntelligenceField, baseY);
        baseY += ROW_SPACING;
        
        repositionField(averageLifespanField, baseY);
        repositionField(heightMinField, baseY);
        repositionField(heightMaxField, baseY);
        baseY += ROW_SPACING;
        
        int descHeight = 54;
        repositionField(descriptionField, baseY);
        // Multiline rows advance by 54 + 2 + 10 = 66, plus the extra 6 px init puts between them.
        baseY += descHeight + LABEL_GAP + LABEL_HEIGHT + 6;
        
        repositionField(appearanceTraitsField, baseY);
        baseY += descHeight + LABEL_GAP + LABEL_HEIGHT + 6;
        
        repositionField(distinguishingFeaturesField, baseY);
    }
    
    /**
     * There are two overloads because EditBox and MultilineEditBox are handled as separate types
     * here. A field that hasn't been built yet is skipped.
     */
    private void repositionField(EditBox field, int newY) {
        if (field != null) {
            field.m_253211_(newY);
        }
    }
    
    private void repositionField(MultilineEditBox field, int newY) {
        if (field != null) {
            field.m_253211_(newY);
        }
    }
    
    /**
     * The slug is recomputed from the whole current name on every change, so any text typed into
     * the id box is overwritten by the next edit to the name.
     */
    private void updateSlugFromName() {
        if (idField != null && nameField != null) {
            String slug = TextSanitizer.slugify(nameField.m_94155_());
            idField.m_94144_(slug);
        }
    }
    
    /**
     * Each label is drawn 12 px above its widget's current y, so labels follow the widgets after
     * repositioning. Parent-race labels appear only while their button's flag is set. One shared
     * "base_stats" label over the strength field stands for all three stat fields.
     */
    public void render(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (nameField != null) {
            drawLabel(g, Component.m_237115_("bellamod.admin.race.create.name"),
                    nameField.m_252754_(), nameField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
        }
        
        if (idField != null) {
            drawLabel(g, Component.m_237115_("bellamod.admin.race.create.id"),
                    idField.m_252754_(), idField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
        }
        
        if (raceTypeButton != null) {
            drawLabel(g, Component.m_237115_("bellamod.admin.race.create.race_type"),
                    raceTypeButton.m_252754_(), raceTypeButton.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
        }
        
        if (parentRaceIdButton != null && parentRaceIdButton.f_93624_) {
            drawLabel(g, Component.m_237115_("bellamod.admin.race.create.parent_race_id"),
                    parentRaceIdButton.m_252754_(), parentRaceIdButton.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
        }
        
        // The second parent's label is keyed on the first button's flag. This works because
        // updateParentRaceFieldsVisibility always sets both from the same MIXED test.
        if (parentRace1IdButton != null && parentRace1IdButton.f_93624_) {
            drawLabel(g, Component.m_237115_("bellamod.admin.race.create.parent_race_1_id"),
                    parentRace1IdButton.m_252754_(), parentRace1IdButton.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
            drawLabel(g, Component.m_237115_("bellamod.admin.race.create.parent_race_2_id"),
                    parentRace2IdButton.m_252754_(), parentRace2IdButton.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
        }
        
        if (playerModelTemplateField != null) {
            drawLabel(g, Component.m_237115_("bellamod.admin.race.create.player_model_template"),
                    playerModelTemplateField.m_252754_(), 
                    playerModelTemplateField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
        }
        
        if (baseStrengthField != null) {
            drawLabel(g, Component.m_237115_("bellamod.admin.race.create.base_stats"),
                    baseStrengthField.m_252754_(), baseStrengthField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
        }
        
        if (averageLifespanField != null) {
            drawLabel(g, Component.m_237115_("bellamod.admin.race.create.average_lifespan"),
                    averageLifespanField.m_252754_(), averageLifespanField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
        }
        
        if (heightMinField != null) {
            drawLabel(g, Component.m_237115_("bellamod.admin.race.create.height_min"),
                    heightMinField.m_252754_(), heightMinField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
        }
        
        if (heightMaxField != null) {
            drawLabel(g, Component.m_237115_("bellamod.admin.race.create.height_max"),
                    heightMaxField.m_252754_(), heightMaxField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
        }
        
        if (descriptionField != null) {
            drawLabel(g, Component.m_237115_("bellamod.admin.race.create.description"),
                    descriptionField.m_252754_(), descriptionField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
        }
        
        if (appearanceTraitsField != null) {
            drawLabel(g, Component.m_237115_("bellamod.admin.race.create.appearance_traits"),
                    appearanceTraitsField.m_252754_(), appearanceTraitsField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
        }
        
        if (distinguishingFeaturesField != null) {
            drawLabel(g, Component.m_237115_("bellamod.admin.race.create.distinguishing_features"),
                    distinguishingFeaturesField.m_252754_(),
                    distinguishingFeaturesField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
        }
        
        // Edges count as inside. The loop breaks at the first match, so at most one tooltip is
        // drawn per frame. It is drawn after the labels.
        for (FieldArea area : fieldAreas) {
            if (mouseX >= area.x && mouseX <= area.x + area.w &&
                mouseY >= area.y && mouseY <= area.y + area.h) {
                g.m_280557_(font, area.tooltip, mouseX, mouseY);
                break;
            }
        }
    }
    
    private void drawLabel(GuiGraphics g, Component text, int labelX, int labelY) {
        g.m_280614_(font, text, labelX, labelY, LABEL_COLOR, false);
    }
    
    /**
     * An immutable rectangle paired with the tooltip shown over it. Because render's bounds check
     * is inclusive, an 18 px high field actually responds across 19 pixel rows.
     */
    private static class FieldArea {
        final int x, y, w, h;
        final Component tooltip;
        
        FieldArea(int x, int y, int w, int h, Component tooltip) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.tooltip = tooltip;
        }
    }
}
