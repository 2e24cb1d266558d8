// Stand-in for Forge 47 (the loader, not served here): colour handler registration; Item maps items to tint functions.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class RegisterColorHandlersEvent extends Event {
    public static class Item extends RegisterColorHandlersEvent {
        private final Map<ItemLike, ItemColor> colors = new LinkedHashMap<>();

        public void register(ItemColor color, ItemLike... items) {
            for (ItemLike i : items) colors.put(i, color);
        }

        /** For the poster: the tint function per item. */
        public Map<ItemLike, ItemColor> getColors() {
            return colors;
        }
    }
}
