// Stand-in for the Curios mod (not served here): the stacks of one slot id in an entity's curios inventory.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();
}
