// Stand-in for Minecraft 1.20.1 (the game, not served here): a screen over a menu: slots drawn at leftPos/topPos, slot clicks move items.
package net.minecraft.client.gui.screens.inventory;

import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Has no key handling of its own, so the inventory key does not close it and number keys swap no
 * hotbar items, unlike Minecraft's container screen.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    /** Host hook: called with the menu when the player closes this screen (the server side closes its menu). */
    public static Consumer<AbstractContainerMenu> onMenuClosed;
    protected final T f_97732_;
    protected final Component f_169604_;
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97735_;
    protected int f_97736_;
    private Slot hovered;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
    }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    public T m_6262_() {
        return f_97732_;
    }

    public int getGuiLeft() {
        return f_97735_;
    }

    public int getGuiTop() {
        return f_97736_;
    }

    public int getXSize() {
        return f_97726_;
    }

    public ItemStack carried() {
        return f_97732_.getCarried();
    }

    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, 8, 6, 0x404040, false);
        graphics.m_280614_(f_96547_, f_169604_, 8, f_97727_ - 94, 0x404040, false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        hovered = null;
        for (Slot slot : f_97732_.f_38839_) {
            int x = f_97735_ + slot.f_40220_;
            int y = f_97736_ + slot.f_40221_;
            graphics.m_280480_(slot.m_7993_(), x, y);
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) {
                hovered = slot;
            }
        }
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(f_97735_, f_97736_, 0);
        m_280003_(graphics, mouseX, mouseY);
        graphics.m_280168_().m_85849_();
        graphics.m_280480_(carried(), mouseX - 8, mouseY - 8);
    }

    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        if (carried().m_41619_() && hovered != null && hovered.m_6657_()) {
            graphics.m_280153_(f_96547_, hovered.m_7993_(), mouseX, mouseY);
        }
    }

    private Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : f_97732_.f_38839_) {
            int x = f_97735_ + slot.f_40220_;
            int y = f_97736_ + slot.f_40221_;
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) {
                return slot;
            }
        }
        return null;
    }

    /** Widgets first; then a slot click goes to the menu (left 0 / right 1, shift moves the stack across). */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }
        Slot slot = slotAt(mouseX, mouseY);
        if (slot == null) {
            return false;
        }
        // The click runs on the menu directly, while Minecraft passes it through the game mode to
        // the server, drops the carried stack on a click outside the window, and handles drags and
        // double clicks.
        f_97732_.clicked(f_97732_.f_38839_.indexOf(slot), button, m_96638_(), f_96541_.f_91074_);
        return true;
    }

    /** Closing gives back what is carried and closes the menu on both sides. */
    @Override
    public void m_7379_() {
        if (f_96541_.f_91074_ != null) {
            f_96541_.f_91074_.m_6915_();
        }
        if (onMenuClosed != null) {
            onMenuClosed.accept(f_97732_);
        }
        super.m_7379_();
    }
}
