// Stand-in for Minecraft 1.20.1 (the game, not served here): a key binding; the host's key press reaches every registered binding on that key.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();
    private final int key;
    private int clicks;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.key = key;
    }

    /** consumeClick: true once per press waiting. */
    public boolean m_90859_() {
        if (clicks == 0) {
            return false;
        }
        clicks--;
        return true;
    }

    /** Host hook (RegisterKeyMappingsEvent): the binding shows in the controls and takes presses. */
    public static void registerKey(KeyMapping mapping) {
        if (!REGISTERED.contains(mapping)) {
            REGISTERED.add(mapping);
        }
    }

    /** Host hook: a key press goes to every registered binding on that code; true if any. */
    public static boolean press(int code) {
        boolean any = false;
        for (KeyMapping k : REGISTERED) {
            if (k.key == code) {
                k.clicks++;
                any = true;
            }
        }
        return any;
    }
}
