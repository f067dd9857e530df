// Stand-in for the Bukkit API (Backbone's stand-in server): permissions a plug-in sets on a player, above the defaults.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PermissionAttachment {
    private final Player permissible;
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();

    // The plugin is only checked by Bukkit (it must be enabled); the player does that in addAttachment.
    public PermissionAttachment(Plugin plugin, Player permissible) {
        this.permissible = permissible;
    }

    public Map<String, Boolean> getPermissions() {
        return new LinkedHashMap<>(permissions);
    }

    public void setPermission(String name, boolean value) {
        permissions.put(name.toLowerCase(Locale.ROOT), value);
        permissible.recalculatePermissions();
    }

    public boolean remove() {
        try {
            permissible.removeAttachment(this);
            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }
}
