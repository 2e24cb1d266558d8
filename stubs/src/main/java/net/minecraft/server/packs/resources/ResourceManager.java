// Stand-in for Minecraft 1.20.1 (the game, not served here): resources by id, read from the classpath:
// <root>/<namespace>/<path>, root "data" on the server, "assets" on the client.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** getResource */
    Optional<Resource> m_213713_(ResourceLocation id);

    static ResourceManager classpath(String root) {
        return id -> {
            URL url = ResourceManager.class.getClassLoader().getResource(root + "/" + id.m_135827_() + "/" + id.m_135815_());
            return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
        };
    }
}
