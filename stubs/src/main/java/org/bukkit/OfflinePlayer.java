// Stand-in for the Bukkit API (Backbone's stand-in server): a player known by UUID, online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOnline();

    boolean isOp();
}
