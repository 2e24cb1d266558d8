// Stand-in for Minecraft 1.20.1 (the game, not served here): one resource file that can be opened.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    @FunctionalInterface
    public interface IoSupplier {
        InputStream get() throws IOException;
    }

    private final IoSupplier opener;

    public Resource(IoSupplier opener) {
        this.opener = opener;
    }

    /** open */
    public InputStream m_215507_() throws IOException {
        return opener.get();
    }
}
