// Stand-in for Minecraft 1.20.1 (the game, not served here): the vanilla items the mod names, and those its
// /trader usage text names (bread, apple), each registered under its game id minecraft:<name> in
// ForgeRegistries.ITEMS; the comments say what the mod uses each one for.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    public static final Item AIR = register("air");
    /** inventory tab icon */
    public static final Item f_42009_ = register("chest");
    /** profile tab icon */
    public static final Item f_42517_ = register("book");
    /** stats tab icon */
    public static final Item f_42686_ = register("nether_star");
    /** link icon in profile fields */
    public static final Item f_42516_ = register("paper");
    /** select-ability icon */
    public static final Item f_42690_ = register("enchanted_book");
    /** cancel / delete icon */
    public static final Item f_42127_ = register("barrier");
    /** edit icon */
    public static final Item f_42614_ = register("writable_book");
    /** save / confirm icon */
    public static final Item f_42616_ = register("emerald");
    /** player head */
    public static final Item f_42680_ = register("player_head");
    /** cooldown icon */
    public static final Item f_42524_ = register("clock");

    static {
        register("bread");
        register("apple");
    }

    private Items() {
    }

    private static Item register(String name) {
        Item item = new Item(new Item.Properties());
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
