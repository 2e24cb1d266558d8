// Stand-in for the Curios mod (not served here): which slot of which entity an item is in or goes to.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

public record SlotContext(String identifier, LivingEntity entity, int index) {
}
