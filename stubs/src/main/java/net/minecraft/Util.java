// Stand-in for Minecraft 1.20.1 (the game, not served here): platform helpers (opening links).
package net.minecraft;

import java.net.URI;

public final class Util {
    private Util() {
    }

    public static OS m_137581_() {
        return OS.OTHER;
    }

    /** No browser here: opening a link prints it. */
    public enum OS {
        OTHER;

        public void m_137648_(URI uri) {
            System.out.println("[open] " + uri);
        }
    }
}
