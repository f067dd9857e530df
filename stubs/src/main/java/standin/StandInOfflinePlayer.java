// Backbone's stand-in server: a player looked up while not online (name null when never seen by UUID).
package standin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;

public class StandInOfflinePlayer implements OfflinePlayer {
    private final StandInServer server;
    private final UUID id;
    private final String name;

    StandInOfflinePlayer(StandInServer server, UUID id, String name) {
        this.server = server;
        this.id = id;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(id) != null;
    }

    @Override
    public boolean isOp() {
        return server.isOp(id);
    }
}
