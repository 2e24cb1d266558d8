// Stand-in for Minecraft 1.20.1 (the game, not served here): the font, fixed width: 6 px a character, 9 px a line; § codes take no room.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Gives every character 6 px, unlike the game's font, which measures each glyph by its own width;
 * a § and the character after it take no room. Lines from split carry an empty style here, where
 * the game keeps each part's formatting.
 */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9;
    public final int f_92719_ = 9;

    public int m_92895_(String text) {
        if (text == null) {
            return 0;
        }
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') {
                i++;
            } else {
                n++;
            }
        }
        return n * CHAR_WIDTH;
    }

    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(text.text());
    }

    /** plainSubstrByWidth: the longest start of the text that fits. */
    public String m_92834_(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && m_92895_(text.substring(0, end + 1)) <= maxWidth) {
            end++;
        }
        return text.substring(0, end);
    }

    /** split: word-wraps the text to the width, breaking words longer than a line. */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) {
            out.add(FormattedCharSequence.m_13714_(line, Style.f_131099_));
        }
        return out;
    }

    public List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            String line = "";
            for (String word : para.split(" ", -1)) {
                String tried = line.isEmpty() ? word : line + " " + word;
                if (m_92895_(tried) <= maxWidth) {
                    line = tried;
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(line);
                }
                line = word;
                while (line.length() > 1 && m_92895_(line) > maxWidth) {
                    String head = m_92834_(line, maxWidth);
                    if (head.isEmpty()) {
                        head = line.substring(0, 1);
                    }
                    lines.add(head);
                    line = line.substring(head.length());
                }
            }
            lines.add(line);
        }
        return lines;
    }
}
