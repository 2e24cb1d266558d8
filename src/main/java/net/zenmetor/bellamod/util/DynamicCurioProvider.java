/*
 * Attaches a Curios item capability to an ItemStack when CuriosLoreValidator.hasAnySlotLore finds
 * a slot marker in its lore at the time capabilities are attached. The capability allows
 * equipping, equipping from use and unequipping in every slot context, so no per-slot filtering
 * happens here.
 */
package net.zenmetor.bellamod.util;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;

import top.theillusivec4.curios.api.CuriosCapability;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;

@Mod.EventBusSubscriber(modid = "bellamod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DynamicCurioProvider implements ICapabilityProvider {
    private final ItemStack stack;
    /**
     * Built once per provider. The ICurio inside is created on the first resolve and reports the
     * stack this provider was made for.
     */
    private final LazyOptional<ICurio> capability;

    public DynamicCurioProvider(ItemStack stack) {
        this.stack = stack;
        this.capability = LazyOptional.of(() -> new ICurio() {
            @Override
            public ItemStack getStack() {
                return DynamicCurioProvider.this.stack;
            }

            @Override
            public boolean canEquip(SlotContext slotContext) {
                return true;
            }

            @Override
            public boolean canEquipFromUse(SlotContext slotContext) {
                return true;
            }

            @Override
            public boolean canUnequip(SlotContext slotContext) {
                return true;
            }
        });
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, Direction side) {
        // Hands out the curio only when asked for the Curios item capability; any other capability
        // gets an empty LazyOptional, and the side is not consulted.
        return CuriosCapability.ITEM.orEmpty(cap, capability);
    }

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<ItemStack> event) {
        ItemStack stack = event.getObject();
        // Stacks without the marker get no provider at all.
        if (CuriosLoreValidator.hasAnySlotLore(stack)) {
            event.addCapability(new ResourceLocation("bellamod", "dynamic_curio"), new DynamicCurioProvider(stack));
        }
    }
}
