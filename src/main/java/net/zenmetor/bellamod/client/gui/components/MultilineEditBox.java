/*
 * Provides an editable, word-wrapped text area. value holds the full text, and cursorPos is a
 * character offset into it. After every change, recomputeLines rebuilds the wrapped lines with
 * their start offsets, ensureCursorVisible adjusts lineScroll, and the responder, if set, receives
 * the new text. Drawing, clicks and vertical moves work in wrapped-line terms; they map between
 * offsets and lines through lineStarts, getCursorLine and findCharIndexForX. Editing and key
 * handling act only while the box has focus, which a click sets by whether it lands inside.
 */
package net.zenmetor.bellamod.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class MultilineEditBox extends AbstractWidget {

    /**
     * Inner margin in pixels on each side; it narrows the wrap width and reduces the number of
     * visible lines.
     */
    private static final int PADDING = 4;

    private final Font font;

    private String value = "";
    /**
     * Applied by setValue and by every insertion; text past the limit is cut off rather than
     * refused as a whole.
     */
    private int maxLength = 256;
    private int cursorPos = 0;
    /**
     * Index of the first wrapped line shown; the scroll and cursor-visibility code clamp it to 0
     * through lines.size() minus the visible line count.
     */
    private int lineScroll = 0;

    /**
     * lines and lineStarts are parallel: entry i holds the text of wrapped line i and its offset
     * in value. After recomputeLines both hold at least one entry, since empty text yields one
     * empty line at offset 0.
     */
    private final List<String> lines = new ArrayList<>();
    private final List<Integer> lineStarts = new ArrayList<>();
    /**
     * Pixel x that up and down moves aim for, so the column survives passing through shorter
     * lines; -1 means none, and horizontal and line start/end moves reset it.
     */
    private int desiredCursorX = -1;

    private Consumer<String> responder;

    public MultilineEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        // Runs before any responder exists, so construction notifies nobody; it also builds the
        // initial one-line layout.
        this.setValue("");
    }

    public void setValue(String text) {
        if (text == null) text = "";
        // Overlong text is truncated to maxLength characters, and a cursor past the new end is
        // moved back to it; the responder is notified even for changes made from code.
        if (text.length() > maxLength) text = text.substring(0, maxLength);
        this.value = text;
        if (this.cursorPos > this.value.length()) this.cursorPos = this.value.length();
        recomputeLines();
        ensureCursorVisible();
        if (responder != null) responder.accept(this.value);
    }

    public String getValue() {
        return value;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (this.value.length() > maxLength) {
            // Shrinking below the current length truncates through setValue, which also notifies
            // the responder; growing the limit leaves the text as it is.
            setValue(this.value.substring(0, maxLength));
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    public void m_87963_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int borderColor = this.m_93696_() ? 0xFFAAAAAA : 0xFF666666;
        int fillColor = this.m_93696_() ? 0xFF000000 : 0xFF101010;
        g.m_280509_(this.m_252754_() - 1, this.m_252907_() - 1, this.m_252754_() + this.f_93618_ + 1, this.m_252907_() + this.f_93619_ + 1, borderColor);
        g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, fillColor);

        // Counts whole lines only: a 40-pixel-high box with a line height of 11 gives (40 - 8) /
        // 11 = 2 lines, and never fewer than 1.
        int visibleLines = Math.max(1, (this.f_93619_ - PADDING * 2) / getLineHeight());
        // Clamps the scroll so the last page stays full even if lineScroll exceeds what the
        // current line count allows.
        int start = Math.min(lineScroll, Math.max(0, lines.size() - visibleLines));
        int end = Math.min(lines.size(), start + visibleLines);

        int textX = this.m_252754_() + PADDING;
        int textY = this.m_252907_() + PADDING;
        for (int i = start; i < end; i++) {
            String line = lines.get(i);
            g.m_280056_(font, line, textX, textY + (i - start) * getLineHeight(), 0xE0E0E0, false);
        }

        if (this.m_93696_()) {
            drawCursor(g, textX, textY, start);
        }
    }

    private void drawCursor(GuiGraphics g, int textX, int textY, int startLine) {
        int cursorLine = getCursorLine();
        int lineForCursor = cursorLine - startLine;
        int visibleLines = Math.max(1, (this.f_93619_ - PADDING * 2) / getLineHeight());
        // The cursor is not drawn when its line is scrolled out of view.
        if (lineForCursor < 0 || lineForCursor >= visibleLines) {
            return;
        }

        int lineStartIndex = lineStarts.get(cursorLine);
        int nextLineStart = cursorLine + 1 < lineStarts.size() ? lineStarts.get(cursorLine + 1) : value.length();
        int column = Math.max(0, cursorPos - lineStartIndex);
        // Cursor x is the pixel width of the text from the line start to the cursor, capped at the
        // next line's start.
        int cursorX = textX + font.m_92895_(value.substring(lineStartIndex, Math.min(lineStartIndex + column, nextLineStart)));
        int cursorY = textY + lineForCursor * getLineHeight();
        // A one-pixel-wide bar reaching one pixel above and one below the font height.
        g.m_280509_(cursorX, cursorY - 1, cursorX + 1, cursorY + font.f_92719_ + 1, 0xFFE0E0E0);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!this.m_142518_()) {
            return false;
        }
        boolean inside = mouseX >= this.m_252754_() && mouseX <= this.m_252754_() + this.f_93618_
                && mouseY >= this.m_252907_() && mouseY <= this.m_252907_() + this.f_93619_;
        // Every click updates focus: a click inside gains it, and a click outside loses it and
        // returns false.
        this.m_93692_(inside);
        if (!inside) {
            return false;
        }

        int textY = this.m_252907_() + PADDING;
        // Maps y to a wrapped line by line height, offset by lineScroll, then clamps to an
        // existing line, so clicks below the last line land on that line.
        int lineIndex = (int) ((mouseY - textY) / getLineHeight()) + lineScroll;
        lineIndex = Math.max(0, Math.min(lineIndex, lines.size() - 1));

        int lineStart = lineStarts.get(lineIndex);
        int lineEnd = lineStart + lines.get(lineIndex).length();
        int clickX = (int) mouseX - (this.m_252754_() + PADDING);
        cursorPos = lineStart + findCharIndexForX(value.substring(lineStart, lineEnd), clickX);
        // Keeps the click x as the target column for following up and down moves.
        desiredCursorX = clickX;
        ensureCursorVisible();
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (!m_5953_(mouseX, mouseY)) {
            return false;
        }

        int visibleLines = Math.max(1, (this.f_93619_ - PADDING * 2) / getLineHeight());
        int maxScroll = Math.max(0, lines.size() - visibleLines);
        // Moves one line per event whatever the delta size; a positive delta scrolls toward the
        // top.
        lineScroll = Math.max(0, Math.min(maxScroll, lineScroll - (int) Math.signum(delta)));
        return true;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!this.m_93696_() || !this.m_142518_()) {
            return false;
        }
        // Carriage returns are refused here; line breaks come from the key handler, which inserts
        // '\n'.
        if (codePoint == '\r') {
            return false;
        }
        if (value.length() >= maxLength) {
            return false;
        }
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!this.m_93696_() || !this.m_142518_()) {
            return false;
        }

        // Each handled key code returns true even when its action changes nothing, such as
        // backspace at offset 0; unhandled codes return false.
        switch (keyCode) {
            case 259 -> {
                backspace();
                return true;
            }
            case 261 -> {
                delete();
                return true;
            }
            case 257, 335 -> {
                if (value.length() < maxLength) insertText("\n");
                return true;
            }
            case 263 -> {
                moveCursor(-1);
                return true;
            }
            case 262 -> {
                moveCursor(1);
                return true;
            }
            case 265 -> {
                moveCursorVertical(-1);
                return true;
            }
            case 264 -> {
                moveCursorVertical(1);
                return true;
            }
            case 268 -> {
                moveCursorToLineStart();
                return true;
            }
            case 269 -> {
                moveCursorToLineEnd();
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    private void insertText(String text) {
        if (text == null || text.isEmpty()) return;
        // Inserts as much as fits: with maxLength 256, 250 characters held and a 10-character
        // text, 6 characters go in, and the cursor ends after them.
        int allowed = Math.min(text.length(), maxLength - value.length());
        if (allowed <= 0) return;
        String insert = text.substring(0, allowed);
        value = value.substring(0, cursorPos) + insert + value.substring(cursorPos);
        cursorPos += insert.length();
        recomputeLines();
        ensureCursorVisible();
        if (responder != null) responder.accept(value);
    }

    private void backspace() {
        if (cursorPos <= 0) return;
        // Removes the character before the cursor and moves the cursor back over it.
        value = value.substring(0, cursorPos - 1) + value.substring(cursorPos);
        cursorPos--;
        recomputeLines();
        ensureCursorVisible();
        if (responder != null) responder.accept(value);
    }

    private void delete() {
        if (cursorPos >= value.length()) return;
        // Removes the character at the cursor; the cursor offset stays the same.
        value = value.substring(0, cursorPos) + value.substring(cursorPos + 1);
        recomputeLines();
        ensureCursorVisible();
        if (responder != null) responder.accept(value);
    }

    private void moveCursor(int delta) {
        // Clamped to 0 through value.length(), so a move past either end does nothing; a '\n'
        // counts as one position.
        cursorPos = Math.max(0, Math.min(value.length(), cursorPos + delta));
        desiredCursorX = -1;
        ensureCursorVisible();
    }

    private void moveCursorVertical(int direction) {
        int cursorLine = getCursorLine();
        int targetLine = cursorLine + direction;
        if (targetLine < 0 || targetLine >= lines.size()) return;

        int lineStart = lineStarts.get(cursorLine);
        int columnX;
        // Uses the remembered x if there is one, otherwise the pixel width of the text from the
        // line start to the cursor.
        if (desiredCursorX >= 0) {
            columnX = desiredCursorX;
        } else {
            columnX = font.m_92895_(value.substring(lineStart, cursorPos));
        }

        int targetLineStart = lineStarts.get(targetLine);
        int targetLineEnd = targetLineStart + lines.get(targetLine).length();
        // On a shorter target line findCharIndexForX returns its length, putting the cursor at the
        // end; desiredCursorX keeps the old x for the next move.
        int column = findCharIndexForX(value.substring(targetLineStart, targetLineEnd), columnX);
        cursorPos = targetLineStart + column;
        desiredCursorX = columnX;
        ensureCursorVisible();
    }

    private void moveCursorToLineStart() {
        int cursorLine = getCursorLine();
        cursorPos = lineStarts.get(cursorLine);
        desiredCursorX = -1;
        ensureCursorVisible();
    }

    private void moveCursorToLineEnd() {
        int cursorLine = getCursorLine();
        int lineEnd = lineStarts.get(cursorLine) + lines.get(cursorLine).length();
        cursorPos = lineEnd;
        desiredCursorX = -1;
        ensureCursorVisible();
    }

    @Override
    protected void m_168797_(@Nonnull NarrationElementOutput narrationElementOutput) {
    }

    /**
     * Both edges count as inside, so a point at x + width is still a hit; the click handler uses
     * the same test.
     */
    public boolean m_5953_(double mouseX, double mouseY) {
        return mouseX >= this.m_252754_() && mouseX <= this.m_252754_() + this.f_93618_
                && mouseY >= this.m_252907_() && mouseY <= this.m_252907_() + this.f_93619_;
    }

    private int getLineHeight() {
        // Adds two pixels of spacing to the font's f_92719_ value.
        return font.f_92719_ + 2;
    }

    private void ensureCursorVisible() {
        int cursorLine = getCursorLine();
        int visibleLines = Math.max(1, (this.f_93619_ - PADDING * 2) / getLineHeight());
        int maxScroll = Math.max(0, lines.size() - visibleLines);
        if (cursorLine < lineScroll) {
            lineScroll = cursorLine;
        } else if (cursorLine >= lineScroll + visibleLines) {
            lineScroll = cursorLine - visibleLines + 1;
        }
        lineScroll = Math.max(0, Math.min(maxScroll, lineScroll));
    }

    private int getCursorLine() {
        if (lines.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < lineStarts.size(); i++) {
            int start = lineStarts.get(i);
            int end = start + lines.get(i).length();
            // The <= test means a position on a boundary belongs to the earlier line, so a cursor
            // at a wrap point shows at the end of the upper line. A line ends before its '\n', so
            // the position after it belongs to the next line.
            if (cursorPos >= start && cursorPos <= end) {
                return i;
            }
        }
        return lineStarts.size() - 1;
    }

    private void recomputeLines() {
        lines.clear();
        lineStarts.clear();

        // The wrap width excludes padding on both sides and is at least 1.
        int maxWidth = Math.max(1, this.f_93618_ - PADDING * 2);
        String text = value;
        int len = text.length();
        int index = 0;

        if (len == 0) {
            lines.add("");
            lineStarts.add(0);
            return;
        }

        while (index < len) {
            int lineStart = index;
            int lastSpace = -1;
            int currentWidth = 0;

            while (index < len) {
                char c = text.charAt(index);
                if (c == '\n') break;

                int charW = font.m_92895_(Character.toString(c));
                // Stops before the character that would overflow, so currentWidth never exceeds
                // maxWidth.
                if (currentWidth + charW > maxWidth) break;

                currentWidth += charW;
                if (Character.isWhitespace(c)) {
                    lastSpace = index;
                }
                index++;
            }

            // Backtrack to the last space if we wrapped mid-word
            int lineEnd = index;
            if (lineEnd < len && text.charAt(lineEnd) != '\n') {
                // Breaks after the last whitespace seen past the line start, which stays at the
                // end of the upper line: if "hello wo" fits, "hello world" splits into "hello "
                // and "world". With no such whitespace, the line breaks mid-word at the width
                // limit.
                if (lastSpace > lineStart) {
                    lineEnd = lastSpace + 1;
                    index = lineEnd;
                }
            }

            String line = text.substring(lineStart, lineEnd);
            lines.add(line);
            lineStarts.add(lineStart);

            // The '\n' belongs to neither line, so starts skip over it: "ab\ncd" gives lines "ab"
            // and "cd" with starts 0 and 3. A trailing newline adds an empty last line for the
            // cursor after it.
            if (index < len && text.charAt(index) == '\n') {
                index++;
                if (index == len) {
                    lines.add("");
                    lineStarts.add(len);
                }
            }
        }
    }


    private int findCharIndexForX(String line, int targetX) {
        int acc = 0;
        for (int i = 0; i < line.length(); i++) {
            int w = font.m_92895_(line.substring(i, i + 1));
            // A character is chosen once targetX reaches its midpoint: with 6-pixel characters, x
            // 8 gives index 1 because 6 + 3 >= 8; an x past the end gives the line length, and an
            // x of 0 or less gives 0.
            if (acc + (w / 2) >= targetX) return i;
            acc += w;
        }
        return line.length();
    }

}
