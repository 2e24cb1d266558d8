package net.zenmetor.bellamod.client.gui.extensions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Curios kliens-oldali hozzáférése.
 *
 * Az olvasás útja:
 * {@code CuriosApi.getCuriosInventory(entity).resolve()} → {@code ICuriosItemHandler} →
 * {@code getCurios()} (identifier → {@code ICurioStacksHandler}) → {@code getStacks()}
 * ({@code IDynamicStackHandler}, {@code getStackInSlot(int)}).
 *
 * Ha az entitásnak nincs Curios-inventárja, {@link CuriosView#absent()} jön vissza.
 */
public final class CuriosClientCompat {

    /** Egy identifierhez tartozó stack-lista. */
    public static final class CurioGroup {
        /** Identifier pl. "necklace", "ring". */
        public final String identifier;
        /** A slothoz tartozó stackek (null helyett {@code ItemStack.EMPTY}). */
        public final List<ItemStack> stacks;

        public CurioGroup(String identifier, List<ItemStack> stacks) {
            this.identifier = identifier;
            this.stacks = stacks;
        }
    }

    /** Snapshot — {@code present=false} jelzi, hogy a Curios nincs jelen vagy nem volt adat. */
    public static final class CuriosView {
        public final boolean present;
        public final List<CurioGroup> groups;

        private CuriosView(boolean present, List<CurioGroup> groups) {
            this.present = present;
            this.groups = groups;
        }

        public static CuriosView absent() {
            // An empty list, so callers can iterate groups without checking present first.
            return new CuriosView(false, List.of());
        }

        /**
         * present is true even with no groups. That separates "has a Curios inventory with no
         * slots" from "no Curios inventory".
         */
        public static CuriosView of(List<CurioGroup> groups) {
            return new CuriosView(true, groups);
        }
    }

    private CuriosClientCompat() {}

    /** Curios jelenléti olvasat a megadott entitásra. */
    public static CuriosView readCurios(LivingEntity entity) {
        return CuriosApi.getCuriosInventory(entity)
                .resolve()
                .map(CuriosClientCompat::toView)
                .orElse(CuriosView.absent());
    }

    /**
     * A {@code getCurios()} mapből a csoportlista összeszedése. Üres slotok is bekerülnek.
     */
    private static CuriosView toView(ICuriosItemHandler handler) {
        List<CurioGroup> groups = new ArrayList<>();
        Map<String, ICurioStacksHandler> curios = handler.getCurios();
        for (Map.Entry<String, ICurioStacksHandler> entry : curios.entrySet()) {
            String id = entry.getKey();
            ICurioStacksHandler stacksHandler = entry.getValue();
            // Identifiers without a stacks handler are left out of the view entirely.
            if (stacksHandler == null) continue;
            IDynamicStackHandler stacks = stacksHandler.getStacks();
            int slots = stacks.getSlots();
            // Sized to the slot count, so every slot index has an entry.
            List<ItemStack> items = new ArrayList<>(slots);
            for (int i = 0; i < slots; i++) {
                ItemStack stack = stacks.getStackInSlot(i);
                // Null stacks become the empty stack. Every slot keeps its position, and consumers
                // never see null.
                items.add(stack == null ? ItemStack.f_41583_ : stack);
            }
            groups.add(new CurioGroup(id, items));
        }
        // Determinisztikus sorrend azonos identifier-elrendezés mellett
        groups.sort(Comparator.comparing(g -> g.identifier));
        return CuriosView.of(groups);
    }
}
