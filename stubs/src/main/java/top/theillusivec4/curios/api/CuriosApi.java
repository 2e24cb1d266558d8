// Stand-in for the Curios mod (not served here): slot types, curios inventories and curio predicates (the state lives in CuriosStandIn).
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private CuriosApi() {
    }

    /** The same slot types serve both sides, so the level only names the caller's side. */
    public static Map<String, ISlotType> getSlots(Level level) {
        return CuriosStandIn.slots();
    }

    /** Players have a curios inventory (one per UUID, shared by both sides); other entities none. */
    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        ICuriosItemHandler handler = CuriosStandIn.inventory(entity);
        return handler == null ? LazyOptional.empty() : LazyOptional.of(() -> handler);
    }

    public static void registerCurioPredicate(ResourceLocation id, Predicate<SlotResult> predicate) {
        CuriosStandIn.PREDICATES.put(id, predicate);
    }
}
