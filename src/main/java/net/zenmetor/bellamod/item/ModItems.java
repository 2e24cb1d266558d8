/*
 * Declares the mod's items in a deferred register under "bellamod": three currency items and the
 * admin tool. register must receive the mod event bus for the entries to be created. The
 * RegistryObject fields resolve only after that, so callers such as TraderEntity fetch
 * ADMIN_TOOL.get() at use time.
 */
package net.zenmetor.bellamod.item;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {

  public static final DeferredRegister<Item> ITEMS =
      DeferredRegister.create(ForgeRegistries.ITEMS, "bellamod");

  // ── Currency items ───────────────────────────────────────────────────────
  public static final RegistryObject<Item> KOGA =
      ITEMS.register("koga", () -> new CurrencyItem("koga", new Item.Properties()
          .m_41487_(64)));

  /**
   * Each currency passes the same string as both registry name and currency type, so
   * getCurrencyType matches the registry path and the names in TraderEntity's currency list.
   */
  public static final RegistryObject<Item> LOREN =
      ITEMS.register("loren", () -> new CurrencyItem("loren", new Item.Properties()
          .m_41487_(64)));

  public static final RegistryObject<Item> AUREN =
      ITEMS.register("auren", () -> new CurrencyItem("auren", new Item.Properties()
          .m_41487_(64)));

  // ── Admin tool ────────────────────────────────────────────────────────────
  public static final RegistryObject<Item> ADMIN_TOOL =
      ITEMS.register("admin_tool", () -> new AdminToolItem(new Item.Properties()
          .m_41487_(1)));

  /**
   * This must run once with the mod event bus before any RegistryObject here is read.
   */
  public static void register(IEventBus modEventBus) {
    ITEMS.register(modEventBus);
  }
}
