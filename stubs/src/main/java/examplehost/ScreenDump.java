// Part of the example host that stands in for Forge and Minecraft: prints the open screen and
// feeds it the player's mouse and key input.
package examplehost;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public final class ScreenDump {
    private ScreenDump() {
    }

    /** Draws the screen once with the mouse at x,y and lists its class, what it drew (no fills) and its widgets. */
    public static List<String> dump(Screen screen, int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics();
        screen.m_88315_(g, mouseX, mouseY, 0f);
        List<String> out = new ArrayList<>();
        out.add("screen " + screen.getClass().getName());
        for (GuiGraphics.Drawn d : g.drawn()) {
            if (d.kind().equals("fill")) {
                continue;
            }
            String line = d.kind() + " " + quote(d.text()) + " @" + d.x() + "," + d.y();
            if (d.kind().equals("text")) {
                line += String.format(" #%06X", d.color() & 0xFFFFFF);
            }
            out.add(line);
        }
        if (screen instanceof AbstractContainerScreen<?> cs && !cs.carried().m_41619_()) {
            out.add("carried " + quote(String.valueOf(cs.carried())));
        }
        for (GuiEventListener child : screen.m_6702_()) {
            if (child instanceof AbstractWidget w) {
                out.add(widget(w));
            }
        }
        return out;
    }

    public static String widget(AbstractWidget w) {
        StringBuilder b = new StringBuilder("widget ").append(w.getClass().getSimpleName()).append(' ')
                .append(quote(w.m_6035_().getString())).append(" @").append(w.m_252754_()).append(',').append(w.m_252907_())
                .append(' ').append(w.m_5711_()).append('x').append(w.m_93694_());
        String value = value(w);
        if (value != null) {
            b.append(" value=").append(quote(value));
        }
        if (w.getTooltip() != null) {
            b.append(" tooltip=").append(quote(w.getTooltip().message().getString()));
        }
        if (!w.f_93623_) {
            b.append(" inactive");
        }
        if (!w.f_93624_) {
            b.append(" hidden");
        }
        if (w.m_93696_()) {
            b.append(" focused");
        }
        return b.toString();
    }

    private static String value(AbstractWidget w) {
        if (w instanceof EditBox e) {
            return e.m_94155_();
        }
        if (w instanceof CycleButton<?> c) {
            return c.valueText().getString();
        }
        try {
            Method m = w.getClass().getMethod("getValue");
            return m.getReturnType() == String.class ? (String) m.invoke(w) : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\n", "\\n") + "\"";
    }

    /** Draws once with the mouse at x,y so widgets know what is hovered. */
    public static void hover(Screen screen, int x, int y) {
        screen.m_88315_(new GuiGraphics(), x, y, 0f);
    }

    public static void click(Screen screen, int x, int y, int button) {
        hover(screen, x, y);
        screen.m_6375_(x, y, button);
        screen.m_6348_(x, y, button);
    }

    public static void scroll(Screen screen, int x, int y, double delta) {
        hover(screen, x, y);
        screen.m_6050_(x, y, delta);
    }

    public static void type(Screen screen, String text) {
        text.codePoints().forEach(c -> screen.m_5534_((char) c, 0));
    }

    public static void key(Screen screen, int code) {
        screen.m_7933_(code, 0, 0);
    }

    public static void esc(Screen screen) {
        key(screen, 256);
    }
}
