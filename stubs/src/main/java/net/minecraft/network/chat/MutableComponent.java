// Stand-in for Minecraft 1.20.1 (the game, not served here): a component whose style and appended parts can be changed.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public Style style() {
        return style;
    }

    @Override
    public List<Component> siblings() {
        return siblings;
    }

    @Override
    public String contentText() {
        if (key == null) return text;
        String pattern = Language.getInstance().getOrDefault(key);
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if (m.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // Any letter counts as an argument, and an out-of-range index leaves that
                // placeholder as written; the game accepts only %s and %%, and on any bad
                // placeholder it shows the whole pattern unfilled.
                replacement = index >= 0 && index < args.length ? argText(args[index]) : m.group();
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String argText(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130946_(String literal) {
        return m_7220_(Component.m_237113_(literal));
    }

    public MutableComponent m_130938_(java.util.function.UnaryOperator<Style> change) {
        this.style = change.apply(style);
        return this;
    }

    /** Adds the style's entries over this one's. */
    public MutableComponent m_130948_(Style added) {
        this.style = added.inherit(style);
        return this;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        this.style = style.m_131140_(format);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && java.util.Objects.equals(text, c.text) && java.util.Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        // The game puts style and siblings in square brackets, as in literal{a}[style=...,
        // siblings=[...]].
        return (key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}")
                + (style.equals(Style.f_131099_) ? "" : ", " + style) + (siblings.isEmpty() ? "" : ", siblings=" + siblings);
    }
}
