/*
 * Makes the server load ability templates from JSON files on disk into the in-memory template
 * manager. The packet has no payload, so encode writes nothing and decode just returns a new
 * instance. On the server, handle checks the sender's permission, walks the template folder,
 * parses each file with AbilityTemplate.CODEC, and adds the results to AbilityTemplateManager
 * unless a custom template already owns the id. It then reports counts to the sender, runs the
 * deleted-ability cleanup and broadcasts the full template list.
 */
package net.zenmetor.bellamod.network.packets;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.BellaMod;
import net.zenmetor.bellamod.data.AbilityTemplate;
import net.zenmetor.bellamod.data.AbilityTemplateManager;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.util.AbilityTemplateFileManager;
import net.zenmetor.bellamod.util.PermissionHandler;

/**
 * Packet to import/reload abilities from their JSON files.
 * Will walk the ability templates directory and import all .json files.
 */
public class ImportAbilitiesPacket {

    public static void encode(ImportAbilitiesPacket packet, FriendlyByteBuf buf) {
    }

    public static ImportAbilitiesPacket decode(FriendlyByteBuf buf) {
        return new ImportAbilitiesPacket();
    }

    /**
     * Work is queued onto the server thread, so every step below, file reads included, runs there.
     */
    public static void handle(ImportAbilitiesPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            if (admin == null) return;

            // Check admin permission
            if (!PermissionHandler.canEditAllProfiles(admin)) {
                admin.m_213846_(Component.m_237115_("bellamod.admin.no_permission"));
                return;
            }

            MinecraftServer server = admin.m_20194_();
            if (server == null) return;

            try {
                // The folder is data/bellamod/ability_templates, resolved under the path obtained
                // from m_6237_.
                Path serverDir = server.m_6237_().toPath();
                Path abilitiesDir = serverDir.resolve("data").resolve("bellamod").resolve("ability_templates");

                // When the folder is missing it is created and the handler returns at once, so
                // that call imports nothing, skips the cleanup and the broadcast, and only tells
                // the sender the path.
                if (!Files.exists(abilitiesDir)) {
                    Files.createDirectories(abilitiesDir);
                    admin.m_213846_(Component.m_237110_("bellamod.admin.ability.import.directory_created", abilitiesDir.toString()));
                    return;
                }

                int imported = 0;
                int errors = 0;

                Gson gson = new Gson();

                // Walk the directory and import all .json files
                try (Stream<Path> stream = Files.walk(abilitiesDir)) {
                    List<Path> jsonFiles = stream
                            .filter(Files::isRegularFile)
                            .filter(p -> p.toString().endsWith(".json"))
                            .toList();

                    for (Path jsonFile : jsonFiles) {
                        try {
                            String content = Files.readString(jsonFile);
                            JsonElement json = gson.fromJson(content, JsonElement.class);

                            // Valid JSON that is not an object, such as an array, is skipped
                            // without counting as imported or as an error.
                            if (json.isJsonObject()) {
                                DataResult<AbilityTemplate> result = AbilityTemplate.CODEC.parse(
                                        JsonOps.INSTANCE,
                                        json
                                );

                                if (result.result().isPresent()) {
                                    AbilityTemplate template = result.result().get();
                                    template.setCustom(false); // Imported templates are not custom
                                    
                                    // Don't overwrite custom templates
                                    AbilityTemplate existing = AbilityTemplateManager.getInstance().get(template.getId());
                                    // Only an existing custom template blocks the import; a
                                    // non-custom one with the same id goes on to add, and a skip
                                    // changes neither counter.
                                    if (existing != null && existing.isCustom()) {
                                        BellaMod.LOGGER.warn("Skipping import of {} - custom template with same ID exists", template.getId());
                                        continue;
                                    }

                                    AbilityTemplateManager.getInstance().add(template);
                                    imported++;
                                    BellaMod.LOGGER.info("Imported ability template: {} from {}", template.getId(), jsonFile);
                                } else {
                                    // A codec failure counts as one error and logs the
                                    // DataResult's error text.
                                    errors++;
                                    BellaMod.LOGGER.warn("Failed to parse ability template from {}: {}", jsonFile, result.error());
                                }
                            }
                        } catch (Exception e) {
                            // Any exception for one file, from reading or from parsing, counts one
                            // error, and the loop moves on to the next file.
                            errors++;
                            BellaMod.LOGGER.error("Error importing ability from {}", jsonFile, e);
                        }
                    }
                }

                // The counts are sent before the deletion cleanup and the broadcast, so they cover
                // only the files handled in the loop above.
                admin.m_213846_(Component.m_237110_("bellamod.admin.ability.import.result", imported, errors));

                // Handle abilities deleted via the editor
                AbilityTemplateFileManager.handleDeletedAbilities(server);

                // Broadcast updated templates to all players
                Collection<AbilityTemplate> allTemplates = AbilityTemplateManager.getInstance().getAll();
                NetworkHandler.broadcastToAll(server, new SyncAbilityTemplatesPacket(new ArrayList<>(allTemplates)));

            } catch (IOException e) {
                // An IOException anywhere in this block ends the whole import; the sender gets the
                // exception message and no broadcast is sent.
                BellaMod.LOGGER.error("Error importing abilities", e);
                admin.m_213846_(Component.m_237110_("bellamod.admin.ability.import.error", e.getMessage()));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
