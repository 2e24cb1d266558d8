// Stand-in for Minecraft 1.20.1 (the game, not served here): a level's entities by id. The client's
// view is a Level with clientSide true over the server level's entity map (the same objects).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class Level {
    private final boolean clientSide;
    protected final Map<Integer, Entity> entities;

    public Level(boolean clientSide, Map<Integer, Entity> entities) {
        this.clientSide = clientSide;
        this.entities = entities;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return clientSide;
    }

    /** The entity map, to share with a client view. */
    public Map<Integer, Entity> entityMap() {
        return entities;
    }

    public Collection<Entity> getAllEntities() {
        return entities.values();
    }

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.m_19879_());
    }

    /** getEntity(id) */
    @Nullable
    public Entity m_6815_(int id) {
        return entities.get(id);
    }

    /** getPlayerByUUID */
    @Nullable
    public Player m_46003_(UUID uuid) {
        for (Entity e : entities.values()) if (e instanceof Player p && p.m_20148_().equals(uuid)) return p;
        return null;
    }

    public List<Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p) out.add(p);
        return out;
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) if (type.isInstance(e) && e.m_20191_().intersects(box)) out.add(type.cast(e));
        return out;
    }
}
