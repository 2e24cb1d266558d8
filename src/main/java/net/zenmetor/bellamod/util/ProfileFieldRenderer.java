/*
 * Draws a grey label with its value wrapped to maxWidth below it, and returns the height the field
 * takes. measureFieldHeight repeats the same line count and height formula without drawing, so a
 * caller can lay out fields before rendering them. When the value is treated as a link, each
 * wrapped line gets an item icon after it and a LinkArea appended to the caller-supplied linkAreas
 * list. Nothing here removes entries from that list, so it grows by one entry per drawn link line
 * on every call.
 */
package net.zenmetor.bellamod.util;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Renderer dla pojedynczego pola profilu z obsługą zawijania tekstu
 * oraz wykrywania i oznaczania linków ikoną. Rejestruje obszary klikalne.
 */
public class ProfileFieldRenderer {
    private final Font font;
    /**
     * Owned by the caller and only appended to here; the renderer keeps the reference it was
     * given.
     */
    private final List<LinkArea> linkAreas;

    public ProfileFieldRenderer(Font font, List<LinkArea> linkAreas) {
        this.font = font;
        this.linkAreas = linkAreas;
    }

    /**
     * Rysuje pole (label + value) i zwraca wysokość zajętą przez pole (w px).
     */
    public int renderField(GuiGraphics g, int x, int y, Component label, String value, int maxWidth) {
        // With forceLink false, link styling depends only on TextSanitizer.isLikelyUrl(value).
        return renderField(g, x, y, label, value, maxWidth, false);
    }

    /**
     * Rysuje pole (label + value) i zwraca wysokość zajętą przez pole (w px).
     * Jeżeli forceLink = true, wartość jest zawsze renderowana jako link.
     */
    public int renderField(GuiGraphics g, int x, int y, Component label, String value, int maxWidth, boolean forceLink) {
        int lineHeight = font.f_92710_;
        
        // Etykieta
        g.m_280614_(font, label, x, y, 0xA0A0A0, false);
        
        // A null value counts as empty. The limit -1 keeps trailing empty strings, so "a\n\n"
        // gives three paragraphs ("a", "", "") and each one takes a line.
        String formatted = TextSanitizer.applyFormattingCodes(value != null ? value : "");
        String[] paragraphs = formatted.split("\n", -1);
        // The URL check runs on the raw value, not on the formatted text that is drawn.
        boolean isLink = forceLink || TextSanitizer.isLikelyUrl(value);
        int textY = y + font.f_92710_ + 2;
        int drawnLines = 0;
        
        for (String para : paragraphs) {
            Component comp = isLink
                    ? Component.m_237113_(para).m_130948_(Style.f_131099_.m_131162_(true).m_131140_(ChatFormatting.BLUE))
                    : Component.m_237113_(para);
            List<FormattedCharSequence> lines = font.m_92923_(comp, maxWidth);
            // Wrapping can return no lines for an empty paragraph; one empty line is put in so a
            // blank paragraph still takes one lineHeight. measureFieldHeight does the same, which
            // keeps the two heights equal.
            if (lines.isEmpty()) {
                lines = List.of(FormattedCharSequence.m_13714_("", Style.f_131099_));
            }
            for (FormattedCharSequence seq : lines) {
                // drawnLines counts across all paragraphs, so lines stack continuously below the
                // label.
                int lineY = textY + drawnLines * lineHeight;
                int lineWidth = font.m_92724_(seq);
                
                // Renderowanie tekstu
                int textColor = isLink ? 0xFF0088FF : 0xFFFFFF; // 0xFF0088FF = niebieski link
                g.m_280649_(font, seq, x, lineY, textColor, false);
                
                // Ikona dla linków
                if (isLink) {
                    int iconSize = 16;
                    int iconX = x + lineWidth + 4;
                    // Centres the 16 px icon on the line; with a lineHeight of 9, (9 - 16) / 2
                    // truncates to -3, so the icon starts 3 px above the line.
                    int iconY = lineY + (lineHeight - iconSize) / 2;
                    ItemStack linkIcon = new ItemStack(Items.f_42516_);
                    g.m_280480_(linkIcon, iconX, iconY);
                    g.m_280370_(font, linkIcon, iconX, iconY);
                    
                    // Rejestrujemy obszar klikalny
                    String urlValue = (value != null ? value : "").trim();
                    // The width covers the text, the 4 px gap, the 16 px icon and 2 more px, so it
                    // ends at x + lineWidth + 22.
                    linkAreas.add(new LinkArea(x, lineY, x + lineWidth + iconSize + 6, lineY + lineHeight, urlValue));
                }
                
                drawnLines++;
            }
        }
        
        // Height is the label line, a 2 px gap, the value lines and 14 px of bottom padding; a
        // lineHeight of 9 with 3 lines gives 9 + 2 + 27 + 14 = 52.
        return font.f_92710_ + 2 + drawnLines * lineHeight + 14;
    }

    /**
     * Mierzy wysokość pola bez rysowania.
     */
    public int measureFieldHeight(String value, int maxWidth) {
        int lineHeight = font.f_92710_;
        String formatted = TextSanitizer.applyFormattingCodes(value != null ? value : "");
        String[] paragraphs = formatted.split("\n", -1);
        int linesCount = 0;
        
        for (String para : paragraphs) {
            // Wraps the unstyled text, while renderField in link mode wraps the link-styled
            // component.
            List<FormattedCharSequence> lines = font.m_92923_(Component.m_237113_(para), maxWidth);
            if (lines.isEmpty()) {
                lines = List.of(FormattedCharSequence.m_13714_("", Style.f_131099_));
            }
            linesCount += lines.size();
        }
        
        return font.f_92710_ + 2 + linesCount * lineHeight + 14;
    }

    /**
     * Klasa dla zdefiniowanych klikalnych obszarów
     */
    public static class LinkArea {
        /**
         * Corners of the clickable rectangle as built in renderField: (x1, y1) top-left, (x2, y2)
         * bottom-right, in screen pixels.
         */
        public final int x1, y1, x2, y2;
        public final String url;

        public LinkArea(int x1, int y1, int x2, int y2, String url) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            this.url = url;
        }
    }
}
