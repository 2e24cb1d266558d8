// Stand-in for Forge 47 (the loader, not served here): the client setup event fired on the mod bus.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
