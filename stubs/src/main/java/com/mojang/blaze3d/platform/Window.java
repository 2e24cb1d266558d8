// Stand-in for Minecraft 1.20.1 (the game, not served here): the game window, only its GUI-scaled size.
package com.mojang.blaze3d.platform;

public class Window {
    private int width;
    private int height;

    public Window(int width, int height) {
        setGuiScaledSize(width, height);
    }

    public int m_85445_() {
        return width;
    }

    public int m_85446_() {
        return height;
    }

    public void setGuiScaledSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
