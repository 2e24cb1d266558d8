/*
 * Registers the level-2 /curionbt command, which appends one entry to the CurioAttributeModifiers
 * list in the NBT of the item in the caller's main hand. Both argument forms end in addModifier:
 * the one-argument form passes a null attribute and amount 0, which makes addModifier write a
 * slot-marker entry instead of a real modifier.
 */
package net.zenmetor.bellamod.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Dev command: add CurioAttributeModifiers to the main-hand item stack so test items
 * get bonus stats.
 *
 * Usage:
 *   /curionbt <slot> <attribute> <amount>   - add one modifier
 *   /curionbt <slot>                        - add a zero-amount slot marker modifier only
 *
 * Slot examples: helm, cuirass, ring, amulet
 * Attribute examples: generic.max_health, generic.armor, generic.attack_damage
 */
public class CurioNbtCommand {

    /**
     * NBT key under which the modifier list is both read and written back.
     */
    private static final String CURIO_MODIFIERS = "CurioAttributeModifiers";

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("curionbt")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("slot", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // These names are suggestions only; the word argument accepts any slot
                            // string, and it is stored without being checked.
                            for (String s : new String[]{"helm", "gorget", "pauldron", "bracer", "gloves", "cuirass", "tassets", "boots_extra", "belt", "ring", "amulet", "dagger", "backpack", "back"}) {
                                builder.suggest(s);
                            }
                            return builder.buildFuture();
                        })
                        .executes(ctx -> addModifier(ctx.getSource(), StringArgumentType.getString(ctx, "slot"), null, 0.0))
                        .then(Commands.m_82129_("attribute", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Suggested attributes are likewise not validated; any single
                                    // word is accepted.
                                    builder.suggest("generic.max_health");
                                    builder.suggest("generic.armor");
                                    builder.suggest("generic.attack_damage");
                                    builder.suggest("generic.luck");
                                    return builder.buildFuture();
                                })
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg())
                                        .executes(ctx -> addModifier(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "slot"),
                                                StringArgumentType.getString(ctx, "attribute"),
                                                DoubleArgumentType.getDouble(ctx, "amount")
                                        ))
                                )
                        )
                )
        );
    }

    /**
     * Returns 1 after writing the entry, 0 when the source is not a player or the main hand is
     * empty; a null attribute selects the marker form.
     */
    private static int addModifier(CommandSourceStack source, String slot, String attribute, double amount) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237113_("Only players can use this command"));
            return 0;
        }
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_()) {
            source.m_81352_(Component.m_237113_("Hold an item in main hand"));
            return 0;
        }
        // A null or empty attribute becomes null, which selects the marker branch; otherwise
        // colons turn into dots, so minecraft:generic.armor is stored as minecraft.generic.armor.
        String attributeId = attribute != null && !attribute.isEmpty() ? attribute.replace(':', '.') : null;

        CompoundTag tag = stack.m_41784_();
        // 10 = compound tag type
        ListTag list = tag.m_128437_(CURIO_MODIFIERS, 10);
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("Slot", slot);
        if (attributeId != null && !attributeId.isEmpty()) {
            entry.m_128359_("AttributeName", attributeId);
            // The modifier name joins slot and attribute, with the attribute's dots replaced by
            // underscores: slot ring with generic.max_health gives curios.ring.generic_max_health.
            entry.m_128359_("Name", "curios." + slot + "." + attributeId.replace(".", "_"));
            entry.m_128347_("Amount", amount);
            entry.m_128405_("Operation", 0);
        } else {
            // Zero-amount placeholder modifier that only marks the slot
            entry.m_128359_("AttributeName", "generic.luck");
            // The marker always uses generic.luck with amount 0, and its name ends in slot_marker,
            // for example curios.belt.slot_marker.
            entry.m_128359_("Name", "curios." + slot + ".slot_marker");
            entry.m_128347_("Amount", 0);
            entry.m_128405_("Operation", 0);
        }
        list.add(entry);
        // Writes the extended list back under the same key so the stack's tag holds the new entry.
        tag.m_128365_(CURIO_MODIFIERS, list);

        source.m_288197_(() -> Component.m_237113_(
                "Added CurioAttributeModifiers for slot '" + slot + "' to held item"), true);
        return 1;
    }
}
