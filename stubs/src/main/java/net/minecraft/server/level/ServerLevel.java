// Stand-in for Minecraft 1.20.1 (the game, not served here): the server's one level. Entities with a
// registered type are kept in <world>/entities.dat (gzip NBT: a list "Entities" of each entity's NBT
// plus "id", its ForgeRegistries.ENTITY_TYPES key); save() writes it, load() reads it back.
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.registries.ForgeRegistries;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false, new LinkedHashMap<>());
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    private File file() {
        return server.m_129843_(LevelResource.f_78182_).resolve("entities.dat").toFile();
    }

    public void save() throws IOException {
        ListTag list = new ListTag();
        for (Entity e : entities.values()) {
            if (e instanceof Player || e.getType() == null) continue;
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.getType());
            if (id == null) continue;
            CompoundTag tag = e.save(new CompoundTag());
            tag.m_128359_("id", id.toString());
            list.add(tag);
        }
        CompoundTag root = new CompoundTag();
        root.m_128365_("Entities", list);
        File f = file();
        f.getParentFile().mkdirs();
        NbtIo.writeCompressed(root, f);
    }

    /** Adds the saved entities (if the file exists); returns how many. */
    public int load() throws IOException {
        File f = file();
        if (!f.isFile()) return 0;
        ListTag list = NbtIo.m_128937_(f).m_128437_("Entities", 10);
        int n = 0;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(tag.m_128461_("id")));
            Entity e = type == null ? null : type.m_20615_(this);
            if (e == null) continue;
            e.load(tag);
            m_7967_(e);
            n++;
        }
        return n;
    }
}
