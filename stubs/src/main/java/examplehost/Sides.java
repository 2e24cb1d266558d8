// Part of the example host that stands in for Forge and Minecraft: client and integrated server
// share one thread here, and work sent to a side waits in that side's queue until the host pumps.
package examplehost;

import java.util.ArrayDeque;
import java.util.Deque;

public final class Sides {
    private static final Deque<Runnable> SERVER = new ArrayDeque<>();
    private static final Deque<Runnable> CLIENT = new ArrayDeque<>();

    private Sides() {
    }

    public static void toServer(Runnable work) {
        SERVER.add(work);
    }

    public static void toClient(Runnable work) {
        CLIENT.add(work);
    }

    /** Runs a piece of work as the server side, e.g. a command or an event the server fires. */
    public static void runAsServer(Runnable work) {
        work.run();
    }

    /** Runs queued work on both sides until both queues are empty. */
    public static void pump() {
        while (!SERVER.isEmpty() || !CLIENT.isEmpty()) {
            while (!SERVER.isEmpty()) {
                runAsServer(SERVER.poll());
            }
            while (!CLIENT.isEmpty()) {
                CLIENT.poll().run();
            }
        }
    }
}
