// Stand-in for Forge 47 (the loader, not served here): the registries the mod uses; vanilla items come from Items.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;

public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>("item", new ResourceLocation("minecraft", "air"));
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>("entity_type", null);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = new ForgeRegistry<>("menu", null);

    static {
        try {
            // Items registers every vanilla item into ITEMS as it loads.
            Class.forName("net.minecraft.world.item.Items", true, ForgeRegistries.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static IForgeRegistry<?>[] all() {
        return new IForgeRegistry<?>[] {ITEMS, ENTITY_TYPES, MENU_TYPES};
    }
}
