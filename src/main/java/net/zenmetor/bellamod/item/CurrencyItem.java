/*
 * Defines an item tied to a currency name; it exposes that name through getCurrencyType and adds
 * one gray tooltip line whose key is built from it.
 */
package net.zenmetor.bellamod.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class CurrencyItem extends Item {

  private final String currencyType;

  public CurrencyItem(String currencyType, Item.Properties props) {
    super(props);
    this.currencyType = currencyType;
  }

  @Override
  public void m_7373_(ItemStack stack, @Nullable Level level,
                      List<Component> tooltipComponents, TooltipFlag isAdvanced) {
    // For a currency type of "koga", the key becomes "item.bellamod.koga.tooltip".
    tooltipComponents.add(
      Component.m_237115_("item.bellamod." + currencyType + ".tooltip")
        .m_130940_(ChatFormatting.GRAY));
  }

  /**
   * Returns the exact string given to the constructor, which ModItems sets equal to the registry
   * name.
   */
  public String getCurrencyType() {
    return currencyType;
  }
}
