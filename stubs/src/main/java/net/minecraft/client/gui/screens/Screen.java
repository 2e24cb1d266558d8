// Stand-in for Minecraft 1.20.1 (the game, not served here): a screen: its widgets, focus, and input passed on to them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Screen {
    /** Host hook: whether shift counts as held. */
    public static boolean shiftDown;
    protected final Component f_96539_;
    public int f_96543_;
    public int f_96544_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    private final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
        // The font is taken here from Minecraft.m_91087_(), while Minecraft's own screen sets it
        // only when init runs.
        this.f_96547_ = Minecraft.m_91087_().f_91062_;
    }

    /** init with the window size: widgets are rebuilt, then ScreenEvent.Init.Post is posted. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_169413_();
        m_7856_();
        // Only Init.Post is posted here, while Forge also posts a cancellable ScreenEvent.Init.Pre
        // first.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addFromEvent));
    }

    private void addFromEvent(GuiEventListener listener) {
        children.add(listener);
        if (listener instanceof Renderable r) {
            renderables.add(r);
        }
    }

    protected void m_7856_() {
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : List.copyOf(renderables)) {
            r.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void m_280273_(GuiGraphics graphics) {
    }

    public void m_86600_() {
    }

    public void m_7861_() {
    }

    public boolean m_7043_() {
        return true;
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /**
     * Reads only the shiftDown flag, while Minecraft's screen checks the keyboard's shift keys.
     */
    public static boolean m_96638_() {
        return shiftDown;
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void m_169411_(GuiEventListener widget) {
        if (widget instanceof Renderable r) {
            renderables.remove(r);
        }
        children.remove(widget);
        if (focused == widget) {
            focused = null;
        }
    }

    protected void m_169413_() {
        renderables.clear();
        children.clear();
        focused = null;
    }

    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    public void m_7522_(GuiEventListener listener) {
        if (focused != null && focused != listener) {
            focused.m_93692_(false);
        }
        focused = listener;
        if (listener != null) {
            listener.m_93692_(true);
        }
    }

    protected void m_264313_(GuiEventListener listener) {
        m_7522_(listener);
    }

    /** A click goes to the first child that takes it, which gets the focus; a click on nothing clears it. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                if (children.contains(child)) {
                    m_7522_(child);
                }
                return true;
            }
        }
        m_7522_(null);
        return false;
    }

    /**
     * Each child is offered the release wherever the pointer is, while Minecraft's screen offers
     * it only to the child under the pointer.
     */
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6348_(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) {
                return true;
            }
        }
        return false;
    }

    /** Escape closes; other keys go to the focused child. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here, with no close-on-Escape check, and Tab or arrow keys move no
        // focus, unlike Minecraft's screen.
        if (keyCode == 256) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    public boolean m_5534_(char codePoint, int modifiers) {
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }
}
