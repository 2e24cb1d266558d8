// Stand-in for Forge 47 (the loader, not served here): the event bus behind MinecraftForge.EVENT_BUS and the mod bus.
package net.minecraftforge.eventbus;

import java.lang.reflect.*;
import java.util.*;
import java.util.function.Consumer;
import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.*;

/**
 * Listeners run in the order they were added, while Forge also sorts them by EventPriority, which
 * this stub has no way to set.
 */
public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Type generic, Consumer<Event> action) {
    }

    private final List<Listener> listeners = new ArrayList<>();
    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());

    @Override
    public void register(Object target) {
        if (!registered.add(target)) return; // the same object or class twice adds nothing
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != isClass) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method needs one Event parameter: " + m);
                }
                m.setAccessible(true);
                Object receiver = isClass ? null : target;
                Type p = m.getGenericParameterTypes()[0];
                Type generic = p instanceof ParameterizedType pt ? pt.getActualTypeArguments()[0] : null;
                add(m.getParameterTypes()[0], generic, e -> {
                    try {
                        m.invoke(receiver, e);
                    } catch (InvocationTargetException ex) {
                        Throwable t = ex.getCause();
                        if (t instanceof RuntimeException r) throw r;
                        if (t instanceof Error er) throw er;
                        throw new RuntimeException(t);
                    } catch (IllegalAccessException ex) {
                        throw new RuntimeException(ex);
                    }
                });
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Cannot tell the event type of listener " + consumer);
        }
        add(type, null, e -> ((Consumer<Event>) (Consumer<?>) consumer).accept(e));
    }

    private void add(Class<?> type, Type generic, Consumer<Event> action) {
        listeners.add(new Listener(type, generic instanceof Class<?> ? generic : null, action));
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : List.copyOf(listeners)) {
            // This stops at the first cancellation, so no later listener sees a cancelled event,
            // while Forge still calls listeners registered to receive cancelled events.
            if (event.isCanceled()) break;
            if (!l.type.isInstance(event)) continue;
            if (l.generic != null && !(event instanceof GenericEvent<?> g && l.generic.equals(g.getGenericType()))) continue;
            l.action.accept(event);
        }
        return event.isCanceled();
    }
}
