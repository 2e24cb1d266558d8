// Stand-in for the Curios mod (not served here): what an item that can be worn as a curio answers.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

public interface ICurio {
    ItemStack getStack();

    default boolean canEquip(SlotContext slotContext) {
        return true;
    }

    default boolean canEquipFromUse(SlotContext slotContext) {
        return false;
    }

    default boolean canUnequip(SlotContext slotContext) {
        return true;
    }
}
