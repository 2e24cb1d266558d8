// Stand-in for the Curios mod (not served here): the slot type kept by the stand-in; `validators` is a plain field, replaced by reflection from outside.
package top.theillusivec4.curios.api.type;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class SlotType implements ISlotType {
    private final int size;
    private Set<ResourceLocation> validators;

    public SlotType(int size, Set<ResourceLocation> validators) {
        this.size = size;
        this.validators = new HashSet<>(validators);
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public Set<ResourceLocation> getValidators() {
        return validators;
    }
}
