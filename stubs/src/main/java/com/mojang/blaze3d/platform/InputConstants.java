// Stand-in for Minecraft 1.20.1 (the game, not served here): input constants.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
