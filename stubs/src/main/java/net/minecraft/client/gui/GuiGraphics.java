// Stand-in for Minecraft 1.20.1 (the game, not served here): the drawing surface; here it records what is drawn (text, fills, items, images, tooltips).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Keeps each draw call as a Drawn record instead of rendering as the game's GuiGraphics does, and
 * ignores the shadow flag, which in the game adds a drop shadow to text.
 */
public class GuiGraphics {
    /** One drawn thing: kind is text, fill, item, image, tooltip or entity; x/y after translation. */
    public record Drawn(String kind, String text, int x, int y, int w, int h, int color) {
    }

    private final List<Drawn> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public List<Drawn> drawn() {
        return drawn;
    }

    /** Records one thing; what lies wholly outside the current scissor is dropped (it would not show). */
    public void record(String kind, String text, int x, int y, int w, int h, int color) {
        int tx = x + (int) pose.x();
        int ty = y + (int) pose.y();
        int[] s = scissors.peek();
        // Something partly inside the scissor is kept whole here, while the game clips drawing to
        // the area pixel by pixel.
        if (s != null && !kind.equals("tooltip") && (tx + w <= s[0] || tx >= s[2] || ty + h <= s[1] || ty >= s[3])) {
            return;
        }
        drawn.add(new Drawn(kind, text, tx, ty, w, h, color));
    }

    private int text(Font font, String text, int x, int y, int color) {
        int w = font.m_92895_(text);
        if (!text.isEmpty()) {
            record("text", text, x, y, w, font.f_92710_, color);
        }
        return x + w;
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return text(font, text.getString(), x, y, color);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return text(font, text, x, y, color);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return text(font, text.text(), x, y, color);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.m_92895_(text) / 2, y, color);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280137_(font, text.getString(), centerX, y, color);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        record("fill", "", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color);
    }

    private static String item(ItemStack stack) {
        return ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + " x" + stack.m_41613_();
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack != null && !stack.m_41619_()) {
            record("item", item(stack), x, y, 16, 16, 0);
        }
    }

    /**
     * Draws nothing here, while the game's renderItemDecorations draws the stack count and
     * durability bar.
     */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
    }

    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        record("tooltip", item(stack), x, y, 0, 0, 0);
    }

    public void m_280557_(Font font, Component text, int x, int y) {
        record("tooltip", text.getString(), x, y, 0, 0, 0);
    }

    public void m_280677_(Font font, List<Component> lines, Optional<?> image, int x, int y) {
        List<String> texts = new ArrayList<>();
        for (Component c : lines) {
            texts.add(c.getString());
        }
        record("tooltip", String.join(" | ", texts), x, y, 0, 0, 0);
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        record("image", String.valueOf(texture), x, y, w, h, 0);
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uW, int vH,
                          int texW, int texH) {
        record("image", String.valueOf(texture), x, y, w, h, 0);
    }

    public PoseStack m_280168_() {
        return pose;
    }

    /** enableScissor: nested areas intersect. */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        int[] s = {x1, y1, x2, y2};
        int[] outer = scissors.peek();
        if (outer != null) {
            s = new int[] {Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])};
        }
        scissors.push(s);
    }

    public void m_280618_() {
        scissors.poll();
    }
}
