// Stand-in for Minecraft 1.20.1 (the game, not served here): an item, a count and an NBT tag; Forge
// capabilities are attached on first use through AttachCapabilitiesEvent<ItemStack>.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Forge gathers a stack's capabilities when the stack is built; this stub waits for the first
 * getCapability call.
 */
public final class ItemStack implements ICapabilityProvider {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);
    private final Item item;
    private int count;
    private CompoundTag tag;
    private List<ICapabilityProvider> caps;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    /** getItem */
    public Item m_41720_() {
        return m_41619_() ? Items.AIR : item;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.AIR || count <= 0;
    }

    /** is(item) */
    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    /** getCount */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int n) {
        count += n;
    }

    /** shrink */
    public void m_41774_(int n) {
        count -= n;
    }

    public int getMaxStackSize() {
        return m_41720_().getMaxStackSize();
    }

    /** Takes up to n into a new stack. */
    public ItemStack split(int n) {
        int k = Math.min(n, m_41613_());
        ItemStack out = m_41777_();
        out.setCount(k);
        m_41774_(k);
        return out;
    }

    /** copy */
    public ItemStack m_41777_() {
        // Forge's copy also passes on the stack's capability data; this one copies the item, count
        // and tag only.
        if (m_41619_()) return f_41583_;
        ItemStack c = new ItemStack(item, count);
        if (tag != null) c.tag = tag.m_6426_();
        return c;
    }

    /** hasTag */
    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128456_();
    }

    /** getTag */
    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** setTag */
    public void m_41751_(@Nullable CompoundTag tag) {
        this.tag = tag;
    }

    /** getTagElement */
    @Nullable
    public CompoundTag m_41737_(String key) {
        return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null;
    }

    /** getHoverName: display.Name (JSON text) or the item's name. */
    public Component m_41786_() {
        CompoundTag display = m_41737_("display");
        if (display != null && display.m_128425_("Name", 8)) {
            try {
                Component c = Component.Serializer.m_130701_(display.m_128461_("Name"));
                if (c != null) return c;
            } catch (RuntimeException ignored) {
            }
        }
        return m_41720_().getName(this);
    }

    /** getTooltipLines: name, the item's own lines, then display.Lore. */
    public List<Component> m_41651_(@Nullable Player player, TooltipFlag flag) {
        // The game styles the name and lore, adds enchantment and attribute lines, and skips lore
        // that fails to parse; here every lore line is kept, as literal text when it is not JSON.
        List<Component> lines = new ArrayList<>();
        lines.add(m_41786_());
        m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        CompoundTag display = m_41737_("display");
        if (display != null && display.m_128425_("Lore", 9)) {
            ListTag lore = display.m_128437_("Lore", 8);
            for (int i = 0; i < lore.size(); i++) {
                String s = lore.m_128778_(i);
                Component c;
                try {
                    c = Component.Serializer.m_130701_(s);
                } catch (RuntimeException e) {
                    c = null;
                }
                lines.add(c == null ? Component.m_237113_(s) : c);
            }
        }
        return lines;
    }

    /** save: id, Count and tag. */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        // Count is written as an int and no capability data is saved; the game writes Count as a
        // byte.
        out.m_128405_("Count", m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    /** of: reads what save wrote; unknown ids give air. */
    public static ItemStack m_41712_(CompoundTag in) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(in.m_128461_("id")));
        if (item == null || item == Items.AIR) return f_41583_;
        ItemStack s = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128425_("tag", 10)) s.tag = in.m_128469_("tag").m_6426_();
        return s;
    }

    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        // An empty tag counts as no tag and capabilities are not compared; Forge compares the
        // stored tags and checks that the capabilities match.
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.m_41782_() ? a.tag : null, b.m_41782_() ? b.tag : null);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (caps == null) {
            AttachCapabilitiesEvent<ItemStack> event = new AttachCapabilitiesEvent<>(ItemStack.class, this);
            MinecraftForge.EVENT_BUS.post(event);
            caps = new ArrayList<>(event.getCapabilities().values());
        }
        for (ICapabilityProvider p : caps) {
            LazyOptional<T> r = p.getCapability(cap, side);
            if (r.isPresent()) return r;
        }
        return LazyOptional.empty();
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
