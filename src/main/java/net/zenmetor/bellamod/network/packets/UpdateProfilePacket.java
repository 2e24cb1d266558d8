/*
 * Carries a complete character profile from a client to the server for one target player named by
 * UUID. handle checks that the sender may edit that profile, overwrites every field of the
 * target's PlayerCharacterData with the packet's values, saves it, and sends the updated data back
 * to the sender. The wire format is a fixed sequence of strings, ints and a counted attribute
 * list, ending with the target UUID.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.data.CharacterDataManager;
import net.zenmetor.bellamod.data.PlayerCharacterData;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.util.PermissionHandler;

/** Client -> Server: update profile */
public class UpdateProfilePacket {

    private final String characterName;
    private final String characterLastname;
    private final int age;
    private final int looksAge;
    private final String dateOfBirth;
    private final String race;
    private final String raceId;
    private final String raceSpecialization;
    private final List<String> selectedAttributeIds;
    private final String description;
    private final String forumCharacterSheetUrl;
    private final String adminPanelUrl;
    private final String personality;
    private final String appearance;
    private final String oocNotes;
    private final int monthlyZlotnik;
    private final int monthlySrebrnik;
    private final int monthlyMiedziak;
    /**
     * Whose profile is changed. It may differ from the sender and may belong to a player m_11259_
     * does not find.
     */
    private final UUID targetPlayerUUID;

    public UpdateProfilePacket(String characterName, String characterLastname, int age, int looksAge,
                               String dateOfBirth, String race, String raceId, String raceSpecialization,
                               List<String> selectedAttributeIds, String description,
                               String forumCharacterSheetUrl, String adminPanelUrl, String personality,
                               String appearance, String oocNotes,
                               int monthlyZlotnik, int monthlySrebrnik, int monthlyMiedziak,
                               UUID targetPlayerUUID) {
        this.characterName           = characterName;
        this.characterLastname       = characterLastname;
        this.age                     = age;
        this.looksAge                = looksAge;
        this.dateOfBirth             = dateOfBirth;
        this.race                    = race;
        this.raceId                  = raceId;
        // A null raceSpecialization becomes "", and the attribute list is copied, with null
        // becoming empty, so encode can always write its size.
        this.raceSpecialization      = raceSpecialization != null ? raceSpecialization : "";
        this.selectedAttributeIds    = selectedAttributeIds != null ? new ArrayList<>(selectedAttributeIds) : new ArrayList<>();
        this.description             = description;
        this.forumCharacterSheetUrl  = forumCharacterSheetUrl;
        this.adminPanelUrl           = adminPanelUrl;
        this.personality             = personality;
        this.appearance              = appearance;
        this.oocNotes                = oocNotes;
        this.monthlyZlotnik          = monthlyZlotnik;
        this.monthlySrebrnik         = monthlySrebrnik;
        this.monthlyMiedziak         = monthlyMiedziak;
        this.targetPlayerUUID        = targetPlayerUUID;
    }

    /**
     * The order must match decode exactly. raceId and raceSpecialization are written as "" when
     * null, the attribute list goes as a count and then that many strings, and the target UUID
     * comes last.
     */
    public static void encode(UpdateProfilePacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.characterName);
        buf.m_130070_(msg.characterLastname);
        buf.writeInt(msg.age);
        buf.writeInt(msg.looksAge);
        buf.m_130070_(msg.dateOfBirth);
        buf.m_130070_(msg.race);
        buf.m_130070_(msg.raceId != null ? msg.raceId : "");
        buf.m_130070_(msg.raceSpecialization != null ? msg.raceSpecialization : "");
        buf.writeInt(msg.selectedAttributeIds.size());
        for (String attrId : msg.selectedAttributeIds) {
            buf.m_130070_(attrId);
        }
        buf.m_130070_(msg.description);
        buf.m_130070_(msg.forumCharacterSheetUrl);
        buf.m_130070_(msg.adminPanelUrl);
        buf.m_130070_(msg.personality);
        buf.m_130070_(msg.appearance);
        buf.m_130070_(msg.oocNotes);
        buf.writeInt(msg.monthlyZlotnik);
        buf.writeInt(msg.monthlySrebrnik);
        buf.writeInt(msg.monthlyMiedziak);
        buf.m_130077_(msg.targetPlayerUUID);
    }

    public static UpdateProfilePacket decode(FriendlyByteBuf buf) {
        String characterName = buf.m_130277_();
        String characterLastname = buf.m_130277_();
        int age = buf.readInt();
        int looksAge = buf.readInt();
        String dateOfBirth = buf.m_130277_();
        String race = buf.m_130277_();
        String raceId = buf.m_130277_();
        String raceSpecialization = buf.m_130277_();
        int attributeCount = buf.readInt();
        List<String> selectedAttributeIds = new ArrayList<>();
        for (int i = 0; i < attributeCount; i++) {
            selectedAttributeIds.add(buf.m_130277_());
        }
        String description = buf.m_130277_();
        String forumCharacterSheetUrl = buf.m_130277_();
        String adminPanelUrl = buf.m_130277_();
        String personality = buf.m_130277_();
        String appearance = buf.m_130277_();
        String oocNotes = buf.m_130277_();
        int monthlyZlotnik = buf.readInt();
        int monthlySrebrnik = buf.readInt();
        int monthlyMiedziak = buf.readInt();
        // buf.m_130259_() is the final argument. Java evaluates arguments left to right, so it is
        // read after the three monthly ints, which is where encode wrote the UUID.
        return new UpdateProfilePacket(characterName, characterLastname, age, looksAge,
                dateOfBirth, race, raceId, raceSpecialization,
                selectedAttributeIds, description, forumCharacterSheetUrl,
                adminPanelUrl, personality, appearance, oocNotes,
                monthlyZlotnik, monthlySrebrnik, monthlyMiedziak, buf.m_130259_());
    }

    /**
     * Every field is overwritten, so a client must send the whole profile, unchanged values
     * included. A failed permission check returns without sending any reply.
     */
    public static void handle(UpdateProfilePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // When m_11259_ finds no player for the UUID, target is null and the stricter check
            // below applies.
            ServerPlayer target = player.f_8924_.m_6846_().m_11259_(msg.targetPlayerUUID);
            // An offline target can only be edited by someone who may edit every profile.
            if (target == null ? !PermissionHandler.canEditAllProfiles(player)
                    : !PermissionHandler.canEditPlayerProfile(player, target)) return;
            // Data is fetched by UUID, so it is updated and saved even when the target is not
            // online.
            PlayerCharacterData data = CharacterDataManager.getInstance().getOrCreateData(msg.targetPlayerUUID);
            data.setName(msg.characterName);
            data.setLastname(msg.characterLastname);
            data.setAge(msg.age);
            data.setLooksAge(msg.looksAge);
            data.setDateOfBirth(msg.dateOfBirth);
            data.setRace(msg.race);
            data.setRaceId(msg.raceId != null ? msg.raceId : "");
            data.setRaceSpecialization(msg.raceSpecialization != null ? msg.raceSpecialization : "");
            data.setSelectedAttributeIds(msg.selectedAttributeIds);
            data.setDescription(msg.description);
            data.setForumCharacterSheetUrl(msg.forumCharacterSheetUrl);
            data.setAdminPanelUrl(msg.adminPanelUrl);
            data.setPersonality(msg.personality);
            data.setAppearance(msg.appearance);
            data.setOocNotes(msg.oocNotes);
            data.setMonthlyZlotnik(msg.monthlyZlotnik);
            data.setMonthlySrebrnik(msg.monthlySrebrnik);
            data.setMonthlyMiedziak(msg.monthlyMiedziak);
            CharacterDataManager.getInstance().saveData(msg.targetPlayerUUID);
            // The sync goes to the sender, not the target. Its flag is target != player, a
            // reference comparison. It is false only when the sender edited their own profile
            // while found online, and true for another player or for a null target.
            NetworkHandler.sendToClient(player, new SyncCharacterDataPacket(data, target != player));
        });
        ctx.get().setPacketHandled(true);
    }

}
