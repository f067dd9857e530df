// Stand-in for the Bukkit API (Backbone's stand-in server): fired when a client pings the server list; removing a player through iterator() lowers the count.
package org.bukkit.event.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class ServerListPingEvent extends Event implements Iterable<Player> {
    private String motd;
    private final int maxPlayers;
    private final List<Player> players;

    public ServerListPingEvent(String motd, int maxPlayers, Collection<? extends Player> players) {
        this.motd = motd;
        this.maxPlayers = maxPlayers;
        this.players = new ArrayList<>(players);
    }

    public String getMotd() {
        return motd;
    }

    public void setMotd(String motd) {
        this.motd = motd;
    }

    public int getNumPlayers() {
        return players.size();
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    @Override
    public Iterator<Player> iterator() {
        return players.iterator();
    }
}
