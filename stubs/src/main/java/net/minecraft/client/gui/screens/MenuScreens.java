// Stand-in for Minecraft 1.20.1 (the game, not served here): which screen opens for which menu type.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U m_96214_(T menu, Inventory inventory, Component title);
    }

    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(MenuType<? extends M> type,
                                                                                    ScreenConstructor<M, U> constructor) {
        SCREENS.put(type, constructor);
    }

    /** Host hook (NetworkHooks.openScreen, client side): the registered screen for the menu, or null. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Screen create(MenuType<?> type, AbstractContainerMenu menu, Inventory inventory, Component title) {
        ScreenConstructor constructor = SCREENS.get(type);
        return constructor == null ? null : constructor.m_96214_(menu, inventory, title);
    }

    /** Host hook: builds the registered screen with the local player's inventory and shows it. */
    public static boolean open(MenuType<?> type, AbstractContainerMenu menu, Component title) {
        Minecraft mc = Minecraft.m_91087_();
        Screen screen = create(type, menu, mc.f_91074_.m_150109_(), title);
        if (screen != null) {
            mc.m_91152_(screen);
        }
        return screen != null;
    }
}
