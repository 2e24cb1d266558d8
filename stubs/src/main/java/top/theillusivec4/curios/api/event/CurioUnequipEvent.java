// Stand-in for the Curios mod (not served here): posted on the Forge bus before a stack is unequipped; DENY refuses, ALLOW accepts whatever the slot's checks say.
package top.theillusivec4.curios.api.event;

import net.minecraftforge.event.entity.living.LivingEvent;
import top.theillusivec4.curios.api.SlotContext;

public class CurioUnequipEvent extends LivingEvent {
    public CurioUnequipEvent(SlotContext slotContext) {
        super(slotContext.entity());
    }
}
