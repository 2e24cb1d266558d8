// Stand-in for Forge 47 (the loader, not served here): an event bus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** An object: its non-static @SubscribeEvent methods; a Class: its static ones. */
    void register(Object target);

    /** The event type is read from the consumer (lambda or method reference). */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Delivers to every matching listener; returns true if the event was cancelled. */
    boolean post(Event event);
}
