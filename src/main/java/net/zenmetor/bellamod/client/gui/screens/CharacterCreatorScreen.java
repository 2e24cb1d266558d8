/*
 * Runs a four-step character creation wizard on the client: general info, race selection,
 * abilities, then confirmation. The screen keeps all form state in its own fields. Each time
 * m_7856_ runs, the object for the current step is built again and given getter and setter lambdas
 * over those fields, so values survive moving between steps. Points spent are worked out centrally
 * by calculateTotalCost and handed to the steps as callbacks, together with the available budget.
 * nextStep and previousStep change currentStep and run m_7856_ again; the last step calls
 * submitCharacter, which packs the fields into one packet for the server and then calls m_7379_.
 */
package net.zenmetor.bellamod.client.gui.screens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.zenmetor.bellamod.client.ClientCharacterDataCache;
import net.zenmetor.bellamod.client.ClientServerConfigCache;
import net.zenmetor.bellamod.client.gui.extensions.AbilitiesStepContent;
import net.zenmetor.bellamod.client.gui.extensions.ConfirmationStepContent;
import net.zenmetor.bellamod.client.gui.extensions.GenericInfoStepContent;
import net.zenmetor.bellamod.client.gui.extensions.RaceSelectionStepContent;
import net.zenmetor.bellamod.data.AbilityTemplate;
import net.zenmetor.bellamod.data.AbilityTemplateManager;
import net.zenmetor.bellamod.data.PlayerCharacterData;
import net.zenmetor.bellamod.data.RaceAttribute;
import net.zenmetor.bellamod.data.RaceSpecialization;
import net.zenmetor.bellamod.data.RaceTemplate;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.RequestInitialSkillPointsPacket;
import net.zenmetor.bellamod.network.packets.SubmitCharacterCreationPacket;

/**
 * Glowny ekran kreatora postaci (multi-step)
 */
@SuppressWarnings("null")
public class CharacterCreatorScreen extends Screen {

    /**
     * Fixed panel size in pixels; it is passed to every step object, so all step content is laid
     * out against these dimensions and leftPos/topPos.
     */
    private static final int PANEL_WIDTH = 400;
    private static final int PANEL_HEIGHT = 380;

    /**
     * Top-left corner of the centred panel, computed again on every m_7856_ run.
     */
    private int leftPos, topPos;

    // Current step
    private int currentStep = 0;
    /**
     * These indices are both the values of currentStep and the order of the wizard: nextStep and
     * previousStep move by one between 0 and STEP_CONFIRMATION, and the step indicator shows index
     * + 1 of a fixed 4.
     */
    private static final int STEP_GENERIC_INFO = 0;
    private static final int STEP_RACE_SELECTION = 1;
    private static final int STEP_ABILITIES = 2;
    private static final int STEP_CONFIRMATION = 3;

    // Step content handlers
    private GenericInfoStepContent genericInfoStep;
    /**
     * Step objects stay assigned after their step is left; the confirmation step uses the last
     * genericInfoStep and raceSelectionStep instances for text fallbacks and tooltips.
     */
    private RaceSelectionStepContent raceSelectionStep;
    private AbilitiesStepContent abilitiesStep;
    private ConfirmationStepContent confirmationStep;

    // Cached form data (for restoring state when navigating back)
    private String cachedName = "";
    /**
     * Form text lives here rather than in the step widgets because step objects are replaced on
     * every rebuild; the generic-info step writes these fields through its setters.
     */
    private String cachedLastname = "";
    private String cachedAge = "";
    private String cachedLooksAge = "";
    private String cachedDateOfBirth = "";
    private String cachedForumUrl = "";
    private String cachedDescription = "";
    private String cachedPersonality = "";
    private String cachedAppearance = "";
    private String cachedOocNotes = "";

    // Race selection state
    private RaceTemplate selectedRace;
    private String selectedRaceId;
    private String selectedSpecializationId;
    /**
     * Only a getter for this set is passed to the steps, so any change they make is made on this
     * same instance.
     */
    private final Set<String> selectedAttributeIds = new HashSet<>();
    /**
     * Point budget; the starting 35 is overwritten from ClientServerConfigCache on each m_7856_
     * run and by updateInitialSkillPoints, and calculateTotalCost never compares against it.
     */
    private int availablePoints = 35;
    /**
     * Ensures the request packet goes out once per screen instance rather than on every rebuild.
     */
    private boolean configRequested = false;

    // Ability selection
    private final Map<String, Integer> selectedAbilities = new HashMap<>();

    // Error handling
    private String errorMessage = null;
    /**
     * Number of m_88315_ calls for which errorMessage stays visible.
     */
    private int errorMessageTimer = 0;

    public CharacterCreatorScreen() {
        super(Component.m_237115_("bellamod.character.creation.title"));
    }

    /**
     * Public wrapper for protected addRenderableWidget - used by step classes
     */
    public <T extends AbstractWidget> T addPublicWidget(T widget) {
        return m_142416_(widget);
    }

    /**
     * Public wrapper for protected removeWidget - used by step classes
     */
    public void removePublicWidget(AbstractWidget widget) {
        m_169411_(widget);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Centres the panel: f_96543_ 854 and f_96544_ 480 give leftPos (854-400)/2 = 227 and
        // topPos (480-380)/2 = 50; a window smaller than the panel gives negative offsets.
        this.leftPos = (this.f_96543_ - PANEL_WIDTH) / 2;
        this.topPos = (this.f_96544_ - PANEL_HEIGHT) / 2;

        // Request initial skill points from server (only once)
        if (!configRequested) {
            // Set before sending, so no later rebuild sends a second request; the reply is picked
            // up on a later m_7856_ run or through updateInitialSkillPoints.
            configRequested = true;
            // Get current cached value (may be default until server responds)
            availablePoints = ClientServerConfigCache.getInitialSkillPoints();
            // Send request to server
            NetworkHandler.sendToServer(new RequestInitialSkillPointsPacket());
        } else {
            // Update from cache in case server responded
            availablePoints = ClientServerConfigCache.getInitialSkillPoints();
        }

        // Clear and initialize current step
        this.m_169413_();
        // Only the step matching currentStep gets a fresh content object and widgets; the others
        // keep their old instances but get no drawing or input.
        initCurrentStep();
    }

    private void initCurrentStep() {
        switch (currentStep) {
            case STEP_GENERIC_INFO:
                // The generic-info step gets one setter and one getter per text field, plus
                // nextStep as its forward action and no back action.
                genericInfoStep = new GenericInfoStepContent(
                        this,
                        leftPos, topPos, PANEL_WIDTH, PANEL_HEIGHT,
                        // Setters to sync state
                        (v) -> cachedName = v,
                        (v) -> cachedLastname = v,
                        (v) -> cachedAge = v,
                        (v) -> cachedLooksAge = v,
                        (v) -> cachedDateOfBirth = v,
                        (v) -> cachedForumUrl = v,
                        (v) -> cachedDescription = v,
                        (v) -> cachedPersonality = v,
                        (v) -> cachedAppearance = v,
                        (v) -> cachedOocNotes = v,
                        // Getters to read cached state
                        () -> cachedName,
                        () -> cachedLastname,
                        () -> cachedAge,
                        () -> cachedLooksAge,
                        () -> cachedDateOfBirth,
                        () -> cachedForumUrl,
                        () -> cachedDescription,
                        () -> cachedPersonality,
                        () -> cachedAppearance,
                        () -> cachedOocNotes,
                        this::nextStep);
                genericInfoStep.init();
                break;

            case STEP_RACE_SELECTION:
                // calculateTotalCost ignores the lambda's argument; the lambda only fits it to the
                // function shape the step expects.
                raceSelectionStep = new RaceSelectionStepContent(
                        this,
                        leftPos, topPos, PANEL_WIDTH, PANEL_HEIGHT,
                        () -> selectedRace,
                        (v) -> selectedRace = v,
                        () -> selectedRaceId,
                        (v) -> selectedRaceId = v,
                        () -> selectedSpecializationId,
                        (v) -> selectedSpecializationId = v,
                        () -> selectedAttributeIds,
                        () -> availablePoints,
                        unused -> calculateTotalCost(),
                        this::showErrorMessage,
                        this::previousStep,
                        this::nextStep);
                raceSelectionStep.init();
                break;

            case STEP_ABILITIES:
                // The abilities step also gets calculateCumulativeAbilityCost, so it can price one
                // ability at a given level using the same summing rule as the total.
                abilitiesStep = new AbilitiesStepContent(
                        this,
                        leftPos, topPos, PANEL_WIDTH, PANEL_HEIGHT,
                        () -> selectedAbilities,
                        () -> availablePoints,
                        unused -> calculateTotalCost(),
                        this::calculateCumulativeAbilityCost,
                        this::showErrorMessage,
                        this::previousStep,
                        this::nextStep);
                abilitiesStep.init();
                break;

            case STEP_CONFIRMATION:
                // For description, appearance and OOC notes, an empty cached value falls back to
                // the live text of the last genericInfoStep, or "" if that step was never built;
                // tooltips come from the last race step, or an empty list if it was never built.
                confirmationStep = new ConfirmationStepContent(
                        this,
                        leftPos, topPos, PANEL_WIDTH, PANEL_HEIGHT,
                        () -> cachedName,
                        () -> cachedLastname,
                        () -> cachedAge,
                        () -> cachedLooksAge,
                        () -> cachedDateOfBirth,
                        () -> cachedForumUrl,
                        () -> cachedDescription.isEmpty() ? (genericInfoStep != null ? genericInfoStep.getDescription() : "") : cachedDescription,
                        () -> cachedPersonality,
                        () -> cachedAppearance.isEmpty() ? (genericInfoStep != null ? genericInfoStep.getAppearance() : "") : cachedAppearance,
                        () -> cachedOocNotes.isEmpty() ? (genericInfoStep != null ? genericInfoStep.getOocNotes() : "") : cachedOocNotes,
                        () -> selectedRace,
                        () -> selectedSpecializationId,
                        () -> selectedAttributeIds,
                        () -> selectedAbilities,
                        unused -> calculateTotalCost(),
                        this::calculateCumulativeAbilityCost,
                        (spec, unused) -> raceSelectionStep != null ? raceSelectionStep.buildSpecializationTooltip(spec)
                                : new ArrayList<>(),
                        (attr, unused) -> raceSelectionStep != null ? raceSelectionStep.buildAttributeTooltip(attr)
                                : new ArrayList<>(),
                        this::previousStep,
                        this::submitCharacter);
                confirmationStep.init();
                break;
        }
    }

    /**
     * Draws in this order: backdrop, bordered panel, title and step counter, the active step, the
     * error banner, then super last so its output lands above everything drawn here.
     */
    @Override
    public void m_88315_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draw background
        this.m_280273_(g);

        // Draw panel
        int bgColor = 0xFF2B2B2B;
        int borderColor = 0xFF000000;
        // Filling the whole panel black and then the area inset by 1 pixel with grey leaves a
        // 1-pixel black border.
        g.m_280509_(leftPos, topPos, leftPos + PANEL_WIDTH, topPos + PANEL_HEIGHT, borderColor);
        g.m_280509_(leftPos + 1, topPos + 1, leftPos + PANEL_WIDTH - 1, topPos + PANEL_HEIGHT - 1, bgColor);

        // Draw step title
        String title = getStepTitle();
        g.m_280056_(this.f_96547_, title, leftPos + 20, topPos + 10, 0xFFFFFF, false);

        // Draw step indicator
        String stepText = Component.m_237110_("bellamod.character.creation.step", currentStep + 1, 4).getString();
        int stepTextWidth = this.f_96547_.m_92895_(stepText);
        // Right-aligns the counter 20 pixels from the panel's right edge by subtracting its
        // measured width.
        g.m_280056_(this.f_96547_, stepText, leftPos + PANEL_WIDTH - stepTextWidth - 20, topPos + 10, 0xAAAAAA, false);

        // Render current step content
        switch (currentStep) {
            case STEP_GENERIC_INFO:
                if (genericInfoStep != null) {
                    genericInfoStep.render(g, mouseX, mouseY);
                }
                break;
            case STEP_RACE_SELECTION:
                if (raceSelectionStep != null) {
                    raceSelectionStep.render(g, mouseX, mouseY);
                }
                break;
            case STEP_ABILITIES:
                if (abilitiesStep != null) {
                    abilitiesStep.render(g, mouseX, mouseY);
                }
                break;
            case STEP_CONFIRMATION:
                if (confirmationStep != null) {
                    confirmationStep.render(g, mouseX, mouseY);
                }
                break;
        }

        // Render error message if active
        if (errorMessage != null && errorMessageTimer > 0) {
            // The banner sits 50 pixels above the panel bottom and is centred: a 120-pixel-wide
            // message starts at leftPos + (400-120)/2 = leftPos + 140.
            int errorY = topPos + PANEL_HEIGHT - 50;
            int errorWidth = this.f_96547_.m_92895_(errorMessage);
            int errorX = leftPos + (PANEL_WIDTH - errorWidth) / 2;

            // Draw semi-transparent dark background
            g.m_280509_(errorX - 2, errorY - 1, errorX + errorWidth + 2, errorY + 9, 0xCC000000);
            g.m_280056_(this.f_96547_, errorMessage, errorX, errorY, 0xFFFF5555, false);

            // The countdown runs inside the draw call, so the message lasts 100 drawn frames, not
            // a fixed time; at zero it is cleared so the check above fails on the next call.
            errorMessageTimer--;
            if (errorMessageTimer <= 0) {
                errorMessage = null;
            }
        }

        // Render widgets (buttons, text boxes, etc.)
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Any index outside the four steps gives an empty title.
     */
    private String getStepTitle() {
        switch (currentStep) {
            case STEP_GENERIC_INFO:
                return Component.m_237115_("bellamod.character.creation.step.generic_info").getString();
            case STEP_RACE_SELECTION:
                return Component.m_237115_("bellamod.character.creation.step.race_selection").getString();
            case STEP_ABILITIES:
                return Component.m_237115_("bellamod.character.creation.step.abilities").getString();
            case STEP_CONFIRMATION:
                return Component.m_237115_("bellamod.character.creation.step.confirmation").getString();
            default:
                return "";
        }
    }

    /**
     * Sums the points spent so far: the cost of the first specialization whose id matches
     * selectedSpecializationId, each positive attribute of the race whose id is in
     * selectedAttributeIds, and each chosen ability priced cumulatively up to its level. Ids that
     * match nothing in the race add nothing, and with no race selected only abilities count.
     */
    private int calculateTotalCost() {
        int cost = 0;

        if (selectedRace != null) {
            // Base specialization cost
            if (selectedSpecializationId != null) {
                for (RaceSpecialization spec : selectedRace.getSpecializations()) {
                    if (spec.getId().equals(selectedSpecializationId)) {
                        cost += spec.getPuCost();
                        break;
                    }
                }
            }

            // Attribute costs
            for (RaceAttribute attr : selectedRace.getPositiveAttributes()) {
                if (selectedAttributeIds.contains(attr.getId())) {
                    cost += attr.getPuCost();
                }
            }
        }

        // Ability costs (cumulative)
        for (Map.Entry<String, Integer> entry : selectedAbilities.entrySet()) {
            // Abilities unknown to AbilityTemplateManager are skipped. A specialization costing
            // 10, one attribute at 5 and an ability at level 2 with per-level costs 3 and 4 total
            // 10 + 5 + 7 = 22.
            AbilityTemplate ability = AbilityTemplateManager.getInstance().get(entry.getKey());
            if (ability != null) {
                cost += calculateCumulativeAbilityCost(ability, entry.getValue());
            }
        }

        return cost;
    }

    /**
     * Adds ability.calculateCost(i) for each level from 1 up to level, so level 3 costs
     * calculateCost(1) + calculateCost(2) + calculateCost(3); a level of 0 or below gives 0.
     */
    private int calculateCumulativeAbilityCost(AbilityTemplate ability, int level) {
        int totalCost = 0;
        for (int i = 1; i <= level; i++) {
            totalCost += ability.calculateCost(i);
        }
        return totalCost;
    }

    /**
     * Widgets handled by super come first. Only the race and abilities steps get the clicks left
     * over, and their answer is returned as is; for other steps, or a null step object, the result
     * is false.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Let parent handle widgets first
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }

        // Forward to current step for custom widgets (like ability tabs)
        switch (currentStep) {
            case STEP_RACE_SELECTION:
                if (raceSelectionStep != null) {
                    return raceSelectionStep.mouseClicked(mouseX, mouseY, button);
                }
                break;
            case STEP_ABILITIES:
                if (abilitiesStep != null) {
                    return abilitiesStep.mouseClicked(mouseX, mouseY, button);
                }
                break;
        }

        return false;
    }

    /**
     * The active step sees a scroll before super does, and its result is returned even when false,
     * so super only gets the event when the step object is null.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Forward to current step for scrollable content
        switch (currentStep) {
            case STEP_GENERIC_INFO:
                if (genericInfoStep != null) {
                    return genericInfoStep.mouseScrolled(mouseX, mouseY, delta);
                }
                break;
            case STEP_RACE_SELECTION:
                if (raceSelectionStep != null) {
                    return raceSelectionStep.mouseScrolled(mouseX, mouseY, delta);
                }
                break;
            case STEP_ABILITIES:
                if (abilitiesStep != null) {
                    return abilitiesStep.mouseScrolled(mouseX, mouseY, delta);
                }
                break;
            case STEP_CONFIRMATION:
                if (confirmationStep != null) {
                    return confirmationStep.mouseScrolled(mouseX, mouseY, delta);
                }
                break;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Moves forward only when the current step passes validation; on the confirmation step it does
     * nothing, because that step submits through submitCharacter.
     */
    private void nextStep() {
        if (validateCurrentStep()) {
            if (currentStep < STEP_CONFIRMATION) {
                currentStep++;
                this.m_7856_(); // Reinitialize for new step
            }
        }
    }

    /**
     * Going back skips validation, so a half-filled step can be left; the cached fields keep their
     * values.
     */
    private void previousStep() {
        if (currentStep > 0) {
            currentStep--;
            this.m_7856_(); // Reinitialize for previous step
        }
    }

    /**
     * Returns true whenever the step object is null and for steps without checks. On the generic
     * step, a failed validate() shows the name message if the name is blank, otherwise the age
     * message if the age is blank; if both are filled the step still fails but no message appears.
     */
    private boolean validateCurrentStep() {
        switch (currentStep) {
            case STEP_GENERIC_INFO:
                if (genericInfoStep != null && !genericInfoStep.validate()) {
                    // Determine specific error message
                    if (cachedName.trim().isEmpty()) {
                        showErrorMessage(Component.m_237115_("bellamod.character.creation.error.name_required").getString());
                    } else if (cachedAge.trim().isEmpty()) {
                        showErrorMessage(Component.m_237115_("bellamod.character.creation.error.age_required").getString());
                    }
                    return false;
                }
                return true;

            case STEP_RACE_SELECTION:
                if (raceSelectionStep != null && !raceSelectionStep.validate()) {
                    showErrorMessage(Component.m_237115_("bellamod.character.creation.error.race_required").getString());
                    return false;
                }
                return true;

            case STEP_ABILITIES:
                return true; // Abilities are optional

            default:
                return true;
        }
    }

    private void submitCharacter() {
        // Final validation
        if (!validateCurrentStep()) {
            return;
        }

        // Collect all data
        String name = cachedName.trim();
        String lastname = cachedLastname.trim();

        // The age is parsed without trimming: "" and " 25" both give 0. The looks-age falls back
        // to the parsed age, so an empty looks-age for age 30 becomes 30.
        int age = parseInt(cachedAge, 0);
        int looksAge = parseInt(cachedLooksAge, age);
        String dateOfBirth = cachedDateOfBirth.trim();
        String forumUrl = cachedForumUrl.trim();
        // Description, appearance and OOC notes are sent untrimmed and use the same fallback to
        // the step's live text as the confirmation view.
        String description = cachedDescription.isEmpty() && genericInfoStep != null ? genericInfoStep.getDescription()
                : cachedDescription;
        String personality = cachedPersonality.trim();
        String appearance = cachedAppearance.isEmpty() && genericInfoStep != null ? genericInfoStep.getAppearance()
                : cachedAppearance;
        String oocNotes = cachedOocNotes.isEmpty() && genericInfoStep != null ? genericInfoStep.getOocNotes()
                : cachedOocNotes;

        if (selectedRace == null) {
            showErrorMessage(Component.m_237115_("bellamod.character.creation.error.race_required").getString());
            return;
        }

        // The set is copied into a list for the packet; HashSet and HashMap iteration order is
        // unspecified, so the order of both lists can vary.
        List<String> attributeIds = new ArrayList<>(selectedAttributeIds);
        List<String> abilityIds = new ArrayList<>();

        // Convert ability map to list format (abilityId:level)
        for (Map.Entry<String, Integer> entry : selectedAbilities.entrySet()) {
            // Each ability becomes "id:level", so a key mapped to 2 becomes key + ":2".
            abilityIds.add(entry.getKey() + ":" + entry.getValue());
        }

        // Send packet
        NetworkHandler.sendToServer(new SubmitCharacterCreationPacket(
                name, lastname, age, looksAge, dateOfBirth, forumUrl,
                description, personality, appearance, oocNotes,
                selectedRace.getId(), selectedSpecializationId,
                attributeIds, abilityIds));

        // Close screen
        this.m_7379_();
    }

    /**
     * Returns defaultValue for any string that Integer.parseInt rejects, including empty,
     * space-padded or out-of-range input.
     */
    private int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private void showErrorMessage(String message) {
        this.errorMessage = message;
        this.errorMessageTimer = 100; // Counted down once per rendered frame
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Static method to check if player needs character creation
     */
    public static boolean shouldShowCreator() {
        // Missing cached data, or a race id that is null or empty, counts as a character not yet
        // created.
        PlayerCharacterData data = ClientCharacterDataCache.getData();
        if (data == null) {
            return true; // No data = needs creation
        }

        // Check if character has been created (raceId is set and not empty)
        return data.getRaceId() == null || data.getRaceId().isEmpty();
    }

    /**
     * Update available points from server config
     */
    public void updateInitialSkillPoints(int points) {
        // The open steps read availablePoints through a supplier, so this takes effect at once;
        // the next m_7856_ run replaces it with the cache value again.
        this.availablePoints = points;
    }
}
