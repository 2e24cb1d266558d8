// Stand-in for the Curios mod (not served here): posted on the Forge bus before a stack is equipped; DENY refuses, ALLOW accepts whatever the slot's checks say.
package top.theillusivec4.curios.api.event;

import net.minecraftforge.event.entity.living.LivingEvent;
import top.theillusivec4.curios.api.SlotContext;

public class CurioEquipEvent extends LivingEvent {
    public CurioEquipEvent(SlotContext slotContext) {
        super(slotContext.entity());
    }
}
