// Stand-in for the Bukkit API (Backbone's stand-in server): a team, whose prefix and suffix frame its entries.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

public class Team {
    private final Scoreboard board;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    String prefix = "", suffix = "";

    Team(Scoreboard board, String name) {
        this.board = board;
        this.name = name;
    }

    public boolean hasEntry(String entry) { return entries.contains(entry); }

    // An entry belongs to one team per board, so it leaves its old team.
    public void addEntry(String entry) {
        for (Team t : board.teams.values()) t.entries.remove(entry);
        entries.add(entry);
    }

    public void setPrefix(String prefix) { this.prefix = prefix == null ? "" : prefix; }
    public void setSuffix(String suffix) { this.suffix = suffix == null ? "" : suffix; }

    public void unregister() {
        if (board.teams.get(name) != this) throw new IllegalStateException("Unregistered scoreboard component");
        board.teams.remove(name);
    }
}
