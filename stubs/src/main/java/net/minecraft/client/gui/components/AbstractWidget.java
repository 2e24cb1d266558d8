// Stand-in for Minecraft 1.20.1 (the game, not served here): the base widget: bounds, message, active/visible, hover, focus and clicks.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Draws buttons as a flat grey box with the centred message, where the game uses its button
 * texture, and leaves narration to subclasses.
 */
public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    public int f_93618_;
    public int f_93619_;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    protected boolean f_93622_;
    private int x;
    private int y;
    private Component message;
    private boolean focused;
    private Tooltip tooltip;
    private int fgColor = 0xFFFFFF;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) {
            return;
        }
        f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        // The tooltip set on the widget is never shown here, whereas the game's widget displays it
        // while hovered or focused.
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    protected abstract void m_168797_(NarrationElementOutput output);

    public int m_252754_() {
        return x;
    }

    public int m_252907_() {
        return y;
    }

    public void m_252865_(int x) {
        this.x = x;
    }

    public void m_253211_(int y) {
        this.y = y;
    }

    public int m_5711_() {
        return f_93618_;
    }

    public int m_93694_() {
        return f_93619_;
    }

    public Component m_6035_() {
        return message;
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    public void m_257544_(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean m_93696_() {
        return focused;
    }

    public boolean m_142518_() {
        return f_93624_ && f_93623_;
    }

    public boolean m_198029_() {
        return f_93622_ || focused;
    }

    protected boolean inside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return m_142518_() && inside(mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (m_142518_() && button == 0 && inside(mouseX, mouseY)) {
            // No click sound plays here, unlike the game, which plays one before handling the
            // click.
            m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    public void m_5716_(double mouseX, double mouseY) {
    }

    /** Forge's addition: the colour of the message text. */
    public void setFGColor(int color) {
        this.fgColor = color;
    }

    /** Plain button look shared by Button and CycleButton: a box and the centred message. */
    protected void drawButton(GuiGraphics g) {
        g.m_280509_(x, y, x + f_93618_, y + f_93619_, m_198029_() && f_93623_ ? 0xFF808080 : 0xFF606060);
        g.m_280653_(net.minecraft.client.Minecraft.m_91087_().f_91062_, message, x + f_93618_ / 2, y + (f_93619_ - 8) / 2,
                f_93623_ ? fgColor : 0xA0A0A0);
    }
}
