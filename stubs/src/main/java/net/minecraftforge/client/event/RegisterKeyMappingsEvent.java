// Stand-in for Forge 47 (the loader, not served here): mods register their key mappings (shown in Controls).
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping key) {
        KeyMapping.registerKey(key);
    }
}
