package net.zenmetor.bellamod.client.gui.extensions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Tab button widget for the inventory top tabs.
 * Fallback letters:   InventoryTopTab.INVENTORY -> "I", PROFILE -> "P", STATS -> "S"
 */
public class InventoryTopTabButton extends AbstractWidget
{
    /**
     * Width and starting height of every tab. The widget's own size passed to the superclass stays
     * SIZE by SIZE, even after setHeight.
     */
    public static final int SIZE = 24; // total square size (pixels)
    private final InventoryTopTab tab;
    private final Runnable onClick;
    private boolean selected;
    @Nullable
    private ItemStack iconStack;
    /**
     * Only drawing and icon centering read this. setHeight never changes the widget bounds, so
     * hover and clicks still follow the SIZE by SIZE area.
     */
    private int customHeight = SIZE; // Allow custom height for vertical stacking
    private boolean showBottomBorder = false; // Show border at bottom edge

    public InventoryTopTabButton(int x, int y, @Nonnull InventoryTopTab tab, @Nonnull Component tooltip, @Nonnull Runnable onClick)
    {
        this(x, y, tab, tooltip, onClick, null);
    }

    public InventoryTopTabButton(int x, int y, @Nonnull InventoryTopTab tab, @Nonnull Component tooltip, @Nonnull Runnable onClick, @Nullable ItemStack iconStack)
    {
        super(x, y, SIZE, SIZE, Component.m_237119_());
        this.tab = tab;
        this.onClick = onClick;
        this.selected = false;
        this.iconStack = iconStack;
        this.m_257544_(Tooltip.m_257550_(tooltip));
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public void setIconStack(@Nullable ItemStack iconStack)
    {
        this.iconStack = iconStack;
    }

    @Nullable
    public ItemStack getIconStack()
    {
        return iconStack;
    }

    public void setHeight(int height)
    {
        this.customHeight = height;
    }

    public int getCustomHeight()
    {
        return customHeight;
    }

    public void setShowBottomBorder(boolean show)
    {
        this.showBottomBorder = show;
    }

    @Override
    protected void m_87963_(@Nonnull GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        // Setup: Fill background so transparent background icons are visible
        int bg;
        if (selected) {
            // light grey when selected
            bg = 0xFFC6C6C6;
        } else if (this.m_198029_()) {
            // medium grey when hovered
            bg = 0xFF8B8B8B;
        } else {
            // default dark grey for unselected
            bg = 0xFF6B6B6B;
        }

        int x = this.m_252754_();
        int y = this.m_252907_();
        int w = this.f_93618_;
        // Fills are painted in order and later ones overwrite earlier ones. The bottom-edge fill
        // below therefore replaces the lowest pixel of both side borders, whichever colour it
        // uses.
        int h = this.customHeight;

        // Fill entire button area first with the background
        // This ensures transparent parts of icons show this background
        int borderRadius = 2; // Small radius for subtle rounding
        
        // Fill main rectangle (below the top rounded area)
        graphics.m_280509_(x, y + borderRadius, x + w, y + h, bg);
        // Fill top rectangle (above the rounded corners)
        graphics.m_280509_(x + borderRadius, y, x + w - borderRadius, y + borderRadius, bg);
        
        // Fill rounded corners with smaller rectangles (approximates rounded corners)
        // Top-left corner
        graphics.m_280509_(x + 1, y + 1, x + borderRadius, y + borderRadius, bg);
        // Top-right corner
        graphics.m_280509_(x + w - borderRadius, y + 1, x + w - 1, y + borderRadius, bg);
        
        // Simple borders - only draw top and sides, not bottom
        // Simulate rounded corners by NOT drawing corner pixels at the very corners
        int borderColor = 0xFF373737; // Darker grey
        
        // Top border - skip corners for rounded effect
        graphics.m_280509_(x + borderRadius, y, x + w - borderRadius, y + 1, borderColor);
        // Upper-left corner - just 1 pixel
        graphics.m_280509_(x + 1, y + 1, x + borderRadius, y + 2, borderColor);
        // Upper-right corner - just 1 pixel
        graphics.m_280509_(x + w - borderRadius, y + 1, x + w - 1, y + 2, borderColor);
        // Left border - skip top corners for rounded effect
        graphics.m_280509_(x, y + borderRadius, x + 1, y + h, borderColor);
        // Right border - skip top corners for rounded effect
        graphics.m_280509_(x + w - 1, y + borderRadius, x + w, y + h, 0xFFFFFFFF);
        
        // Bottom border - only draw if showBottomBorder is true
        if (showBottomBorder) {
            graphics.m_280509_(x, y + h - 1, x + w, y + h, borderColor);
        } else {
            // Otherwise, fill bottom edge with background color to blend with tabs
            graphics.m_280509_(x, y + h - 1, x + w, y + h, bg);
        }

        // Top-left corner pixel
        graphics.m_280509_(x, y, x + 1, y + 1, borderColor);
        // Top-right corner pixel
        graphics.m_280509_(x + w - 1, y, x + w, y + 1, 0xFFFFFFFF);

        // Draw icon - either a custom icon or a letter
        ItemStack stack = this.iconStack;
        if (stack != null && !stack.m_41619_()) {
            // Draw the ItemStack as icon, centered horizontally
            int iconX = this.m_252754_() + (this.f_93618_ - 16) / 2;
            // At the default height of 24 the 16-pixel item lands at x + 4, y + 5. The extra pixel
            // puts it one below true centre.
            int iconY = this.m_252907_() + (this.customHeight - 16) / 2 + 1;
            graphics.m_280480_(stack, iconX, iconY);
            graphics.m_280370_(Minecraft.m_91087_().f_91062_, stack, iconX, iconY);
        } else {
            // Fallback: Draw a letter, placed manually so we can control it
            String letter = switch (tab) {
                // This switch expression has no default, so a new InventoryTopTab constant fails
                // to compile until it gets a letter here. At height 24 the letter is drawn 8 right
                // and (24 - 8) / 2 = 8 down.
                case INVENTORY -> "I";
                case PROFILE -> "P";
                case STATS -> "S";
            };

            // Vertically centered within customHeight
            graphics.m_280056_(Minecraft.m_91087_().f_91062_, letter, this.m_252754_() + 8, this.m_252907_() + (this.customHeight - 8) / 2, 0xFF000000, false);
        }
    }

    @Override
    public boolean m_6375_(double mx, double my, int button)
    {
        // A click does nothing unless both widget flags are set. Returning false lets the screen
        // offer the event to other listeners.
        if (!this.f_93623_ || !this.f_93624_) return false;
        // Only button 0 triggers the action, and the widget's hover state is tested rather than mx
        // and my.
        if (button == 0 && this.m_198029_()) {
            onClick.run();
            return true;
        }
        return false;
    }

    /**
     * Left empty, so the tab contributes nothing to narration.
     */
    @Override
    protected void m_168797_(@Nonnull NarrationElementOutput narration)
    {
        // No narration
    }
}
