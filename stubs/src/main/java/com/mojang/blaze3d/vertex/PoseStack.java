// Stand-in for Minecraft 1.20.1 (the game, not served here): the pose stack; only translation is kept (it moves what GuiGraphics records).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new float[3]);
    }

    public void m_85836_() {
        stack.push(stack.peek().clone());
    }

    public void m_85849_() {
        if (stack.size() > 1) {
            stack.pop();
        }
    }

    public void m_252880_(float x, float y, float z) {
        float[] t = stack.peek();
        t[0] += x;
        t[1] += y;
        t[2] += z;
    }

    public float x() {
        return stack.peek()[0];
    }

    public float y() {
        return stack.peek()[1];
    }
}
