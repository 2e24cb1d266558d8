package net.zenmetor.bellamod.client.gui.extensions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.network.chat.Component;
import net.zenmetor.bellamod.client.gui.screens.CharacterCreatorScreen;
import net.zenmetor.bellamod.data.RaceAttribute;
import net.zenmetor.bellamod.data.RaceSpecialization;
import net.zenmetor.bellamod.data.RaceTemplate;
import net.zenmetor.bellamod.data.RaceTemplateManager;
import net.zenmetor.bellamod.util.TextSanitizer;

/**
 * Handles the race selection step
 * 
 * This component provides the UI for selecting a character race and its associated options:
 * - Race selection button
 * - Base stat display
 * - Specialization selection (optional)
 * - Positive attribute selection (optional, costs PU)
 * - Negative attribute display (mandatory, no PU gain)
 * - Interactive tooltips for specializations and attributes
 * - Mouse wheel scrolling for race details
 */
public class RaceSelectionStepContent {
    
    // Reference to main screen and layout
    private final CharacterCreatorScreen screen;
    private final int leftPos;
    private final int topPos;
    private final int panelWidth;
    private final int panelHeight;
    
    // Race selection button
    private CycleButton<String> raceSelectionButton;
    
    // Scroll offset for race details
    private int scrollOffset = 0;
    
    // State getters/setters from main screen
    private final Supplier<RaceTemplate> selectedRaceGetter;
    private final Consumer<RaceTemplate> selectedRaceSetter;
    private final Supplier<String> selectedRaceIdGetter;
    private final Consumer<String> selectedRaceIdSetter;
    private final Supplier<String> selectedSpecializationIdGetter;
    private final Consumer<String> selectedSpecializationIdSetter;
    private final Supplier<Set<String>> selectedAttributeIdsGetter;
    private final Supplier<Integer> availablePointsGetter;
    private final java.util.function.Function<Integer, Integer> calculateTotalCost;
    private final Consumer<String> showErrorMessage;
    
    // Hovered specialization and attribute for tooltip display
    private RaceSpecialization hoveredSpecialization = null;
    private RaceAttribute hoveredAttribute = null;
    
    // Callbacks for the navigation buttons
    private final Runnable previousStepCallback;
    private final Runnable nextStepCallback;
    
    /**
     * Constructor for RaceSelectionStepContent
     * 
     * @param screen Reference to the main character creator screen
     * @param leftPos Left position of the content panel
     * @param topPos Top position of the content panel
     * @param panelWidth Width of the content panel
     * @param panelHeight Height of the content panel
     * @param selectedRaceGetter Getter for the currently selected race
     * @param selectedRaceSetter Setter for the selected race
     * @param selectedRaceIdGetter Getter for the selected race ID
     * @param selectedRaceIdSetter Setter for the selected race ID
     * @param selectedSpecializationIdGetter Getter for the selected specialization ID
     * @param selectedSpecializationIdSetter Setter for the selected specialization ID
     * @param selectedAttributeIdsGetter Getter for the selected attribute IDs
     * @param availablePointsGetter Getter for available points
     * @param calculateTotalCost Function to calculate total point cost
     * @param showErrorMessage Consumer to show error messages
     * @param previousStepCallback Callback for previous step button
     * @param nextStepCallback Callback for next step button
     */
    public RaceSelectionStepContent(
            CharacterCreatorScreen screen,
            int leftPos,
            int topPos,
            int panelWidth,
            int panelHeight,
            Supplier<RaceTemplate> selectedRaceGetter,
            Consumer<RaceTemplate> selectedRaceSetter,
            Supplier<String> selectedRaceIdGetter,
            Consumer<String> selectedRaceIdSetter,
            Supplier<String> selectedSpecializationIdGetter,
            Consumer<String> selectedSpecializationIdSetter,
            Supplier<Set<String>> selectedAttributeIdsGetter,
            Supplier<Integer> availablePointsGetter,
            java.util.function.Function<Integer, Integer> calculateTotalCost,
            Consumer<String> showErrorMessage,
            Runnable previousStepCallback,
            Runnable nextStepCallback) {
        
        this.screen = screen;
        this.leftPos = leftPos;
        this.topPos = topPos;
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
        
        this.selectedRaceGetter = selectedRaceGetter;
        this.selectedRaceSetter = selectedRaceSetter;
        this.selectedRaceIdGetter = selectedRaceIdGetter;
        this.selectedRaceIdSetter = selectedRaceIdSetter;
        this.selectedSpecializationIdGetter = selectedSpecializationIdGetter;
        this.selectedSpecializationIdSetter = selectedSpecializationIdSetter;
        this.selectedAttributeIdsGetter = selectedAttributeIdsGetter;
        this.availablePointsGetter = availablePointsGetter;
        this.calculateTotalCost = calculateTotalCost;
        this.showErrorMessage = showErrorMessage;
        this.previousStepCallback = previousStepCallback;
        this.nextStepCallback = nextStepCallback;
    }
    
    /**
     * Initializes the race selection UI components
     * Creates race selection button and navigation buttons
     */
    public void init() {
        // Reset scroll offset when entering this step
        scrollOffset = 0;
        
        RaceTemplateManager manager = RaceTemplateManager.getInstance();
        
        // Build list of available race IDs
        Collection<RaceTemplate> races = manager.getAll();
        List<String> availableRaceIds = new ArrayList<>();
        
        // Sort races alphabetically by name
        List<RaceTemplate> raceList = new ArrayList<>(races);
        // Ordering uses the name with legacy formatting stripped and lowercased, so colour codes
        // and letter case do not affect position.
        raceList.sort(Comparator.comparing(r -> TextSanitizer.stripLegacyFormatting(r.getName()).toLowerCase()));
        
        for (RaceTemplate race : raceList) {
            availableRaceIds.add(race.getId());
        }
        
        // Add empty option as first element
        // The empty entry goes first so the player can return to no race. It is added even when
        // no race exists, since the button needs at least one value.
        availableRaceIds.add(0, "");
        
        // Get currently selected race ID (or empty string if none)
        String currentRaceId = selectedRaceIdGetter.get() != null ? selectedRaceIdGetter.get() : "";
        // A stored ID that is not in the list falls back to the empty entry, so the button does
        // not start on a value outside its list.
        if (!availableRaceIds.contains(currentRaceId)) {
            currentRaceId = "";
        }
        
        // Create race selection CycleButton
        raceSelectionButton = CycleButton.<String>m_168894_(raceId -> {
            // A null or empty ID shows the "none" label. An ID with no template behind it shows
            // the raw ID instead.
            if (raceId == null || raceId.isEmpty()) {
                return Component.m_237115_("bellamod.character.creation.race.none");
            }
            RaceTemplate race = manager.get(raceId);
            return race != null ? Component.m_237113_(TextSanitizer.stripLegacyFormatting(race.getName())) : Component.m_237113_(raceId);
        })
        .m_232502_(availableRaceIds)
        .m_168948_(currentRaceId)
        .m_168936_(
            leftPos + 20,
            topPos + 70,
            panelWidth - 40,
            20,
            Component.m_237115_("bellamod.character.creation.race"),
            (button, raceId) -> {
                // Apply the chosen race and reset the dependent selections
                if (raceId != null && !raceId.isEmpty()) {
                    RaceTemplate race = manager.get(raceId);
                    // An ID whose template is no longer found leaves the previous race and
                    // selections untouched, though the scroll below still resets.
                    if (race != null) {
                        selectedRaceSetter.accept(race);
                        selectedRaceIdSetter.accept(raceId);
                        
                        // Reset specialization and auto-select all negative attributes
                        selectedSpecializationIdSetter.accept(null);
                        // The set is cleared and refilled in place. This only takes effect if the
                        // getter hands back the set the screen keeps, not a copy.
                        selectedAttributeIdsGetter.get().clear();
                        // Auto-select all negative attributes (they are mandatory)
                        for (RaceAttribute negAttr : race.getNegativeAttributes()) {
                            // The new race's negative attributes go straight into the selection
                            // because they cannot be toggled. mouseClicked only handles
                            // specialization and positive rows.
                            selectedAttributeIdsGetter.get().add(negAttr.getId());
                        }
                    }
                } else {
                    // Choosing the empty entry clears the race and every dependent selection,
                    // which makes validate() return false.
                    selectedRaceSetter.accept(null);
                    selectedRaceIdSetter.accept(null);
                    selectedSpecializationIdSetter.accept(null);
                    selectedAttributeIdsGetter.get().clear();
                }
                // Reset scroll when race changes
                scrollOffset = 0;
            }
        );
        // Widgets are registered on the screen on each init. Only the race button is also kept in
        // a field.
        screen.addPublicWidget(raceSelectionButton);
        
        // Back button
        Button backButton = Button.m_253074_(
            Component.m_237115_("bellamod.character.creation.back"),
            button -> previousStepCallback.run()
        )
        .m_252987_(leftPos + 20, topPos + panelHeight - 30, 80, 20)
        .m_253136_();
        screen.addPublicWidget(backButton);
        
        // Next button
        Button nextButton = Button.m_253074_(
            Component.m_237115_("bellamod.character.creation.next"),
            button -> nextStepCallback.run()
        )
        .m_252987_(leftPos + panelWidth - 100, topPos + panelHeight - 30, 80, 20)
        .m_253136_();
        screen.addPublicWidget(nextButton);
    }
    
    /**
     * Renders the race selection UI and details
     * Shows race information, specializations, and attributes with tooltips
     */
    public void render(@Nonnull GuiGraphics g, int mouseX, int mouseY) {
        net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.m_91087_().f_91062_;
        
        // Display instructional text with word wrapping
        int infoY = topPos + 35;
        String descText = Component.m_237115_("bellamod.character.creation.race_selection.description").getString();
        List<net.minecraft.util.FormattedCharSequence> descLines = font.m_92923_(Component.m_237113_(descText), panelWidth - 40);
        for (net.minecraft.util.FormattedCharSequence line : descLines) {
            g.m_280649_(font, line, leftPos + 20, infoY, 0xAAAAAA, false);
            infoY += font.f_92710_ + 2;
        }
        
        // Display remaining points summary
        int remainingPoints = availablePointsGetter.get() - calculateTotalCost.apply(0);
        String pointsText = Component.m_237110_("bellamod.character.creation.remaining_points", remainingPoints).getString();
        g.m_280056_(font, pointsText, leftPos + 20, infoY + 4, 0x55FF55, false);
        
        // Display selected race details in tooltip-style scrollable area
        int detailAreaTop = infoY + 50;
        // With no race, nothing is drawn below the points line and no clip region is opened.
        RaceTemplate selectedRace = selectedRaceGetter.get();
        if (selectedRace != null) {
            int detailAreaBottom = topPos + panelHeight - 35;
            
            // Enable scissor for scrolling
            g.m_280588_(leftPos + 18, detailAreaTop, leftPos + panelWidth - 18, detailAreaBottom);
            
            // Reset hovered states
            hoveredSpecialization = null;
            hoveredAttribute = null;
            
            int y = detailAreaTop - scrollOffset;
            
            // Base stats section
            if (y >= detailAreaTop - 12 && y < detailAreaBottom) {
                g.m_280614_(font, Component.m_237115_("bellamod.character.creation.base_stats"), leftPos + 20, y, 0xAAAAAA, false);
            }
            y += 12;
            
            if (y >= detailAreaTop - 12 && y < detailAreaBottom) {
                // Stat columns sit at fixed offsets of 30, 120 and 210 from leftPos and do not
                // scale with panelWidth.
                g.m_280056_(font, Component.m_237115_("bellamod.character.creation.strength").getString() + ": " + selectedRace.getBaseStrength(), leftPos + 30, y, 0xFFFFFF, false);
                g.m_280056_(font, Component.m_237115_("bellamod.character.creation.agility").getString() + ": " + selectedRace.getBaseAgility(), leftPos + 120, y, 0xFFFFFF, false);
                g.m_280056_(font, Component.m_237115_("bellamod.character.creation.intelligence").getString() + ": " + selectedRace.getBaseIntelligence(), leftPos + 210, y, 0xFFFFFF, false);
            }
            y += 20;
            
            // Specializations section (optional)
            List<RaceSpecialization> specs = selectedRace.getSpecializations();
            if (!specs.isEmpty()) {
                if (y >= detailAreaTop - 12 && y < detailAreaBottom) {
                    g.m_280614_(font, Component.m_237115_("bellamod.character.creation.specializations"), leftPos + 20, y, 0xAAAAAA, false);
                }
                y += 12;
                
                for (RaceSpecialization spec : specs) {
                    boolean isSelected = spec.getId().equals(selectedSpecializationIdGetter.get());
                    // Only a row whose top edge lies inside the area can be hovered, so rows
                    // clipped at the top give no tooltip.
                    boolean isVisible = y >= detailAreaTop && y < detailAreaBottom;
                    boolean isHovered = isVisible && mouseX >= leftPos + 20 && mouseX < leftPos + panelWidth - 20 &&
                                       mouseY >= y && mouseY < y + 14;
                    
                    // Highlight on hover
                    if (isHovered) {
                        hoveredSpecialization = spec;
                        // The highlight is drawn only when its bottom edge also fits above
                        // detailAreaBottom.
                        if (y >= detailAreaTop && y + 12 < detailAreaBottom) {
                            g.m_280509_(leftPos + 20, y - 2, leftPos + panelWidth - 20, y + 12, 0x33FFFFFF);
                        }
                    }
                    
                    // A row starts drawing up to 14 px above the top, one row step, so the clip
                    // cuts it gradually.
                    if (y >= detailAreaTop - 14 && y < detailAreaBottom) {
                        int specColor = isSelected ? 0xFF55FF55 : 0xFFFFFF;
                        String indicator = isSelected ? Component.m_237115_("bellamod.character.creation.indicator.selected").getString() : Component.m_237115_("bellamod.character.creation.indicator.unselected").getString();
                        String specText = indicator + TextSanitizer.stripLegacyFormatting(spec.getName()) + " " + Component.m_237110_("bellamod.character.creation.cost_format", spec.getPuCost()).getString();
                        g.m_280056_(font, specText, leftPos + 30, y, specColor, false);
                    }
                    y += 14;
                }
            }
            
            // Positive attributes section (optional)
            List<RaceAttribute> posAttrs = selectedRace.getPositiveAttributes();
            if (!posAttrs.isEmpty()) {
                y += 5;
                if (y >= detailAreaTop - 12 && y < detailAreaBottom) {
                    g.m_280614_(font, Component.m_237115_("bellamod.character.creation.positive_attributes"), leftPos + 20, y, 0x55FF55, false);
                }
                y += 12;
                
                Set<String> selectedAttributeIds = selectedAttributeIdsGetter.get();
                
                for (RaceAttribute attr : posAttrs) {
                    boolean isSelected = selectedAttributeIds.contains(attr.getId());
                    boolean isVisible = y >= detailAreaTop && y < detailAreaBottom;
                    boolean isHovered = isVisible && mouseX >= leftPos + 20 && mouseX < leftPos + panelWidth - 20 &&
                                       mouseY >= y && mouseY < y + 14;
                    
                    // Highlight on hover
                    if (isHovered) {
                        hoveredAttribute = attr;
                        if (y >= detailAreaTop && y + 12 < detailAreaBottom) {
                            g.m_280509_(leftPos + 20, y - 2, leftPos + panelWidth - 20, y + 12, 0x33FFFFFF);
                        }
                    }
                    
                    if (y >= detailAreaTop - 14 && y < detailAreaBottom) {
                        int attrColor = isSelected ? 0xFF55FF55 : 0xFFFFFF;
                        String indicator = isSelected ? Component.m_237115_("bellamod.character.creation.indicator.selected").getString() : Component.m_237115_("bellamod.character.creation.indicator.unselected").getString();
                        String attrText = indicator + TextSanitizer.stripLegacyFormatting(attr.getName()) + " " + Component.m_237110_("bellamod.character.creation.cost_format", attr.getPuCost()).getString();
                        g.m_280056_(font, attrText, leftPos + 30, y, attrColor, false);
                    }
                    y += 14;
                }
            }
            
            // Negative attributes section (mandatory, no PU gain, display only)
            List<RaceAttribute> negAttrs = selectedRace.getNegativeAttributes();
            if (!negAttrs.isEmpty()) {
                y += 5;
                if (y >= detailAreaTop - 12 && y < detailAreaBottom) {
                    g.m_280614_(font, Component.m_237115_("bellamod.character.creation.negative_attributes"), leftPos + 20, y, 0xFF5555, false);
                }
                y += 12;
                
                for (RaceAttribute attr : negAttrs) {
                    boolean isVisible = y >= detailAreaTop && y < detailAreaBottom;
                    boolean isHovered = isVisible && mouseX >= leftPos + 20 && mouseX < leftPos + panelWidth - 20 &&
                                       mouseY >= y && mouseY < y + 14;
                    
                    // Highlight on hover
                    if (isHovered) {
                        hoveredAttribute = attr;
                        if (y >= detailAreaTop && y + 12 < detailAreaBottom) {
                            g.m_280509_(leftPos + 20, y - 2, leftPos + panelWidth - 20, y + 12, 0x33FFFFFF);
                        }
                    }
                    
                    if (y >= detailAreaTop - 14 && y < detailAreaBottom) {
                        // Negative attributes are always selected (mandatory)
                        String indicator = Component.m_237115_("bellamod.character.creation.indicator.selected").getString();
                        String attrText = indicator + TextSanitizer.stripLegacyFormatting(attr.getName()) + " " + Component.m_237115_("bellamod.character.creation.mandatory_label").getString();
                        g.m_280056_(font, attrText, leftPos + 30, y, 0xFF5555, false);
                    }
                    y += 14;
                }
            }
            
            // This closes the clip region opened above. Tooltips are drawn after this point so
            // they are not cut to the detail area.
            g.m_280618_();
        }
        
        // Render tooltips for hovered items (after scissor is disabled)
        if (hoveredSpecialization != null) {
            List<Component> tooltip = buildSpecializationTooltip(hoveredSpecialization);
            g.m_280677_(font, tooltip, Optional.empty(), mouseX, mouseY);
        } else if (hoveredAttribute != null && hoveredSpecialization == null) {
            List<Component> tooltip = buildAttributeTooltip(hoveredAttribute);
            g.m_280677_(font, tooltip, Optional.empty(), mouseX, mouseY);
        }
    }
    
    /**
     * Handles mouse clicks for specialization and attribute selection
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only button 0 is handled. Other buttons return false so the click can go elsewhere.
        if (button != 0) { // Only handle left clicks
            return false;
        }
        
        RaceTemplate selectedRace = selectedRaceGetter.get();
        if (selectedRace == null) {
            return false;
        }
        
        net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.m_91087_().f_91062_;
        
        // Calculate starting Y position (same as in render method)
        int infoY = topPos + 35;
        String descText = Component.m_237115_("bellamod.character.creation.race_selection.description").getString();
        List<net.minecraft.util.FormattedCharSequence> descLines = font.m_92923_(Component.m_237113_(descText), panelWidth - 40);
        for (net.minecraft.util.FormattedCharSequence line : descLines) {
            infoY += font.f_92710_ + 2;
        }
        
        int detailAreaTop = infoY + 50;
        int detailAreaBottom = topPos + panelHeight - 35;
        
        // Check if click is within detail area
        if (mouseX < leftPos + 20 || mouseX >= leftPos + panelWidth - 20 ||
            mouseY < detailAreaTop || mouseY >= detailAreaBottom) {
            return false;
        }
        
        // Calculate positions accounting for scroll
        int y = detailAreaTop - scrollOffset;
        
        // Skip base stats section
        y += 12; // "Base Stats:" header
        y += 20; // Skip stats line + spacing
        
        // Specializations section
        List<RaceSpecialization> specs = selectedRace.getSpecializations();
        if (!specs.isEmpty()) {
            y += 12; // "Specializations:" header
            
            for (RaceSpecialization spec : specs) {
                if (mouseY >= y && mouseY < y + 14) {
                    // Clicked on this specialization
                    String currentSpecId = selectedSpecializationIdGetter.get();
                    if (spec.getId().equals(currentSpecId)) {
                        // Deselect
                        selectedSpecializationIdSetter.accept(null);
                    } else {
                        // Check if we can afford this specialization
                        int currentCost = calculateTotalCost.apply(0);
                        int newCost = currentCost;
                        
                        // Remove cost of previously selected spec if any
                        if (currentSpecId != null) {
                            for (RaceSpecialization oldSpec : specs) {
                                if (oldSpec.getId().equals(currentSpecId)) {
                                    // The old specialization's cost is taken back out of the
                                    // current total before the new one is added, so switching
                                    // swaps costs instead of stacking them. Example: a total of 8
                                    // that holds an old spec costing 3, plus a new spec costing 5,
                                    // gives 8 - 3 + 5 = 10, accepted when 10 points are available.
                                    newCost -= oldSpec.getPuCost();
                                    break;
                                }
                            }
                        }
                        
                        // Add cost of new spec
                        newCost += spec.getPuCost();
                        
                        if (newCost <= availablePointsGetter.get()) {
                            selectedSpecializationIdSetter.accept(spec.getId());
                        } else {
                            showErrorMessage.accept(Component.m_237115_("bellamod.character.creation.insufficient_points").getString());
                        }
                    }
                    // A click on a row is consumed even when the choice is refused for lack of
                    // points.
                    return true;
                }
                y += 14;
            }
        }
        
        // Positive attributes section
        List<RaceAttribute> posAttrs = selectedRace.getPositiveAttributes();
        if (!posAttrs.isEmpty()) {
            y += 5; // Spacing
            y += 12; // "Positive Attributes:" header
            
            Set<String> selectedAttributeIds = selectedAttributeIdsGetter.get();
            
            for (RaceAttribute attr : posAttrs) {
                if (mouseY >= y && mouseY < y + 14) {
                    // Clicked on this attribute
                    if (selectedAttributeIds.contains(attr.getId())) {
                        // Deselect
                        selectedAttributeIds.remove(attr.getId());
                    } else {
                        // Check if we can afford this attribute
                        int currentCost = calculateTotalCost.apply(0);
                        // Only the new attribute's cost is added to the current total. Example:
                        // with a total of 6 and 10 points available, a cost of 4 gives 10 and is
                        // accepted, while a cost of 5 is refused with an error.
                        int newCost = currentCost + attr.getPuCost();
                        
                        if (newCost <= availablePointsGetter.get()) {
                            // Add attribute
                            selectedAttributeIds.add(attr.getId());
                        } else {
                            showErrorMessage.accept(Component.m_237115_("bellamod.character.creation.insufficient_points").getString());
                        }
                    }
                    return true;
                }
                y += 14;
            }
        }
        
        // Clicks on the negative section fall through to here, since those rows are display only.
        return false;
    }
    
    /**
     * Handles mouse wheel scrolling for race details
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.m_91087_().f_91062_;
        
        // Check if mouse is over the detail content area and we have a selected race
        RaceTemplate selectedRace = selectedRaceGetter.get();
        if (selectedRace != null) {
            // Calculate detail area position
            int infoY = topPos + 35;
            String descText = Component.m_237115_("bellamod.character.creation.race_selection.description").getString();
            List<net.minecraft.util.FormattedCharSequence> descLines = font.m_92923_(Component.m_237113_(descText), panelWidth - 40);
            for (net.minecraft.util.FormattedCharSequence line : descLines) {
                infoY += font.f_92710_ + 2;
            }
            int detailAreaTop = infoY + 50;
            int detailAreaBottom = topPos + panelHeight - 35;
            
            // The scroll hit area uses the 18 px inset of the clip rectangle, 2 px wider on each
            // side than the click area.
            if (mouseX >= leftPos + 18 && mouseX < leftPos + panelWidth - 18 &&
                mouseY >= detailAreaTop && mouseY < detailAreaBottom) {
                // Calculate actual content height to prevent over-scrolling
                int maxDetailScroll = Math.max(0, calculateRaceDetailHeight() - (detailAreaBottom - detailAreaTop));
                // The wheel delta is scaled by 10 and subtracted, so a positive delta moves back
                // toward the top. The result is clamped to 0..maxDetailScroll. Example: offset 40,
                // delta -1, limit 45 gives 50, which is clamped to 45.
                scrollOffset = (int)Math.max(0.0, Math.min(maxDetailScroll, scrollOffset - delta * 10.0));
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Calculates the total height of the race detail content for scrolling
     */
    private int calculateRaceDetailHeight() {
        RaceTemplate selectedRace = selectedRaceGetter.get();
        if (selectedRace == null) {
            return 0;
        }
        
        // This height is summed separately from the row steps used in render and mouseClicked, so
        // any change to a header, gap or row height there needs the matching change here or the
        // scroll limit drifts. Example: two specializations, three positive and one negative
        // attribute give 32 + 40 + 59 + 31 = 162.
        int height = 0;  // Rows start at the top of the area
        
        // Base stats section
        height += 12;  // "Base Stats:" header
        height += 12;  // Stats line
        height += 8;  // Spacing after stats
        
        // Specializations section
        List<RaceSpecialization> specs = selectedRace.getSpecializations();
        if (!specs.isEmpty()) {
            height += 12;  // "Specializations:" header
            height += specs.size() * 14;  // Each specialization
        }
        
        // Positive attributes section
        List<RaceAttribute> posAttrs = selectedRace.getPositiveAttributes();
        if (!posAttrs.isEmpty()) {
            height += 5;   // Spacing
            height += 12;  // "Positive Attributes:" header
            height += posAttrs.size() * 14;  // Each positive attribute
        }
        
        // Negative attributes section
        List<RaceAttribute> negAttrs = selectedRace.getNegativeAttributes();
        if (!negAttrs.isEmpty()) {
            height += 5;   // Spacing
            height += 12;  // "Negative Attributes:" header
            height += negAttrs.size() * 14;  // Each negative attribute
        }
        
        return height;
    }
    
    /**
     * Validates the race selection step
     * Ensures a race is selected before allowing progression
     * 
     * @return true if race is selected, false otherwise
     */
    public boolean validate() {
        // Only the race is required here. Specialization and positive attributes stay optional.
        return selectedRaceGetter.get() != null;
    }
    
    /**
     * Builds tooltip for race specialization
     * Displays name, description, PU cost, stat bonuses, abilities and restrictions
     */
    public List<Component> buildSpecializationTooltip(RaceSpecialization spec) {
        List<Component> tooltip = new ArrayList<>();
        
        // Header with specialization name
        tooltip.add(Component.m_237113_(TextSanitizer.colorizeLegacy(spec.getName())).m_130938_(style -> style.m_131136_(true)));
        
        // Description
        String desc = TextSanitizer.colorizeLegacy(spec.getDescription());
        // An empty description adds no line, so the cost line follows the name directly.
        if (!desc.isEmpty()) {
            tooltip.add(Component.m_237113_(desc));
        }
        tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.cost", spec.getPuCost()));
        
        // Stat bonuses (if any)
        if (spec.getStrengthBonus() != 0 || spec.getAgilityBonus() != 0 || spec.getIntelligenceBonus() != 0) {
            tooltip.add(Component.m_237115_("bellamod.character.creation.tooltip.stat_bonuses"));
            if (spec.getStrengthBonus() != 0) {
                // "+" is added only to positive bonuses, since negative values carry their own
                // minus. Zero bonuses are left out entirely.
                tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.stat_value",
                    Component.m_237115_("bellamod.character.creation.strength").getString(),
                    (spec.getStrengthBonus() > 0 ? "+" : ""),
                    spec.getStrengthBonus()));
            }
            if (spec.getAgilityBonus() != 0) {
                tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.stat_value",
                    Component.m_237115_("bellamod.character.creation.agility").getString(),
                    (spec.getAgilityBonus() > 0 ? "+" : ""),
                    spec.getAgilityBonus()));
            }
            if (spec.getIntelligenceBonus() != 0) {
                tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.stat_value",
                    Component.m_237115_("bellamod.character.creation.intelligence").getString(),
                    (spec.getIntelligenceBonus() > 0 ? "+" : ""),
                    spec.getIntelligenceBonus()));
            }
        }
        
        // Abilities (if any)
        if (spec.getAbilities() != null && spec.getAbilities().length > 0) {
            tooltip.add(Component.m_237115_("bellamod.character.creation.tooltip.abilities"));
            for (String ability : spec.getAbilities()) {
                tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.bullet_item", ability));
            }
        }
        
        // Restrictions (if any)
        if (spec.getRestrictions() != null && spec.getRestrictions().length > 0) {
            tooltip.add(Component.m_237115_("bellamod.character.creation.tooltip.restrictions"));
            for (String restriction : spec.getRestrictions()) {
                tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.bullet_item", restriction));
            }
        }
        
        return tooltip;
    }
    
    /**
     * Builds tooltip for race attribute
     * Displays name, description, type (positive/negative), PU cost, stat bonuses and prerequisites
     */
    public List<Component> buildAttributeTooltip(RaceAttribute attr) {
        List<Component> tooltip = new ArrayList<>();
        
        // Header with attribute name
        Component typeLabel = attr.isPositive() ? 
            Component.m_237115_("bellamod.character.creation.tooltip.positive") : 
            Component.m_237115_("bellamod.character.creation.tooltip.negative");
        
        tooltip.add(
            Component.m_237113_(TextSanitizer.colorizeLegacy(attr.getName()))
                .m_130946_(" (")
                .m_7220_(typeLabel)
                .m_130946_(")")
                .m_130938_(style -> style.m_131136_(true))
        );
        
        // Description
        String desc = TextSanitizer.colorizeLegacy(attr.getDescription());
        if (!desc.isEmpty()) {
            tooltip.add(Component.m_237113_(desc));
        }
        // Positive attributes list their cost. Negative ones show the mandatory label instead,
        // matching their fixed selection.
        if (attr.isPositive()) {
            tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.cost", attr.getPuCost()));
        } else {
            tooltip.add(Component.m_237115_("bellamod.character.creation.tooltip.mandatory"));
        }
        
        // Stat bonuses (if any)
        if (attr.getStrengthBonus() != 0 || attr.getAgilityBonus() != 0 || attr.getIntelligenceBonus() != 0) {
            tooltip.add(Component.m_237115_("bellamod.character.creation.tooltip.stat_bonuses"));
            if (attr.getStrengthBonus() != 0) {
                tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.stat_value",
                    Component.m_237115_("bellamod.character.creation.strength").getString(),
                    (attr.getStrengthBonus() > 0 ? "+" : ""),
                    attr.getStrengthBonus()));
            }
            if (attr.getAgilityBonus() != 0) {
                tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.stat_value",
                    Component.m_237115_("bellamod.character.creation.agility").getString(),
                    (attr.getAgilityBonus() > 0 ? "+" : ""),
                    attr.getAgilityBonus()));
            }
            if (attr.getIntelligenceBonus() != 0) {
                tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.stat_value",
                    Component.m_237115_("bellamod.character.creation.intelligence").getString(),
                    (attr.getIntelligenceBonus() > 0 ? "+" : ""),
                    attr.getIntelligenceBonus()));
            }
        }
        
        // Prerequisites (if any)
        if (attr.getPrerequisites() != null && attr.getPrerequisites().length > 0) {
            tooltip.add(Component.m_237115_("bellamod.character.creation.tooltip.prerequisites"));
            for (String prereq : attr.getPrerequisites()) {
                tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.bullet_item", prereq));
            }
        }
        
        return tooltip;
    }
}
