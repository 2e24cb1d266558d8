// Stand-in for Minecraft 1.20.1 (the game, not served here): a player: profile, inventory, open menu,
// chat, drops. Chat prints one line on stdout: "[chat] text" for the local player, "[chat <name>] text"
// for anyone else.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory;
    public final InventoryMenu f_36095_;
    /** the open menu (the inventory menu when nothing else is open) */
    public AbstractContainerMenu f_36096_;

    /** inventory: shared with the other side's player object, or null for a new one. */
    public Player(Level level, GameProfile profile, @Nullable Inventory inventory) {
        super(null, level);
        this.profile = profile;
        this.uuid = profile.getId();
        this.inventory = inventory != null ? inventory : new Inventory(this);
        this.f_36095_ = new InventoryMenu(this.inventory, !level.m_5776_(), this);
        this.f_36096_ = f_36095_;
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return profile;
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(profile.getName());
    }

    @Override
    public ItemStack m_21205_() {
        return inventory.getSelected();
    }

    @Override
    public ItemStack getOffhandItem() {
        return inventory.offhand;
    }

    /** isLocalPlayer: the player at this machine's keyboard. */
    public boolean m_7578_() {
        return false;
    }

    @Override
    public void m_213846_(Component message) {
        System.out.println((m_7578_() ? "[chat] " : "[chat " + profile.getName() + "] ") + message.getString());
    }

    /** drop: the stack becomes an ItemEntity beside the player, unless an ItemTossEvent listener cancels. */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        if (stack.m_41619_()) return null;
        ItemEntity entity = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 1.3, m_20189_(), stack);
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(entity, this))) return null;
        m_9236_().m_7967_(entity);
        return entity;
    }

    /** closeContainer: back to the inventory menu. */
    public void m_6915_() {
        if (f_36096_ != f_36095_) f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }
}
