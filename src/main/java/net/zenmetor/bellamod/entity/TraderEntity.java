/*
 * Defines a stationary mob that opens a trade menu. On a main-hand interaction with a
 * ServerPlayer, it gathers three things: the enabled offers for its trader id from
 * TraderOfferManager, the player's balances for the currencies those offers charge, and the
 * pairwise conversion rates. It then opens TraderMenu with that same data, both in the server menu
 * and in the buffer sent to the client. The trader id lives in the synced entity data and the raw
 * name in a plain field; both are written to and read back from the entity tag.
 */
package net.zenmetor.bellamod.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elvedor.bridge.BridgeRegistry;
import net.elvedor.bridge.api.IEconomyBridge;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.zenmetor.bellamod.item.ModItems;
import net.zenmetor.bellamod.menu.TraderMenu;
import net.zenmetor.bellamod.trader.OfferSlot;
import net.zenmetor.bellamod.trader.TraderOffer;
import net.zenmetor.bellamod.trader.TraderOfferManager;
import net.zenmetor.bellamod.util.ColorCodeUtils;

public class TraderEntity extends PathfinderMob {

  /**
   * These currency names build the conversion keys; they match the three currency item names
   * registered in ModItems.
   */
  private static final String[] CURRENCIES = {"koga", "loren", "auren"};
  /**
   * This synced string slot holds the trader id. It is seeded with "default" in m_8097_, so an
   * unconfigured trader reads "default".
   */
  private static final EntityDataAccessor<String> TRADER_ID =
      SynchedEntityData.m_135353_(TraderEntity.class, EntityDataSerializers.f_135030_);

  // Raw custom name as stored in NBT; null when unset
  private String customNameRaw = null;

  public TraderEntity(EntityType<? extends PathfinderMob> type, Level level) {
    super(type, level);
    m_21557_(false);
  }

  @Override
  protected void m_8097_() {
    super.m_8097_();
    this.f_19804_.m_135372_(TRADER_ID, "default");
  }

  @Override
  protected void m_8099_() {
    // This is the only goal added, since super is not called: looking at players within 8 blocks.
    this.f_21345_.m_25352_(1,
        new LookAtPlayerGoal(this, Player.class, 8.0f));
  }

  public static AttributeSupplier.Builder createAttributes() {
    return Mob.m_21552_()
        .m_22268_(Attributes.f_22276_, 20.0)
        .m_22268_(Attributes.f_22279_, 0.0);
  }

  @Override
  protected InteractionResult m_6071_(Player player, InteractionHand hand) {
    if (hand != InteractionHand.MAIN_HAND) {
      return InteractionResult.PASS;
    }

    ItemStack held = player.m_21120_(hand);
    // Holding the admin tool passes, so the menu does not open for it.
    if (held.m_150930_(ModItems.ADMIN_TOOL.get())) {
      return InteractionResult.PASS;
    }

    if (!this.m_9236_().m_5776_() && player instanceof ServerPlayer serverPlayer) {
      final String traderId = getTraderId();
      // getCustomNameRaw returns "" instead of null, so the buffer below always receives a string.
      final String nameRaw  = getCustomNameRaw();
      List<TraderOffer> offers = TraderOfferManager.getInstance()
          .getEnabledOffers(traderId);
      Map<String, Long>   balances    = collectBalances(serverPlayer, offers);
      Map<String, Double> conversions = collectConversions();

      // The menu factory captures these lists and maps, so the server menu and the client copy
      // built from the buffer start from one snapshot.
      NetworkHooks.openScreen(serverPlayer,
          new SimpleMenuProvider(
              (id, inv, p) -> new TraderMenu(id, inv, traderId, nameRaw, offers, balances, conversions),
              Component.m_237113_(traderId)),
          buf -> {
            // The written order is id, name, offers, balances, conversions; the reader of this
            // buffer must consume them in that same order.
            buf.m_130070_(traderId);
            buf.m_130070_(nameRaw);
            TraderMenu.writeOffers(buf, offers);
            TraderMenu.writeBalances(buf, balances);
            TraderMenu.writeConversions(buf, conversions);
          });
    }
    return InteractionResult.m_19078_(this.m_9236_().m_5776_());
  }

  private Map<String, Long> collectBalances(ServerPlayer player, List<TraderOffer> offers) {
    Map<String, Long> balances = new HashMap<>();
    // Without a ready bridge the map stays empty and the menu gets no balances.
    if (!BridgeRegistry.isReady()) return balances;

    for (TraderOffer offer : offers) {
      for (OfferSlot slot : offer.getInputSlots()) {
        if (slot.getType() == OfferSlot.Type.MONEY) {
          // computeIfAbsent queries each currency once: two offers that both charge koga cause a
          // single getBalance call. A failing lookup records 0 for that currency rather than
          // aborting the rest.
          balances.computeIfAbsent(slot.getCurrencyType(), currency -> {
            try {
              return (long) BridgeRegistry.getEconomy()
                  .getBalance(player.m_20148_(), currency);
            } catch (Exception e) {
              return 0L;
            }
          });
        }
      }
    }
    return balances;
  }

  private Map<String, Double> collectConversions() {
    Map<String, Double> map = new HashMap<>();
    if (!BridgeRegistry.isReady()) return map;
    // The catch wraps all the loops, so an exception ends collection and keeps only the pairs
    // stored before it.
    try {
      IEconomyBridge economy = BridgeRegistry.getEconomy();
      // Three currencies give six ordered pairs, keyed like "koga|loren"; rates of zero or below
      // are left out.
      for (String from : CURRENCIES) {
        for (String to : CURRENCIES) {
          if (!from.equals(to)) {
            double rate = economy.getConversion(from, to);
            if (rate > 0) map.put(from + "|" + to, rate);
          }
        }
      }
    } catch (Exception ignored) {}
    return map;
  }

  @Override
  public void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    tag.m_128359_("TraderId", getTraderId());
    // The name key is written only when a name is set, so an unnamed trader stays unnamed after
    // reload.
    if (customNameRaw != null) {
      tag.m_128359_("CustomNameRaw", customNameRaw);
    }
  }

  @Override
  public void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    // A key absent from the tag leaves the current value, so the id stays "default".
    if (tag.m_128441_("TraderId")) {
      setTraderId(tag.m_128461_("TraderId"));
    }
    if (tag.m_128441_("CustomNameRaw")) {
      setCustomNameFromRaw(tag.m_128461_("CustomNameRaw"));
    }
  }

  // ── Trader ID ────────────────────────────────────────────────────────────

  public String getTraderId() {
    return f_19804_.m_135370_(TRADER_ID);
  }

  public void setTraderId(String id) {
    f_19804_.m_135381_(TRADER_ID, id);
  }

  // ── Custom Name ──────────────────────────────────────────────────────────

  /** Returns the raw storage form (empty string if not set). */
  public String getCustomNameRaw() {
    return customNameRaw != null ? customNameRaw : "";
  }

  /** Sets from raw form and updates the displayed Minecraft name with color codes applied. */
  public void setCustomNameFromRaw(String raw) {
    // Null and "" both clear the name: the field becomes null and the display name is removed.
    this.customNameRaw = (raw != null && !raw.isEmpty()) ? raw : null;
    this.m_6593_(customNameRaw == null
        ? null
        : ColorCodeUtils.parse(customNameRaw));
  }
}
