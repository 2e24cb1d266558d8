// Stand-in for Forge 47 (the loader, not served here): fired when the server's data reload listeners are gathered.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class AddReloadListenerEvent extends Event {
}
