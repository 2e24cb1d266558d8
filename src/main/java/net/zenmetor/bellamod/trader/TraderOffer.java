/*
 * Holds one trade as a list of input slots, a list of output slots and an enabled flag, and moves
 * it over a FriendlyByteBuf. The wire form is the flag, then an int count followed by each input
 * slot, then an int count followed by each output slot, with each slot handled by OfferSlot's
 * encode and decode.
 */
package net.zenmetor.bellamod.trader;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public class TraderOffer {

    private final List<OfferSlot> inputSlots;
    private final List<OfferSlot> outputSlots;
    private boolean enabled;

    public TraderOffer(List<OfferSlot> inputSlots, List<OfferSlot> outputSlots, boolean enabled) {
        // Copies both lists so later changes to the caller's lists do not reach this offer, but
        // the getters hand out these internal lists, so edits made through them do.
        this.inputSlots = new ArrayList<>(inputSlots);
        this.outputSlots = new ArrayList<>(outputSlots);
        this.enabled = enabled;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(enabled);
        buf.writeInt(inputSlots.size());
        for (OfferSlot slot : inputSlots) slot.encode(buf);
        buf.writeInt(outputSlots.size());
        for (OfferSlot slot : outputSlots) slot.encode(buf);
    }

    public static TraderOffer decode(FriendlyByteBuf buf) {
        boolean enabled = buf.readBoolean();
        int inCount = buf.readInt();
        List<OfferSlot> inputs = new ArrayList<>();
        for (int i = 0; i < inCount; i++) inputs.add(OfferSlot.decode(buf));
        int outCount = buf.readInt();
        List<OfferSlot> outputs = new ArrayList<>();
        for (int i = 0; i < outCount; i++) outputs.add(OfferSlot.decode(buf));
        return new TraderOffer(inputs, outputs, enabled);
    }

    public List<OfferSlot> getInputSlots() { return inputSlots; }
    public List<OfferSlot> getOutputSlots() { return outputSlots; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /**
     * True as soon as one output is money with a positive amount or an item with a non-empty id;
     * outputs of a single money slot of 0 or an item with an empty id return false.
     */
    public boolean hasOutput() {
        for (OfferSlot slot : outputSlots) {
            if (slot.getType() == OfferSlot.Type.MONEY && slot.getAmount() > 0) return true;
            if (slot.getType() == OfferSlot.Type.ITEM && slot.getItemId() != null && !slot.getItemId().isEmpty()) return true;
        }
        return false;
    }
}
