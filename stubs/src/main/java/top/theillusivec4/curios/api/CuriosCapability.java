// Stand-in for the Curios mod (not served here): the capabilities of a curio item and of an entity's curios inventory.
package top.theillusivec4.curios.api;

import net.minecraftforge.common.capabilities.Capability;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosCapability {
    public static final Capability<ICurio> ITEM = new Capability<>("curios:item");
    public static final Capability<ICuriosItemHandler> INVENTORY = new Capability<>("curios:inventory");

    private CuriosCapability() {
    }
}
