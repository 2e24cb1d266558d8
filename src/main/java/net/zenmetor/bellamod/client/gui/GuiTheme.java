package net.zenmetor.bellamod.client.gui;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Grayscale color theme with golden accents.
 * <p>
 * Shared GUI colors and panel drawing helpers for the Bellamod UI.
 */
public final class GuiTheme {

    /**
     * Holds only constants and static drawing helpers, so it cannot be instantiated.
     */
    private GuiTheme() {}

    // ── Base ─────────────────────────────────────────────────────────────────────
    /** Root panel background (near-black) */
    public static final int PANEL_BG        = 0xFF1E1E1E;
    /** Title bar background */
    public static final int TITLE_BAR_BG    = 0xFF2E2E2E;
    /** Inventory section background */
    public static final int INV_PANEL_BG    = 0xFF262626;   // between PANEL_BG and SEPARATOR

    // ── Borders ───────────────────────────────────────────────────────────────────
    /** Outer panel border */
    public static final int PANEL_BORDER    = 0xFF555555;
    /** Inventory panel border */
    public static final int INV_BORDER      = 0xFF4A4A4A;
    /** Horizontal divider lines */
    public static final int DIVIDER         = 0xFF444444;
    /** Section content separator */
    public static final int SEPARATOR       = 0xFF383838;
    /** Slot box fill */
    public static final int SLOT_BG         = 0xFF2C2C2C;
    /** Slot box border */
    public static final int SLOT_BORDER     = 0xFF555555;

    // ── Inputs & fields ──────────────────────────────────────────────────────────
    /** Text field background */
    public static final int FIELD_BG        = 0xFF181818;
    /** Text field border */
    public static final int FIELD_BORDER    = 0xFF444444;
    /** Even-row tint in the offers list */
    public static final int OFFER_ROW_EVEN  = 0xFF282828;
    /** Odd-row tint in the offers list */
    public static final int OFFER_ROW_ODD   = 0xFF232323;

    // ── Text ─────────────────────────────────────────────────────────────────────
    /** Title bar text */
    public static final int TITLE_TEXT      = 0xFFD4AF37;   // golden
    /** Section labels and headers */
    public static final int LABEL_TEXT      = 0xFFAAAAAA;
    /** Muted labels */
    public static final int MUTED_TEXT      = 0xFF666666;
    /** Secondary labels */
    public static final int SECONDARY_TEXT  = 0xFF888888;
    /** Regular field text */
    public static final int REGULAR_TEXT    = 0xFFCCCCCC;
    /** Bright / primary text */
    public static final int BRIGHT_TEXT     = 0xFFFFFFFF;
    /** Inventory slot labels */
    public static final int INV_LABEL_TEXT  = 0xFF505050;
    /** Arrow / placeholder text */
    public static final int ARROW_TEXT      = 0xFF888888;
    /** Empty slot indicator */
    public static final int EMPTY_TEXT      = 0xFF888888;

    // ── Utility helpers ───────────────────────────────────────────────────────────

    /** Draws an 18×18 slot box at (sx, sy). */
    public static void drawSlotBox(GuiGraphics g, int sx, int sy) {
        // The fill goes down first and the four 1-pixel edges are drawn over it; reversing the
        // order would hide the border. The edges take rows sy and sy+17 and columns sx and sx+17,
        // which leaves a 16×16 interior.
        g.m_280509_(sx,      sy,      sx + 18, sy + 18, SLOT_BG);
        g.m_280509_(sx,      sy,      sx + 18, sy + 1,  SLOT_BORDER);
        g.m_280509_(sx,      sy + 17, sx + 18, sy + 18, SLOT_BORDER);
        g.m_280509_(sx,      sy,      sx + 1,  sy + 18, SLOT_BORDER);
        g.m_280509_(sx + 17, sy,      sx + 18, sy + 18, SLOT_BORDER);
    }

    /** Draws a generic bordered panel fill. */
    public static void drawPanelBackground(GuiGraphics g, int x, int y, int w, int h) {
        // Fill first, then the border on top, as in drawSlotBox. With w or h below 2 the opposite
        // edges land on the same pixels.
        g.m_280509_(x,       y,       x + w,   y + h,   PANEL_BG);
        g.m_280509_(x,       y,       x + w,   y + 1,   PANEL_BORDER);
        g.m_280509_(x,       y + h-1, x + w,   y + h,   PANEL_BORDER);
        g.m_280509_(x,       y,       x + 1,   y + h,   PANEL_BORDER);
        g.m_280509_(x+w-1,   y,       x + w,   y + h,   PANEL_BORDER);
    }

    /** Draws the inventory section panel fill. */
    public static void drawInvPanel(GuiGraphics g, int x, int y, int w, int h) {
        // Same layout as drawPanelBackground, using the inventory colors.
        g.m_280509_(x,     y,     x + w, y + h,   INV_PANEL_BG);
        g.m_280509_(x,     y,     x + w, y + 1,   INV_BORDER);
        g.m_280509_(x,     y+h-1, x + w, y + h,   INV_BORDER);
        g.m_280509_(x,     y,     x + 1, y + h,   INV_BORDER);
        g.m_280509_(x+w-1, y,     x + w, y + h,   INV_BORDER);
    }

    /** Draws the title bar strip. */
    public static void drawTitleBar(GuiGraphics g, int x, int y, int w) {
        // The strip is 22 px tall and the divider is the row just below it, so callers must leave
        // 23 px. The divider is inset 4 px on each side; for example, w=176 spans x+4 to x+172.
        g.m_280509_(x, y, x + w, y + 22, TITLE_BAR_BG);
        g.m_280509_(x + 4, y + 22, x + w - 4, y + 23, DIVIDER);
    }
}
