// Stand-in for Forge 47 (the loader, not served here): screen events; Init.Post lets mods add widgets after init.
package net.minecraftforge.client.event;

import java.util.function.Consumer;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public static class Init extends ScreenEvent {
        private final Consumer<GuiEventListener> adder;

        protected Init(Screen screen, Consumer<GuiEventListener> adder) {
            super(screen);
            this.adder = adder;
        }

        /** Adds the widget to the screen (the poster says how). */
        public void addListener(GuiEventListener listener) {
            adder.accept(listener);
        }

        public static class Post extends Init {
            public Post(Screen screen, Consumer<GuiEventListener> adder) {
                super(screen, adder);
            }
        }
    }
}
