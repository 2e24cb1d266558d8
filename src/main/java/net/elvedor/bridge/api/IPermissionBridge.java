/*
 * Declares permission lookups by player UUID: node checks, a primary group name and the player's
 * group list.
 */
package net.elvedor.bridge.api;

import java.util.List;
import java.util.UUID;

public interface IPermissionBridge {

    boolean hasPermission(UUID playerUuid, String permissionNode);

    String getPrimaryGroup(UUID playerUuid);

    List<String> getGroups(UUID playerUuid);
}
