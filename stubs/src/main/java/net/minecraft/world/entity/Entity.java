// Stand-in for Minecraft 1.20.1 (the game, not served here): an entity in a level: id, UUID, position,
// synched data, custom name, interaction and NBT save/load.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class Entity {
    private static int nextId = 1;
    private final EntityType<?> type;
    private Level level;
    private final int id = nextId++;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    protected final SynchedEntityData f_19804_;
    private Component customName;
    private boolean customNameVisible;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    /** defineSynchedData */
    protected void m_8097_() {
    }

    /** getId */
    public int m_19879_() {
        return id;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** getServer */
    @Nullable
    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel s ? s.getServer() : null;
    }

    /** getName: the custom name, else the type's name. */
    public Component m_7755_() {
        return customName != null ? customName : Component.m_237115_(type == null ? "entity.unknown" : type.getDescriptionId());
    }

    /** setCustomName */
    public void m_6593_(@Nullable Component name) {
        this.customName = name;
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    /** getBoundingBox: the type's size around the position. */
    public AABB m_20191_() {
        double w = type == null ? 0.6 : type.width, h = type == null ? 1.8 : type.height;
        return new AABB(x - w / 2, y, z - w / 2, x + w / 2, y + h, z + w / 2);
    }

    /** interact: a player right-clicks this entity. */
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** sendSystemMessage: only players show messages. */
    public void m_213846_(Component message) {
    }

    /** hasPermissions(op level) */
    public boolean m_20310_(int level) {
        return false;
    }

    /** Writes the entity (UUID, position, custom name, then addAdditionalSaveData). */
    public CompoundTag save(CompoundTag tag) {
        tag.m_128362_("UUID", uuid);
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
        m_7380_(tag);
        return tag;
    }

    /** Reads what save wrote (then readAdditionalSaveData). */
    public void load(CompoundTag tag) {
        if (tag.m_128441_("UUID")) uuid = tag.m_128342_("UUID");
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        customNameVisible = tag.m_128471_("CustomNameVisible");
        m_7378_(tag);
    }

    /** addAdditionalSaveData */
    public void m_7380_(CompoundTag tag) {
    }

    /** readAdditionalSaveData */
    public void m_7378_(CompoundTag tag) {
    }
}
