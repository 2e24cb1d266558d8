// Stand-in for Minecraft 1.20.1 (the game, not served here): a button that steps through a list of values on each click (backwards with shift).
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Writes no narration and shows no per-value tooltip, both of which the game's cycle button
 * supports.
 */
public class CycleButton<T> extends AbstractWidget {
    public interface OnValueChange<T> {
        void m_168965_(CycleButton<T> button, T value);
    }

    private final Component caption;
    private final Function<T, Component> toText;
    private final List<T> values;
    private final OnValueChange<T> onChange;
    private T value;

    private CycleButton(int x, int y, int w, int h, Component caption, Function<T, Component> toText, List<T> values,
                        T value, OnValueChange<T> onChange) {
        super(x, y, w, h, caption);
        this.caption = caption;
        this.toText = toText;
        this.values = values;
        this.onChange = onChange;
        m_168892_(value);
    }

    public static <T> Builder<T> m_168894_(Function<T, Component> toText) {
        return new Builder<>(toText);
    }

    public T m_168883_() {
        return value;
    }

    public void m_168892_(T value) {
        this.value = value;
        m_93666_(Component.m_237113_(caption.getString() + ": " + valueText().getString()));
    }

    public Component valueText() {
        return toText.apply(value);
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        if (values.isEmpty()) {
            return;
        }
        int i = Math.floorMod(values.indexOf(value) + (Screen.m_96638_() ? -1 : 1), values.size());
        m_168892_(values.get(i));
        onChange.m_168965_(this, value);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        drawButton(graphics);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
    }

    public static class Builder<T> {
        private final Function<T, Component> toText;
        private List<T> values = new ArrayList<>();
        private T initial;

        public Builder(Function<T, Component> toText) {
            this.toText = toText;
        }

        @SafeVarargs
        public final Builder<T> m_168961_(T... values) {
            return m_232502_(Arrays.asList(values));
        }

        public Builder<T> m_232502_(Collection<T> values) {
            this.values = new ArrayList<>(values);
            if (initial == null && !this.values.isEmpty()) {
                initial = this.values.get(0);
            }
            return this;
        }

        public Builder<T> m_168948_(T initial) {
            this.initial = initial;
            return this;
        }

        public CycleButton<T> m_168936_(int x, int y, int w, int h, Component caption, OnValueChange<T> onChange) {
            return new CycleButton<>(x, y, w, h, caption, toText, values, initial, onChange);
        }
    }
}
