/*
 * Runs the abilities step of a character creator, where the player picks abilities and cycles
 * their level against a point budget. init places a filter box and back/next buttons on the owning
 * screen. render, mouseClicked and mouseScrolled each rebuild the same layout from the wrapped
 * description height, then fetch the player's abilities and filter them by the box text; render
 * and mouseClicked also sort them by name, so a click lands on the row drawn under it. Selections
 * are read through the supplied getter, and mouseClicked mutates the map it returns. scrollOffset
 * is shared state: init and filter edits reset it to 0, and scrolling clamps it.
 */
package net.zenmetor.bellamod.client.gui.extensions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.zenmetor.bellamod.client.gui.screens.CharacterCreatorScreen;
import net.zenmetor.bellamod.data.AbilityTemplate;
import net.zenmetor.bellamod.data.AbilityTemplateManager;
import net.zenmetor.bellamod.util.TextSanitizer;

/**
 * Képességek kiválasztása és erősítése.
 */
public class AbilitiesStepContent {
    /**
     * Owning screen; every widget made here is registered on it through addPublicWidget.
     */
    private final CharacterCreatorScreen screen;
    /**
     * Panel origin and size are fixed at construction, and every x/y in init, render and the mouse
     * handlers is derived from them.
     */
    private final int leftPos;
    private final int topPos;
    private final int panelWidth;
    private final int panelHeight;
    /**
     * Stays null until init runs, so the handlers fall back to an empty filter before that.
     */
    private EditBox abilityFilterBox;
    /**
     * Pixel offset subtracted from the first row's y; mouseScrolled keeps it between 0 and the
     * list overflow.
     */
    private int scrollOffset = 0;
    /**
     * One row height, shared by drawing, hit-testing and the maximum-scroll calculation, so all
     * three agree.
     */
    private static final int ABILITY_ITEM_HEIGHT = 20;
    /**
     * Recomputed on every render and read only for the tooltip at the end of the same call.
     */
    private AbilityTemplate hoveredAbility = null;

    // A screenen lévő állapotok
    private final Supplier<Map<String, Integer>> selectedAbilitiesGetter;
    /**
     * Total point budget before any ability cost is subtracted.
     */
    private final Supplier<Integer> availablePointsGetter;
    /**
     * Always applied to 0 here; remaining points are this getter's budget minus the result.
     */
    private final Function<Integer, Integer> calculateTotalCost;
    /**
     * Cost of an ability at a given level; used for selected rows and for both branches of the
     * click check.
     */
    private final BiFunction<AbilityTemplate, Integer, Integer> calculateCumulativeAbilityCost;
    /**
     * Used only when adding an unselected ability fails for lack of points.
     */
    private final Consumer<String> showErrorMessage;
    private final Runnable previousStepCallback;
    private final Runnable nextStepCallback;

    /**
     * Only stores its arguments; no widget exists until init is called.
     */
    public AbilitiesStepContent(
            CharacterCreatorScreen screen,
            int leftPos,
            int topPos,
            int panelWidth,
            int panelHeight,
            Supplier<Map<String, Integer>> selectedAbilitiesGetter,
            Supplier<Integer> availablePointsGetter,
            Function<Integer, Integer> calculateTotalCost,
            BiFunction<AbilityTemplate, Integer, Integer> calculateCumulativeAbilityCost,
            Consumer<String> showErrorMessage,
            Runnable previousStepCallback,
            Runnable nextStepCallback) {
        this.screen = screen;
        this.leftPos = leftPos;
        this.topPos = topPos;
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
        this.selectedAbilitiesGetter = selectedAbilitiesGetter;
        this.availablePointsGetter = availablePointsGetter;
        this.calculateTotalCost = calculateTotalCost;
        this.calculateCumulativeAbilityCost = calculateCumulativeAbilityCost;
        this.showErrorMessage = showErrorMessage;
        this.previousStepCallback = previousStepCallback;
        this.nextStepCallback = nextStepCallback;
    }

    public void init() {
        // Starting at the top means a re-initialised step never shows a stale scroll position.
        scrollOffset = 0;

        Font font = Minecraft.m_91087_().f_91062_;

        // === SZŰRŐ ===
        abilityFilterBox = new EditBox(
                font,
                leftPos + 20,
                topPos + 84,
                panelWidth - 40,
                18,
                Component.m_237115_("bellamod.ability.selection.filter")
        );
        abilityFilterBox.m_94199_(256);
        // Whenever the box calls back with its text, the scroll resets, so a shorter filtered list
        // is not left scrolled past its end.
        abilityFilterBox.m_94151_(text -> scrollOffset = 0);
        // Registering on the screen is what lets the box be drawn and take input; this class never
        // draws it itself.
        screen.addPublicWidget(abilityFilterBox);

        // === NAVIGÁCIÓ ===
        Button backButton = Button.m_253074_(
                        Component.m_237115_("bellamod.character.creation.back"),
                        button -> previousStepCallback.run()
                )
                .m_252987_(leftPos + 20, topPos + panelHeight - 30, 80, 20)
                .m_253136_();
        // Back sits at the bottom-left, 80x20, 30 px above the panel bottom.
        screen.addPublicWidget(backButton);

        // x = leftPos + panelWidth - 100 so the 80 px button ends 20 px inside the right edge,
        // mirroring Back.
        Button nextButton = Button.m_253074_(
                        Component.m_237115_("bellamod.character.creation.next"),
                        button -> nextStepCallback.run()
                )
                .m_252987_(leftPos + panelWidth - 100, topPos + panelHeight - 30, 80, 20)
                .m_253136_();
        screen.addPublicWidget(nextButton);
    }

    /**
     * Draws the header text, the visible ability rows and a tooltip for the hovered row, in that
     * order, so the tooltip is drawn last.
     */
    public void render(@Nonnull GuiGraphics graphics, int mouseX, int mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;

        // === LEÍRÁS & INFORMÁCIÓ ===
        int infoY = topPos + 35;

        // Leírás (több sorban)
        String descText = Component.m_237115_("bellamod.character.creation.abilities.description").getString();
        // Each wrapped line moves infoY down by line height + 2; mouseClicked and mouseScrolled
        // repeat this arithmetic, so any layout change here must be copied there.
        List<FormattedCharSequence> descLines = font.m_92923_(Component.m_237113_(descText), panelWidth - 40);
        for (FormattedCharSequence line : descLines) {
            graphics.m_280649_(font, line, leftPos + 20, infoY, 0xAAAAAA, false);
            infoY += font.f_92710_ + 2;
        }

        // Elérhető pontok (szürke, bal oldalt)
        String availablePointsText = Component.m_237110_(
                "bellamod.character.creation.available_points",
                availablePointsGetter.get()
        ).getString();
        // Drawn 4 px below infoY while infoY itself only advances by line height + 2, so the next
        // line starts relative to the unshifted y.
        graphics.m_280056_(font, availablePointsText, leftPos + 20, infoY + 4, 0xAAAAAA, false);
        infoY += font.f_92710_ + 2;

        // Hátralévő pontok (zöld, jobb oldalt)
        int remainingPoints = availablePointsGetter.get() - calculateTotalCost.apply(0);
        // For example, 10 available and a total cost of 7 leaves 3; nothing clamps it, so it can
        // show a negative value.
        String pointsText = Component.m_237110_("bellamod.character.creation.remaining_points", remainingPoints).getString();
        int pointsTextWidth = font.m_92895_(pointsText);
        // Right-aligned: the text ends 20 px inside the panel's right edge whatever its width.
        graphics.m_280056_(font, pointsText, leftPos + panelWidth - 20 - pointsTextWidth, infoY + 4, 0x55FF55, false);
        infoY += 20;

        // === KÉPESSÉG LISTA ===
        int listStartY = infoY + 29;
        // The list ends 32 px above the panel bottom, just above the buttons placed at panelHeight
        // - 30.
        int listBottom = topPos + panelHeight - 32;

        // Lista keret
        graphics.m_280588_(leftPos + 18, listStartY, leftPos + panelWidth - 18, listBottom);

        // Képességek lekérdezése
        AbilityTemplateManager manager = AbilityTemplateManager.getInstance();
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // With no local player, null is passed on as the UUID.
        UUID playerUUID = player != null ? player.m_20148_() : null;

        // Copied into a new list because removeIf and sort below change it in place.
        Collection<AbilityTemplate> abilities = manager.getAllForPlayer(playerUUID);
        List<AbilityTemplate> abilityList = new ArrayList<>(abilities);

        // Filter alkalmazása
        String filterText = abilityFilterBox != null ? abilityFilterBox.m_94155_() : "";
        // Case-insensitive substring match on the formatting-stripped name or description; a row
        // stays if either contains the text, e.g. "fire" keeps "Fireball".
        if (!filterText.isEmpty()) {
            String lowerFilter = filterText.toLowerCase();
            abilityList.removeIf(template -> {
                String name = TextSanitizer.stripLegacyFormatting(template.getName());
                String description = TextSanitizer.stripLegacyFormatting(template.getDescription());
                return !name.toLowerCase().contains(lowerFilter) &&
                        !description.toLowerCase().contains(lowerFilter);
            });
        }

        // Rendezés név alapján
        abilityList.sort(Comparator.comparing(t -> TextSanitizer.stripLegacyFormatting(t.getName()).toLowerCase()));

        // Fetched once per frame; the same map serves every row and the tooltip.
        Map<String, Integer> selectedAbilities = selectedAbilitiesGetter.get();

        // Képességek renderelése
        hoveredAbility = null;
        // First row's y; with listStartY 150 and scrollOffset 40 it starts at 110, so the first
        // two rows fall above the frame.
        int y = listStartY - scrollOffset;
        int index = 0;

        for (AbilityTemplate ability : abilityList) {
            // A row is drawn if any part overlaps the frame: y = 135 gives a bottom of 155 ≥ 150,
            // so it is drawn partly visible.
            if (y + ABILITY_ITEM_HEIGHT >= listStartY && y < listBottom) {
                boolean hasSelection = selectedAbilities.containsKey(ability.getId());
                // The default of 1 only matters for unselected rows, and their cost uses
                // calculateCost(1) instead.
                int selectedLevel = selectedAbilities.getOrDefault(ability.getId(), 1);

                // Hover also checks the frame bounds, so only the visible part of a partly clipped
                // row reacts.
                boolean isHovered = mouseX >= leftPos + 20 && mouseX < leftPos + panelWidth - 20 &&
                        mouseY >= y && mouseY < y + ABILITY_ITEM_HEIGHT && mouseY >= listStartY && mouseY < listBottom;

                // Zebra háttér
                if (index % 2 == 0) {
                    // index counts every row, drawn or not, so stripes stay attached to the same
                    // abilities while scrolling.
                    graphics.m_280509_(leftPos + 20, y, leftPos + panelWidth - 20, y + ABILITY_ITEM_HEIGHT,
                            0x1AFFFFFF);
                }

                // Hover effekt
                if (isHovered) {
                    graphics.m_280509_(leftPos + 20, y, leftPos + panelWidth - 20, y + ABILITY_ITEM_HEIGHT,
                            0x33FFFFFF);
                    // Rows do not overlap, so at most one row sets this per frame.
                    hoveredAbility = ability;
                }

                // Kiválasztás jelzése
                if (hasSelection) {
                    // Drawn after the hover fill, so a selected, hovered row carries both tints.
                    graphics.m_280509_(leftPos + 20, y, leftPos + panelWidth - 20, y + ABILITY_ITEM_HEIGHT,
                            0x335555FF);
                }

                // Képesség neve
                String abilityName = TextSanitizer.stripLegacyFormatting(ability.getName());
                // Selected rows get the localised level text in front of the plain name.
                if (hasSelection) {
                    abilityName = Component.m_237110_("bellamod.ability.level", selectedLevel).getString() +
                            " " + abilityName;
                }

                // Költség számítása
                int cost = hasSelection
                        ? calculateCumulativeAbilityCost.apply(ability, selectedLevel)
                        : ability.calculateCost(1);

                // A selected ability's own cost is already in the total, so it is added back.
                int remaining = availablePointsGetter.get() - calculateTotalCost.apply(0) + (hasSelection ? cost : 0);
                // Example: budget 10, total 8, this selected row costing 3 gives 10 - 8 + 3 = 5 ≥
                // 3, affordable; an unselected row costing 4 against 2 remaining is not.
                boolean canAfford = remaining >= cost;

                // Selected rows are blue whether or not they are affordable; otherwise white or
                // grey by affordability.
                int nameColor = hasSelection ? 0xFF5555FF : (canAfford ? 0xFFFFFF : 0xFFAAAAAA);
                graphics.m_280056_(font, abilityName, leftPos + 25, y + 4, nameColor, false);

                // Költség kirajzolása
                String costText = Component.m_237110_("bellamod.character.creation.cost_format", cost).getString();
                int costColor = canAfford ? 0xFF55FF55 : 0xFFFF5555;
                // Cost text right-aligned to the same 20 px margin as the row background.
                int costX = leftPos + panelWidth - 20 - font.m_92895_(costText);
                graphics.m_280056_(font, costText, costX, y + 4, costColor, false);
            }

            // Advanced for every row, including skipped ones, so positions stay consistent with
            // mouseClicked's walk.
            y += ABILITY_ITEM_HEIGHT;
            index++;
        }

        graphics.m_280618_();

        // === TOOLTIP ===
        if (hoveredAbility != null) {
            List<Component> tooltip = new ArrayList<>();
            // Colour codes are converted here, unlike the row names which are stripped; an empty
            // result adds no line.
            String desc = TextSanitizer.colorizeLegacy(hoveredAbility.getDescription());
            if (!desc.isEmpty()) {
                tooltip.add(Component.m_237113_(desc));
            }

            // Stats are shown for the selected level, or for level 1 when not selected.
            int displayLevel = selectedAbilities.containsKey(hoveredAbility.getId()) ?
                    selectedAbilities.get(hoveredAbility.getId()) : 1;

            int strength = hoveredAbility.calculateStrength(displayLevel);
            int agility = hoveredAbility.calculateAgility(displayLevel);
            int intelligence = hoveredAbility.calculateIntelligence(displayLevel);

            // The header appears only if some stat is non-zero, and each zero stat is left out;
            // "+" is passed only for positive values, negatives carry their own minus.
            if (strength != 0 || agility != 0 || intelligence != 0) {
                tooltip.add(Component.m_237115_("bellamod.character.creation.tooltip.stat_bonuses"));
                if (strength != 0) {
                    tooltip.add(Component.m_237110_(
                            "bellamod.character.creation.tooltip.stat_value",
                            Component.m_237115_("bellamod.character.creation.strength").getString(),
                            strength > 0 ? "+" : "",
                            strength));
                }
                if (agility != 0) {
                    tooltip.add(Component.m_237110_(
                            "bellamod.character.creation.tooltip.stat_value",
                            Component.m_237115_("bellamod.character.creation.agility").getString(),
                            agility > 0 ? "+" : "",
                            agility));
                }
                if (intelligence != 0) {
                    tooltip.add(Component.m_237110_(
                            "bellamod.character.creation.tooltip.stat_value",
                            Component.m_237115_("bellamod.character.creation.intelligence").getString(),
                            intelligence > 0 ? "+" : "",
                            intelligence));
                }
            }

            // The last lines differ by selection: current level plus a change hint, or a select
            // hint.
            if (selectedAbilities.containsKey(hoveredAbility.getId())) {
                int level = selectedAbilities.get(hoveredAbility.getId());
                tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.selected_level", level));
                tooltip.add(Component.m_237115_("bellamod.character.creation.tooltip.click_to_change_level"));
            } else {
                tooltip.add(Component.m_237115_("bellamod.character.creation.tooltip.click_to_select"));
            }

            graphics.m_280677_(font, tooltip, Optional.empty(), mouseX, mouseY);
        }
    }

    /**
     * Handles left clicks only; it rebuilds render's layout and row order from scratch rather than
     * storing them from the last frame.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) { // Bal klikk
            Font font = Minecraft.m_91087_().f_91062_;
            int infoY = topPos + 35;

            // Leírás sorainak magassága
            String descText = Component.m_237115_("bellamod.character.creation.abilities.description").getString();
            List<FormattedCharSequence> descLines = font.m_92923_(Component.m_237113_(descText), panelWidth - 40);
            for (FormattedCharSequence line : descLines) {
                // The loop variable is unused; only the count matters, matching render's one
                // line-height + 2 per wrapped line.
                infoY += font.f_92710_ + 2;
            }

            // Elérhető pontok info sor
            infoY += font.f_92710_ + 2;
            // Mirrors render's header advances: one info line, then the 20 px gap.
            infoY += 20;

            // Same +29 offset as render, so listStartY matches the drawn frame.
            int listStartY = infoY + 29;
            int listBottom = topPos + panelHeight - 32;

            // Képességek lekérdezése
            AbilityTemplateManager manager = AbilityTemplateManager.getInstance();
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            UUID playerUUID = player != null ? player.m_20148_() : null;

            Collection<AbilityTemplate> abilities = manager.getAllForPlayer(playerUUID);
            List<AbilityTemplate> abilityList = new ArrayList<>(abilities);

            // Filter alkalmazása
            String filterText = abilityFilterBox != null ? abilityFilterBox.m_94155_().toLowerCase() : "";
            // The filter text is lowercased once above and compared against lowercased,
            // formatting-stripped fields, the same match as render.
            if (!filterText.isEmpty()) {
                abilityList.removeIf(template -> {
                    String name = TextSanitizer.stripLegacyFormatting(template.getName()).toLowerCase();
                    String desc = TextSanitizer.stripLegacyFormatting(template.getDescription()).toLowerCase();
                    return !name.contains(filterText) && !desc.contains(filterText);
                });
            }

            // Rendezés
            abilityList.sort(Comparator.comparing(t -> TextSanitizer.stripLegacyFormatting(t.getName()).toLowerCase()));

            Map<String, Integer> selectedAbilities = selectedAbilitiesGetter.get();

            // Képesség kiválasztás kezelése
            int y = listStartY - scrollOffset;
            // Rows are walked in the same filtered, sorted order and at the same heights as in
            // render, so the row under the cursor is the one drawn there. Rows scrolled out of the
            // list frame take no clicks.
            for (AbilityTemplate ability : abilityList) {
                if (mouseY >= y && mouseY < y + ABILITY_ITEM_HEIGHT && mouseY >= listStartY && mouseY < listBottom &&
                        mouseX >= leftPos + 20 && mouseX < leftPos + panelWidth - 20) {

                    if (selectedAbilities.containsKey(ability.getId())) {
                        // Szint növelés (3 után vissza 1-re) vagy eltávolítás
                        int currentLevel = selectedAbilities.get(ability.getId());
                        // Levels cycle 1 → 2 → 3 → 1.
                        int nextLevel = (currentLevel < 3) ? currentLevel + 1 : 1;

                        int cost = calculateCumulativeAbilityCost.apply(ability, nextLevel);
                        int remainingPoints = availablePointsGetter.get() - calculateTotalCost.apply(0);
                        int oldCost = calculateCumulativeAbilityCost.apply(ability, currentLevel);
                        // The current level's cost is added back because it is already inside the
                        // total; e.g. budget 10, total 9 with level 2 costing 4 gives 1 + 4 = 5.
                        remainingPoints += oldCost;

                        // In that example a level-3 cumulative cost of 6 exceeds 5, so the ability
                        // is removed entirely rather than kept at level 2.
                        if (remainingPoints >= cost) {
                            selectedAbilities.put(ability.getId(), nextLevel);
                        } else {
                            // Removal shows no error message, unlike a failed add.
                            selectedAbilities.remove(ability.getId());
                        }
                    } else {
                        // Képesség hozzáadása
                        int cost = calculateCumulativeAbilityCost.apply(ability, 1);
                        // Nothing to add back here, since the ability is not yet in the total.
                        int remainingPoints = availablePointsGetter.get() - calculateTotalCost.apply(0);

                        // Example: 3 remaining and a level-1 cost of 3 adds the ability at level
                        // 1; a cost of 4 shows the insufficient-points message instead.
                        if (remainingPoints >= cost) {
                            selectedAbilities.put(ability.getId(), 1);
                        } else {
                            showErrorMessage.accept(
                                    Component.m_237115_("bellamod.character.creation.insufficient_points").getString()
                            );
                        }
                    }
                    // Any click on a row consumes the event, even when only an error was shown.
                    return true;
                }

                y += ABILITY_ITEM_HEIGHT;
            }
        }

        // Reached for non-left buttons, and for left clicks outside every row or outside the
        // frame.
        return false;
    }

    /**
     * Recomputes the list frame the same way as render and only scrolls when the cursor is inside
     * it, using the 2 px wider frame bounds at leftPos + 18.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        Font font = Minecraft.m_91087_().f_91062_;
        int infoY = topPos + 35;

        // Leírás sorainak magassága
        String descText = Component.m_237115_("bellamod.character.creation.abilities.description").getString();
        List<FormattedCharSequence> descLines = font.m_92923_(Component.m_237113_(descText), panelWidth - 40);
        for (FormattedCharSequence line : descLines) {
            infoY += font.f_92710_ + 2;
        }

        // Elérhető pontok info sor
        infoY += font.f_92710_ + 2;
        // Header advances match render and mouseClicked, so listStartY agrees in all three.
        infoY += 20;

        int listStartY = infoY + 29;
        int listBottom = topPos + panelHeight - 32;

        // Csak akkor gördítünk, ha a list felett vagy
        if (mouseX >= leftPos + 18 && mouseX < leftPos + panelWidth - 18 &&
                mouseY >= listStartY && mouseY < listBottom) {

            AbilityTemplateManager manager = AbilityTemplateManager.getInstance();
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            UUID playerUUID = player != null ? player.m_20148_() : null;

            Collection<AbilityTemplate> abilities = manager.getAllForPlayer(playerUUID);
            // Only the filtered count matters here, so no sort: 12 rows of 20 px in a 160 px frame
            // give maxScroll 240 - 160 = 80; each delta unit moves 10 px, positive delta scrolls
            // up, and the truncated result is clamped to 0..80.
            List<AbilityTemplate> abilityList = new ArrayList<>(abilities);

            // Szűrt lista számítása
            String filterText = abilityFilterBox != null ? abilityFilterBox.m_94155_().toLowerCase() : "";
            if (!filterText.isEmpty()) {
                abilityList.removeIf(template -> {
                    String name = TextSanitizer.stripLegacyFormatting(template.getName()).toLowerCase();
                    String desc = TextSanitizer.stripLegacyFormatting(template.getDescription()).toLowerCase();
                    return !name.contains(filterText) && !desc.contains(filterText);
                });
            }

            // Max scroll érték számítása
            int maxScroll = Math.max(0, abilityList.size() * ABILITY_ITEM_HEIGHT - (listBottom - listStartY));

            // Gördítés
            scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - delta * 10));
            // The event is consumed only over the list; a scroll elsewhere returns false and
            // leaves the offset untouched.
            return true;
        }

        return false;
    }
}
