// Stand-in for Minecraft 1.20.1 (the game, not served here): the colour and formats of a piece of text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Immutable; a null entry means "inherit from the parent component". */
public final class Style {
    public static final Style f_131099_ = new Style(null, null, null, null, null, null);

    /**
     * Only colour and five format flags are kept; the game's Style also carries click and hover
     * events, insertion text and a font, which this stub lacks.
     */
    private final Integer color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;

    private Style(Integer color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    public Style withRgb(Integer rgb) {
        return new Style(rgb, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withBold(Boolean v) {
        return new Style(color, v, italic, underlined, strikethrough, obfuscated);
    }

    public Style m_131136_(Boolean v) {
        return new Style(color, bold, v, underlined, strikethrough, obfuscated);
    }

    public Style m_131162_(Boolean v) {
        return new Style(color, bold, italic, v, strikethrough, obfuscated);
    }

    public Style withStrikethrough(Boolean v) {
        return new Style(color, bold, italic, underlined, v, obfuscated);
    }

    public Style withObfuscated(Boolean v) {
        return new Style(color, bold, italic, underlined, strikethrough, v);
    }

    /** Sets a colour, turns a format on, or clears everything for RESET. */
    public Style m_131140_(ChatFormatting f) {
        return switch (f) {
            case RESET -> f_131099_;
            case BOLD -> withBold(true);
            case ITALIC -> m_131136_(true);
            case UNDERLINE -> m_131162_(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case OBFUSCATED -> withObfuscated(true);
            default -> withRgb(f.rgb());
        };
    }

    /** This style with every unset entry taken from the parent. */
    public Style inherit(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && java.util.Objects.equals(color, s.color) && java.util.Objects.equals(bold, s.bold)
                && java.util.Objects.equals(italic, s.italic) && java.util.Objects.equals(underlined, s.underlined)
                && java.util.Objects.equals(strikethrough, s.strikethrough) && java.util.Objects.equals(obfuscated, s.obfuscated);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    @Override
    public String toString() {
        return "Style{" + (color == null ? "" : String.format("color=#%06X", color)) + (Boolean.TRUE.equals(bold) ? " bold" : "")
                + (Boolean.TRUE.equals(italic) ? " italic" : "") + (Boolean.TRUE.equals(underlined) ? " underlined" : "")
                + (Boolean.TRUE.equals(strikethrough) ? " strikethrough" : "") + (Boolean.TRUE.equals(obfuscated) ? " obfuscated" : "") + "}";
    }
}
