// Stand-in for Forge 47 (the loader, not served here): a setup event whose listeners may queue work for later.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable r) {
        CompletableFuture<Void> f = new CompletableFuture<>();
        work.add(() -> {
            r.run();
            f.complete(null);
        });
        return f;
    }

    /** Host hook: runs the work the listeners queued, in order (call right after posting). */
    public void runEnqueuedWork() {
        while (!work.isEmpty()) work.remove(0).run();
    }
}
