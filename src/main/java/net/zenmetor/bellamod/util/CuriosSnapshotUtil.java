/*
 * Builds an NBT snapshot of an entity's Curios equipment: a root with a Present flag and a Groups
 * list, where each group has a slot Id and an Items list of {Slot, Stack} entries. readStacks
 * copies the live inventory in handler order. When it yields nothing, the fixed all-empty layout
 * from buildDefaultSlots is written instead. A null entity, a missing handler or any thrown error
 * leaves Present false and Groups empty.
 */
package net.zenmetor.bellamod.util;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosSnapshotUtil {
    private CuriosSnapshotUtil() {}

    public static CompoundTag createSnapshot(LivingEntity entity) {
        CompoundTag root = new CompoundTag();
        // The root is pre-filled with the failure shape so that every early return and the catch
        // still hand back a well-formed tag.
        root.m_128379_("Present", false);
        root.m_128365_("Groups", new ListTag());
        if (entity == null) return root;

        try {
            ICuriosItemHandler handler = CuriosApi.getCuriosInventory(entity).resolve().orElse(null);
            if (handler == null) return root;

            Map<String, ItemStack[]> slotStacks = readStacks(handler);
            // An empty read, whether from no slot types or from an exception inside readStacks,
            // still produces Present true with the default layout.
            if (slotStacks.isEmpty()) {
                slotStacks = buildDefaultSlots();
            }

            ListTag groups = new ListTag();
            for (Map.Entry<String, ItemStack[]> entry : slotStacks.entrySet()) {
                String slotId = entry.getKey();
                ItemStack[] stacks = entry.getValue();
                ListTag items = new ListTag();
                for (int i = 0; i < stacks.length; i++) {
                    CompoundTag itemEntry = new CompoundTag();
                    itemEntry.m_128405_("Slot", i);
                    // Each stack is serialized into a fresh tag, and Slot keeps its index, so a
                    // group of four has entries 0 to 3.
                    itemEntry.m_128365_("Stack", stacks[i].m_41739_(new CompoundTag()));
                    items.add(itemEntry);
                }
                CompoundTag group = new CompoundTag();
                group.m_128359_("Id", slotId);
                group.m_128365_("Items", items);
                groups.add(group);
            }

            root.m_128379_("Present", true);
            root.m_128365_("Groups", groups);
            return root;
        } catch (Throwable ignored) {
            return root;
        }
    }

    private static Map<String, ItemStack[]> readStacks(ICuriosItemHandler handler) {
        // LinkedHashMap keeps the handler's iteration order, which becomes the order of Groups.
        Map<String, ItemStack[]> result = new LinkedHashMap<>();
        try {
            Map<String, ICurioStacksHandler> curios = handler.getCurios();
            for (Map.Entry<String, ICurioStacksHandler> entry : curios.entrySet()) {
                String slotId = entry.getKey();
                ICurioStacksHandler stacksHandler = entry.getValue();
                if (stacksHandler == null) continue;
                IDynamicStackHandler stacks = stacksHandler.getStacks();
                // Every group gets at least one entry; a slot type with no slots gets an empty one.
                // Null stacks become the empty stack, so serialization never sees null.
                int size = Math.max(1, stacks.getSlots());
                // A slot type reporting 0 slots still yields one empty entry; one reporting 3
                // yields 3 entries.
                ItemStack[] arr = new ItemStack[size];
                for (int i = 0; i < size; i++) {
                    ItemStack stack = i < stacks.getSlots() ? stacks.getStackInSlot(i) : null;
                    arr[i] = stack == null ? ItemStack.f_41583_ : stack;
                }
                result.put(slotId, arr);
            }
        } catch (Exception ignored) {}
        // A failure partway through returns the groups read so far rather than nothing.
        return result;
    }

    private static Map<String, ItemStack[]> buildDefaultSlots() {
        Map<String, ItemStack[]> sizes = new LinkedHashMap<>();
        // There are fourteen ids: the first eight get four slots each, and the last six get one
        // each.
        sizes.put("helm", new ItemStack[4]);
        sizes.put("gorget", new ItemStack[4]);
        sizes.put("pauldron", new ItemStack[4]);
        sizes.put("bracer", new ItemStack[4]);
        sizes.put("gloves", new ItemStack[4]);
        sizes.put("cuirass", new ItemStack[4]);
        sizes.put("tassets", new ItemStack[4]);
        sizes.put("boots_extra", new ItemStack[4]);
        sizes.put("back", new ItemStack[1]);
        sizes.put("belt", new ItemStack[1]);
        sizes.put("ring", new ItemStack[1]);
        sizes.put("amulet", new ItemStack[1]);
        sizes.put("dagger", new ItemStack[1]);
        sizes.put("backpack", new ItemStack[1]);

        // New arrays hold nulls, so every element is set to the empty stack before serialization
        // reads it.
        for (Map.Entry<String, ItemStack[]> entry : sizes.entrySet()) {
            ItemStack[] arr = entry.getValue();
            for (int i = 0; i < arr.length; i++) {
                arr[i] = ItemStack.f_41583_;
            }
        }
        return sizes;
    }
}
