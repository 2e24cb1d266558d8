/*
 * Lays out a race's base stats, specializations, positive attributes and negative attributes as
 * one vertical column starting at startY. Rows outside the contentAreaTop..contentAreaBottom band
 * are not drawn, but renderY still advances past them, so the caller scrolls by moving startY.
 * Each render call clears and then records the row under the mouse, which the getters expose until
 * the next render. calculateRaceDetailsHeight repeats the same spacing arithmetic without drawing,
 * so any spacing change must be made in both methods. Edit mode uses fixed pixel spacings;
 * otherwise spacings derive from f_92710_.
 */
package net.zenmetor.bellamod.util;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.zenmetor.bellamod.data.PlayerCharacterData;
import net.zenmetor.bellamod.data.RaceAttribute;
import net.zenmetor.bellamod.data.RaceSpecialization;
import net.zenmetor.bellamod.data.RaceTemplate;

/**
 * Renderer dla szczegółów rasy w edytorze postaci.
 * Obsługuje wyświetlanie statystyk, specjalizacji, cech pozytywnych i negatywnych z tooltip'ami.
 */
public class RaceDetailsRenderer {
    /**
     * Hover state for the most recent renderRaceDetails call; at most one of the two fields is
     * set.
     */
    private RaceSpecialization hoveredSpecialization = null;
    private RaceAttribute hoveredAttribute = null;

    /**
     * Renderuje szczegóły rasy (statystyki bazowe, specjalizacje, cechy)
     */
    public int renderRaceDetails(GuiGraphics g, RaceTemplate raceTemplate, PlayerCharacterData data, 
                                 int x, int startY, int contentAreaTop, int contentAreaBottom,
                                 int availableWidth, int mouseX, int mouseY, boolean isEditMode) {
        Font font = Minecraft.m_91087_().f_91062_;
        int renderY = startY;
        // Cleared first so a row hovered in an earlier frame is not reported after the mouse
        // leaves it.
        hoveredSpecialization = null;
        hoveredAttribute = null;
        
        // 2 px top margin, matched by the first step in calculateRaceDetailsHeight.
        renderY += 2;
        
        // Nagłówek statystyk bazowych
        if (isVisible(renderY, font.f_92710_, contentAreaTop, contentAreaBottom)) {
            g.m_280614_(font, Component.m_237115_("bellamod.character.creation.base_stats"),
                x, renderY, 0xAAAAAA, false);
        }
        renderY += (isEditMode ? 12 : font.f_92710_ + 2);
        
        // Statystyki bazowe (siła, zwinność, inteligencja)
        if (isVisible(renderY, font.f_92710_, contentAreaTop, contentAreaBottom)) {
            // The three stats share one row at fixed offsets x + 10, x + 100 and x + 190, so the
            // columns do not depend on availableWidth.
            g.m_280056_(font, Component.m_237115_("bellamod.character.creation.strength").getString() + ": " +
                raceTemplate.getBaseStrength(), x + 10, renderY, 0xFFFFFF, false);
            g.m_280056_(font, Component.m_237115_("bellamod.character.creation.agility").getString() + ": " +
                raceTemplate.getBaseAgility(), x + 100, renderY, 0xFFFFFF, false);
            g.m_280056_(font, Component.m_237115_("bellamod.character.creation.intelligence").getString() + ": " +
                raceTemplate.getBaseIntelligence(), x + 190, renderY, 0xFFFFFF, false);
        }
        // A larger gap follows the stats row than follows a header: 20 px in edit mode, otherwise
        // f_92710_ + 8.
        renderY += (isEditMode ? 20 : font.f_92710_ + 8);
        
        // Specjalizacje
        List<RaceSpecialization> specs = raceTemplate.getSpecializations();
        if (!specs.isEmpty()) {
            if (isVisible(renderY, font.f_92710_, contentAreaTop, contentAreaBottom)) {
                g.m_280614_(font, Component.m_237115_("bellamod.character.creation.specializations"),
                    x, renderY, 0xAAAAAA, false);
            }
            renderY += (isEditMode ? 12 : font.f_92710_ + 2);
            
            for (RaceSpecialization spec : specs) {
                // With data null the id is compared with "", so no specialization is shown as
                // selected unless its id is empty.
                boolean isSelected = spec.getId().equals(data != null ? data.getRaceSpecialization() : "");
                int lineHeight = isEditMode ? 14 : font.f_92710_ + 2;
                
                // Sprawdzamy hover dla tooltip'a
                boolean isVisibleLine = isVisible(renderY, lineHeight, contentAreaTop, contentAreaBottom);
                // The hit box is the full row width and lineHeight tall, half-open on the right
                // and bottom. With renderY 100 and a lineHeight of 14, mouseY 100..113 hits and
                // 114 does not. Rows scrolled out of view never count as hovered.
                boolean isHovered = isVisibleLine &&
                    mouseX >= x && mouseX < x + availableWidth &&
                    mouseY >= renderY && mouseY < renderY + lineHeight;
                
                if (isHovered) {
                    hoveredSpecialization = spec;
                    // Podświetlenie hover tylko gdy widoczne
                    if (isVisible(renderY, isEditMode ? 12 : font.f_92710_, contentAreaTop, contentAreaBottom)) {
                        // The highlight starts 2 px above the row and is drawn before the text, so
                        // the text stays on top of it.
                        g.m_280509_(x, renderY - 2, x + availableWidth, renderY + (isEditMode ? 12 : font.f_92710_), 0x33FFFFFF);
                    }
                }
                
                if (isVisible(renderY, isEditMode ? 14 : font.f_92710_, contentAreaTop, contentAreaBottom)) {
                    int color = isSelected ? 0xFF55FF55 : 0xFFFFFF;
                    String indicator = isSelected ?
                        Component.m_237115_("bellamod.character.creation.indicator.selected").getString() : 
                        Component.m_237115_("bellamod.character.creation.indicator.unselected").getString();
                    String specText = indicator + TextSanitizer.stripLegacyFormatting(spec.getName()); // usuń kody formatowania ze specjalizacji
                    g.m_280056_(font, specText, x + 10, renderY, color, false);
                }
                
                // The row advances even when it is not drawn, so later rows keep their positions
                // and the total matches calculateRaceDetailsHeight.
                renderY += lineHeight;
            }
        }
        
        // Cechy pozytywne
        List<RaceAttribute> posAttrs = raceTemplate.getPositiveAttributes();
        if (!posAttrs.isEmpty()) {
            // 5 px gap before the section, counted in calculateRaceDetailsHeight too.
            renderY += 5;
            if (isVisible(renderY, font.f_92710_, contentAreaTop, contentAreaBottom)) {
                g.m_280614_(font, Component.m_237115_("bellamod.character.creation.positive_attributes"),
                    x, renderY, 0x55FF55, false);
            }
            renderY += (isEditMode ? 12 : font.f_92710_ + 2);
            
            // Copied once into a set for the per-row contains checks; null data gives an empty
            // set, so every positive attribute is shown as unselected.
            Set<String> selectedAttributeIds = data != null ? Set.copyOf(data.getSelectedAttributeIds()) : Set.of();
            for (RaceAttribute attr : posAttrs) {
                boolean isSelected = selectedAttributeIds.contains(attr.getId());
                int lineHeight = isEditMode ? 14 : font.f_92710_ + 2;
                
                // Sprawdzamy hover dla tooltip'a
                boolean isVisibleLine = isVisible(renderY, lineHeight, contentAreaTop, contentAreaBottom);
                boolean isHovered = isVisibleLine &&
                    mouseX >= x && mouseX < x + availableWidth &&
                    mouseY >= renderY && mouseY < renderY + lineHeight;
                    
                // An attribute is recorded as hovered only if no specialization was hovered in
                // this call.
                if (isHovered && hoveredSpecialization == null) {
                    hoveredAttribute = attr;
                    // Podświetlenie hover tylko gdy widoczne
                    if (isVisible(renderY, isEditMode ? 12 : font.f_92710_, contentAreaTop, contentAreaBottom)) {
                        g.m_280509_(x, renderY - 2, x + availableWidth, renderY + (isEditMode ? 12 : font.f_92710_), 0x33FFFFFF);
                    }
                }
                
                if (isVisible(renderY, isEditMode ? 14 : font.f_92710_, contentAreaTop, contentAreaBottom)) {
                    int color = isSelected ? 0xFF55FF55 : 0xFFFFFF;
                    String indicator = isSelected ?
                        Component.m_237115_("bellamod.character.creation.indicator.selected").getString() :
                        Component.m_237115_("bellamod.character.creation.indicator.unselected").getString();
                    String attrText = indicator + TextSanitizer.stripLegacyFormatting(attr.getName()); // usuń kody formatowania z cech
                    g.m_280056_(font, attrText, x + 10, renderY, color, false);
                }
                
                renderY += lineHeight;
            }
        }
        
        // Cechy negatywne
        List<RaceAttribute> negAttrs = raceTemplate.getNegativeAttributes();
        if (!negAttrs.isEmpty()) {
            renderY += 5;
            if (isVisible(renderY, font.f_92710_, contentAreaTop, contentAreaBottom)) {
                g.m_280614_(font, Component.m_237115_("bellamod.character.creation.negative_attributes"),
                    x, renderY, 0xFF5555, false);
            }
            renderY += (isEditMode ? 12 : font.f_92710_ + 2);
            
            for (RaceAttribute attr : negAttrs) {
                int lineHeight = isEditMode ? 14 : font.f_92710_ + 2;
                
                // Sprawdzamy hover dla tooltip'a
                boolean isVisibleLine = isVisible(renderY, lineHeight, contentAreaTop, contentAreaBottom);
                boolean isHovered = isVisibleLine &&
                    mouseX >= x && mouseX < x + availableWidth &&
                    mouseY >= renderY && mouseY < renderY + lineHeight;
                    
                if (isHovered && hoveredSpecialization == null) {
                    hoveredAttribute = attr;
                    // Podświetlenie hover tylko gdy widoczne
                    if (isVisible(renderY, isEditMode ? 12 : font.f_92710_, contentAreaTop, contentAreaBottom)) {
                        g.m_280509_(x, renderY - 2, x + availableWidth, renderY + (isEditMode ? 12 : font.f_92710_), 0x33FFFFFF);
                    }
                }
                
                if (isVisible(renderY, isEditMode ? 14 : font.f_92710_, contentAreaTop, contentAreaBottom)) {
                    // Negative attributes are not looked up in the selection; each always shows
                    // the selected indicator, the mandatory label and red text.
                    String indicator = Component.m_237115_("bellamod.character.creation.indicator.selected").getString();
                    String attrText = indicator + TextSanitizer.stripLegacyFormatting(attr.getName()) + " " +
                        Component.m_237115_("bellamod.character.creation.mandatory_label").getString();
                    g.m_280056_(font, attrText, x + 10, renderY, 0xFF5555, false);
                }
                
                renderY += lineHeight;
            }
        }
        
        // Each step here matches calculateRaceDetailsHeight, so the result equals startY plus that
        // height.
        return renderY;
    }

    /**
     * Oblicza wysokość bloku szczegółów rasy
     */
    public int calculateRaceDetailsHeight(RaceTemplate raceTemplate, boolean isEditMode) {
        Font font = Minecraft.m_91087_().f_91062_;
        int height = 0;
        height += 2;
        // Margin, stats header and stats row; outside edit mode with f_92710_ 9 this is 2 + 11 +
        // 17 = 30, and in edit mode it is 2 + 12 + 20 = 34.
        height += (isEditMode ? 12 : font.f_92710_ + 2) + (isEditMode ? 20 : font.f_92710_ + 8);
        
        if (!raceTemplate.getSpecializations().isEmpty()) {
            // A header plus one line per specialization; in edit mode 3 specializations add 12 + 3
            // × 14 = 54.
            height += (isEditMode ? 12 : font.f_92710_ + 2) + raceTemplate.getSpecializations().size() * (isEditMode ? 14 : font.f_92710_ + 2);
        }
        if (!raceTemplate.getPositiveAttributes().isEmpty()) {
            height += 5 + (isEditMode ? 12 : font.f_92710_ + 2) + raceTemplate.getPositiveAttributes().size() * (isEditMode ? 14 : font.f_92710_ + 2);
        }
        if (!raceTemplate.getNegativeAttributes().isEmpty()) {
            height += 5 + (isEditMode ? 12 : font.f_92710_ + 2) + raceTemplate.getNegativeAttributes().size() * (isEditMode ? 14 : font.f_92710_ + 2);
        }
        
        return height;
    }

    private boolean isVisible(int y, int height, int contentAreaTop, int contentAreaBottom) {
        // True when the row [y, y + height) overlaps the area; with top 50 and bottom 200, y 45
        // with height 9 is visible because 54 > 50, while y 200 is not.
        return y + height > contentAreaTop && y < contentAreaBottom;
    }

    /**
     * Null when the last render found no hovered specialization.
     */
    public RaceSpecialization getHoveredSpecialization() {
        return hoveredSpecialization;
    }

    /**
     * Null when no attribute was hovered, or when a specialization took the hover.
     */
    public RaceAttribute getHoveredAttribute() {
        return hoveredAttribute;
    }
}
