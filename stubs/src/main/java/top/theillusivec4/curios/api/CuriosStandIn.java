// Stand-in for the Curios mod (not served here): the slot types from curios-slots.txt, one curios inventory per
// player UUID, and the equip/unequip checks the host drives (predicates named by the slot type, then the events).
package top.theillusivec4.curios.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.server.ServerLifecycleHooks;
import top.theillusivec4.curios.api.event.CurioEquipEvent;
import top.theillusivec4.curios.api.event.CurioUnequipEvent;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.SlotType;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosStandIn {
    /** Every slot type starts with this validator: the stack must carry the curio item capability. */
    public static final ResourceLocation HAS_CURIO = new ResourceLocation("curios", "has_curio");
    static final Map<ResourceLocation, Predicate<SlotResult>> PREDICATES = new HashMap<>();
    private static Map<String, ISlotType> slots;
    private static final Map<UUID, ICuriosItemHandler> INVENTORIES = new HashMap<>();
    private static Object server;

    static {
        PREDICATES.put(HAS_CURIO, r -> curio(r.stack()) != null);
    }

    private CuriosStandIn() {
    }

    /** Lines of curios-slots.txt: {@code <slot id> [<count>]}; blank lines and {@code #} comments are skipped. */
    static synchronized Map<String, ISlotType> slots() {
        if (slots == null) {
            Map<String, ISlotType> read = new LinkedHashMap<>();
            try (InputStream in = CuriosStandIn.class.getResourceAsStream("/curios-slots.txt")) {
                if (in == null) throw new IllegalStateException("curios-slots.txt is not on the classpath");
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] parts = line.trim().split("\\s+");
                    if (parts[0].isEmpty() || parts[0].startsWith("#")) continue;
                    int size = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
                    read.put(parts[0], new SlotType(size, Set.of(HAS_CURIO)));
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read curios-slots.txt", e);
            }
            slots = Collections.unmodifiableMap(read);
        }
        return slots;
    }

    /**
     * The curios inventory of a player (the same object for the ServerPlayer and the LocalPlayer); null otherwise.
     * Kept in memory only, not in the player's data: another server starts with empty curios.
     */
    static ICuriosItemHandler inventory(LivingEntity entity) {
        if (!(entity instanceof Player player)) return null;
        if (server != ServerLifecycleHooks.getCurrentServer()) {
            server = ServerLifecycleHooks.getCurrentServer();
            INVENTORIES.clear();
        }
        return INVENTORIES.computeIfAbsent(player.m_20148_(), id -> {
            Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();
            slots().forEach((slotId, type) -> {
                Row row = new Row(type.getSize());
                curios.put(slotId, () -> row);
            });
            Map<String, ICurioStacksHandler> view = Collections.unmodifiableMap(curios);
            return () -> view;
        });
    }

    /** The stack in a slot (empty when the slot id or index is unknown). */
    public static ItemStack get(Player player, String slotId, int index) {
        IDynamicStackHandler row = row(player, slotId, index);
        return row == null ? ItemStack.f_41583_ : row.getStackInSlot(index);
    }

    /**
     * Puts the stack into a free slot. Every predicate named by the slot type's validators must accept it (an
     * unregistered name refuses), and so must its curio capability if it has one; then CurioEquipEvent decides:
     * DENY refuses, ALLOW accepts anyway, DEFAULT keeps the checks' answer. Returns null when equipped, else why not.
     * A client-side player (the click's prediction) gets the checks and the event; only the server moves stacks.
     */
    public static String equip(Player player, String slotId, int index, ItemStack stack) {
        IDynamicStackHandler row = row(player, slotId, index);
        if (row == null) return "no curio slot " + slotId + " #" + index;
        if (stack.m_41619_()) return "nothing to equip";
        if (!row.getStackInSlot(index).m_41619_()) return "curio slot " + slotId + " #" + index + " is occupied";
        SlotContext context = new SlotContext(slotId, player, index);
        String refusal = null;
        Set<ResourceLocation> validators = slots().get(slotId).getValidators();
        if (validators.isEmpty()) refusal = "slot " + slotId + " has no validators";
        for (ResourceLocation name : validators) {
            Predicate<SlotResult> predicate = PREDICATES.get(name);
            if (predicate == null) {
                refusal = "unknown curio predicate " + name;
                break;
            }
            if (!predicate.test(new SlotResult(context, stack))) {
                refusal = "refused by " + name;
                break;
            }
        }
        ICurio curio = curio(stack);
        if (refusal == null && curio != null && !curio.canEquip(context)) refusal = "the item refuses slot " + slotId;
        CurioEquipEvent event = new CurioEquipEvent(context);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() == Event.Result.DENY) return "denied by CurioEquipEvent";
        if (event.getResult() == Event.Result.DEFAULT && refusal != null) return refusal;
        if (!player.m_9236_().m_5776_()) row.setStackInSlot(index, stack);
        return null;
    }

    /**
     * Empties a slot (take the stack with {@link #get} first). CurioUnequipEvent decides: DENY refuses, ALLOW
     * accepts, DEFAULT asks the item's curio capability. Returns null when removed, else why not. Client side: as equip.
     */
    public static String unequip(Player player, String slotId, int index) {
        IDynamicStackHandler row = row(player, slotId, index);
        if (row == null) return "no curio slot " + slotId + " #" + index;
        ItemStack stack = row.getStackInSlot(index);
        if (stack.m_41619_()) return "curio slot " + slotId + " #" + index + " is empty";
        SlotContext context = new SlotContext(slotId, player, index);
        ICurio curio = curio(stack);
        CurioUnequipEvent event = new CurioUnequipEvent(context);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() == Event.Result.DENY) return "denied by CurioUnequipEvent";
        if (event.getResult() == Event.Result.DEFAULT && curio != null && !curio.canUnequip(context)) {
            return "the item refuses to leave slot " + slotId;
        }
        if (!player.m_9236_().m_5776_()) row.setStackInSlot(index, ItemStack.f_41583_);
        return null;
    }

    private static IDynamicStackHandler row(Player player, String slotId, int index) {
        ICurioStacksHandler handler = inventory(player).getCurios().get(slotId);
        if (handler == null || index < 0 || index >= handler.getStacks().getSlots()) return null;
        return handler.getStacks();
    }

    private static ICurio curio(ItemStack stack) {
        return stack.getCapability(CuriosCapability.ITEM).resolve().orElse(null);
    }

    private static final class Row implements IDynamicStackHandler {
        private final ItemStack[] stacks;

        Row(int size) {
            stacks = new ItemStack[size];
            java.util.Arrays.fill(stacks, ItemStack.f_41583_);
        }

        @Override
        public int getSlots() {
            return stacks.length;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks[slot];
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            stacks[slot] = stack;
        }
    }
}
