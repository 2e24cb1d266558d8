// Stand-in for Minecraft 1.20.1 (the game, not served here): the vanilla items the mod names, each
// registered under minecraft:<name> in ForgeRegistries.ITEMS. The names here say what the mod uses
// each one for (its icons), not the game's own item names.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    public static final Item AIR = register("air");
    /** inventory tab icon */
    public static final Item f_42009_ = register("inventory_icon");
    /** profile tab icon */
    public static final Item f_42517_ = register("profile_icon");
    /** stats tab icon */
    public static final Item f_42686_ = register("stats_icon");
    /** link icon in profile fields */
    public static final Item f_42516_ = register("link_icon");
    /** select-ability icon */
    public static final Item f_42690_ = register("ability_icon");
    /** cancel / delete icon */
    public static final Item f_42127_ = register("cancel_icon");
    /** edit icon */
    public static final Item f_42614_ = register("edit_icon");
    /** save / confirm icon */
    public static final Item f_42616_ = register("save_icon");
    /** player head */
    public static final Item f_42680_ = register("player_head");
    /** cooldown icon */
    public static final Item f_42524_ = register("cooldown_icon");

    private Items() {
    }

    private static Item register(String name) {
        Item item = new Item(new Item.Properties());
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
