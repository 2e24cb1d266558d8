/*
 * Registers the two trader menu types under the bellamod namespace through a deferred register,
 * each built with a factory that rebuilds its menu from the network buffer. The entries resolve
 * only after register has attached the register to the mod event bus.
 */
package net.zenmetor.bellamod.menu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModMenuTypes {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "bellamod");

    public static final RegistryObject<MenuType<TraderMenu>> TRADER =
            MENUS.register("trader",
                    () -> IForgeMenuType.create(TraderMenu::fromBuffer));

    public static final RegistryObject<MenuType<TraderEditMenu>> TRADER_EDIT =
            MENUS.register("trader_edit",
                    () -> IForgeMenuType.create(TraderEditMenu::fromBuffer));

    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
    }
}
