// Stand-in for the Bukkit API (Backbone's stand-in server): the meta of a player head.
package org.bukkit.inventory.meta;

import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

/**
 * Adds a head owner, kept only as a UUID and carried into copies through serialize().
 */
public class SkullMeta extends ItemMeta {
    private UUID owner;

    public SkullMeta(Map<?, ?> values) {
        super(values);
        if (values.get("skull-owner") instanceof String s) owner = UUID.fromString(s);
    }

    public boolean setOwningPlayer(OfflinePlayer player) {
        owner = player == null ? null : player.getUniqueId();
        return true;
    }

    @Override
    public SkullMeta clone() {
        return new SkullMeta(serialize());
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> out = super.serialize();
        if (owner != null) out.put("skull-owner", owner.toString());
        return out;
    }
}
