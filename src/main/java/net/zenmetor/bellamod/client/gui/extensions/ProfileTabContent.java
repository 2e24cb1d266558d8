/*
 * Builds and drives the profile tab of a character screen. It switches between a scrolling read
 * view, drawn straight from the screen's character data, and an edit form of text boxes that sends
 * an update packet on save. init rebuilds every widget the tab owns, removing the previous ones
 * from the screen first, and runs again on each mode switch, race change and race-detail click;
 * render, mouseClicked and mouseScrolled are the entry points for drawing and input. The two modes
 * keep separate scroll offsets: edit mode moves real widgets by subtracting the offset from their
 * recorded original Y, while read mode only shifts where text is drawn. Hit lists for links and
 * the race name are cleared at the start of each render and then used by tooltips and clicks, so
 * they match the last drawn frame. Admin panels get a race picker, race-detail selection and a
 * reset button, and player view screens are forced out of edit mode.
 */
package net.zenmetor.bellamod.client.gui.extensions;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.zenmetor.bellamod.client.gui.components.IconButton;
import net.zenmetor.bellamod.client.gui.components.MultilineEditBox;
import net.zenmetor.bellamod.client.gui.screens.AdminPanelScreen;
import net.zenmetor.bellamod.client.gui.screens.CharacterCreatorScreen;
import net.zenmetor.bellamod.client.gui.screens.PlayerViewScreen;
import net.zenmetor.bellamod.client.gui.screens.TabbedCharacterScreen;
import net.zenmetor.bellamod.data.PlayerCharacterData;
import net.zenmetor.bellamod.data.RaceAttribute;
import net.zenmetor.bellamod.data.RaceSpecialization;
import net.zenmetor.bellamod.data.RaceTemplate;
import net.zenmetor.bellamod.data.RaceTemplateManager;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.ResetCharacterDataPacket;
import net.zenmetor.bellamod.network.packets.UpdateProfilePacket;
import net.zenmetor.bellamod.util.ProfileFieldRenderer;
import net.zenmetor.bellamod.util.RaceDetailsRenderer;
import net.zenmetor.bellamod.util.RaceTooltipBuilder;
import net.zenmetor.bellamod.util.TextSanitizer;

/**
 * Keeps only widget references, layout and scroll state; the character itself is read from
 * screen.getData() each time it is needed. That value can be null, which render treats as still
 * loading.
 */
public class ProfileTabContent {

    private final TabbedCharacterScreen screen;
    private final int leftPos;
    private final int topPos;
    private final int width;
    private final int height;
    /**
     * Every widget this tab has registered with the screen, header buttons included; clearWidgets
     * removes exactly these, so anything added to the screen must also go through addWidget or
     * addScrollableWidget.
     */
    private final List<AbstractWidget> widgets = new ArrayList<>();

    /**
     * Edit-form widgets in creation order. The order matters because init copies typed text from
     * the old list into the new one by index.
     */
    private final List<AbstractWidget> scrollableWidgets = new ArrayList<>();
    /**
     * Unscrolled Y of each scrollable widget, captured when it is added; its on-screen Y is always
     * this value minus scrollOffset.
     */
    private final Map<AbstractWidget, Integer> widgetOriginalY = new HashMap<>();

    /**
     * Edit-form labels are drawn by hand at these unscrolled Y values minus scrollOffset. Because
     * the key is the component, two labels with equal components would overwrite each other's
     * entry.
     */
    private final Map<Component, Integer> labelOriginalY = new HashMap<>();

    private boolean editMode = false;
    /**
     * Edit-mode scroll in pixels, kept within 0 to calculateMaxScroll() by mouseScrolled.
     */
    private int scrollOffset = 0;
    /**
     * Edit mode stops its scrolling content this far above the panel bottom. Read mode and its
     * scroll handling use a 10 pixel margin instead.
     */
    private static final int BUTTON_AREA_HEIGHT = 30;

    private EditBox nameField;
    private EditBox lastnameField;
    private EditBox ageField;
    private EditBox looksAgeField;
    private EditBox dateOfBirthField;
    /**
     * Created only on admin screens and null otherwise, which is why save, loadFromData, rendering
     * and click handling all check it.
     */
    private CycleButton<String> raceButton; // Stores the race id
    private final Map<String, Button> attributeButtons = new HashMap<>();
    /**
     * Working copy of the data's selected attribute ids. It is refilled from the data on each
     * rebuild and written back into the data on each toggle.
     */
    private final Set<String> selectedAttributeIds = new HashSet<>(); // Track selected attributes
    private MultilineEditBox descriptionField;
    private EditBox forumCharacterSheetUrlField;
    private EditBox adminPanelUrlField;
    private EditBox personalityField;
    private MultilineEditBox appearanceField;
    private MultilineEditBox oocNotesField;

    private IconButton editButton;
    private IconButton saveButton;
    private Button resetButton;

    /**
     * Read-mode scroll and its limit. The limit is recomputed during every read-mode render and
     * then used to clamp mouse wheel input.
     */
    private int readModeScrollOffset = 0;
    private int readModeMaxScroll = 0;
    /**
     * Shared with fieldRenderer through its constructor. render clears it each frame, and link
     * tooltips and link clicks read it.
     */
    private final List<ProfileFieldRenderer.LinkArea> linkAreas = new ArrayList<>();
    private final List<RaceArea> raceAreas = new ArrayList<>();

    /**
     * Created only when init runs outside edit mode, so read-mode rendering depends on init having
     * been called in read mode.
     */
    private ProfileFieldRenderer fieldRenderer;
    /**
     * One instance serves measuring, drawing and hover lookups, so the hovered specialization or
     * attribute it reports belongs to the last details it drew.
     */
    private final RaceDetailsRenderer raceRenderer = new RaceDetailsRenderer();

    /**
     * Stores the panel bounds only; no widgets exist until init is called.
     */
    public ProfileTabContent(TabbedCharacterScreen screen, int leftPos, int topPos, int width, int height) {
        this.screen = screen;
        this.leftPos = leftPos;
        this.topPos = topPos;
        this.width = width;
        this.height = height;
    }

    public void init() {
        // init is called again on every mode change, race change and selection click. The old
        // widgets have to be detached from the screen first, or duplicates pile up. A rebuild
        // inside edit mode keeps the text typed so far (fields are rebuilt in the same order).
        List<AbstractWidget> typedFields = new ArrayList<>(scrollableWidgets);
        clearWidgets();

        // The screen's type sets the role: an admin panel adds the reset button, race picker and
        // admin URL field, and a player view is read-only with no header buttons.
        boolean isAdmin = screen instanceof AdminPanelScreen;
        boolean isViewOnly = screen instanceof PlayerViewScreen;

        if (!isViewOnly) {
            final int buttonSize = 20;
            final int resetButtonWidth = 60;
            final int buttonSpacing = 4;
            final int rightMargin = 8;

            // Header buttons are right-aligned. For an admin in edit mode the width is 60 + 20 +
            // 20 + 2 * 4 = 108, so the first button starts at leftPos + width - 116. A non-admin
            // in read mode needs only 20, so it starts at leftPos + width - 28.
            int buttonY = topPos + 6;
            
            // Calculate total width needed for buttons
            int totalButtonWidth = 0;
            if (isAdmin) totalButtonWidth += resetButtonWidth;
            totalButtonWidth += buttonSize; // Edit button
            if (editMode) totalButtonWidth += buttonSize; // Save button
            
            // Add spacing between buttons
            int spacingCount = (isAdmin ? 1 : 0) + (editMode ? 1 : 0);
            totalButtonWidth += spacingCount * buttonSpacing;
            
            // Start from right edge and work backwards
            int buttonX = leftPos + width - totalButtonWidth - rightMargin;

            if (isAdmin) {
                resetButton = Button.m_253074_(Component.m_237115_("bellamod.character.profile.reset"), b -> resetCharacter())
                        .m_252987_(buttonX, buttonY, resetButtonWidth, buttonSize).m_253136_();
                resetButton.setFGColor(0xFFFF5555);
                addWidget(resetButton);
                buttonX += resetButtonWidth + buttonSpacing;
            }

            // The edit button's icon and tooltip swap with the mode. Pressing it in edit mode
            // leaves without saving and discards the typed text, because the read-mode rebuild
            // clears the form widgets.
            ItemStack editIcon = editMode ? new ItemStack(Items.f_42127_) : new ItemStack(Items.f_42614_);
            Component editTooltip = Component.m_237115_(editMode ? "bellamod.character.profile.cancel" : "bellamod.character.profile.edit");
            editButton = new IconButton(buttonX, buttonY, buttonSize, buttonSize, editTooltip, () -> setEditMode(!editMode), editIcon);
            addWidget(editButton);

            if (editMode) {
                buttonX += buttonSize + buttonSpacing;
                ItemStack saveIcon = new ItemStack(Items.f_42616_);
                Component saveTooltip = Component.m_237115_("bellamod.character.profile.save");
                saveButton = new IconButton(buttonX, buttonY, buttonSize, buttonSize, saveTooltip, () -> save(), saveIcon);
                addWidget(saveButton);
            }
        } else {
            // A player view can never stay in edit mode, even if the flag was set earlier.
            editMode = false;
        }

        if (editMode) {
            initEditFields();
            // loadFromData has already filled the new fields inside initEditFields, so this copy
            // takes priority over the stored data. When edit mode is entered from read mode the
            // snapshot is empty, because the read-mode init cleared the list, and the stored data
            // shows. The race cycle button matches neither type and is skipped.
            for (int i = 0; i < typedFields.size() && i < scrollableWidgets.size(); i++) {
                if (typedFields.get(i) instanceof EditBox box) ((EditBox) scrollableWidgets.get(i)).m_94144_(box.m_94155_());
                if (typedFields.get(i) instanceof MultilineEditBox text) ((MultilineEditBox) scrollableWidgets.get(i)).setValue(text.getValue());
            }
        } else {
            // A new renderer is made for every read-mode rebuild and is handed the same linkAreas
            // list.
            fieldRenderer = new ProfileFieldRenderer(Minecraft.m_91087_().f_91062_, linkAreas);
        }
    }

    /**
     * Lays out the edit form top-down from a running y. Each single-line group takes labelGap 10 +
     * field 18 + groupGap 22 = 50 pixels: the name label sits at topPos + 28, its box at topPos +
     * 38, and the last-name label at topPos + 78. The three-line boxes are 54 tall, so their
     * groups take 86.
     */
    private void initEditFields() {
        scrollableWidgets.clear();
        labelOriginalY.clear();

        int x = leftPos + 10;
        int startY = topPos + 28;
        int y = startY;
        // Leaves room on the right for the scrollbar and the clip edge at leftPos + width - 10.
        int fieldW = width - 30;
        int fieldH = 18;
        final int labelGap = 10;
        final int groupGap = 22;
        final boolean isAdmin = screen instanceof AdminPanelScreen;

        Component nameLabel = Component.m_237115_("bellamod.character.profile.label.name");
        labelOriginalY.put(nameLabel, y);
        y += labelGap;
        nameField = createEditBox(x, y, fieldW, fieldH, "bellamod.character.profile.label.name", 32);
        addScrollableWidget(nameField);
        y += fieldH + groupGap;

        Component lastnameLabel = Component.m_237115_("bellamod.character.profile.label.lastname");
        labelOriginalY.put(lastnameLabel, y);
        y += labelGap;
        lastnameField = createEditBox(x, y, fieldW, fieldH, "bellamod.character.profile.label.lastname", 32);
        addScrollableWidget(lastnameField);
        y += fieldH + groupGap;

        Component ageLabel = Component.m_237115_("bellamod.character.profile.label.age");
        labelOriginalY.put(ageLabel, y);
        y += labelGap;
        ageField = createEditBox(x, y, 60, fieldH, "bellamod.character.profile.label.age", 3);
        addScrollableWidget(ageField);
        y += fieldH + groupGap;

        Component looksAgeLabel = Component.m_237115_("bellamod.character.profile.label.looks_age");
        labelOriginalY.put(looksAgeLabel, y);
        y += labelGap;
        looksAgeField = createEditBox(x, y, 60, fieldH, "bellamod.character.profile.label.looks_age", 3);
        addScrollableWidget(looksAgeField);
        y += fieldH + groupGap;

        Component dobLabel = Component.m_237115_("bellamod.character.profile.label.date_of_birth");
        labelOriginalY.put(dobLabel, y);
        y += labelGap;
        dateOfBirthField = createEditBox(x, y, fieldW, fieldH, "bellamod.character.profile.label.date_of_birth", 32);
        addScrollableWidget(dateOfBirthField);
        y += fieldH + groupGap;

        // Only admins get the race picker. It returns the new running y so that the remaining
        // fields shift down by the race block's height.
        if (isAdmin) {
            y = initRaceField(x, y, fieldW, fieldH, labelGap, groupGap);
        }

        Component descLabel = Component.m_237115_("bellamod.character.profile.label.description");
        labelOriginalY.put(descLabel, y);
        y += labelGap;
        // Description allows 512 characters; appearance and OOC notes allow 256.
        int descriptionFieldH = fieldH * 3;
        descriptionField = new MultilineEditBox(Minecraft.m_91087_().f_91062_, x, y, fieldW, descriptionFieldH, descLabel);
        descriptionField.setMaxLength(512);
        addScrollableWidget(descriptionField);
        y += descriptionFieldH + groupGap;

        Component forumLabel = Component.m_237115_("bellamod.character.profile.label.forum_character_sheet_url");
        labelOriginalY.put(forumLabel, y);
        y += labelGap;
        forumCharacterSheetUrlField = createEditBox(x, y, fieldW, fieldH, "bellamod.character.profile.label.forum_character_sheet_url", 256);
        addScrollableWidget(forumCharacterSheetUrlField);
        y += fieldH + groupGap;

        if (isAdmin) {
            Component adminLabel = Component.m_237115_("bellamod.character.profile.label.admin_panel_url");
            labelOriginalY.put(adminLabel, y);
            y += labelGap;
            adminPanelUrlField = createEditBox(x, y, fieldW, fieldH, "bellamod.character.profile.label.admin_panel_url", 256);
            addScrollableWidget(adminPanelUrlField);
            y += fieldH + groupGap;
        }

        Component personalityLabel = Component.m_237115_("bellamod.character.profile.label.personality");
        labelOriginalY.put(personalityLabel, y);
        y += labelGap;
        personalityField = createEditBox(x, y, fieldW, fieldH, "bellamod.character.profile.label.personality", 256);
        addScrollableWidget(personalityField);
        y += fieldH + groupGap;

        Component appearanceLabel = Component.m_237115_("bellamod.character.profile.label.appearance");
        labelOriginalY.put(appearanceLabel, y);
        y += labelGap;
        int appearanceFieldH = fieldH * 3;
        appearanceField = new MultilineEditBox(Minecraft.m_91087_().f_91062_, x, y, fieldW, appearanceFieldH, appearanceLabel);
        appearanceField.setMaxLength(256);
        addScrollableWidget(appearanceField);
        y += appearanceFieldH + groupGap;

        Component oocLabel = Component.m_237115_("bellamod.character.profile.label.ooc_notes");
        labelOriginalY.put(oocLabel, y);
        y += labelGap;
        int oocNotesFieldH = fieldH * 3;
        oocNotesField = new MultilineEditBox(Minecraft.m_91087_().f_91062_, x, y, fieldW, oocNotesFieldH, oocLabel);
        oocNotesField.setMaxLength(256);
        addScrollableWidget(oocNotesField);

        // Values are loaded after every widget exists, because loadFromData writes into the
        // optional fields as well. Positions are then updated so the current scrollOffset applies
        // at once, which keeps the view in place during rebuilds triggered by race-detail clicks.
        loadFromData();
        updateScrollableWidgetPositions();
    }

    /**
     * Builds the race cycle button and reserves vertical space for the race details drawn under
     * it. y is the label row, so the button sits at y + 10, and the method returns y + 28 +
     * details height + 34. The reserved part (2 + line height + 2 + details) matches the offsets
     * renderEditModeRaceDetails and handleEditModeClick use below the button.
     */
    private int initRaceField(int x, int y, int fieldW, int fieldH, int labelGap, int groupGap) {
        PlayerCharacterData data = screen.getData();
        RaceTemplateManager manager = RaceTemplateManager.getInstance();

        // Get all races
        List<String> availableRaceIds = new ArrayList<>();
        // The empty id is the "none" entry and is always the first value in the cycle.
        availableRaceIds.add(""); // None option
        for (RaceTemplate race : manager.getAll()) {
            availableRaceIds.add(race.getId());
        }

        // Resolution order is the stored id, then a lookup from the stored race name. Anything not
        // among the known ids falls back to none, so the cycle button's initial value is always
        // one of its values.
        String currentRaceId = data != null ? data.getRaceId() : "";
        // If raceId is empty but we have a race name, try to find the raceId
        if (currentRaceId.isEmpty() && data != null && !data.getRace().isEmpty()) {
            currentRaceId = findRaceIdFromName(data.getRace(), manager);
        }
        if (!availableRaceIds.contains(currentRaceId)) {
            currentRaceId = "";
        }

        // Each change goes through handleRaceChange, which writes into the screen's data object
        // right away and rebuilds the tab.
        raceButton = CycleButton.<String>m_168894_(raceId -> formatRaceButtonLabel(raceId, manager))
                .m_232502_(availableRaceIds)
                .m_168948_(currentRaceId)
                .m_168936_(x, y + labelGap, fieldW, fieldH, Component.m_237115_("bellamod.character.profile.label.race"),
                        (button, raceId) -> handleRaceChange(raceId, data));
        addScrollableWidget(raceButton);
        // Advances past the button only; the race name line and details are added below when a
        // template is found.
        y += fieldH + labelGap;

        // Initialize selectedAttributeIds from data
        attributeButtons.clear();
        selectedAttributeIds.clear();
        if (data != null) {
            selectedAttributeIds.addAll(data.getSelectedAttributeIds());
        }

        // With no race, or an id the manager does not know, no details space is reserved and only
        // the fixed gap follows.
        RaceTemplate currentRaceTemplate = currentRaceId != null && !currentRaceId.isEmpty() 
            ? manager.get(currentRaceId) : null;
        
        if (currentRaceTemplate != null) {
            // Reserve space for the race details shown below the race button
            int raceDetailsHeight = calculateRaceDetailsHeightForEdit(currentRaceTemplate);
            y += raceDetailsHeight;
        }

        // Gap after the race block, 22 + 12 = 34 pixels.
        y += groupGap + 12;
        return y;
    }

    private EditBox createEditBox(int x, int y, int width, int height, String labelKey, int maxLength) {
        EditBox box = new EditBox(Minecraft.m_91087_().f_91062_, x, y, width, height, Component.m_237115_(labelKey));
        box.m_94199_(maxLength);
        return box;
    }

    /**
     * Tries the name as an id first, then compares it case-insensitively against each template's
     * display name with legacy formatting codes stripped. Only the template names are stripped,
     * not the argument. Returns "" when nothing matches.
     */
    private String findRaceIdFromName(String raceName, RaceTemplateManager manager) {
        RaceTemplate race = manager.get(raceName);
        if (race != null) {
            return race.getId();
        }
        // Try by name matching
        for (RaceTemplate r : manager.getAll()) {
            if (TextSanitizer.stripLegacyFormatting(r.getName()).equalsIgnoreCase(raceName)) {
                return r.getId();
            }
        }
        return "";
    }

    /**
     * Empty id shows the translated "none" label, a known id shows the plain template name, and an
     * unknown id is shown as-is.
     */
    private Component formatRaceButtonLabel(String raceId, RaceTemplateManager manager) {
        if (raceId == null || raceId.isEmpty()) {
            return Component.m_237115_("bellamod.admin.race.create.parent_race.none");
        }
        RaceTemplate race = manager.get(raceId);
        if (race != null) {
            return Component.m_237113_(TextSanitizer.stripLegacyFormatting(race.getName()));
        }
        return Component.m_237113_(raceId); // Show raceId if race not found
    }

    /**
     * Changing race resets the specialization and replaces the attribute selection with every
     * negative attribute of the new race. A race with two negative attributes, for example, starts
     * with exactly those two ids selected. Choosing none clears race, id and specialization. If
     * the id is not a known template, the data is left unchanged but the tab is still rebuilt.
     * Text already typed survives the rebuild through init's copy step.
     */
    private void handleRaceChange(String raceId, PlayerCharacterData data) {
        if (data == null) return;

        RaceTemplateManager manager = RaceTemplateManager.getInstance();
        
        if (raceId != null && !raceId.isEmpty()) {
            RaceTemplate race = manager.get(raceId);
            if (race != null) {
                // Update both raceId and race name
                data.setRaceId(raceId);
                data.setRace(TextSanitizer.stripLegacyFormatting(race.getName()));
                // Clear old specialization and attributes when changing race
                data.setRaceSpecialization("");
                List<String> requiredIds = new ArrayList<>();
                // Auto-select all negative (required) attributes
                for (RaceAttribute negAttr : race.getNegativeAttributes()) {
                    requiredIds.add(negAttr.getId());
                }
                data.setSelectedAttributeIds(requiredIds);
                selectedAttributeIds.clear();
                selectedAttributeIds.addAll(data.getSelectedAttributeIds());
            }
        } else {
            // None selected
            data.setRaceId("");
            data.setRace("");
            data.setRaceSpecialization("");
            data.setSelectedAttributeIds(null);
            selectedAttributeIds.clear();
        }
        // Rebuild the widgets for the new race
        init();
    }
    
    /**
     * Must equal the space renderEditModeRaceDetails draws: 2 pixels, one font line for the race
     * name, 2 pixels, then the renderer's edit-mode details height.
     */
    private int calculateRaceDetailsHeightForEdit(RaceTemplate raceTemplate) {
        // Height of race details section in edit mode when a race is selected
        Font font = Minecraft.m_91087_().f_91062_;
        int height = 0;
        
        // Race name line
        height += 2; // spacing before
        height += font.f_92710_; // race name
        height += 2; // spacing after
        
        // Calculate race details using renderer
        height += raceRenderer.calculateRaceDetailsHeight(raceTemplate, true);
        
        return height;
    }

    /**
     * Leaving edit mode resets both scroll offsets. Entering it resets only the edit offset, so a
     * rebuilt form always starts at its top.
     */
    private void setEditMode(boolean value) {
        editMode = value;
        if (!value) {
            scrollOffset = 0;
            readModeScrollOffset = 0;
        } else {
            scrollOffset = 0;
        }
        init();
    }

    /**
     * Copies the stored character into the edit fields; optional fields are written only if they
     * were created. Ages are shown as plain integers, so an unset age appears as "0". The race
     * button takes the id found from the race name, falling back to the stored id.
     */
    private void loadFromData() {
        PlayerCharacterData data = screen.getData();
        if (data == null) return;

        nameField.m_94144_(nullToEmpty(data.getName()));
        if (lastnameField != null) {
            lastnameField.m_94144_(nullToEmpty(data.getLastname()));
        }
        ageField.m_94144_(Integer.toString(data.getAge()));
        if (looksAgeField != null) {
            looksAgeField.m_94144_(Integer.toString(data.getLooksAge()));
        }
        dateOfBirthField.m_94144_(nullToEmpty(data.getDateOfBirth()));

        if (raceButton != null) {
            String raceId = findRaceIdFromName(data.getRace(), RaceTemplateManager.getInstance());
            if (raceId.isEmpty() && !data.getRaceId().isEmpty()) {
                raceId = data.getRaceId();
            }
            raceButton.m_168892_(raceId);
        }

        // Load selected attributes
        selectedAttributeIds.clear();
        selectedAttributeIds.addAll(data.getSelectedAttributeIds());

        if (descriptionField != null) descriptionField.setValue(nullToEmpty(data.getDescription()));
        if (forumCharacterSheetUrlField != null) {
            forumCharacterSheetUrlField.m_94144_(nullToEmpty(data.getForumCharacterSheetUrl()));
        }
        if (adminPanelUrlField != null) adminPanelUrlField.m_94144_(nullToEmpty(data.getAdminPanelUrl()));
        personalityField.m_94144_(nullToEmpty(data.getPersonality()));
        appearanceField.setValue(nullToEmpty(data.getAppearance()));
        oocNotesField.setValue(nullToEmpty(data.getOocNotes()));
    }

    /**
     * Clears the link and race hit areas before drawing, so clicks and tooltips always use
     * positions from this frame's scroll. While data is null only the title and a loading line are
     * drawn, and no tooltips are shown.
     */
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = leftPos + 10;
        int y = topPos + 28;

        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237115_("bellamod.character.profile.title"), x, topPos + 6, 0xFFFFFF, false);

        PlayerCharacterData data = screen.getData();
        if (data == null) {
            g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237115_("bellamod.character.stats.loading"), x, y, 0xAAAAAA, false);
            return;
        }

        boolean isAdmin = screen instanceof AdminPanelScreen;
        linkAreas.clear();
        raceAreas.clear();

        if (!editMode) {
            renderReadMode(g, mouseX, mouseY, x, y, data, isAdmin);
        } else {
            renderEditMode(g, mouseX, mouseY, partialTick, x, data, isAdmin);
        }

        renderTooltips(g, mouseX, mouseY);
    }

    /**
     * The total height is measured before drawing so the scroll offset can be clamped against this
     * frame's content. For example, 400 pixels of content in a 200 pixel view gives a limit of 400
     * - 200 + 4 = 204.
     */
    private void renderReadMode(GuiGraphics g, int mouseX, int mouseY, int x, int y, PlayerCharacterData data, boolean isAdmin) {
        int contentAreaTop = topPos + 28;
        int contentAreaBottom = topPos + height - 10;
        int clipX1 = leftPos + 8;
        int clipX2 = leftPos + width - 8;

        // Calculate available width for text (accounting for scrollbar if needed)
        int availableWidth = width - 18; // 10 for padding + 8 for scrollbar
        
        // Calculate total content height for scrolling
        int totalContentHeight = measureReadContentHeight(data, isAdmin, availableWidth);
        int viewHeight = contentAreaBottom - contentAreaTop;
        readModeMaxScroll = Math.max(0, totalContentHeight - viewHeight + 4); // Small padding at bottom
        readModeScrollOffset = Math.max(0, Math.min(readModeMaxScroll, readModeScrollOffset));

        g.m_280588_(clipX1, contentAreaTop, clipX2, contentAreaBottom);

        // Content is drawn shifted up by the scroll offset inside the scissor rectangle. Each
        // renderField call returns the height it used, which advances renderY.
        int renderY = y - readModeScrollOffset;

        // Render all fields
        String fullName = data.getName();
        // The last name is appended after a space only when present, the same rule
        // measureReadContentHeight follows.
        if (!data.getLastname().isEmpty()) {
            fullName += " " + data.getLastname();
        }
        renderY += fieldRenderer.renderField(g, x, renderY,
                Component.m_237115_("bellamod.character.profile.label.name"), fullName, availableWidth);

        String ageText = Integer.toString(data.getAge());
        // The apparent age is shown in brackets only when it is positive and differs. Age 120 with
        // looks age 30 shows both; looks age 0 or 120 shows just "120".
        if (data.getLooksAge() > 0 && data.getLooksAge() != data.getAge()) {
            ageText += " (" + Component.m_237110_("bellamod.character.profile.looks_age_format", data.getLooksAge()).getString() + ")";
        }
        renderY += fieldRenderer.renderField(g, x, renderY,
                Component.m_237115_("bellamod.character.profile.label.age"), ageText, availableWidth);

        renderY += fieldRenderer.renderField(g, x, renderY,
                Component.m_237115_("bellamod.character.profile.label.date_of_birth"), data.getDateOfBirth(), availableWidth);

        // The race block appears only when a race name is stored. Its details, and the 2 + 12
        // pixels of spacing around them, are added only when a template can be resolved, the same
        // condition the height measurement uses.
        if (!data.getRace().isEmpty()) {
            int raceStartY = renderY;
            renderY += fieldRenderer.renderField(g, x, renderY,
                    Component.m_237115_("bellamod.character.profile.label.race"), data.getRace(), availableWidth);
            
            // Register race area for tooltip
            RaceTemplate raceTemplate = findRaceTemplate(data);
            if (raceTemplate != null) {
                registerRaceArea(x, raceStartY, availableWidth, data.getRace(), raceTemplate);
                
                // Render race details
                renderY += 2; // Small spacing
                renderY = raceRenderer.renderRaceDetails(g, raceTemplate, data, x, renderY, 
                    contentAreaTop, contentAreaBottom, availableWidth, mouseX, mouseY, false);
                renderY += 12;
            }
        }

        renderY += fieldRenderer.renderField(g, x, renderY,
                Component.m_237115_("bellamod.character.profile.label.description"), data.getDescription(), availableWidth);

        // The trailing true marks the URL fields; they are the ones whose text can yield link
        // areas.
        renderY += fieldRenderer.renderField(g, x, renderY,
                Component.m_237115_("bellamod.character.profile.label.forum_character_sheet_url"), data.getForumCharacterSheetUrl(), availableWidth, true);

        if (isAdmin) {
            renderY += fieldRenderer.renderField(g, x, renderY,
                    Component.m_237115_("bellamod.character.profile.label.admin_panel_url"), data.getAdminPanelUrl(), availableWidth, true);
        }

        renderY += fieldRenderer.renderField(g, x, renderY,
                Component.m_237115_("bellamod.character.profile.label.personality"), data.getPersonality(), availableWidth);

        renderY += fieldRenderer.renderField(g, x, renderY,
                Component.m_237115_("bellamod.character.profile.label.appearance"), data.getAppearance(), availableWidth);

        renderY += fieldRenderer.renderField(g, x, renderY,
                Component.m_237115_("bellamod.character.profile.label.ooc_notes"), data.getOocNotes(), availableWidth);

        // Scissoring ends before the scrollbar so the bar is drawn outside the clipped content.
        g.m_280618_();

        if (readModeMaxScroll > 0) {
            renderScrollbar(g, clipX2 - 6, contentAreaTop, contentAreaBottom, readModeScrollOffset, readModeMaxScroll);
        }
    }
    
    /**
     * Records the hover box for the race name's text lines, starting one font line plus 2 pixels
     * below the field's start. Each newline-separated paragraph is wrapped to the available width,
     * and an empty paragraph still counts as one line. Splitting with -1 keeps trailing empty
     * parts, so "Elf\n" counts as two lines.
     */
    private void registerRaceArea(int x, int raceStartY, int availableWidth, String raceName, 
                                 RaceTemplate raceTemplate) {
        Font font = Minecraft.m_91087_().f_91062_;
        int labelHeight = font.f_92710_;
        int textStartY = raceStartY + labelHeight + 2;
        
        // Calculate height for race area
        String formatted = TextSanitizer.applyFormattingCodes(raceName);
        String[] paragraphs = formatted.split("\n", -1);
        int textLines = 0;
        for (String para : paragraphs) {
            List<FormattedCharSequence> lines = font.m_92923_(Component.m_237113_(para), availableWidth);
            if (lines.isEmpty()) {
                lines = List.of(FormattedCharSequence.m_13714_("", Style.f_131099_));
            }
            textLines += lines.size();
        }
        
        int textEndY = textStartY + (textLines * font.f_92710_);
        raceAreas.add(new RaceArea(x, textStartY, x + availableWidth, textEndY, raceTemplate));
    }

    /**
     * The form widgets are drawn here inside the content scissor, after their positions are
     * refreshed from scrollOffset. Labels and race details each get their own scissor pass
     * afterwards.
     */
    private void renderEditMode(GuiGraphics g, int mouseX, int mouseY, float partialTick, int x, PlayerCharacterData data, boolean isAdmin) {
        // Calculate content area (leaving space for buttons at bottom)
        int contentAreaTop = topPos + 28;
        int contentAreaBottom = topPos + height - BUTTON_AREA_HEIGHT;
        
        // Set clipping for scrollable content area
        g.m_280588_(leftPos + 8, contentAreaTop, leftPos + width - 10, contentAreaBottom);

        // Update scrollable widget positions based on scroll offset
        updateScrollableWidgetPositions();

        // Render scrollable widgets (only if they're visible)
        for (AbstractWidget widget : scrollableWidgets) {
            // Skips widgets hidden by updateScrollableWidgetPositions and any whose box lies
            // entirely outside the content area. A widget that crosses an edge is drawn and cut by
            // the scissor.
            if (widget.f_93624_) {
                int widgetY = widget.m_252907_();
                int widgetBottom = widgetY + widget.m_93694_();
                // Only render widgets that are in the visible area
                if (widgetBottom > contentAreaTop && widgetY < contentAreaBottom) {
                    widget.m_88315_(g, mouseX, mouseY, partialTick);
                }
            }
        }

        g.m_280618_();

        // Clip again for labels
        g.m_280588_(leftPos + 8, contentAreaTop, leftPos + width - 10, contentAreaBottom);
        
        renderEditModeLabels(g, x, contentAreaTop);

        g.m_280618_();

        // Render race details in edit mode if admin and race is selected
        if (isAdmin && raceButton != null) {
            renderEditModeRaceDetails(g, x, contentAreaTop, contentAreaBottom, data, mouseX, mouseY);
        }

        // The bar is drawn only when the form is taller than the space above the button area.
        int maxScroll = calculateMaxScroll();
        if (maxScroll > 0) {
            // Scrollbar spans only the content area, not the button area
            renderScrollbar(g, leftPos + width - 6, contentAreaTop, contentAreaBottom, scrollOffset, maxScroll);
        }

    }
    
    /**
     * Draws the selected race's name and details into the space reserved by initRaceField,
     * positioned from the race button's unscrolled Y. It assumes the button is 18 tall, the fieldH
     * used in initEditFields. The same offsets are recomputed in handleEditModeClick for hit
     * testing.
     */
    private void renderEditModeRaceDetails(GuiGraphics g, int x, int contentAreaTop, int contentAreaBottom,
                                          PlayerCharacterData data, int mouseX, int mouseY) {
        String currentRaceId = raceButton.m_168883_();
        if (currentRaceId == null || currentRaceId.isEmpty()) return;
        
        RaceTemplate raceTemplate = RaceTemplateManager.getInstance().get(currentRaceId);
        if (raceTemplate == null) return;
        
        Integer raceButtonOriginalY = widgetOriginalY.get(raceButton);
        if (raceButtonOriginalY == null) return;
        
        int raceButtonY = raceButtonOriginalY - scrollOffset;
        Font font = Minecraft.m_91087_().f_91062_;
        
        // Set scissor to content area only
        g.m_280588_(leftPos + 8, contentAreaTop, leftPos + width - 10, contentAreaBottom);
        
        // Render race name (similar to read mode)
        int raceNameY = raceButtonY + 18 + 2; // raceButton height + spacing
        // The name is drawn while any part of its line could fall in the content area; the scissor
        // clips the rest.
        if (raceNameY >= contentAreaTop - font.f_92710_ && raceNameY < contentAreaBottom) {
            String raceName = TextSanitizer.stripLegacyFormatting(raceTemplate.getName());
            String formatted = TextSanitizer.applyFormattingCodes(raceName);
            g.m_280056_(font, formatted, x, raceNameY, 0xFFFFFF, false);
        }
        
        // Render race details
        int raceDetailsY = raceNameY + font.f_92710_ + 2; // race name + spacing
        raceRenderer.renderRaceDetails(g, raceTemplate, data, x, raceDetailsY, 
            contentAreaTop, contentAreaBottom, width - 20, mouseX, mouseY, true);

        // Clear scissor after rendering race details
        g.m_280618_();
    }

    /**
     * Keeps labels whose line overlaps the content area, so a label half scrolled off the top is
     * still drawn and clipped.
     */
    private void renderEditModeLabels(GuiGraphics g, int x, int contentAreaTop) {
        Font font = Minecraft.m_91087_().f_91062_;
        int contentAreaBottom = topPos + height - BUTTON_AREA_HEIGHT;
        for (Map.Entry<Component, Integer> entry : labelOriginalY.entrySet()) {
            Component label = entry.getKey();
            int originalY = entry.getValue();
            int labelY = originalY - scrollOffset;
            // Only render labels that are in the visible area
            if (labelY + font.f_92710_ > contentAreaTop && labelY < contentAreaBottom) {
                drawLabel(g, x, labelY, label);
            }
        }
    }

    private void drawLabel(GuiGraphics g, int x, int y, Component label) {
        g.m_280614_(Minecraft.m_91087_().f_91062_, label, x, y, 0xA0A0A0, false);
    }

    /**
     * The first match wins: a hovered specialization, then a hovered attribute, then, in read mode
     * only, a link and then the race name. Link and race tooltips are not shown in edit mode
     * because those hit lists are filled only by read-mode drawing.
     */
    private void renderTooltips(GuiGraphics g, int mouseX, int mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        RaceSpecialization hoveredSpec = raceRenderer.getHoveredSpecialization();
        RaceAttribute hoveredAttr = raceRenderer.getHoveredAttribute();
        
        if (hoveredSpec != null) {
            List<Component> tooltip = RaceTooltipBuilder.buildSpecializationTooltip(hoveredSpec);
            g.m_280677_(font, tooltip, Optional.empty(), mouseX, mouseY);
            return;
        }
        
        if (hoveredAttr != null) {
            List<Component> tooltip = RaceTooltipBuilder.buildAttributeTooltip(hoveredAttr);
            g.m_280677_(font, tooltip, Optional.empty(), mouseX, mouseY);
            return;
        }
        
        // Link and race tooltips
        if (!editMode) {
            for (ProfileFieldRenderer.LinkArea area : linkAreas) {
                if (mouseX >= area.x1 && mouseX <= area.x2 && mouseY >= area.y1 && mouseY <= area.y2) {
                    List<Component> tooltip = new ArrayList<>();
                    tooltip.add(Component.m_237115_("bellamod.character.profile.link.tooltip"));
                    tooltip.add(Component.m_237113_(area.url).m_130948_(Style.f_131099_.m_131140_(ChatFormatting.GRAY)));
                    g.m_280677_(font, tooltip, Optional.empty(), mouseX, mouseY);
                    return;
                }
            }
            
            PlayerCharacterData data = screen.getData();
            for (RaceArea area : raceAreas) {
                if (mouseX >= area.x1 && mouseX <= area.x2 && mouseY >= area.y1 && mouseY <= area.y2) {
                    List<Component> tooltip = RaceTooltipBuilder.buildRaceTooltip(area.race, data);
                    g.m_280677_(font, tooltip, Optional.empty(), mouseX, mouseY);
                    return;
                }
            }
        }
    }

    /**
     * Mirrors renderReadMode's field order and the extra spacing around the race details. Any
     * field or gap added to one must also go in the other, or the scroll limit no longer matches
     * what is drawn.
     */
    private int measureReadContentHeight(PlayerCharacterData data, boolean isAdmin, int maxWidth) {
        int total = 0;
        String fullName = data.getName() + (data.getLastname().isEmpty() ? "" : " " + data.getLastname());
        total += fieldRenderer.measureFieldHeight(fullName, maxWidth);
        String ageText = Integer.toString(data.getAge());
        if (data.getLooksAge() > 0 && data.getLooksAge() != data.getAge()) {
            ageText += " (" + Component.m_237110_("bellamod.character.profile.looks_age_format", data.getLooksAge()).getString() + ")";
        }
        total += fieldRenderer.measureFieldHeight(ageText, maxWidth);
        total += fieldRenderer.measureFieldHeight(data.getDateOfBirth(), maxWidth);
        
        if (!data.getRace().isEmpty()) {
            total += fieldRenderer.measureFieldHeight(data.getRace(), maxWidth);
            
            // Add race details height
            RaceTemplate raceTemplate = findRaceTemplate(data);
            if (raceTemplate != null) {
                total += 2; // Small spacing
                total += raceRenderer.calculateRaceDetailsHeight(raceTemplate, false);
                total += 12;
            }
        }
        
        total += fieldRenderer.measureFieldHeight(data.getDescription(), maxWidth);
        total += fieldRenderer.measureFieldHeight(data.getForumCharacterSheetUrl(), maxWidth);
        if (isAdmin) total += fieldRenderer.measureFieldHeight(data.getAdminPanelUrl(), maxWidth);
        total += fieldRenderer.measureFieldHeight(data.getPersonality(), maxWidth);
        total += fieldRenderer.measureFieldHeight(data.getAppearance(), maxWidth);
        total += fieldRenderer.measureFieldHeight(data.getOocNotes(), maxWidth);
        return total;
    }
    
    /**
     * Looks up the template by stored id, then by treating the stored race name as an id, then by
     * case-insensitive comparison with stripped display names. Returns null when none match.
     */
    private RaceTemplate findRaceTemplate(PlayerCharacterData data) {
        if (data == null) return null;
        RaceTemplateManager manager = RaceTemplateManager.getInstance();
        
        if (!data.getRaceId().isEmpty()) {
            RaceTemplate race = manager.get(data.getRaceId());
            if (race != null) return race;
        }
        
        if (!data.getRace().isEmpty()) {
            RaceTemplate race = manager.get(data.getRace());
            if (race != null) return race;
            
            for (RaceTemplate r : manager.getAll()) {
                if (TextSanitizer.stripLegacyFormatting(r.getName()).equalsIgnoreCase(data.getRace())) {
                    return r;
                }
            }
        }
        
        return null;
    }

    /**
     * In edit mode only the left button is handled, and only for race-detail selection. In read
     * mode any button can open a link.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (editMode && button == 0) {
            return handleEditModeClick(mouseX, mouseY);
        }
        
        if (!editMode) {
            return handleReadModeClick(mouseX, mouseY);
        }
        
        return false;
    }
    
    /**
     * Hit-tests the race details panel by rebuilding its row positions from the race button's
     * unscrolled Y and the current scroll. This works only for an admin with a known race selected
     * and non-null data.
     */
    private boolean handleEditModeClick(double mouseX, double mouseY) {
        boolean isAdmin = screen instanceof AdminPanelScreen;
        if (!isAdmin || raceButton == null) return false;
        
        String currentRaceId = raceButton.m_168883_();
        if (currentRaceId == null || currentRaceId.isEmpty()) return false;
        
        RaceTemplate raceTemplate = RaceTemplateManager.getInstance().get(currentRaceId);
        if (raceTemplate == null) return false;
        
        PlayerCharacterData data = screen.getData();
        if (data == null) return false;
        
        int contentAreaTop = topPos + 28;
        int contentAreaBottom = topPos + height - BUTTON_AREA_HEIGHT;
        
        // Calculate race details position (same as in renderEditModeRaceDetails)
        Integer raceButtonOriginalY = widgetOriginalY.get(raceButton);
        if (raceButtonOriginalY == null) return false;
        
        int raceButtonY = raceButtonOriginalY - scrollOffset;
        Font font = Minecraft.m_91087_().f_91062_;
        int raceNameY = raceButtonY + 18 + 2;
        int raceDetailsY = raceNameY + font.f_92710_ + 2;
        
        int x = leftPos + 10;
        int y = raceDetailsY;
        
        // Clicks outside the details column, or outside the visible content area, are ignored even
        // if they line up with a row.
        if (mouseX < x || mouseX >= x + width - 20 || mouseY < contentAreaTop || mouseY >= contentAreaBottom) {
            return false;
        }
        
        // Skip to the specialization rows
        y += 2;
        y += 12;
        y += 20;
        
        // The row layout here is computed separately from the drawing code, so these offsets must
        // stay in step with how race details are drawn. The first specialization row starts at
        // raceDetailsY + 2 + 12 + 20 + 12 = raceDetailsY + 46, and each row is 14 pixels tall, so
        // the second starts at raceDetailsY + 60.
        List<RaceSpecialization> specs = raceTemplate.getSpecializations();
        if (!specs.isEmpty()) {
            y += 12; // Specialization label
            
            for (RaceSpecialization spec : specs) {
                // Clicking the selected specialization clears it; clicking another replaces it, so
                // at most one is stored.
                if (mouseY >= y && mouseY < y + 14) {
                    String currentSpecId = data.getRaceSpecialization();
                    if (spec.getId().equals(currentSpecId)) {
                        data.setRaceSpecialization("");
                    } else {
                        data.setRaceSpecialization(spec.getId());
                    }
                    // The rebuild draws the new selection state, and the scroll position is
                    // carried across it so the clicked row stays under the cursor.
                    int savedScroll = scrollOffset;
                    init();
                    scrollOffset = savedScroll;
                    updateScrollableWidgetPositions();
                    return true;
                }
                y += 14;
            }
        }
        
        List<RaceAttribute> posAttrs = raceTemplate.getPositiveAttributes();
        if (!posAttrs.isEmpty()) {
            // Positive attribute rows follow the specializations after 5 pixels of spacing and a
            // 12 pixel heading, also 14 pixels each. Only positive attributes toggle here;
            // negative ones are added when the race is chosen.
            y += 5;
            y += 12; // Positive attributes label
            
            for (RaceAttribute attr : posAttrs) {
                if (mouseY >= y && mouseY < y + 14) {
                    if (selectedAttributeIds.contains(attr.getId())) {
                        selectedAttributeIds.remove(attr.getId());
                    } else {
                        selectedAttributeIds.add(attr.getId());
                    }
                    // The set is copied into a new list for the data. Iteration order of the
                    // HashSet decides the stored order.
                    data.setSelectedAttributeIds(new ArrayList<>(selectedAttributeIds));
                    int savedScroll = scrollOffset;
                    init();
                    scrollOffset = savedScroll;
                    updateScrollableWidgetPositions();
                    return true;
                }
                y += 14;
            }
        }
        
        return false;
    }
    
    private boolean handleReadModeClick(double mouseX, double mouseY) {
        // Check if click is on a link
        for (ProfileFieldRenderer.LinkArea area : linkAreas) {
            if (mouseX >= area.x1 && mouseX <= area.x2 && mouseY >= area.y1 && mouseY <= area.y2) {
                // Only text that passes the URL check is opened. A string the URI constructor
                // rejects throws, is ignored, and the loop moves on, so the click reports false.
                if (TextSanitizer.isLikelyUrl(area.url)) {
                    try {
                        Util.m_137581_().m_137648_(new URI(area.url));
                        return true;
                    } catch (Exception ignored) {}
                }
            }
        }
        
        return false;
    }

    /**
     * The wheel is captured anywhere across the panel's width within the content rows. Each wheel
     * step moves 5 pixels: a delta of 1 scrolls up 5, and the result is clamped to the current
     * mode's limit.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        int contentAreaTop = topPos + 28;
        int contentAreaBottom = topPos + height - (editMode ? BUTTON_AREA_HEIGHT : 10);
        if (mouseX >= leftPos && mouseX <= leftPos + width && mouseY >= contentAreaTop && mouseY <= contentAreaBottom) {
            if (editMode) {
                int maxScroll = calculateMaxScroll();
                // The edit-mode limit is computed fresh here, while read mode reuses the limit
                // stored by its last render.
                int newScroll = (int) (scrollOffset - delta * 5);
                scrollOffset = Math.max(0, Math.min(maxScroll, newScroll));
                updateScrollableWidgetPositions();
            } else {
                int newScroll = (int) (readModeScrollOffset - delta * 5);
                readModeScrollOffset = Math.max(0, Math.min(readModeMaxScroll, newScroll));
            }
            return true;
        }
        return false;
    }

    /**
     * Collects the form into an update packet and returns to read mode. The typed text is not
     * written into the screen's data object here; only the packet carries it.
     */
    private void save() {
        PlayerCharacterData data = screen.getData();
        if (data == null) return;

        String name = nameField.m_94155_();
        String lastname = lastnameField != null ? lastnameField.m_94155_() : "";
        int age;
        try {
            // A blank or non-numeric age becomes 0.
            age = Integer.parseInt(ageField.m_94155_().isBlank() ? "0" : ageField.m_94155_());
        } catch (NumberFormatException e) {
            age = 0;
        }
        int looksAge;
        try {
            // A blank or non-numeric apparent age falls back to the parsed age, so age "120" with
            // an empty looks-age box sends 120 for both.
            looksAge = (looksAgeField != null && !looksAgeField.m_94155_().isBlank())
                    ? Integer.parseInt(looksAgeField.m_94155_()) : age;
        } catch (NumberFormatException e) {
            looksAge = age;
        }
        String dob = dateOfBirthField.m_94155_();
        
        String race = "";
        String raceId = "";
        String raceSpecialization = "";
        List<String> selectedAttributeIdsList = new ArrayList<>();
        
        boolean isAdmin = screen instanceof AdminPanelScreen;
        // Admins send the race chosen on the button. The name comes from the template with
        // formatting stripped, or is the raw id when the template is unknown. The specialization
        // and attributes come from what the details panel has written.
        if (isAdmin && raceButton != null) {
            raceId = raceButton.m_168883_();
            // Get race name from template
            if (raceId != null && !raceId.isEmpty()) {
                RaceTemplate raceTemplate = RaceTemplateManager.getInstance().get(raceId);
                if (raceTemplate != null) {
                    race = TextSanitizer.stripLegacyFormatting(raceTemplate.getName());
                } else {
                    race = raceId; // Fallback if race not found
                }
            }
            // Keep existing specialization (it's selected in race details panel)
            if (data != null) {
                raceSpecialization = data.getRaceSpecialization();
            }
            selectedAttributeIdsList.addAll(selectedAttributeIds);
        } else if (data != null) {
            race = data.getRace();
            raceId = data.getRaceId();
            raceSpecialization = data.getRaceSpecialization();
            selectedAttributeIdsList.addAll(data.getSelectedAttributeIds());
        }

        String description = descriptionField != null ? descriptionField.getValue() : "";
        String forumUrl = forumCharacterSheetUrlField != null ? forumCharacterSheetUrlField.m_94155_() : "";
        String adminUrl = adminPanelUrlField != null ? adminPanelUrlField.m_94155_() : "";
        String personality = personalityField.m_94155_();
        String appearance = appearanceField.getValue();
        String ooc = oocNotesField.getValue();

        // The three monthly amounts and the player UUID are copied from the current data, so
        // saving the profile leaves them as they are.
        NetworkHandler.INSTANCE.sendToServer(
                new UpdateProfilePacket(
                        name, lastname, age, looksAge, dob, race, raceId, raceSpecialization, selectedAttributeIdsList, description, forumUrl, adminUrl,
                        personality, appearance, ooc, data.getMonthlyZlotnik(),
                        data.getMonthlySrebrnik(), data.getMonthlyMiedziak(), data.getPlayerUUID()));

        setEditMode(false);
    }

    private void resetCharacter() {
        // For the player's own sheet the creator screen opens right after the reset packet is
        // sent, without waiting for the server; another player's sheet stays in the admin panel.
        UUID target = screen.getData().getPlayerUUID();
        NetworkHandler.sendToServer(new ResetCharacterDataPacket(target));
        if (target.equals(Minecraft.m_91087_().f_91074_.m_20148_())) {
            Minecraft.m_91087_().m_91152_(new CharacterCreatorScreen());
        }
    }

    /**
     * Draws a 2 pixel track and a thumb sized by the visible share, at least 12 pixels. With h =
     * 192 and maxScroll = 388 the thumb is 192 * 192 / 580 = 63 pixels, and at scroll 194 it sits
     * 129 * 0.5 = 64 pixels down.
     */
    private void renderScrollbar(GuiGraphics g, int x, int y1, int y2, int scroll, int maxScroll) {
        int h = y2 - y1;
        g.m_280509_(x, y1, x + 2, y2, 0xFF2A2A2A);
        if (maxScroll <= 0) return;
        int thumbH = Math.max(12, (int) (h * ((double) h / (h + maxScroll))));
        int thumbY = y1 + (int) ((h - thumbH) * ((double) scroll / maxScroll));
        g.m_280509_(x, thumbY, x + 2, thumbY + thumbH, 0xFFB0B0B0);
    }

    /**
     * The limit is how far the lowest widget's unscrolled bottom, plus 8 pixels, reaches below the
     * content area. Race details have no widget of their own but sit in reserved space above later
     * widgets, so they are counted. A form ending at topPos + 600 with height 250 gives 600 + 8 -
     * 220 = 388.
     */
    private int calculateMaxScroll() {
        if (scrollableWidgets.isEmpty()) return 0;
        // Only scroll content that should scroll (widgets + labels), not buttons
        // Calculate from the top of scrollable content to the bottom
        int contentAreaBottom = topPos + height - BUTTON_AREA_HEIGHT;
        int topY = Integer.MAX_VALUE;
        int bottomY = 0;
        
        // Find the range of scrollable content
        for (AbstractWidget widget : scrollableWidgets) {
            Integer originalY = widgetOriginalY.get(widget);
            if (originalY != null) {
                topY = Math.min(topY, originalY);
                bottomY = Math.max(bottomY, originalY + widget.m_93694_());
            }
        }
        
        if (topY == Integer.MAX_VALUE) return 0;
        
        // Calculate how much we need to scroll to see the bottom
        // Add some padding at the bottom so content doesn't touch the button area
        final int padding = 8;
        return Math.max(0, bottomY + padding - contentAreaBottom);
    }

    /**
     * Moves each widget to its original Y minus scrollOffset and toggles both state flags with
     * visibility. A widget at original topPos + 88 with scroll 70 lands at topPos + 18; its bottom
     * at topPos + 36 is still past the top edge, so it stays visible and is clipped.
     */
    private void updateScrollableWidgetPositions() {
        int contentAreaTop = topPos + 28;
        int contentAreaBottom = topPos + height - BUTTON_AREA_HEIGHT;
        
        for (AbstractWidget widget : scrollableWidgets) {
            Integer originalY = widgetOriginalY.get(widget);
            if (originalY != null) {
                int newY = originalY - scrollOffset;
                widget.m_253211_(newY);
                // Hide widgets that are scrolled out of view
                int widgetBottom = newY + widget.m_93694_();
                boolean isVisible = widgetBottom > contentAreaTop && newY < contentAreaBottom;
                widget.f_93623_ = isVisible;
                widget.f_93624_ = isVisible;
            }
        }
    }

    /**
     * Registers a fixed widget that does not scroll.
     */
    private void addWidget(AbstractWidget w) {
        widgets.add(w);
        screen.addPublicWidget(w);
    }

    /**
     * The widget's current Y is stored as its unscrolled position, so it must be added at its
     * layout Y, before any scroll shift is applied.
     */
    private void addScrollableWidget(AbstractWidget w) {
        widgets.add(w);
        scrollableWidgets.add(w);
        widgetOriginalY.put(w, w.m_252907_());
        screen.addPublicWidget(w);
    }

    /**
     * Detaches everything this tab registered with the screen and forgets all layout records.
     * Without this, each init would leave duplicate widgets on the screen.
     */
    private void clearWidgets() {
        for (AbstractWidget w : widgets) {
            screen.removePublicWidget(w);
        }
        widgets.clear();
        scrollableWidgets.clear();
        widgetOriginalY.clear();
        labelOriginalY.clear();
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
    
    /**
     * Screen rectangle, inclusive on all edges, over the race name in read mode, and the template
     * whose tooltip it shows.
     */
    private static class RaceArea {
        final int x1, y1, x2, y2;
        final RaceTemplate race;
        
        RaceArea(int x1, int y1, int x2, int y2, RaceTemplate race) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            this.race = race;
        }
    }
}
