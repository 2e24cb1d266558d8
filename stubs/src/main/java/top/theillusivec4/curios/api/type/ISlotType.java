// Stand-in for the Curios mod (not served here): a slot type: how many slots it has and which predicates decide what fits.
package top.theillusivec4.curios.api.type;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface ISlotType {
    int getSize();

    Set<ResourceLocation> getValidators();
}
