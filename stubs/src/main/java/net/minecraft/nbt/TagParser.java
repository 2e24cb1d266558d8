// Stand-in for Minecraft 1.20.1 (the game, not served here): reads SNBT text (e.g. {display:{Lore:['"x"']},Count:1b}).
package net.minecraft.nbt;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class TagParser {
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_PLAIN = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern INTEGER = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)[bslBSL]?");

    private final StringReader reader;

    private TagParser(String text) {
        this.reader = new StringReader(text);
    }

    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        CompoundTag tag = p.compound();
        p.skipSpace();
        if (p.reader.canRead()) throw p.reader.error("Unexpected trailing data");
        return tag;
    }

    private void skipSpace() {
        while (reader.canRead() && Character.isWhitespace(reader.peek())) reader.skip();
    }

    private void expect(char c) throws CommandSyntaxException {
        skipSpace();
        if (!reader.canRead() || reader.peek() != c) throw reader.error("Expected '" + c + "'");
        reader.skip();
    }

    /** After an element: true if a comma follows (and is consumed). */
    private boolean comma() {
        skipSpace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            skipSpace();
            return true;
        }
        return false;
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipSpace();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor();
            String key = reader.readString();
            if (key.isEmpty()) {
                reader.setCursor(start);
                throw reader.error("Expected key");
            }
            expect(':');
            skipSpace();
            tag.m_128365_(key, value());
            if (!comma()) break;
            if (!reader.canRead()) throw reader.error("Expected key");
        }
        expect('}');
        return tag;
    }

    private Tag value() throws CommandSyntaxException {
        skipSpace();
        if (!reader.canRead()) throw reader.error("Expected value");
        char c = reader.peek();
        if (c == '{') return compound();
        if (c == '[') return listOrArray();
        if (c == '"' || c == '\'') return StringTag.m_129297_(reader.readQuotedString());
        int start = reader.getCursor();
        String s = reader.readUnquotedString();
        if (s.isEmpty()) {
            reader.setCursor(start);
            throw reader.error("Expected value");
        }
        return typed(s);
    }

    private static Tag typed(String s) {
        try {
            if (FLOAT.matcher(s).matches()) return new NumericTag(Tag.TAG_FLOAT, Float.parseFloat(s.substring(0, s.length() - 1)));
            if (DOUBLE.matcher(s).matches()) return new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(s.substring(0, s.length() - 1)));
            if (DOUBLE_PLAIN.matcher(s).matches()) return new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(s));
            if (INTEGER.matcher(s).matches()) {
                char last = Character.toLowerCase(s.charAt(s.length() - 1));
                String digits = Character.isDigit(last) ? s : s.substring(0, s.length() - 1);
                return switch (last) {
                    case 'b' -> new NumericTag(Tag.TAG_BYTE, Byte.parseByte(digits));
                    case 's' -> new NumericTag(Tag.TAG_SHORT, Short.parseShort(digits));
                    case 'l' -> new NumericTag(Tag.TAG_LONG, Long.parseLong(digits));
                    default -> new NumericTag(Tag.TAG_INT, Integer.parseInt(digits));
                };
            }
        } catch (NumberFormatException e) {
            // out of range for its type: kept as a string
        }
        if (s.equalsIgnoreCase("true")) return new NumericTag(Tag.TAG_BYTE, (byte) 1);
        if (s.equalsIgnoreCase("false")) return new NumericTag(Tag.TAG_BYTE, (byte) 0);
        return StringTag.m_129297_(s);
    }

    private Tag listOrArray() throws CommandSyntaxException {
        expect('[');
        skipSpace();
        String rest = reader.getRemaining();
        if (rest.length() >= 2 && rest.charAt(1) == ';' && "BIL".indexOf(rest.charAt(0)) >= 0) {
            byte id = rest.charAt(0) == 'B' ? Tag.TAG_BYTE_ARRAY : rest.charAt(0) == 'I' ? Tag.TAG_INT_ARRAY : Tag.TAG_LONG_ARRAY;
            reader.setCursor(reader.getCursor() + 2);
            skipSpace();
            List<Long> values = new ArrayList<>();
            while (reader.canRead() && reader.peek() != ']') {
                int start = reader.getCursor();
                // Any integer tag is accepted and widened to long; the game requires each element
                // to match the array's own type (byte for B, int for I, long for L) and rejects
                // the rest.
                if (!(value() instanceof NumericTag n) || n.id() == Tag.TAG_FLOAT || n.id() == Tag.TAG_DOUBLE) {
                    reader.setCursor(start);
                    throw reader.error("Invalid array element");
                }
                values.add(n.value().longValue());
                if (!comma()) break;
            }
            expect(']');
            return new ArrayTag(id, values.stream().mapToLong(Long::longValue).toArray());
        }
        ListTag list = new ListTag();
        while (reader.canRead() && reader.peek() != ']') {
            int start = reader.getCursor();
            Tag t = value();
            if (!list.isEmpty() && t.id() != list.elementType()) {
                reader.setCursor(start);
                throw reader.error("Can't insert a tag of type " + t.id() + " into a list of type " + list.elementType());
            }
            list.add(t);
            if (!comma()) break;
        }
        expect(']');
        return list;
    }
}
