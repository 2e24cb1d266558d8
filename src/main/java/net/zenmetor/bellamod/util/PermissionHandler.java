package net.zenmetor.bellamod.util;

import net.elvedor.bridge.BridgeRegistry;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;
import net.luckperms.api.query.QueryOptions;
import net.luckperms.api.util.Tristate;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;
import net.zenmetor.bellamod.BellaMod;

/**
 * Each check uses the first permission source available: bridge, then LuckPerms, then op level. A
 * denial from an earlier source is final and does not fall through.
 */
public class PermissionHandler {

    // Permission nodes
    public static final String ADMIN_PERMISSION = "bellamod.admin";
    public static final String VIEW_OWN_STATS = "bellamod.stats.own";
    public static final String VIEW_ALL_STATS = "bellamod.stats.all";
    public static final String EDIT_OWN_PROFILE = "bellamod.edit.own";
    public static final String EDIT_ALL_PROFILES = "bellamod.edit.all";
    public static final String APPROVE_ABILITIES = "bellamod.abilities.approve";
    public static final String MANAGE_TEMPLATES = "bellamod.templates.manage";
    public static final String OPEN_ADMIN_PANEL = "bellamod.admin.panel";

    /**
     * Set only by initialize(); until it runs, LuckPerms is never consulted.
     */
    private static boolean luckPermsAvailable = false;
    private static LuckPerms luckPermsApi = null;

    /**
     * Initialize permission system - check whether LuckPerms is available
     */
    public static void initialize() {
        if (ModList.get().isLoaded("luckperms")) {
            try {
                // Any exception during the lookup leaves LuckPerms disabled, so checks go straight
                // to op level.
                Class<?> providerClass = Class.forName("net.luckperms.api.LuckPermsProvider");
                Object api = providerClass.getMethod("get").invoke(null);
                luckPermsApi = (LuckPerms) api;
                luckPermsAvailable = true;
                BellaMod.LOGGER.info("LuckPerms loaded as permission fallback");
            } catch (Exception e) {
                BellaMod.LOGGER.warn("LuckPerms detected but failed to initialize", e);
            }
        } else {
            BellaMod.LOGGER.info("LuckPerms not present, will use bridge or OP permissions");
        }
    }

    /**
     * Check if player has admin permission
     *
     * @param player The player to check
     * @return true if player has admin permission
     */
    public static boolean isAdmin(ServerPlayer player) {
        // Without a bridge or LuckPerms, admin means op level 3.
        return hasPermission(player, ADMIN_PERMISSION, 3);
    }

    /**
     * Check if player can view their own stats
     *
     * @param player The player to check
     * @return true if allowed
     */
    public static boolean canViewOwnStats(ServerPlayer player) {
        // Level 0 grants every player when neither the bridge nor LuckPerms is present.
        return hasPermission(player, VIEW_OWN_STATS, 0) || isAdmin(player);
    }

    /**
     * Check if player can view all players' stats
     *
     * @param player The player to check
     * @return true if allowed
     */
    public static boolean canViewAllStats(ServerPlayer player) {
        return hasPermission(player, VIEW_ALL_STATS, 2) || isAdmin(player);
    }

    /**
     * Check if player can edit their own profile
     *
     * @param player The player to check
     * @return true if allowed
     */
    public static boolean canEditOwnProfile(ServerPlayer player) {
        return hasPermission(player, EDIT_OWN_PROFILE, 0) || isAdmin(player);
    }

    /**
     * Check if player can edit all profiles
     *
     * @param player The player to check
     * @return true if allowed
     */
    public static boolean canEditAllProfiles(ServerPlayer player) {
        return hasPermission(player, EDIT_ALL_PROFILES, 3) || isAdmin(player);
    }

    /**
     * Check if player can approve abilities
     *
     * @param player The player to check
     * @return true if allowed
     */
    public static boolean canApproveAbilities(ServerPlayer player) {
        return hasPermission(player, APPROVE_ABILITIES, 2) || isAdmin(player);
    }

    /**
     * Check if player can manage templates
     *
     * @param player The player to check
     * @return true if allowed
     */
    public static boolean canManageTemplates(ServerPlayer player) {
        return hasPermission(player, MANAGE_TEMPLATES, 3) || isAdmin(player);
    }

    /**
     * Check if player can open admin panel
     *
     * @param player The player to check
     * @return true if allowed
     */
    public static boolean canOpenAdminPanel(ServerPlayer player) {
        // Anyone who can edit all profiles, and so any admin, may also open the panel.
        return hasPermission(player, OPEN_ADMIN_PANEL, 2) || canEditAllProfiles(player);
    }

    /**
     * Check if player can view specific player's stats
     *
     * @param viewer The player viewing
     * @param target The player being viewed
     * @return true if allowed
     */
    public static boolean canViewPlayerStats(ServerPlayer viewer, ServerPlayer target) {
        // A player viewing their own stats only needs the own-stats node.
        if (viewer.m_20148_().equals(target.m_20148_())) {
            return canViewOwnStats(viewer);
        }
        return canViewAllStats(viewer);
    }

    /**
     * Check if player can edit specific player's profile
     *
     * @param editor The player editing
     * @param target The player being edited
     * @return true if allowed
     */
    public static boolean canEditPlayerProfile(ServerPlayer editor, ServerPlayer target) {
        if (editor.m_20148_().equals(target.m_20148_())) {
            return canEditOwnProfile(editor);
        }
        return canEditAllProfiles(editor);
    }

    /**
     * Core permission check with fallback chain: Bridge → LuckPerms → OP level
     *
     * @param player The player to check
     * @param permission The permission node
     * @param opLevel Required OP level if no permission system found
     * @return true if player has permission
     */
    private static boolean hasPermission(ServerPlayer player, String permission, int opLevel) {
        // The bridge signals having no handler with IllegalStateException. Its true or false
        // answer is final, and any other exception propagates.
        try {
            return BridgeRegistry.getPermissions()
                    .hasPermission(player.m_20148_(), permission);
        } catch (IllegalStateException e) {
            // no bridge permission handler registered, fall through
        }
        // Whatever LuckPerms answers is final; the caller's opLevel is not used on this path.
        if (luckPermsAvailable && luckPermsApi != null) {
            return hasPermissionViaLuckPerms(player, permission);
        }
        // opLevel 0 grants everyone without calling m_20310_.
        return opLevel == 0 || player.m_20310_(opLevel);
    }

    /**
     * Check permission via LuckPerms API
     *
     * @param player The player to check
     * @param permission The permission node
     * @return true if player has permission
     */
    private static boolean hasPermissionViaLuckPerms(ServerPlayer player, String permission) {
        try {
            User user = luckPermsApi.getUserManager().getUser(player.m_20148_());
            if (user == null) {
                BellaMod.LOGGER.warn("LuckPerms: no user found for {}", player.m_20148_());
                // An unknown user is judged with level 2, not with the opLevel the caller passed;
                // the same holds when the check throws.
                return player.m_20310_(2);
            }

            // Falls back to static query options when no contextual ones are available for the
            // user.
            QueryOptions opts =
                    luckPermsApi.getContextManager().getQueryOptions(user)
                            .orElse(luckPermsApi.getContextManager().getStaticQueryOptions());

            Tristate result = user.getCachedData()
                    .getPermissionData(opts)
                    .checkPermission(permission);

            // Tristate.UNDEFINED becomes false, so an unset node denies even operators.
            return result.asBoolean();
        } catch (Exception e) {
            BellaMod.LOGGER.error("LuckPerms permission check failed for {}: {}",
                    permission, e.getMessage());
            return player.m_20310_(2);
        }
    }

    /**
     * Check if LuckPerms integration is available
     *
     * @return true if LuckPerms is loaded
     */
    public static boolean isLuckPermsAvailable() {
        return luckPermsAvailable;
    }

    /**
     * Check if bridge permissions are available
     *
     * @return true if a permission handler is registered with the bridge
     */
    public static boolean isBridgePermissionsAvailable() {
        try {
            // Reuses the getter's IllegalStateException to mean that no handler is registered.
            BridgeRegistry.getPermissions();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }
}
