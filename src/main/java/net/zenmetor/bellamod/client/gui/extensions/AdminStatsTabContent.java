/*
 * Draws an admin view of another player's character stats and ability list inside a tabbed
 * character screen, and turns admin clicks into action packets sent to the server. init places the
 * fixed toolbar buttons once; render then runs every frame, reading the screen's current character
 * data, drawing three stat lines with hover breakdowns, and rebuilding the per-ability approve,
 * reject and remove buttons from scratch. The scroll offset is shared between render, which
 * recomputes and clamps the maximum, and mouseScrolled, which moves it within the last computed
 * range. Every admin action carries the target UUID given at construction, and nothing here
 * changes character data locally.
 */
package net.zenmetor.bellamod.client.gui.extensions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.zenmetor.bellamod.client.gui.components.IconButton;
import net.zenmetor.bellamod.client.gui.components.StarRenderer;
import net.zenmetor.bellamod.client.gui.screens.AdminAbilitySelectionScreen;
import net.zenmetor.bellamod.client.gui.screens.TabbedCharacterScreen;
import net.zenmetor.bellamod.data.AbilityStatus;
import net.zenmetor.bellamod.data.AbilityTemplate;
import net.zenmetor.bellamod.data.AbilityTemplateManager;
import net.zenmetor.bellamod.data.AbilityType;
import net.zenmetor.bellamod.data.CharacterAbility;
import net.zenmetor.bellamod.data.PlayerCharacterData;
import net.zenmetor.bellamod.data.RaceAttribute;
import net.zenmetor.bellamod.data.RaceSpecialization;
import net.zenmetor.bellamod.data.RaceTemplate;
import net.zenmetor.bellamod.data.RaceTemplateManager;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.AdminActionPacket;
import net.zenmetor.bellamod.util.TextSanitizer;

/**
 * Admin version of the stats tab with admin controls for managing PU points.
 * Features Approve/Reject buttons for pending abilities.
 */
public class AdminStatsTabContent {

    /**
     * Owning screen: widgets are added to and removed from it, and its character data and tooltip
     * queue are read every frame.
     */
    private final TabbedCharacterScreen screen;
    private final int leftPos;
    private final int topPos;
    private final int width;
    private final int height;
    /**
     * Sent as the first field of every admin packet, so all actions from this tab apply to this
     * one player.
     */
    private final UUID targetPlayerUUID; // The player being managed

    // Scroll state
    private int scroll;
    /**
     * Largest allowed scroll in pixels, recomputed on each render from the ability list height;
     * mouseScrolled clamps against whatever value the latest frame left, and it stays 0 until a
     * frame with data runs.
     */
    private int maxScroll;

    // Controls
    private Button addPUButton;
    private Button removePUButton;
    private IconButton abilitySelectButton;

    // Ability buttons
    private final List<AbilityActionButton> abilityButtons = new ArrayList<>();

    /**
     * Holds button references for an ability row
     */
    private static class AbilityActionButton {
        /**
         * Only the widget reference is held, so the whole set can be taken off the screen at the
         * start of the next frame.
         */
        final Button button;

        AbilityActionButton(Button button) {
            this.button = button;
        }
    }

    /**
     * Stores the layout bounds and target; no widgets exist until init is called.
     */
    public AdminStatsTabContent(TabbedCharacterScreen screen, int leftPos, int topPos, int width, int height, UUID targetPlayerUUID) {
        this.screen = screen;
        this.leftPos = leftPos;
        this.topPos = topPos;
        this.width = width;
        this.height = height;
        this.targetPlayerUUID = targetPlayerUUID;
    }

    /**
     * Places the three toolbar buttons on the top row, right-aligned: the icon button sits 8 px
     * from the right edge and the add/remove pair sits to its left. With leftPos 0 and width 300,
     * the icon button is at x 272, add at 228 and remove at 250, leaving a 2 px gap before the
     * icon.
     */
    public void init() {
        // reset scroll on init
        this.scroll = 0;
        // Zeroed so a reopened tab starts at the top; render raises maxScroll again once it knows
        // the list height.
        this.maxScroll = 0;

        int buttonSize = 20;
        int buttonY = topPos + 6;

        // Ability selection screen button
        int abilityButtonX = leftPos + width - buttonSize - 8;
        ItemStack icon = new ItemStack(Items.f_42690_);
        Component tooltip = Component.m_237115_("bellamod.character.stats.select_ability");
        // Clicking opens the ability selection screen, passing the current screen along with the
        // target UUID.
        abilitySelectButton = new IconButton(
                abilityButtonX, buttonY, buttonSize, buttonSize,
                tooltip,
                () -> Minecraft.m_91087_().m_91152_(new AdminAbilitySelectionScreen(screen, targetPlayerUUID)),
                icon
        );
        screen.addPublicWidget(abilitySelectButton);

        // Add PU button (large + symbol)
        int buttonX = abilityButtonX - buttonSize * 2 - 4;
        // Position and 20 px size are applied before building; the click handler only sends a
        // packet, so nothing here changes the shown point count directly.
        addPUButton = Button.m_253074_(
                Component.m_237115_("bellamod.admin.stats.add_pu_button"),
                b -> addPU()
        ).m_252987_(buttonX, buttonY, buttonSize, buttonSize).m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.stats.add_pu"))).m_253136_();
        screen.addPublicWidget(addPUButton);

        // Remove PU button (large - symbol)
        removePUButton = Button.m_253074_(
                Component.m_237115_("bellamod.admin.stats.remove_pu_button"),
                b -> removePU()
        ).m_252987_(buttonX + buttonSize + 2, buttonY, buttonSize, buttonSize).m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.stats.remove_pu"))).m_253136_();
        screen.addPublicWidget(removePUButton);

        // Style buttons (make them more visible - green + / red -)
        addPUButton.setFGColor(0xFF55FF55); // Green for add
        removePUButton.setFGColor(0xFFFF5555); // Red for remove
    }

    /**
     * Sends a one-point ADD_PU request; the packet's UUID argument, which the ability actions use
     * for the ability id, gets a fresh random value here.
     */
    private void addPU() {
        // Send network packet to server (will add 1 PU point to target player)
        NetworkHandler.sendToServer(
                new AdminActionPacket(
                        targetPlayerUUID,
                        AdminActionPacket.ActionType.ADD_PU,
                        UUID.randomUUID(),
                        1
                )
        );
    }

    /**
     * Mirror of addPU with REMOVE_PU, the same amount of 1 and a random UUID argument.
     */
    private void removePU() {
        // Send network packet to server (will remove 1 PU point from target player)
        NetworkHandler.sendToServer(
                new AdminActionPacket(
                        targetPlayerUUID,
                        AdminActionPacket.ActionType.REMOVE_PU,
                        UUID.randomUUID(),
                        1
                )
        );
    }

    /**
     * Redraws the whole tab each frame from the screen's current data. Layout runs top to bottom:
     * title at topPos+6, points line at topPos+18, three stat lines from topPos+36 spaced 18 px
     * apart, then the ability heading and the clipped, scrollable list. Because ability buttons
     * are recreated every frame, their positions follow the current scroll offset.
     */
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = leftPos + 10;
        int y = topPos + 24;

        // Title
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237115_("bellamod.character.stats.title"), x, topPos + 6, 0xFFFFFF, false);

        PlayerCharacterData data = screen.getData();
        // Returning here leaves maxScroll at whatever the previous frame computed.
        if (data == null) {
            g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237115_("bellamod.character.stats.loading"), x, y, 0xAAAAAA, false);
            return;
        }

        // Available points display
        int availablePoints = data.getAvailableSkillPoints();

        String pointsText = Component.m_237110_("bellamod.character.stats.points_available", availablePoints).getString();
        // Green when at least one point is spendable, red at zero or below.
        g.m_280056_(Minecraft.m_91087_().f_91062_, pointsText, x, topPos + 18, availablePoints > 0 ? 0xFF55FF55 : 0xFFFF5555, false);

        int statY = y + 12;
        // Fetch race template once to compute base values and to pass into line renderer
        RaceTemplate raceTemplate = null;
        // Base values start from the character data and are replaced by the race template's bases
        // only when the race id is set and the template manager returns a template; that same
        // template, or null, is handed to the source and tooltip builders.
        int raceBaseStrength = data.getBaseStrength();
        int raceBaseAgility = data.getBaseAgility();
        int raceBaseIntelligence = data.getBaseIntelligence();
        if (data.getRaceId() != null && !data.getRaceId().isEmpty()) {
            raceTemplate = RaceTemplateManager.getInstance().get(data.getRaceId());
            if (raceTemplate != null) {
                raceBaseStrength = raceTemplate.getBaseStrength();
                raceBaseAgility = raceTemplate.getBaseAgility();
                raceBaseIntelligence = raceTemplate.getBaseIntelligence();
            }
        }

        // Each call returns the next line's y, 18 px lower. The total comes from the character
        // data while the base may come from the template, so the shown delta is total minus the
        // race base.
        statY = renderStatLine(g, mouseX, mouseY, x, statY, "bellamod.stat.strength", raceBaseStrength, data.getStrength(), buildSources(data, StatKey.STRENGTH, raceTemplate), raceTemplate);
        statY = renderStatLine(g, mouseX, mouseY, x, statY, "bellamod.stat.agility", raceBaseAgility, data.getAgility(), buildSources(data, StatKey.AGILITY, raceTemplate), raceTemplate);
        statY = renderStatLine(g, mouseX, mouseY, x, statY, "bellamod.stat.intelligence", raceBaseIntelligence, data.getIntelligence(), buildSources(data, StatKey.INTELLIGENCE, raceTemplate), raceTemplate);

        // Abilities section
        int listTop = statY + 10;
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237115_("bellamod.character.stats.abilities"), x, listTop, 0xFFFFFF, false);

        int clipX1 = leftPos + 8;
        // The 12 px is the ability heading's line; with three 18 px stat lines, listTop is
        // topPos+100 and list content starts at topPos+114.
        int clipY1 = listTop + 12 + 2; // small gap for breathing room (2px)
        int clipX2 = leftPos + width - 8;
        int clipY2 = topPos + height - 10;

        // Clear old ability buttons
        for (AbilityActionButton btn : abilityButtons) {
            // Buttons from the previous frame are removed before new ones are made; without this
            // the screen would gather a new set of approve, reject and remove widgets every frame,
            // each placed for an older scroll position.
            screen.removePublicWidget(btn.button);
        }
        abilityButtons.clear();

        List<CharacterAbility> abilities = data.getAbilities();
        // A null list is treated as empty.
        if (abilities == null)
            abilities = List.of();

        // Filter out rejected abilities - they should not be visible
        abilities = abilities.stream()
                .filter(ability -> ability.getStatus() != AbilityStatus.REJECTED)
                .collect(Collectors.toList());

        // Group abilities by base template, keeping only the highest level duplicate
        Map<String, CharacterAbility> groupedAbilities = new HashMap<>();
        // Rows are keyed by template id so several copies of one ability show as a single row with
        // the highest level; on equal levels the first copy met stays, since only a strictly
        // higher level replaces it. Entries with no template id are dropped from the list
        // entirely. The map's iteration order does not matter because rows are sorted later.
        for (CharacterAbility ability : abilities) {
            String templateId = ability.getTemplateId();
            if (templateId == null || templateId.isEmpty()) continue;

            CharacterAbility existing = groupedAbilities.get(templateId);
            if (existing == null) {
                groupedAbilities.put(templateId, ability);
            } else {
                // Keep the higher level version
                if (ability.getLevel() > existing.getLevel()) {
                    groupedAbilities.put(templateId, ability);
                }
            }
        }
        abilities = new ArrayList<>(groupedAbilities.values());

        // Scissored clip bounds (account for heading offset)
        int adjustedClipY1 = clipY1 - 12;
        // The clip starts 12 px above clipY1 so the heading line is inside it, while the row
        // visibility tests below still measure against clipY1.
        g.m_280588_(clipX1, adjustedClipY1, clipX2, clipY2);
        // Content y starts at the list top and moves up by the scroll offset; each header and row
        // below advances it by fixed steps.
        int innerY = clipY1 - scroll;
        // Right-side column of 50 px reserved for the per-row admin buttons: approve at its left
        // edge, reject or remove 20 px further right, each 18 px wide.
        int buttonX = clipX2 - 50;

        // Calculate content height for scrolling
        if (abilities.isEmpty()) {
            g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237115_("bellamod.character.stats.no_abilities"), x, innerY, 0xAAAAAA, false);
            // With a single 16 px placeholder line, maxScroll is 0 unless the view is shorter than
            // 16 px.
            int contentHeight = 16; // Minimal height for empty state
            int viewHeight = clipY2 - clipY1;
            maxScroll = Math.max(0, contentHeight - viewHeight);
        } else {
            // EnumMap holds one list per ability type that actually appears among the rows.
            Map<AbilityType, List<CharacterAbility>> abilitiesByCategory = new EnumMap<>(AbilityType.class);
            for (CharacterAbility a : abilities) {
                AbilityType type = a.getType();
                abilitiesByCategory.computeIfAbsent(type, k -> new ArrayList<>()).add(a);
            }

            // Category order is alphabetical by enum constant name, not by declaration order.
            List<AbilityType> sortedCategories = abilitiesByCategory.keySet().stream().sorted(Comparator.comparing(Enum::name)).toList();
            // This first pass only measures: the widest bullet-plus-name across all categories
            // sets one shared star column, so stars line up on every row.
            int maxNameWidth = 0;
            for (AbilityType category : sortedCategories) {
                List<CharacterAbility> categoryAbilities = abilitiesByCategory.get(category);
                categoryAbilities.sort(Comparator.comparing(ability -> getAbilityName(ability).toLowerCase()));
                for (CharacterAbility a : categoryAbilities) {
                    String name = getAbilityName(a);
                    // Width is measured with a literal bullet and space, while the drawn row uses
                    // the bullet text from the translation key.
                    int nameWidth = Minecraft.m_91087_().f_91062_.m_92895_("• " + name);
                    maxNameWidth = Math.max(maxNameWidth, nameWidth);
                }
            }

            // Calculate scrolling with approximate total height: categories + headers (tightened)
            int totalItems = abilities.size() + sortedCategories.size(); // headers count
            // Each header and each row counts as 14 px, plus 2 px per category gap and 6 px slack,
            // with 16 px as the floor. Five abilities in two categories give 7 items: 7*14 + 2*2 +
            // 6 = 108 px, so with a 90 px view maxScroll is 18.
            int contentHeight = Math.max(16, totalItems * 14 + sortedCategories.size() * 2 + 6);
            int viewHeight = clipY2 - clipY1;
            maxScroll = Math.max(0, contentHeight - viewHeight);
            // Clamped here so a list that shrank since the last frame does not leave the view
            // scrolled past its end.
            scroll = clamp(scroll, 0, maxScroll);

            for (AbilityType category : sortedCategories) {
                List<CharacterAbility> categoryAbilities = abilitiesByCategory.get(category);
                // Sorted again with the same key; the lists were already put in this order by the
                // measuring pass.
                categoryAbilities.sort(Comparator.comparing(ability -> getAbilityName(ability).toLowerCase()));

                // Header text comes from a key built from the lower-cased enum name, drawn with
                // the legacy bold code in front.
                String categoryName = Component.m_237115_("bellamod.ability.type." + category.name().toLowerCase()).getString();
                g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("§l" + categoryName), x, innerY, 0xFFAAAAAA, false);
                innerY += 14; // increased to add air between header and first row

                for (CharacterAbility ability : categoryAbilities) {
                    // A row is drawn and gets buttons only when it overlaps the clip band: its
                    // bottom at or below the list top, the star area starting above clipY2 and no
                    // more than 12 px above the list top. Rows outside still advance innerY, so
                    // later positions stay consistent.
                    int starY = innerY - 2; // lift stars up to align perfectly inside the text box height
                    // If any part of the row is inside clip region, render; render star slightly above
                    if (innerY + 14 >= clipY1 && (starY + 12) < clipY2 && starY >= clipY1 - 12) {
                        AbilityStatus status = ability.getStatus();
                        String name = getAbilityName(ability);
                        int level = ability.getLevel();

                        // Any other status keeps the pale default; pending is yellow, approved
                        // blue. Rejected rows were filtered out earlier, so the red branch is not
                        // reached from this list.
                        int nameColor = 0xFFFFCC;
                        if (status == AbilityStatus.PENDING) {
                            nameColor = 0xFFFFFF55;
                        } else if (status == AbilityStatus.APPROVED) {
                            nameColor = 0xFF5555FF;
                        } else if (status == AbilityStatus.REJECTED) {
                            nameColor = 0xFFFF5555;
                        }

                        String bulletPoint = Component.m_237115_("bellamod.gui.bullet_point").getString();
                        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(bulletPoint + name), x, innerY, nameColor, false);

                        // Level stars - positioned close to ability names
                        int starX = x + maxNameWidth + 8;
                        // Five stars at a pitch of star height plus 2 px, minus the trailing gap;
                        // with a 10 px star this is 12*5 - 2 = 58 px.
                        int starsWidth = (StarRenderer.getStarHeight() + 2) * 5 - 2; // approx width for all stars
                        int compactTextColor = 0xFFFFCC;
                        int compactPadding = 4; // minimal padding from the 50px buttons

                        // When the full strip would run into the button column, one filled star is
                        // drawn just left of the column with the level text such as "x3" to its
                        // left; otherwise the five-star strip is drawn at the shared column.
                        if (starX + starsWidth > buttonX - compactPadding) {
                            // Move stars near the 50px button area and show level next to the star
                            int starIconX = buttonX - compactPadding - (StarRenderer.getStarHeight() + 2);
                            int starIconY = innerY - 2;
                            StarRenderer.renderFilledStar(g, starIconX, starIconY);
                            String lvlText = "x" + level;
                            int lvlX = starIconX - 4 - Minecraft.m_91087_().f_91062_.m_92895_(lvlText);
                            g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(lvlText), lvlX, innerY, compactTextColor, false);
                        } else {
                            renderLevelStars(g, starX, innerY, level);
                        }

                        // Tooltip queue (only when visible fully to avoid accidental hovers)
                        boolean inView = innerY >= clipY1 && innerY + 14 <= clipY2;
                        // Tooltips need the row fully inside the clip band; the hover box spans
                        // from x to leftPos + width - 50 horizontally and the 14 px row height
                        // vertically.
                        if (inView) {
                            boolean hovered = mouseX >= x && mouseX < x + width - 60 && mouseY >= innerY && mouseY < innerY + 14;
                            if (hovered) {
                                List<Component> tooltip = buildAbilityTooltip(ability, level, status);
                                screen.queueTooltip(tooltip, mouseX, mouseY);
                            }
                        }

                        // Admin buttons for pending abilities (only placed within view bounds)
                        if (status == AbilityStatus.PENDING) {
                            // Each visible pending row gets two new buttons whose handlers capture
                            // this ability's id, so a click acts on the row it was drawn for even
                            // though the buttons are rebuilt next frame. The bounds check accepts
                            // rows that overlap the band, so a partly hidden row still gets its
                            // buttons.
                            int btnY = innerY;
                            int btnHeight = 14;
                            if (btnY + btnHeight >= clipY1 && btnY < clipY2) {
                                // Approve
                                Button approveBtn = Button.m_253074_(
                                        Component.m_237115_("bellamod.admin.stats.approve_button"),
                                        b -> approveAbility(ability.getId())
                                ).m_252987_(buttonX, btnY, 18, btnHeight).m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.stats.approve_ability"))).m_253136_();
                                approveBtn.setFGColor(0xFF55FF55);
                                screen.addPublicWidget(approveBtn);
                                abilityButtons.add(new AbilityActionButton(approveBtn));

                                // Reject
                                Button rejectBtn = Button.m_253074_(
                                        Component.m_237115_("bellamod.admin.stats.reject_button"),
                                        b -> rejectAbility(ability.getId())
                                ).m_252987_(buttonX + 20, btnY, 18, btnHeight).m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.stats.reject_ability"))).m_253136_();
                                rejectBtn.setFGColor(0xFFFF5555);
                                screen.addPublicWidget(rejectBtn);
                                abilityButtons.add(new AbilityActionButton(rejectBtn));
                            }
                        }

                        // Remove button for approved abilities
                        if (status == AbilityStatus.APPROVED) {
                            // Approved rows get only a remove button, in the same slot the reject
                            // button uses on pending rows.
                            int btnY = innerY;
                            int btnHeight = 14;
                            if (btnY + btnHeight >= clipY1 && btnY < clipY2) {
                                // Remove approved ability
                                Button removeBtn = Button.m_253074_(
                                        Component.m_237115_("bellamod.admin.stats.remove_button"),
                                        b -> removeAbility(ability.getId())
                                ).m_252987_(buttonX + 20, btnY, 18, btnHeight).m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.stats.remove_ability"))).m_253136_();
                                removeBtn.setFGColor(0xFFFF5555);
                                screen.addPublicWidget(removeBtn);
                                abilityButtons.add(new AbilityActionButton(removeBtn));
                            }
                        }
                    }

                    // Advanced for every row, drawn or not, so the real layout matches the height
                    // estimate used for scrolling.
                    innerY += 14;
                }

                innerY += 2; // tighter gap after category section
            }
        }

        // Closes the clip region opened before the list, before the scrollbar is drawn.
        g.m_280618_();

        // Scrollbar - fixed to match view height
        renderScrollbar(g, clipX2 - 6, clipY1, clipY2, scroll, maxScroll);
    }

    /**
     * Scrolls only when the pointer is inside a band starting at topPos + 104, computed from
     * constants rather than read from render's list top. A positive delta scrolls up 12 px per
     * unit, truncated toward zero, so 0.5 moves 6 px. The offset is clamped against the maxScroll
     * from the last render, and true is returned only when the event was used here.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        int x1 = leftPos + 8;
        int y1 = topPos + 24 + 56 + 10 + 14;
        int x2 = leftPos + width - 8;
        int y2 = topPos + height - 10;
        if (mouseX >= x1 && mouseX < x2 && mouseY >= y1 && mouseY < y2) {
            scroll -= (int) (delta * 12.0);
            scroll = clamp(scroll, 0, maxScroll);
            return true;
        }
        return false;
    }

    /**
     * Draws the label, then "base, arrow, total (sign delta)" 140 px to its right, green, red or
     * white by the sign of the delta. The plus sign comes from a translation key and is also shown
     * for zero; negative numbers carry their own minus. Base 10 and total 15 give delta 5, drawn
     * green as 10, arrow, "15 (+5)". Hovering a 160 by 12 box over the value queues the breakdown
     * tooltip, and y + 18 is returned for the next line.
     */
    private int renderStatLine(GuiGraphics g, int mouseX, int mouseY, int x, int y, String statKeyTranslation, int base, int total,
                               List<AbilitySource> sources, RaceTemplate raceTemplate) {
        int delta = total - base;
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237115_(statKeyTranslation), x, y, 0xA0A0A0, false);

        // Standardized "base→total (+delta)" format: "10 → 15 (+5)"
        String arrow = Component.m_237115_("bellamod.stat.value_arrow").getString();
        String deltaSign = delta >= 0 ? Component.m_237115_("bellamod.stat.delta_positive").getString() : "";
        String valueText = String.valueOf(base) + arrow + String.valueOf(total) + " (" + deltaSign + String.valueOf(delta) + ")";

        int valueX = x + 140;
        int valueW = 160;
        int color = delta > 0 ? 0xFF55FF55 : (delta < 0 ? 0xFFFF5555 : 0xFFFFFFFF);
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(valueText), valueX, y, color, false);

        if (isHovered(mouseX, mouseY, valueX, y, valueW, 12)) {
            screen.queueTooltip(buildTooltip(statKeyTranslation, base, total, sources, raceTemplate), mouseX, mouseY);
        }
        return y + 18;
    }

    /**
     * Half-open box test: the right and bottom edges count as outside.
     */
    private boolean isHovered(int mouseX, int mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * Builds the breakdown: stat name, blank line, legend, then the race base line with the race
     * name when a template is known. Without sources it shows the no-modifier line and the total.
     * Otherwise sources are bucketed by Group and emitted in the enum's declaration order,
     * skipping empty groups. The total printed is the value passed in, not a sum of the listed
     * lines.
     */
    private List<Component> buildTooltip(String statTranslationKey, int base, int total, List<AbilitySource> sources, RaceTemplate raceTemplate) {
        List<Component> out = new ArrayList<>();
        out.add(Component.m_237115_(statTranslationKey));
        out.add(Component.m_237113_(" ")); // Empty line for spacing

        // Add a matching legend
        out.add(Component.m_237115_("bellamod.stats.tooltip.calculation_breakdown").m_130940_(ChatFormatting.GRAY));

        String bulletPoint = Component.m_237115_("bellamod.gui.bullet_point").getString();
        String baseText = Component.m_237115_("bellamod.stats.tooltip.base_from_race").getString();
        if (raceTemplate != null) {
            String raceName = TextSanitizer.stripLegacyFormatting(raceTemplate.getName());
            baseText += " (" + raceName + ")";
        }
        out.add(Component.m_237113_("  " + bulletPoint + baseText + ": " + base));

        if (sources.isEmpty()) {
            out.add(Component.m_237113_(" ")); // Add spacing before "None"
            out.add(Component.m_237115_("bellamod.stats.tooltip.no_modifiers"));
            out.add(Component.m_237113_(" ")); // Add spacing before total
            out.add(Component.m_237113_("  " + Component.m_237115_("bellamod.stats.tooltip.total").getString() + ": " + total));
            return out;
        }

        // Group sources by their category
        Map<Group, List<AbilitySource>> grouped = new EnumMap<>(Group.class);
        // Every group gets a list up front, so the lookup in the next loop never returns null.
        for (Group g : Group.values()) {
            grouped.put(g, new ArrayList<>());
        }
        for (AbilitySource s : sources) {
            grouped.get(s.group).add(s);
        }

        // Render each category section with its sources
        for (Group group : Group.values()) {
            List<AbilitySource> list = grouped.get(group);
            if (list.isEmpty())
                continue;

            out.add(Component.m_237113_(" ")); // Add spacing before category
            out.add(Component.m_237115_(group.translationKey));

            // Aggregate sources by name to avoid duplicates, then sort alphabetically
            Map<String, Integer> aggregated = new HashMap<>();
            // Same-named sources in one group are summed: entries "Rage" +2 and "Rage" +1 become
            // one line "+3". Names are then ordered case-insensitively.
            for (AbilitySource s : list) {
                aggregated.merge(s.name, s.value, Integer::sum);
            }

            aggregated.entrySet().stream()
                    .sorted(Map.Entry.comparingByKey(String.CASE_INSENSITIVE_ORDER))
                    .forEach(e -> {
                        // A zero sum still gets the plus sign; negative values supply their own
                        // minus.
                        String sign = e.getValue() >= 0 ? Component.m_237115_("bellamod.stat.delta_positive").getString() : "";
                        out.add(Component.m_237113_("  " + bulletPoint + e.getKey() + ": " + sign + e.getValue()));
                    });
        }

        // Final total
        out.add(Component.m_237113_(" ")); // Add spacing before final total
        out.add(Component.m_237113_("  " + Component.m_237115_("bellamod.stats.tooltip.total").getString() + ": " + total).m_130940_(ChatFormatting.GOLD));
        return out;
    }

    /**
     * Collects every nonzero contribution to one stat from four places in order: selected positive
     * race attributes, the race's negative attributes, the chosen specialization, and approved
     * abilities. Each label names its source kind so the tooltip can tell them apart. Without a
     * race template only abilities are considered.
     */
    private List<AbilitySource> buildSources(PlayerCharacterData data, StatKey stat, RaceTemplate raceTemplate) {
        List<AbilitySource> out = new ArrayList<>();
        // Racial attributes with proper names
        if (raceTemplate != null) {
            // From positive attributes
            for (RaceAttribute attr : raceTemplate.getPositiveAttributes()) {
                // Positive attributes count only when the character selected them; the
                // negative-attribute loop below has no such check, so every negative attribute of
                // the race contributes.
                if (!data.getSelectedAttributeIds().contains(attr.getId())) continue;
                int v = switch (stat) {
                    case STRENGTH -> attr.getStrengthBonus();
                    case AGILITY -> attr.getAgilityBonus();
                    case INTELLIGENCE -> attr.getIntelligenceBonus();
                };
                if (v != 0) {
                    String name = TextSanitizer.stripLegacyFormatting(attr.getName());
                    out.add(new AbilitySource(Group.RACIAL, name + " (" + Component.m_237115_("bellamod.admin.race.create.positive_attributes").getString() + ")", v));
                }
            }
            // From negative attributes
            for (RaceAttribute attr : raceTemplate.getNegativeAttributes()) {
                int v = switch (stat) {
                    case STRENGTH -> attr.getStrengthBonus();
                    case AGILITY -> attr.getAgilityBonus();
                    case INTELLIGENCE -> attr.getIntelligenceBonus();
                };
                if (v != 0) {
                    String name = TextSanitizer.stripLegacyFormatting(attr.getName());
                    out.add(new AbilitySource(Group.RACIAL, name + " (" + Component.m_237115_("bellamod.admin.race.create.negative_attributes").getString() + ")", v));
                }
            }
        }
        
        // Specialization bonus if selected
        if (raceTemplate != null && data.getRaceSpecialization() != null && !data.getRaceSpecialization().isEmpty()) {
            // Only the first specialization whose id matches is used; break ends the search.
            for (RaceSpecialization spec : raceTemplate.getSpecializations()) {
                if (spec.getId().equals(data.getRaceSpecialization())) {
                    int v = switch (stat) {
                        case STRENGTH -> spec.getStrengthBonus();
                        case AGILITY -> spec.getAgilityBonus();
                        case INTELLIGENCE -> spec.getIntelligenceBonus();
                    };
                    if (v != 0) {
                        String name = TextSanitizer.stripLegacyFormatting(spec.getName());
                        out.add(new AbilitySource(Group.RACIAL, name + " (" + Component.m_237115_("bellamod.admin.race.create.specializations").getString() + ")", v));
                    }
                    break;
                }
            }
        }
        
        // Ability modifiers
        List<CharacterAbility> abilities = data.getAbilities();
        if (abilities != null) {
            for (CharacterAbility a : abilities) {
                // Pending abilities add nothing. The list is not deduplicated by template here, so
                // two approved copies of one ability each contribute.
                if (a.getStatus() != AbilityStatus.APPROVED) continue;
                int v = switch (stat) {
                    case STRENGTH -> a.getStrengthModifier();
                    case AGILITY -> a.getAgilityModifier();
                    case INTELLIGENCE -> a.getIntelligenceModifier();
                };
                // The tooltip group comes from the template id prefix, not from the ability's
                // type.
                if (v != 0) out.add(new AbilitySource(detectGroup(a), getAbilityName(a), v));
            }
        }
        return out;
    }

    /**
     * Maps a template id to a tooltip group by lower-cased prefix, checked in the order written:
     * "Craft_Forge" becomes "craft_forge" and maps to CRAFT. A null id becomes an empty string,
     * and any id matching no prefix falls back to OFFENSIVE.
     */
    private Group detectGroup(CharacterAbility a) {
        String id = a.getTemplateId() != null ? a.getTemplateId().toLowerCase() : "";

        // Group is derived from the template ID prefix
        if (id.startsWith("offensive_") || id.startsWith("combat_"))
            return Group.OFFENSIVE;
        if (id.startsWith("defensive_"))
            return Group.DEFENSIVE;
        if (id.startsWith("craft_") || id.startsWith("rzemioslo_"))
            return Group.CRAFT;
        if (id.startsWith("science_") || id.startsWith("nauka_"))
            return Group.SCIENCE;
        if (id.startsWith("adaptation_") || id.startsWith("przystosowanie_"))
            return Group.ADAPTATION;
        if (id.startsWith("magic_") || id.startsWith("magia_"))
            return Group.MAGIC;
        if (id.startsWith("racial_") || id.startsWith("rasowe_"))
            return Group.RACIAL;

        // Default fallback
        return Group.OFFENSIVE;
    }

    /**
     * Draws a 2 px track the height of the list view and, when scrolling is possible, a thumb
     * sized by the visible share of content with a 12 px floor. With h 100 and maxScroll 50 the
     * thumb is 100*100/150 = 66 px, and at scroll 25 its top is y1 + 34*0.5 = y1 + 17. At
     * maxScroll 0 only the track is drawn, which also keeps the division below from dividing by
     * zero.
     */
    private void renderScrollbar(GuiGraphics g, int x, int y1, int y2, int scroll, int maxScroll) {
        int h = y2 - y1;
        int track = 0xFF2A2A2A;
        g.m_280509_(x, y1, x + 2, y2, track);
        if (maxScroll <= 0) return;
        int thumbH = Math.max(12, (int) (h * ((double) h / (h + maxScroll))));
        int thumbY = y1 + (int) ((h - thumbH) * ((double) scroll / maxScroll));
        int thumb = 0xFFB0B0B0;
        g.m_280509_(x, thumbY, x + 2, thumbY + thumbH, thumb);
    }

    /**
     * Tooltip for one ability row: display name, the template description split at newlines with
     * legacy colour codes applied, the level, and a modifier block listing only the nonzero stats.
     */
    private List<Component> buildAbilityTooltip(CharacterAbility ability, int level, AbilityStatus status) {
        List<Component> tooltip = new ArrayList<>();

        // Ability name without level (level is already shown as stars)
        String name = getAbilityName(ability);
        tooltip.add(Component.m_237113_(name));

        // Description from template
        String templateId = ability.getTemplateId();
        if (templateId != null && !templateId.isEmpty()) {
            AbilityTemplateManager manager = AbilityTemplateManager.getInstance();
            AbilityTemplate tpl = manager.get(templateId);
            // A missing template or a null or empty description skips both the block and its
            // leading blank line.
            if (tpl != null && tpl.getDescription() != null && !tpl.getDescription().isEmpty()) {
                tooltip.add(Component.m_237113_(" "));
                for (String line : tpl.getDescription().split("\n")) {
                    tooltip.add(Component.m_237113_(TextSanitizer.colorizeLegacy(line)));
                }
            }
        }


        // Current level display
        tooltip.add(Component.m_237113_(" "));
        tooltip.add(Component.m_237110_("bellamod.ability.tooltip.level", level));

        // Modifiers (if any)
        int strMod = ability.getStrengthModifier();
        int agiMod = ability.getAgilityModifier();
        int intMod = ability.getIntelligenceModifier();

        // The whole modifier section, heading included, is left out when all three modifiers are
        // zero.
        if (strMod != 0 || agiMod != 0 || intMod != 0) {
            tooltip.add(Component.m_237113_(" "));
            tooltip.add(Component.m_237115_("bellamod.ability.tooltip.modifiers"));
            String bulletPoint = Component.m_237115_("bellamod.gui.bullet_point").getString();
            if (strMod != 0) {
                String sign = strMod >= 0 ? Component.m_237115_("bellamod.stat.delta_positive").getString() : "";
                tooltip.add(Component.m_237113_("  " + bulletPoint + Component.m_237115_("bellamod.stat.strength").getString() + ": " + sign + strMod));
            }
            if (agiMod != 0) {
                String sign = agiMod >= 0 ? Component.m_237115_("bellamod.stat.delta_positive").getString() : "";
                tooltip.add(Component.m_237113_("  " + bulletPoint + Component.m_237115_("bellamod.stat.agility").getString() + ": " + sign + agiMod));
            }
            if (intMod != 0) {
                String sign = intMod >= 0 ? Component.m_237115_("bellamod.stat.delta_positive").getString() : "";
                tooltip.add(Component.m_237113_("  " + bulletPoint + Component.m_237115_("bellamod.stat.intelligence").getString() + ": " + sign + intMod));
            }
        }

        return tooltip;
    }

    /**
     * Selects which of the three stat bonuses buildSources reads from each attribute,
     * specialization and ability.
     */
    private enum StatKey {STRENGTH, AGILITY, INTELLIGENCE}

    /**
     * Tooltip source categories; declaration order is the order sections appear in the breakdown,
     * and each carries the translation key of its heading.
     */
    private enum Group {
        OFFENSIVE("bellamod.ability.type.offensive"),
        DEFENSIVE("bellamod.ability.type.defensive"),
        CRAFT("bellamod.ability.type.craft"),
        SCIENCE("bellamod.ability.type.science"),
        ADAPTATION("bellamod.ability.type.adaptation"),
        MAGIC("bellamod.ability.type.magic"),
        RACIAL("bellamod.ability.type.racial");

        final String translationKey;

        Group(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    /**
     * One contribution to a stat: the group it is listed under, its display label and its signed
     * value.
     */
    private record AbilitySource(Group group, String name, int value) {
    }

    /**
     * Bounds v into the range min to max; if max were below min, min wins because it is applied
     * last.
     */
    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Display name in priority order: a non-blank custom name, then a non-blank template name,
     * both with legacy colour codes converted; then the raw template id when the template is
     * missing or unnamed; then the translated unknown label when there is no template id.
     */
    private static String getAbilityName(CharacterAbility a) {
        // Prefer custom name if present
        String customName = a.getCustomName();
        if (customName != null && !customName.isBlank()) {
            return TextSanitizer.colorizeLegacy(customName);
        }
        // Fallback to template name
        String templateId = a.getTemplateId();
        if (templateId != null && !templateId.isEmpty()) {
            AbilityTemplateManager manager = AbilityTemplateManager.getInstance();
            AbilityTemplate template = manager.get(templateId);
            if (template != null && template.getName() != null && !template.getName().isBlank()) {
                return TextSanitizer.colorizeLegacy(template.getName());
            }
            // If name missing in template, fallback to templateId
            return templateId;
        }
        // Final fallback
        return Component.m_237115_("bellamod.ability.unknown").getString();
    }

    /**
     * Always five star slots: the first level of them are filled and the rest outlined. A level of
     * 0 or below gives five outlined stars, and anything above 5 gives five filled ones. Stars sit
     * 2 px above the text line to fit the row.
     */
    private static void renderLevelStars(GuiGraphics g, int x, int y, int level) {
        int starY = y - 2;
        for (int i = 1; i <= 5; i++) {
            int starX = x + (i - 1) * (StarRenderer.getStarHeight() + 2);
            if (i <= level) {
                StarRenderer.renderFilledStar(g, starX, starY);
            } else {
                StarRenderer.renderOutlinedStar(g, starX, starY);
            }
        }
    }

    /**
     * Approve a pending ability
     */
    private void approveAbility(UUID abilityId) {
        // Carries the id of the clicked row's ability and an amount of 0; only the point actions
        // in this class send a nonzero amount.
        NetworkHandler.sendToServer(
                new AdminActionPacket(
                        targetPlayerUUID,
                        AdminActionPacket.ActionType.APPROVE_ABILITY,
                        abilityId,
                        0
                )
        );
    }

    /**
     * Reject a pending ability
     */
    private void rejectAbility(UUID abilityId) {
        // Same packet shape as approval with REJECT_ABILITY; if later data reports this ability as
        // REJECTED, render drops its row from the list.
        NetworkHandler.sendToServer(
                new AdminActionPacket(
                        targetPlayerUUID,
                        AdminActionPacket.ActionType.REJECT_ABILITY,
                        abilityId,
                        0
                )
        );
    }

    /**
     * Remove an approved ability
     */
    private void removeAbility(UUID abilityId) {
        // Same packet shape with REMOVE_ABILITY, sent only from the button drawn on approved rows.
        NetworkHandler.sendToServer(
                new AdminActionPacket(
                        targetPlayerUUID,
                        AdminActionPacket.ActionType.REMOVE_ABILITY,
                        abilityId,
                        0
                )
        );
    }
}
