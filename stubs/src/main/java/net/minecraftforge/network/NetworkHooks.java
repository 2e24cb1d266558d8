// Stand-in for Forge 47 (the loader, not served here): opens a menu on the server and its screen on the local client.
package net.minecraftforge.network;

import examplehost.Sides;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class NetworkHooks {
    /** Server menu from the provider; the client menu is built by the menu type from the same bytes, then its screen opens. */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        int id = player.nextContainerCounter();
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return;
        ByteBuf out = Unpooled.buffer();
        extraData.accept(new FriendlyByteBuf(out));
        byte[] bytes = new byte[out.readableBytes()];
        out.readBytes(bytes);
        player.f_36096_ = menu;
        Component title = provider.m_5446_();
        MenuType<?> type = menu.menuType();
        if (player != NetworkRegistry.getLocalPlayer()) return;
        Sides.toClient(() -> {
            Minecraft mc = Minecraft.m_91087_();
            AbstractContainerMenu clientMenu = type.create(id, mc.f_91074_.m_150109_(), new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes)));
            mc.f_91074_.f_36096_ = clientMenu;
            MenuScreens.open(type, clientMenu, title);
        });
    }
}
