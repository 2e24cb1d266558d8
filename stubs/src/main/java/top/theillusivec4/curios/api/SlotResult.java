// Stand-in for the Curios mod (not served here): a slot and the stack being checked for it, as handed to curio predicates.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(SlotContext slotContext, ItemStack stack) {
}
