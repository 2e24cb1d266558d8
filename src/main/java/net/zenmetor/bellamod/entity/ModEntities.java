/*
 * Declares the mod's entity types in a deferred register under the "bellamod" namespace. register
 * must be given the mod event bus during setup so the trader type is created when the registry
 * fills; TRADER resolves only after that.
 */
package net.zenmetor.bellamod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntities {

  public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
      DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "bellamod");

  /**
   * The supplier runs only at registration time, building from TraderEntity::new in the MISC
   * category under the id "trader".
   */
  public static final RegistryObject<EntityType<TraderEntity>> TRADER =
      ENTITY_TYPES.register("trader", () ->
          EntityType.Builder.<TraderEntity>m_20704_(TraderEntity::new,
                  MobCategory.MISC)
              .m_20699_(0.6f, 1.95f)
              .m_20702_(10)
              .m_20712_("trader")
      );

  public static void register(IEventBus modEventBus) {
    ENTITY_TYPES.register(modEventBus);
  }
}
