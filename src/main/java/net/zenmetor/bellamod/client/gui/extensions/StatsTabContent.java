/*
 * Draws the stats tab of a character screen and handles its scrolling. Each frame, render reads
 * the screen's PlayerCharacterData and shows the available points and three stat lines (base from
 * the race template when one is found, total from the data). It then draws a category-grouped
 * ability list clipped to a scrolled region, followed by a scrollbar and a colour legend left of
 * the panel. Tooltips are not drawn here but queued on the owning screen. The scroll offset and
 * its limit persist between frames: render recomputes maxScroll and clamps scroll, and
 * mouseScrolled moves scroll within the last computed limit, so init should run first to reset
 * both.
 */
package net.zenmetor.bellamod.client.gui.extensions;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.zenmetor.bellamod.client.gui.components.IconButton;
import net.zenmetor.bellamod.client.gui.screens.TabbedCharacterScreen;
import net.zenmetor.bellamod.data.AbilityStatus;
import net.zenmetor.bellamod.data.CharacterAbility;
import net.zenmetor.bellamod.data.PlayerCharacterData;

/**
 * Stats tab: shows base and total stats, with a detailed tooltip breakdown
 * (Racial, Offensive, Defensive, Craft, Science, Adaptation, Magic).
 * Includes a scrollable ability list below.
 */
public class StatsTabContent {

    /**
     * Owning screen; it supplies the character data each frame, receives the optional button and
     * collects every tooltip this tab queues.
     */
    private final TabbedCharacterScreen screen;
    /**
     * Panel rectangle in screen coordinates; layout in render and mouseScrolled is offset from
     * these, and the legend is drawn left of leftPos, outside the panel.
     */
    private final int leftPos, topPos, width, height;
    /**
     * When false, init adds no ability button and abilitySelectButton stays null.
     */
    private final boolean showAbilityButton;
    /**
     * Pixel offset of the ability list from its top; render and mouseScrolled both clamp it to
     * 0..maxScroll.
     */
    private int scroll;
    /**
     * Largest allowed offset, set in render as content height minus viewport height; it is 0 until
     * render has measured a list, so wheel input does nothing before that.
     */
    private int maxScroll;
    private IconButton abilitySelectButton;
    
    // Legend
    private static final int LEGEND_SQUARE_SIZE = 12;
    /**
     * Vertical pitch of legend entries: a 12 px square plus a 2 px gap, so entry i starts at
     * listY1 + 14*i.
     */
    private static final int LEGEND_SQUARE_SPACING = 14;
    /**
     * Gap between the legend's right edge and the panel's left edge; the squares span leftPos - 17
     * to leftPos - 5.
     */
    private static final int LEGEND_MARGIN = 5;
    /**
     * Colour of the legend square under the mouse in the current frame, or null; renderLegend
     * resets it on every call.
     */
    private Integer hoveredLegendColor = null;
    /**
     * Mouse position captured when a legend square is hovered, used as the tooltip anchor.
     */
    private int hoveredLegendX = 0;
    private int hoveredLegendY = 0;

    /**
     * Defaults to showing the ability selection button.
     */
    public StatsTabContent(TabbedCharacterScreen screen, int leftPos, int topPos, int width, int height) {
        this(screen, leftPos, topPos, width, height, true);
    }
    
    /**
     * Only stores layout and options; nothing is registered with the screen until init runs.
     */
    public StatsTabContent(TabbedCharacterScreen screen, int leftPos, int topPos, int width, int height, boolean showAbilityButton) {
        this.screen = screen;
        this.leftPos = leftPos;
        this.topPos = topPos;
        this.width = width;
        this.height = height;
        this.showAbilityButton = showAbilityButton;
    }

    /**
     * Resets scroll state and, if enabled, builds a new ability button and hands it to the screen;
     * each call creates another button instance.
     */
    public void init() {
        this.scroll = 0;
        this.maxScroll = 0;
        
        if (showAbilityButton) {
            // Ability selection button in top-right corner
            int buttonSize = 20;
            // Right-aligned: the 20 px button's left edge is 28 px in from the panel's right edge
            // (20 px width plus an 8 px margin).
            int buttonX = leftPos + width - buttonSize - 8;
            int buttonY = topPos + 6; // Near top of stats content
            ItemStack icon = new ItemStack(Items.f_42690_);
            Component tooltip = Component.m_237115_("bellamod.character.stats.select_ability");
            // The action replaces the current screen with an AbilitySelectionScreen constructed
            // with this tab's owning screen.
            abilitySelectButton = new IconButton(buttonX, buttonY, buttonSize, buttonSize, tooltip, () -> {
                // Open ability selection screen
                Minecraft.m_91087_().m_91152_(new net.zenmetor.bellamod.client.gui.screens.AbilitySelectionScreen(screen));
            }, icon);
            screen.addPublicWidget(abilitySelectButton);
        }
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        // Content column starts 10 px in; stat lines start below the title (at topPos + 6) and the
        // points line (at topPos + 18).
        int x = leftPos + 10;
        int y = topPos + 24;

        graphics.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237115_("bellamod.character.stats.title"), x, topPos + 6, 0xFFFFFF, false);

        PlayerCharacterData data = screen.getData();
        // Without data, only the title and a loading message are drawn; scroll state, scrollbar
        // and legend are skipped for this frame.
        if (data == null) {
            graphics.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237115_("bellamod.character.stats.loading"), x, y, 0xAAAAAA, false);
            return;
        }

        // Available points at top
        int points = data.getAvailableSkillPoints();
        String ptsLine = Component.m_237110_("bellamod.character.stats.points_available", points).getString();
        // Green when points remain, red at zero or below.
        graphics.m_280056_(Minecraft.m_91087_().f_91062_, ptsLine, x, topPos + 18, points > 0 ? 0xFF55FF55 : 0xFFFF5555, false);

        // First stat line sits at topPos + 36; each renderStatLine call then advances by 18.
        int cursorY = y + 12;

        // Get race template for base attributes (custom from admin panel)
        java.util.List<AbilitySource> srcStr, srcAgi, srcInt;
        net.zenmetor.bellamod.data.RaceTemplate raceTemplate = null;
        // Bases fall back to the character data and are replaced by the race template's bases only
        // when the race id is non-empty and the template manager returns a template for it.
        int baseStr = data.getBaseStrength();
        int baseAgi = data.getBaseAgility();
        int baseInt = data.getBaseIntelligence();
        
        if (data.getRaceId() != null && !data.getRaceId().isEmpty()) {
            raceTemplate = net.zenmetor.bellamod.data.RaceTemplateManager.getInstance().get(data.getRaceId());
            if (raceTemplate != null) {
                // Use custom values from template
                baseStr = raceTemplate.getBaseStrength();
                baseAgi = raceTemplate.getBaseAgility();
                baseInt = raceTemplate.getBaseIntelligence();
            }
        }
        
        // Sources are built from the same template that supplied the bases, so the racial lines in
        // each tooltip match the base that is shown.
        srcStr = buildSources(data, StatKey.STRENGTH, raceTemplate);
        srcAgi = buildSources(data, StatKey.AGILITY, raceTemplate);
        srcInt = buildSources(data, StatKey.INTELLIGENCE, raceTemplate);

        // Each call draws one line and returns the next y, so the lines land at topPos + 36, + 54
        // and + 72, and cursorY ends at topPos + 90.
        cursorY = renderStatLine(graphics, mouseX, mouseY, x, cursorY,
                "bellamod.stat.strength", baseStr, data.getStrength(), srcStr, raceTemplate);
        cursorY = renderStatLine(graphics, mouseX, mouseY, x, cursorY,
                "bellamod.stat.agility", baseAgi, data.getAgility(), srcAgi, raceTemplate);
        cursorY = renderStatLine(graphics, mouseX, mouseY, x, cursorY,
                "bellamod.stat.intelligence", baseInt, data.getIntelligence(), srcInt, raceTemplate);

        // Abilities list (scrollable)
        int listTitleY = cursorY + 14;
        graphics.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237115_("bellamod.character.stats.abilities"), x, listTitleY, 0xFFFFFF, false);
        // The list spans the panel width less 8 px on each side, from 16 px below its title to 10
        // px above the panel bottom; e.g. with topPos 0 and height 220 it runs from y 120 to 210.
        int listX1 = leftPos + 8;
        int listY1 = listTitleY + 16;
        int listX2 = leftPos + width - 8;
        int listY2 = topPos + height - 10;
        // ly is the draw position of the next row; starting scroll pixels above the list top
        // shifts every row up as the user scrolls.
        int ly = listY1 - scroll;

        List<CharacterAbility> abilities = data.getAbilities();
        // A null list is treated as empty, which leads to the no-abilities branch below.
        if (abilities == null) abilities = List.of();
        
        // Filter out rejected abilities and group by template ID, keeping only highest level
        abilities = abilities.stream()
            .filter(a -> a.getStatus() != net.zenmetor.bellamod.data.AbilityStatus.REJECTED)
            .collect(java.util.stream.Collectors.toList());
        
        // Group abilities by template ID and keep only the highest level for each. One without a
        // template (a custom name only) is grouped under its own id.
        java.util.Map<String, net.zenmetor.bellamod.data.CharacterAbility> groupedAbilities = new java.util.HashMap<>();
        // Entries sharing a template id collapse to the highest level, and the first one seen wins
        // ties. The HashMap's value order is arbitrary, and the sorting below fixes the display
        // order.
        for (net.zenmetor.bellamod.data.CharacterAbility ability : abilities) {
            String templateId = ability.getTemplateId();
            if (templateId != null && !templateId.isEmpty()) {
                net.zenmetor.bellamod.data.CharacterAbility existing = groupedAbilities.get(templateId);
                if (existing == null) {
                    groupedAbilities.put(templateId, ability);
                } else {
                    // Keep the ability with higher level
                    int existingLevel = existing.getLevel();
                    int newLevel = ability.getLevel();
                    if (newLevel > existingLevel) {
                        groupedAbilities.put(templateId, ability);
                    }
                    // If levels are equal, keep the first one
                }
            } else {
                // Template-less entries are keyed by their own id as a string, so each of them
                // keeps its own row.
                groupedAbilities.put(ability.getId().toString(), ability);
            }
        }
        
        // Use grouped abilities instead of all abilities
        abilities = new java.util.ArrayList<>(groupedAbilities.values());

        // Apply scissor (clip region to the list bounds)
        graphics.m_280588_(listX1, listY1 - 12, listX2, listY2);

        if (abilities.isEmpty()) {
            // An empty list counts as one 16 px line, so maxScroll is 0 unless the viewport is
            // shorter than that. The offset a longer list left is clamped before drawing.
            maxScroll = Math.max(0, 16 - (listY2 - listY1));
            scroll = clamp(scroll, 0, maxScroll);
            graphics.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237115_("bellamod.character.stats.no_abilities"), x, listY1 - scroll, 0xAAAAAA, false);
        } else {
            // Count abilities by category (use AbilityType enum)
            java.util.Map<net.zenmetor.bellamod.data.AbilityType, java.util.List<net.zenmetor.bellamod.data.CharacterAbility>> abilitiesByCategory = new java.util.EnumMap<>(net.zenmetor.bellamod.data.AbilityType.class);
            for (net.zenmetor.bellamod.data.CharacterAbility ability : abilities) {
                net.zenmetor.bellamod.data.AbilityType category = ability.getType();
                abilitiesByCategory.computeIfAbsent(category, k -> new java.util.ArrayList<>()).add(ability);
            }
            
            // Calculate content height
            java.util.List<net.zenmetor.bellamod.data.AbilityType> categories = abilitiesByCategory.keySet().stream()
                .sorted(java.util.Comparator.comparing(java.lang.Enum::name))
                .toList();
            
            // Calculate max width needed for ability names (with bullet prefix)
            int maxAbilityNameWidth = 0;
            // Sorts each category by lower-cased display name and measures the widest
            // bullet-plus-name; that width fixes one shared star column for every row.
            for (net.zenmetor.bellamod.data.AbilityType category : categories) {
                java.util.List<net.zenmetor.bellamod.data.CharacterAbility> categoryAbilities = abilitiesByCategory.get(category);
                categoryAbilities.sort(java.util.Comparator.comparing(a -> getAbilityName(a).toLowerCase()));
                for (net.zenmetor.bellamod.data.CharacterAbility ability : categoryAbilities) {
                    String abilityName = getAbilityName(ability);
                    String bulletPrefix = "• ";
                    int nameWidth = Minecraft.m_91087_().f_91062_.m_92895_(bulletPrefix + abilityName);
                    maxAbilityNameWidth = Math.max(maxAbilityNameWidth, nameWidth);
                }
            }
            
            // Height mirrors the draw loop: 14 px per header, 14 px per ability, 2 px after each
            // category, plus 6 px slack, with a 16 px minimum. Example: 2 categories with 5
            // abilities give 28 + 70 + 4 + 6 = 108 px, so a 90 px viewport gives maxScroll 18.
            int categoryHeight = categories.size() * 14; // Category headers
            int abilitiesHeight = abilities.size() * 14; // 14 pixels per ability line
            int spacingHeight = categories.size() * 2; // Spacing after each category
            int totalHeight = Math.max(16, categoryHeight + abilitiesHeight + spacingHeight + 6);
            
            int viewport = listY2 - listY1;
            maxScroll = Math.max(0, totalHeight - viewport);
            // Clamping here pulls back an offset left over from a longer list or a taller earlier
            // layout.
            scroll = clamp(scroll, 0, maxScroll);
            
            // Render by category
            for (net.zenmetor.bellamod.data.AbilityType category : categories) {
                java.util.List<net.zenmetor.bellamod.data.CharacterAbility> categoryAbilities = abilitiesByCategory.get(category);
                categoryAbilities.sort(java.util.Comparator.comparing(a -> getAbilityName(a).toLowerCase()));
                
                // Category header (bold) - use translation key
                String categoryKey = "bellamod.ability.type." + category.name().toLowerCase();
                String translatedCategory = Component.m_237115_(categoryKey).getString();
                // The §l prefix applies the legacy bold format code to the translated header.
                graphics.m_280614_(Minecraft.m_91087_().f_91062_, net.minecraft.network.chat.Component.m_237113_("§l" + translatedCategory), x, ly, 0xFFAAAAAA, false);
                ly += 14;
                
                // Abilities in this category
                for (net.zenmetor.bellamod.data.CharacterAbility ability : categoryAbilities) {
                    String abilityName = getAbilityName(ability);
                    int level = ability.getLevel();
                    net.zenmetor.bellamod.data.AbilityStatus status = ability.getStatus();
                    
                    // Only hoverable if visible within scroll area
                    boolean visible = ly >= listY1 && ly + 14 <= listY2;
                    // Horizontally, the hover area runs from the text column start to width - 20
                    // px past it, regardless of the name's length.
                    boolean hovered = visible && mouseX >= x && mouseX < x + width - 20 && mouseY >= ly && mouseY < ly + 14;
                    if (hovered) {
                        // Build tooltip for ability
                        List<net.minecraft.network.chat.Component> tooltip = buildAbilityTooltip(ability, level);
                        screen.queueTooltip(tooltip, mouseX, mouseY);
                    }
                    
                    // Render ability name with bullet point and status color
                    String bullet = Component.m_237115_("bellamod.gui.bullet_point").getString();
                    // Colour reflects review status; renderLegend explains the same three colours.
                    int color = getAbilityNameColor(status);
                    String displayText = bullet + abilityName;
                    graphics.m_280614_(Minecraft.m_91087_().f_91062_, net.minecraft.network.chat.Component.m_237113_(displayText), x, ly, color, false);
                    
                    // Render level as stars, aligned with the longest ability name
                    // Position stars after the longest ability name + some spacing
                    int starsX = x + maxAbilityNameWidth + 8; // 8px spacing after longest name
                    renderLevelStars(graphics, starsX, ly, level);
                    
                    ly += 14;
                }
                ly += 2; // Small spacing between categories
            }
        }

        // Reset scissor
        graphics.m_280618_();

        // Simple scrollbar to the right (outside clip)
        renderScrollbar(graphics, listX2 - 6, listY1, listY2, scroll, maxScroll);
        
        // Render legend on the left side of the list
        renderLegend(graphics, mouseX, mouseY, listY1, listY2);
    }

    /**
     * Draws the label and a value of the form base, arrow, total and bracketed delta at x + 140.
     * The value is green for a gain, red for a loss and white for no change. The breakdown tooltip
     * is queued when the mouse is inside the 160×12 box at that position.
     */
    private int renderStatLine(GuiGraphics gg, int mouseX, int mouseY,
                               int x, int y, String statKeyName,
                               int base, int total,
                               java.util.List<AbilitySource> sources,
                               net.zenmetor.bellamod.data.RaceTemplate raceTemplate) {
        int delta = total - base;
        gg.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237115_(statKeyName), x, y, 0xA0A0A0, false);
        String arrowSeparator = Component.m_237115_("bellamod.stat.value_arrow").getString();
        // A negative delta already prints its own minus sign, so the positive prefix is added only
        // for zero or more; e.g. base 5 and total 8 show delta_positive before 3.
        String deltaPositive = (delta >= 0) ? Component.m_237115_("bellamod.stat.delta_positive").getString() : "";
        String valueStr = base + arrowSeparator + total + " (" + deltaPositive + delta + ")";
        int vx = x + 140, vw = 160;
        int color = delta > 0 ? 0xFF55FF55 : (delta < 0 ? 0xFFFF5555 : 0xFFFFFFFF);
        gg.m_280614_(Minecraft.m_91087_().f_91062_, net.minecraft.network.chat.Component.m_237113_(valueStr), vx, y, color, false);

        boolean hovered = isHovered(mouseX, mouseY, vx, y, vw, 12);
        if (hovered) {
            screen.queueTooltip(buildTooltip(statKeyName, base, total, sources, raceTemplate), mouseX, mouseY);
        }

        // The next stat line goes 18 px lower.
        return y + 18;
    }

    /**
     * Half-open rectangle test: the left and top edges count as inside, the right and bottom edges
     * do not.
     */
    private static boolean isHovered(int mx, int my, int left, int top, int w, int h) {
        return mx >= left && mx < left + w && my >= top && my < top + h;
    }

    /**
     * Consumes wheel input only inside the list area and returns false elsewhere so the event can
     * go on. One unit of deltaY moves 12 px, and a positive delta lowers the offset; (int)
     * truncates, so a delta of 0.05 gives 0.6 and moves nothing. The list top here is fixed at
     * topPos + 104, and the clamp uses maxScroll from the last render.
     */
    public boolean mouseScrolled(double mx, double my, double deltaY) {
        int listX1 = leftPos + 8;
        int listY1 = topPos + 24 + 56 + 10 + 14; // broadly matches layout: area below title and boxes
        int listX2 = leftPos + width - 8;
        int listY2 = topPos + height - 10;
        if (mx >= listX1 && mx < listX2 && my >= listY1 && my < listY2) {
            scroll -= (int) (deltaY * 12);
            scroll = clamp(scroll, 0, maxScroll);
            return true;
        }
        return false;
    }

    // ===== Helpers =====
    private List<Component> buildTooltip(String statKeyName, int base, int total, java.util.List<AbilitySource> sources, net.zenmetor.bellamod.data.RaceTemplate raceTemplate) {
        // Output order: stat name, blank line, grey breakdown heading, base line, then either a
        // no-modifiers note or the modifier groups, and finally the total.
        List<Component> out = new ArrayList<>();
        out.add(Component.m_237115_(statKeyName));
        out.add(net.minecraft.network.chat.Component.m_237113_(" "));
        out.add(net.minecraft.network.chat.Component.m_237115_("bellamod.stats.tooltip.calculation_breakdown").m_130940_(net.minecraft.ChatFormatting.GRAY));
        String bullet = Component.m_237115_("bellamod.gui.bullet_point").getString();
        // "Base (from race)" or "Base (RACE_NAME)"
        String baseLabel = Component.m_237115_("bellamod.stats.tooltip.base_from_race").getString();
        // With a known template, the race name is stripped of legacy formatting and appended to
        // the base label in parentheses.
        if (raceTemplate != null) {
            String raceName = net.zenmetor.bellamod.util.TextSanitizer.stripLegacyFormatting(raceTemplate.getName());
            baseLabel = baseLabel + " (" + raceName + ")";
        }
        out.add(net.minecraft.network.chat.Component.m_237113_("  " + bullet + baseLabel + ": " + base));

        // With no modifiers, the tooltip ends with a note and an unstyled total; the other path
        // colours the total gold.
        if (sources.isEmpty()) {
            out.add(net.minecraft.network.chat.Component.m_237113_(" "));
            out.add(net.minecraft.network.chat.Component.m_237115_("bellamod.stats.tooltip.no_modifiers"));
            out.add(net.minecraft.network.chat.Component.m_237113_(" "));
            out.add(net.minecraft.network.chat.Component.m_237113_("  " + Component.m_237115_("bellamod.stats.tooltip.total").getString() + ": " + total));
            return out;
        }

        // Seeding every Group with an empty list means the get calls below never return null.
        Map<Group, List<AbilitySource>> grouped = new EnumMap<>(Group.class);
        for (Group g : Group.values()) grouped.put(g, new ArrayList<>());
        for (AbilitySource s : sources) grouped.get(s.group).add(s);

        // Sections follow Group declaration order, from offensive to racial, and empty groups are
        // skipped.
        for (Group g : Group.values()) {
            List<AbilitySource> list = grouped.get(g);
            if (list.isEmpty()) continue;
            out.add(net.minecraft.network.chat.Component.m_237113_(" "));
            out.add(net.minecraft.network.chat.Component.m_237115_(g.translationKey));
            Map<String, Integer> coalesced = new java.util.HashMap<>();
            // Sources with the same name within a group are summed into one line; e.g. +2 and -1
            // under one name show as 1 with the positive prefix. Lines are sorted by name,
            // ignoring case.
            for (AbilitySource s : list) coalesced.merge(s.name, s.value, Integer::sum);
            coalesced.entrySet().stream()
                    .sorted(Map.Entry.comparingByKey(String.CASE_INSENSITIVE_ORDER))
                    .forEach(e -> {
                        String deltaPositive = e.getValue() >= 0 ? Component.m_237115_("bellamod.stat.delta_positive").getString() : "";
                        out.add(net.minecraft.network.chat.Component.m_237113_("  " + bullet + e.getKey() + ": " + deltaPositive + e.getValue()));
                    });
        }

        out.add(net.minecraft.network.chat.Component.m_237113_(" "));
        out.add(net.minecraft.network.chat.Component.m_237113_("  " + Component.m_237115_("bellamod.stats.tooltip.total").getString() + ": " + total).m_130940_(net.minecraft.ChatFormatting.GOLD));
        return out;
    }

    /**
     * Collects every non-zero contribution to one stat, in this order: selected positive race
     * attributes, the race's negative attributes, the matching specialization, then approved
     * abilities. Racial entries are labelled with the translated section name in parentheses, and
     * ability entries are grouped by detectGroup.
     */
    private java.util.List<AbilitySource> buildSources(PlayerCharacterData data, StatKey key, net.zenmetor.bellamod.data.RaceTemplate raceTemplate) {
        java.util.List<AbilitySource> out = new ArrayList<>();
        
        // Add racial attributes from template
        if (raceTemplate != null) {
            // Add positive attributes
            for (net.zenmetor.bellamod.data.RaceAttribute attr : raceTemplate.getPositiveAttributes()) {
                // Positive attributes count only if their id is among the character's selected
                // attribute ids.
                if (!data.getSelectedAttributeIds().contains(attr.getId())) continue;
                int mod = switch (key) {
                    case STRENGTH -> attr.getStrengthBonus();
                    case AGILITY -> attr.getAgilityBonus();
                    case INTELLIGENCE -> attr.getIntelligenceBonus();
                };
                if (mod != 0) {
                    String attrName = net.zenmetor.bellamod.util.TextSanitizer.stripLegacyFormatting(attr.getName());
                    out.add(new AbilitySource(Group.RACIAL, attrName + " (" + Component.m_237115_("bellamod.admin.race.create.positive_attributes").getString() + ")", mod));
                }
            }
            // Add negative attributes
            for (net.zenmetor.bellamod.data.RaceAttribute attr : raceTemplate.getNegativeAttributes()) {
                // Negative attributes are added without any selection check.
                int mod = switch (key) {
                    case STRENGTH -> attr.getStrengthBonus();
                    case AGILITY -> attr.getAgilityBonus();
                    case INTELLIGENCE -> attr.getIntelligenceBonus();
                };
                if (mod != 0) {
                    String attrName = net.zenmetor.bellamod.util.TextSanitizer.stripLegacyFormatting(attr.getName());
                    out.add(new AbilitySource(Group.RACIAL, attrName + " (" + Component.m_237115_("bellamod.admin.race.create.negative_attributes").getString() + ")", mod));
                }
            }
            
            // Add specialization bonus if player has one and raceTemplate exists
            if (raceTemplate != null && data.getRaceSpecialization() != null && !data.getRaceSpecialization().isEmpty()) {
                // Only the first specialization whose id equals the character's is used; the loop
                // stops there even when that specialization adds nothing to this stat.
                for (net.zenmetor.bellamod.data.RaceSpecialization spec : raceTemplate.getSpecializations()) {
                    if (spec.getId().equals(data.getRaceSpecialization())) {
                        int mod = switch (key) {
                            case STRENGTH -> spec.getStrengthBonus();
                            case AGILITY -> spec.getAgilityBonus();
                            case INTELLIGENCE -> spec.getIntelligenceBonus();
                        };
                        if (mod != 0) {
                            String specName = net.zenmetor.bellamod.util.TextSanitizer.stripLegacyFormatting(spec.getName());
                            out.add(new AbilitySource(Group.RACIAL, specName + " (" + Component.m_237115_("bellamod.admin.race.create.specializations").getString() + ")", mod));
                        }
                        break;
                    }
                }
            }
        }
        
        // Add ability modifiers
        java.util.List<CharacterAbility> list = data.getAbilities();
        if (list != null) {
            for (CharacterAbility a : list) {
                // Only APPROVED abilities contribute here; pending ones still appear in the list
                // and in their own tooltips.
                if (a.getStatus() != AbilityStatus.APPROVED) continue;
                int mod = switch (key) {
                    case STRENGTH -> a.getStrengthModifier();
                    case AGILITY -> a.getAgilityModifier();
                    case INTELLIGENCE -> a.getIntelligenceModifier();
                };
                if (mod != 0) {
                    out.add(new AbilitySource(detectGroup(a), getAbilityName(a), mod));
                }
            }
        }
        return out;
    }

    /**
     * Picks the breakdown group from the lower-cased template id's prefix, with two accepted
     * prefixes for most groups. Ids that match nothing, and abilities with no template id (checked
     * as an empty string), fall back to OFFENSIVE. Example: Magic_Fireball becomes magic_fireball
     * and maps to MAGIC.
     */
    private Group detectGroup(CharacterAbility a) {
        String id = a.getTemplateId() != null ? a.getTemplateId().toLowerCase() : "";
        if (id.startsWith("offensive_") || id.startsWith("combat_")) return Group.OFFENSIVE;
        if (id.startsWith("defensive_")) return Group.DEFENSIVE;
        if (id.startsWith("craft_") || id.startsWith("rzemioslo_")) return Group.CRAFT;
        if (id.startsWith("science_") || id.startsWith("nauka_")) return Group.SCIENCE;
        if (id.startsWith("adaptation_") || id.startsWith("przystosowanie_")) return Group.ADAPTATION;
        if (id.startsWith("magic_") || id.startsWith("magia_")) return Group.MAGIC;
        if (id.startsWith("racial_") || id.startsWith("rasowe_")) return Group.RACIAL;
        return Group.OFFENSIVE;
    }

    /**
     * Selects which of the three bonus getters each switch expression reads.
     */
    private enum StatKey { STRENGTH, AGILITY, INTELLIGENCE }
    /**
     * Tooltip breakdown sections; their declaration order is the order in which sections appear in
     * the stat tooltip.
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
        Group(String translationKey) { this.translationKey = translationKey; }
    }
    /**
     * One named contribution to a stat; entries sharing group and name are summed in buildTooltip.
     */
    private record AbilitySource(Group group, String name, int value) {}
    
    /**
     * Get color for ability name based on status.
     */
    private int getAbilityNameColor(net.zenmetor.bellamod.data.AbilityStatus status) {
        // These colour values must match renderLegend's entries, because getLegendTooltip finds
        // the text by exact colour value.
        if (status == net.zenmetor.bellamod.data.AbilityStatus.APPROVED) {
            return 0xFF5555FF; // Blue for Approved
        } else if (status == net.zenmetor.bellamod.data.AbilityStatus.PENDING) {
            return 0xFFFFFF55; // Yellow for Template (Pending)
        } else if (status == net.zenmetor.bellamod.data.AbilityStatus.REJECTED) {
            return 0xFFFF5555; // Red for Rejected (shouldn't appear, but just in case)
        }
        return 0xFFFFCC; // Fallback
    }
    
    /**
     * Draws a 2 px track over the list height and, when the list can scroll, a handle sized by the
     * visible fraction (at least 12 px) and placed in proportion to scroll. Example: h 90 and
     * maxScroll 18 give a handle of 90 * 90 / 108 = 75 px; at scroll 9 it sits (90 - 75) * 0.5 = 7
     * px below y1.
     */
    private void renderScrollbar(GuiGraphics graphics, int x, int y1, int y2, int scroll, int maxScroll) {
        int trackColor = 0xFF2A2A2A;
        int barColor = 0xFFB0B0B0;
        int h = y2 - y1;
        graphics.m_280509_(x, y1, x + 2, y2, trackColor);
        if (maxScroll <= 0) return;
        int handleH = Math.max(12, (int) ((h) * (h / (double) (h + maxScroll))));
        int handleY = y1 + (int) ((h - handleH) * (scroll / (double) maxScroll));
        graphics.m_280509_(x, handleY, x + 2, handleY + handleH, barColor);
    }
    
    /**
     * Bounds v to [min, max]; if max is below min, the result is min.
     */
    private static int clamp(int v, int min, int max) { return Math.max(min, Math.min(max, v)); }
    
    /**
     * Resolves the ability name from the template if customName is empty.
     */
    private static String getAbilityName(CharacterAbility ability) {
        // Check custom name first
        String customName = ability.getCustomName();
        // A non-blank custom name takes priority over the template and is passed through
        // TextSanitizer.colorizeLegacy.
        if (customName != null && !customName.isBlank()) {
            return net.zenmetor.bellamod.util.TextSanitizer.colorizeLegacy(customName);
        }
        // Otherwise resolve from template
        String templateId = ability.getTemplateId();
        if (templateId != null && !templateId.isEmpty()) {
            net.zenmetor.bellamod.data.AbilityTemplate template = net.zenmetor.bellamod.data.AbilityTemplateManager.getInstance().get(templateId);
            if (template != null && template.getName() != null && !template.getName().isBlank()) {
                // Apply legacy color codes to the template name
                return net.zenmetor.bellamod.util.TextSanitizer.colorizeLegacy(template.getName());
            }
            // When the id is set but no template is found or its name is blank, the raw template
            // id is shown.
            return templateId;
        }
        // With neither a custom name nor a template id, a translated unknown label is shown.
        return net.minecraft.network.chat.Component.m_237115_("bellamod.ability.unknown").getString();
    }
    
    /**
     * Renders level stars for an ability (1-5 stars).
     */
    private static void renderLevelStars(GuiGraphics graphics, int x, int y, int level) {
        // Lift stars up by 2 pixels to align them with the text
        int starY = y - 2;
        // Always draws five stars and fills the first level of them, so a level above 5 shows all
        // filled and 0 or below shows all outlined. Each star steps by the star height plus 2 px.
        for (int i = 1; i <= 5; i++) {
            int starX = x + (i - 1) * (net.zenmetor.bellamod.client.gui.components.StarRenderer.getStarHeight() + 2); // 2px spacing
            if (i <= level) {
                // Filled star
                net.zenmetor.bellamod.client.gui.components.StarRenderer.renderFilledStar(graphics, starX, starY);
            } else {
                // Outlined star
                net.zenmetor.bellamod.client.gui.components.StarRenderer.renderOutlinedStar(graphics, starX, starY);
            }
        }
    }
    
    /**
     * Builds tooltip for an ability: name, description, level and stat modifiers.
     */
    private List<Component> buildAbilityTooltip(CharacterAbility ability, int level) {
        // Tooltip order: name, then the template description if any, a blank line, the level, then
        // the non-zero stat modifiers.
        List<Component> tooltip = new ArrayList<>();
        
        // Ability name
        String abilityName = getAbilityName(ability);
        tooltip.add(Component.m_237113_(abilityName));
        
        // Template description (if available)
        String templateId = ability.getTemplateId();
        if (templateId != null && !templateId.isEmpty()) {
            net.zenmetor.bellamod.data.AbilityTemplateManager manager = net.zenmetor.bellamod.data.AbilityTemplateManager.getInstance();
            net.zenmetor.bellamod.data.AbilityTemplate template = manager.get(templateId);
            
            if (template != null && template.getDescription() != null && !template.getDescription().isEmpty()) {
                tooltip.add(Component.m_237113_(" "));
                // Split description by newlines
                String description = template.getDescription();
                // Each description line becomes its own tooltip row and is colourized on its own.
                String[] lines = description.split("\n");
                for (String line : lines) {
                    // Apply legacy color codes
                    line = net.zenmetor.bellamod.util.TextSanitizer.colorizeLegacy(line);
                    tooltip.add(Component.m_237113_(line));
                }
            }
        }
        
        tooltip.add(Component.m_237113_(" "));
        
        // Level information
        tooltip.add(Component.m_237110_("bellamod.ability.tooltip.level", level));
        
        // Modifiers - always show if non-zero (positive or negative)
        int strMod = ability.getStrengthModifier();
        int agiMod = ability.getAgilityModifier();
        int intMod = ability.getIntelligenceModifier();
        
        // The modifier section appears only if at least one modifier is non-zero and lists only
        // the non-zero ones; this tooltip shows them regardless of approval status.
        if (strMod != 0 || agiMod != 0 || intMod != 0) {
            tooltip.add(Component.m_237113_(" "));
            tooltip.add(Component.m_237115_("bellamod.ability.tooltip.modifiers"));
            if (strMod != 0) {
                String sign = strMod >= 0 ? Component.m_237115_("bellamod.stat.delta_positive").getString() : "";
                String bullet = Component.m_237115_("bellamod.gui.bullet_point").getString();
                tooltip.add(Component.m_237113_("  " + bullet + Component.m_237115_("bellamod.stat.strength").getString() + ": " + sign + strMod));
            }
            if (agiMod != 0) {
                String sign = agiMod >= 0 ? Component.m_237115_("bellamod.stat.delta_positive").getString() : "";
                String bullet = Component.m_237115_("bellamod.gui.bullet_point").getString();
                tooltip.add(Component.m_237113_("  " + bullet + Component.m_237115_("bellamod.stat.agility").getString() + ": " + sign + agiMod));
            }
            if (intMod != 0) {
                String sign = intMod >= 0 ? Component.m_237115_("bellamod.stat.delta_positive").getString() : "";
                String bullet = Component.m_237115_("bellamod.gui.bullet_point").getString();
                tooltip.add(Component.m_237113_("  " + bullet + Component.m_237115_("bellamod.stat.intelligence").getString() + ": " + sign + intMod));
            }
        }
        
        return tooltip;
    }
    
    // ===== Legend Rendering =====
    
    /**
     * Renders the legend to the left of the list with colored squares.
     */
    private void renderLegend(GuiGraphics graphics, int mouseX, int mouseY, int listY1, int listY2) {
        // Position legend squares left of the content area with margin
        int squareX = leftPos - LEGEND_SQUARE_SIZE - LEGEND_MARGIN;
        int squareStartY = listY1;
        
        // Legend entries: Approved (blue), Template (yellow), Rejected (red, just in case)
        java.util.List<LegendEntry> entries = new java.util.ArrayList<>();
        // These colours must equal getAbilityNameColor's constants, since the legend tooltip is
        // found by colour value; the null icon selects the square drawing path.
        entries.add(new LegendEntry(0xFF5555FF, null)); // Blue for Approved
        entries.add(new LegendEntry(0xFFFFFF55, null)); // Yellow for Template (Pending)
        entries.add(new LegendEntry(0xFFFF5555, null)); // Red for Rejected (just in case)
        
        // Render legend entries
        hoveredLegendColor = null;
        // Entry i is shifted down by LEGEND_SQUARE_SPACING i times, so the three squares start at
        // listY1, listY1 + 14 and listY1 + 28.
        for (int i = 0; i < entries.size(); i++) {
            int currentY = squareStartY;
            for (int j = 0; j < i; j++) {
                currentY += LEGEND_SQUARE_SPACING;
            }
            
            // Render icon or colored square
            net.minecraft.world.item.ItemStack iconStack = entries.get(i).iconStack;
            // Every entry built above has a null icon, so each takes the square branch; the icon
            // branch draws a 16 px item 2 px up and left of the square's corner.
            if (iconStack != null && !iconStack.m_41619_()) {
                // Render item icon (16x16) - align left edge and center vertically
                int iconX = squareX - 2; // Shift left by 2px
                int iconY = currentY - 2; // Shift up by 2px
                graphics.m_280480_(iconStack, iconX, iconY);
            } else {
                // Draw colored square with black outline (fallback for non-icon entries)
                graphics.m_280509_(squareX, currentY, squareX + LEGEND_SQUARE_SIZE, currentY + LEGEND_SQUARE_SIZE, 0xFF000000); // Black outline
                graphics.m_280509_(squareX + 1, currentY + 1, squareX + LEGEND_SQUARE_SIZE - 1, currentY + LEGEND_SQUARE_SIZE - 1, entries.get(i).color | 0xFF000000); // Colored fill
            }
            
            // Check if mouse is hovering over this square
            if (mouseX >= squareX && mouseX < squareX + LEGEND_SQUARE_SIZE &&
                mouseY >= currentY && mouseY < currentY + LEGEND_SQUARE_SIZE) {
                // Squares cannot overlap because the spacing exceeds the size, so at most one
                // entry matches per frame.
                hoveredLegendColor = entries.get(i).color;
                hoveredLegendX = mouseX;
                hoveredLegendY = mouseY;
            }
        }
        
        // Queue tooltip if hovering over a square
        if (hoveredLegendColor != null) {
            Component tooltip = getLegendTooltip(hoveredLegendColor);
            if (tooltip != null) {
                // Use the screen's tooltip queueing system instead of direct rendering
                screen.queueTooltip(java.util.List.of(tooltip), hoveredLegendX, hoveredLegendY);
            }
        }
    }
    
    /**
     * Gets tooltip text for a legend color.
     */
    private Component getLegendTooltip(int color) {
        // Matches exact colour values; any other colour yields null, and renderLegend then queues
        // no tooltip.
        if (color == 0xFF5555FF) {
            // Blue - Approved abilities
            return Component.m_237115_("bellamod.ability.selection.legend.blue");
        } else if (color == 0xFFFFFF55) {
            // Yellow - Template (Pending) abilities
            return Component.m_237115_("bellamod.ability.selection.legend.yellow");
        } else if (color == 0xFFFF5555) {
            // Red - Rejected abilities (just in case)
            return Component.m_237115_("bellamod.ability.status.rejected");
        }
        return null;
    }
    
    /**
     * Legend entry data - either a color or an icon.
     */
    private static class LegendEntry {
        /**
         * ARGB fill colour, which also serves as the key for getLegendTooltip.
         */
        final int color;
        /**
         * Optional item icon; a null or empty stack means the coloured square is drawn instead.
         */
        final net.minecraft.world.item.ItemStack iconStack;
        
        LegendEntry(int color, net.minecraft.world.item.ItemStack iconStack) {
            this.color = color;
            this.iconStack = iconStack;
        }
    }
}
