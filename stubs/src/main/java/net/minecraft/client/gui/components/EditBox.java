// Stand-in for Minecraft 1.20.1 (the game, not served here): a one-line text field: typing, backspace/delete, cursor keys, max length, filter, responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A one-line field without text selection, clipboard shortcuts or Ctrl word deletes, all of which
 * the game's EditBox supports; only the single-step keys handled below act. Rendering shows no
 * cursor and, when the text is too wide, drops characters from the front so the end stays visible,
 * whereas the game scrolls the text to follow the cursor.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;
    private boolean bordered = true;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = s -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String text) {
        if (!filter.test(text)) {
            return;
        }
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public String m_94155_() {
        return value;
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
            changed();
        }
    }

    public void m_94186_(boolean editable) {
        this.editable = editable;
    }

    public void m_94190_(boolean bordered) {
        this.bordered = bordered;
    }

    public void m_94194_(boolean visible) {
        this.f_93624_ = visible;
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    private boolean canType() {
        return f_93624_ && m_93696_() && editable;
    }

    /** Inserts at the cursor, cut to the room left; the filter may refuse the result. */
    private void insert(String text) {
        String next = value.substring(0, cursor) + text + value.substring(cursor);
        int room = maxLength - value.length();
        if (room <= 0) {
            return;
        }
        if (text.length() > room) {
            text = text.substring(0, room);
            next = value.substring(0, cursor) + text + value.substring(cursor);
        }
        if (filter.test(next)) {
            value = next;
            cursor += text.length();
            changed();
        }
    }

    private void delete(int from, int to) {
        String next = value.substring(0, from) + value.substring(to);
        if (filter.test(next)) {
            value = next;
            cursor = from;
            changed();
        }
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!canType() || c < ' ' || c == 127 || c == '§') {
            return false;
        }
        insert(Character.toString(c));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93624_ || !m_93696_()) {
            return false;
        }
        switch (keyCode) {
            case 259 -> {
                if (editable && cursor > 0) {
                    delete(cursor - 1, cursor);
                }
            }
            case 261 -> {
                if (editable && cursor < value.length()) {
                    delete(cursor, cursor + 1);
                }
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93624_) {
            return false;
        }
        boolean in = inside(mouseX, mouseY);
        m_93692_(in);
        if (in && button == 0) {
            // Maps the click to a character in fixed 6 px steps from the left edge, without the
            // scroll offset the game's field adds when the text is wider than the box.
            int at = (int) (mouseX - m_252754_() - (bordered ? 4 : 0)) / Font.CHAR_WIDTH;
            cursor = Math.max(0, Math.min(value.length(), at));
        }
        return in;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        if (bordered) {
            g.m_280509_(x - 1, y - 1, x + f_93618_ + 1, y + f_93619_ + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
        }
        int tx = bordered ? x + 4 : x;
        int ty = bordered ? y + (f_93619_ - 8) / 2 : y;
        int room = bordered ? f_93618_ - 8 : f_93618_;
        if (value.isEmpty() && hint != null && !m_93696_()) {
            g.m_280614_(font, hint, tx, ty, 0x707070, true);
            return;
        }
        String shown = value;
        while (font.m_92895_(shown) > room && !shown.isEmpty()) {
            shown = shown.substring(1);
        }
        g.m_280056_(font, shown, tx, ty, editable ? 0xE0E0E0 : 0x707070, true);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
    }
}
