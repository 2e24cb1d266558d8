/*
 * Parses admin-typed text with '&' codes into one Component made of plain-text pieces, each with
 * the style in force where it was typed. A StringBuilder gathers characters until a valid code
 * arrives. The gathered text is then appended with the old style, and the style changes. For
 * example, "&cHi &lthere" gives "Hi " in red and "there" in red bold.
 */
package net.zenmetor.bellamod.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Turns '&' colour codes (as typed by admins) into a styled Component.
 */
public final class ColorCodeUtils {

    private ColorCodeUtils() {}

    /**
     * '&' plus 0-9/a-f sets a colour and clears formats, k-o adds a format, r resets (any case).
     * Anything else, a trailing '&' included, stays literal, so partial input parses every frame.
     */
    public static Component parse(String input) {
        MutableComponent out = Component.m_237119_();
        // Null and empty input both give an empty component, never null.
        if (input == null || input.isEmpty()) return out;

        Style style = Style.f_131099_;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // A code needs a following character, so a trailing '&' gets null here and stays text.
            // In "&&c" the first '&' stays literal and the text after the second is red.
            ChatFormatting code = c == '&' && i + 1 < input.length() ? byCode(input.charAt(i + 1)) : null;
            if (code == null) {
                text.append(c);
                continue;
            }
            // Text so far keeps the style it was typed under; the code then changes the style.
            if (text.length() > 0) {
                out.m_7220_(Component.m_237113_(text.toString()).m_130948_(style));
                text.setLength(0);
            }
            if (code == ChatFormatting.RESET) {
                style = Style.f_131099_;
            } else if (isColour(input.charAt(i + 1))) {
                style = Style.f_131099_.m_131140_(code);
            } else {
                style = style.m_131140_(code);
            }
            // Skips the code letter so it is not printed.
            i++;
        }
        // Flushes the text after the last code, or the whole input when it held no valid code.
        if (text.length() > 0) {
            out.m_7220_(Component.m_237113_(text.toString()).m_130948_(style));
        }
        return out;
    }

    private static boolean isColour(char c) {
        // This is reached only after byCode accepted the letter, so it separates 0-9 and a-f, in
        // either case, from the k-o and r codes.
        return Character.digit(c, 16) >= 0;
    }

    private static ChatFormatting byCode(char c) {
        return switch (Character.toLowerCase(c)) {
            case '0' -> ChatFormatting.BLACK;
            case '1' -> ChatFormatting.DARK_BLUE;
            case '2' -> ChatFormatting.DARK_GREEN;
            case '3' -> ChatFormatting.DARK_AQUA;
            case '4' -> ChatFormatting.DARK_RED;
            case '5' -> ChatFormatting.DARK_PURPLE;
            case '6' -> ChatFormatting.GOLD;
            case '7' -> ChatFormatting.GRAY;
            case '8' -> ChatFormatting.DARK_GRAY;
            case '9' -> ChatFormatting.BLUE;
            case 'a' -> ChatFormatting.GREEN;
            case 'b' -> ChatFormatting.AQUA;
            case 'c' -> ChatFormatting.RED;
            case 'd' -> ChatFormatting.LIGHT_PURPLE;
            case 'e' -> ChatFormatting.YELLOW;
            case 'f' -> ChatFormatting.WHITE;
            case 'k' -> ChatFormatting.OBFUSCATED;
            case 'l' -> ChatFormatting.BOLD;
            case 'm' -> ChatFormatting.STRIKETHROUGH;
            case 'n' -> ChatFormatting.UNDERLINE;
            case 'o' -> ChatFormatting.ITALIC;
            case 'r' -> ChatFormatting.RESET;
            default -> null;
        };
    }
}
