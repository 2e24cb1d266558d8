/*
 * Draws a clickable button with a gray vertical gradient, a one-pixel bevel border, and either a
 * centered item icon or the tooltip text as a centered label. A button-0 press over it sets
 * isPressed and runs the callback at once. A button-0 release clears the flag. While the flag is
 * set, the drawing code changes the border shades and shifts the content one pixel right and down.
 */
package net.zenmetor.bellamod.client.gui.components;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class IconButton extends AbstractWidget {

    /**
     * Runs during the mouse-down handler, not on release, so the action fires while isPressed is
     * still true.
     */
    private final Runnable onClick;
    /**
     * When null, or when m_41619_ is true for the stack, the button draws textComponent instead of
     * an icon.
     */
    private @Nullable ItemStack iconStack;
    private final @Nonnull Component textComponent;
    private boolean isPressed = false;

    public IconButton(int x, int y, int width, int height, @Nonnull Component tooltip,
                      @Nonnull Runnable onClick, @Nullable ItemStack iconStack) {
        // The widget's own message is Component.m_237119_(); the tooltip component is kept
        // separately as the fallback label and is also wrapped in a Tooltip.
        super(x, y, width, height, Component.m_237119_());
        this.onClick = onClick;
        this.iconStack = iconStack;
        this.textComponent = tooltip;
        this.m_257544_(Tooltip.m_257550_(tooltip));
    }

    @Override
    protected void m_87963_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = this.m_252754_();
        int y = this.m_252907_();
        int w = this.f_93618_;
        int h = this.f_93619_;
        boolean hovered = this.m_198029_();
        boolean pressed = isPressed;

        // Background colors by state
        int bgTop, bgBottom;
        // When f_93623_ is false the button uses the same dark gradient as when pressed, and the
        // fallback label turns gray.
        if (!this.f_93623_) {
            bgTop = 0xFF404040;
            bgBottom = 0xFF303030;
        } else if (pressed) {
            bgTop = 0xFF404040;
            bgBottom = 0xFF303030;
        } else if (hovered) {
            bgTop = 0xFF707070;
            bgBottom = 0xFF606060;
        } else {
            bgTop = 0xFF606060;
            bgBottom = 0xFF505050;
        }

        // Vertical gradient
        for (int i = 0; i < h; i++) {
            // ratio runs from 0 on the top row to (h-1)/h on the last row, so the bottom color is
            // approached but not fully reached; each channel is mixed separately, e.g. red 0x60
            // and 0x50 at ratio 0.5 give 0x58.
            float ratio = (float) i / h;
            int r = (int) ((bgTop >> 16 & 0xFF) * (1 - ratio) + (bgBottom >> 16 & 0xFF) * ratio);
            int gr = (int) ((bgTop >> 8 & 0xFF) * (1 - ratio) + (bgBottom >> 8 & 0xFF) * ratio);
            int b = (int) ((bgTop & 0xFF) * (1 - ratio) + (bgBottom & 0xFF) * ratio);
            int color = 0xFF000000 | (r << 16) | (gr << 8) | b;
            g.m_280509_(x, y + i, x + w, y + i + 1, color);
        }

        // Subtle border: lighter on top-left, darker on bottom-right
        int borderLight, borderDark;
        // In effect a pressed button draws top and left in 0xFF707070 and bottom and right in
        // 0xFF303030, against 0xFF8A8A8A and 0xFF2A2A2A otherwise.
        if (pressed) {
            borderLight = 0xFF303030;
            borderDark = 0xFF707070;
        } else {
            borderLight = 0xFF8A8A8A;
            borderDark = 0xFF2A2A2A;
        }

        // Top border
        g.m_280509_(x, y, x + w, y + 1, pressed ? borderDark : borderLight);
        // Bottom border
        g.m_280509_(x, y + h - 1, x + w, y + h, pressed ? borderLight : borderDark);
        // Left border
        g.m_280509_(x, y, x + 1, y + h, pressed ? borderDark : borderLight);
        // Right border
        g.m_280509_(x + w - 1, y, x + w, y + h, pressed ? borderLight : borderDark);

        // Shift content slightly when pressed for 3D effect
        int offsetX = isPressed ? 1 : 0;
        int offsetY = isPressed ? 1 : 0;

        if (this.iconStack != null && !this.iconStack.m_41619_()) {
            // Centers a 16-pixel icon: a 20-wide button gives (20 - 16) / 2 = 2 pixels of margin,
            // plus the press offset.
            int iconX = this.m_252754_() + (f_93618_ - 16) / 2 + offsetX;
            int iconY = this.m_252907_() + (this.f_93619_ - 16) / 2 + offsetY;
            g.m_280480_(this.iconStack, iconX, iconY);
            g.m_280370_(Minecraft.m_91087_().f_91062_, this.iconStack, iconX, iconY);
        } else {
            Font font = Minecraft.m_91087_().f_91062_;
            int textColor = this.f_93623_ ? 0xFFFFFF : 0xA0A0A0;
            int textWidth = font.m_92852_(this.textComponent);
            int textX = this.m_252754_() + (this.f_93618_ - textWidth) / 2 + offsetX;
            int textY = this.m_252907_() + (this.f_93619_ - font.f_92719_) / 2 + offsetY;
            g.m_280614_(font, this.textComponent, textX, textY, textColor, false);
        }
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Both f_93623_ and f_93624_ must be set, and only button 0 inside m_5953_ counts;
        // anything else returns false so the click can go to other handlers.
        if (this.f_93623_ && this.f_93624_) {
            if (button == 0 && this.m_5953_(mx, my)) {
                this.isPressed = true;
                onClick.run();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        if (button == 0) {
            // Any button-0 release clears the pressed look, wherever the mouse is, before the base
            // class handles the event.
            isPressed = false;
        }
        return super.m_6348_(mx, my, button);
    }

    /**
     * Adds nothing to narration output.
     */
    @Override
    protected void m_168797_(@Nonnull NarrationElementOutput narration) {
    }

}
