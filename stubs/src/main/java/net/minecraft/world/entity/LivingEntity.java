// Stand-in for Minecraft 1.20.1 (the game, not served here): an entity with hands.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return ItemStack.f_41583_;
    }

    public ItemStack getOffhandItem() {
        return ItemStack.f_41583_;
    }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? m_21205_() : getOffhandItem();
    }
}
