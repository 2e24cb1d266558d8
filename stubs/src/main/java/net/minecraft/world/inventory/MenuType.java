// Stand-in for Minecraft 1.20.1 (the game, not served here): a menu kind; its factory builds the
// client-side menu from the bytes the server wrote.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    private final IContainerFactory<T> factory;

    public MenuType(IContainerFactory<T> factory) {
        this.factory = factory;
    }

    public T create(int windowId, Inventory inv, FriendlyByteBuf buf) {
        return factory.create(windowId, inv, buf);
    }
}
