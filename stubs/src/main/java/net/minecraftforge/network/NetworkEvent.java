// Stand-in for Forge 47 (the loader, not served here): a received packet's context (sender, direction, work queue).
package net.minecraftforge.network;

import examplehost.Sides;
import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        /** The sending player on the server side; null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** Queues the work on the receiving side. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> f = new CompletableFuture<>();
            Runnable r = () -> {
                work.run();
                f.complete(null);
            };
            if (direction == NetworkDirection.PLAY_TO_SERVER) Sides.toServer(r);
            else Sides.toClient(r);
            return f;
        }

        public void setPacketHandled(boolean handled) {
        }
    }
}
