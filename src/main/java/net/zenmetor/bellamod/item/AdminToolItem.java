package net.zenmetor.bellamod.item;

import net.minecraft.world.item.Item;

/**
 * The admin tool. It has no behaviour of its own: the interaction handlers (BellaMod,
 * ClientEvents, TraderEntity) check for it in the main hand.
 */
public class AdminToolItem extends Item {

  public AdminToolItem(Item.Properties props) {
    super(props);
  }
}
