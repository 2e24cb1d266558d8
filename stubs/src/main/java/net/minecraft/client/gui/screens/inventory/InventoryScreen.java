// Stand-in for Minecraft 1.20.1 (the game, not served here): the player's inventory screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import org.joml.Quaternionf;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public InventoryScreen(Player player) {
        super(player.f_36095_, player.m_150109_(), Component.m_237115_("container.crafting"));
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, 0xFFC6C6C6);
    }

    /** Draws an entity in a GUI; here it is only recorded by name. */
    public static void m_280432_(GuiGraphics graphics, int x, int y, int scale, Quaternionf bodyRot, Quaternionf headRot,
                                 LivingEntity entity) {
        graphics.record("entity", entity.m_7755_().getString(), x, y, 0, 0, 0);
    }
}
