// Stand-in for Minecraft 1.20.1 (the game, not served here): a line of text laid out for drawing, with its style.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public record FormattedCharSequence(String text, Style style) {
    public static FormattedCharSequence m_13714_(String text, Style style) {
        return new FormattedCharSequence(text, style);
    }
}
