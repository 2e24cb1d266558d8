package net.zenmetor.bellamod.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Static helpers that draw the bellamod star textures at a fixed size.
 */
public class StarRenderer {
    private static final int TEXTURE_SIZE = 32;  // Always render from 32x32 sources
    private static final int RENDER_SIZE = 12;   // Final size to display at
    private static final ResourceLocation STAR_FILLED = new ResourceLocation("bellamod", "textures/gui/star_filled.png");
    private static final ResourceLocation STAR_OUTLINED = new ResourceLocation("bellamod", "textures/gui/star_outlined.png");

    /**
     * Render a filled star
     */
    public static void renderFilledStar(GuiGraphics g, int x, int y) {
        // Draws the whole 32×32 texture, from origin 0,0 on a 32×32 sheet, scaled down to 12×12.
        g.m_280411_(
                STAR_FILLED,
                x, y,
                RENDER_SIZE, RENDER_SIZE,
                0, 0,
                TEXTURE_SIZE, TEXTURE_SIZE,
                TEXTURE_SIZE, TEXTURE_SIZE
        );
    }

    /**
     * Render an outlined star
     */
    public static void renderOutlinedStar(GuiGraphics g, int x, int y) {
        g.m_280411_(
                STAR_OUTLINED,
                x, y,
                RENDER_SIZE, RENDER_SIZE,
                0, 0,
                TEXTURE_SIZE, TEXTURE_SIZE,
                TEXTURE_SIZE, TEXTURE_SIZE
        );
    }

    /**
     * Get the total width of N stars in a row
     */
    public static int getStarsWidth(int count) {
        // Each star takes 14 px, and the last one includes its trailing gap too: 5 stars give 70
        // and 0 stars give 0.
        return count * (RENDER_SIZE + 2);  // 12px star + 2px spacing
    }

    /**
     * Get the height of a single star
     */
    public static int getStarHeight() {
        return RENDER_SIZE;
    }
}
