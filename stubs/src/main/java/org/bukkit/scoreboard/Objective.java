// Stand-in for the Bukkit API (Backbone's stand-in server): a named set of scores on a board.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Objective {
    private final Scoreboard board;
    private final String name;
    private String displayName;
    DisplaySlot slot;
    final Map<String, Integer> scores = new LinkedHashMap<>();

    Objective(Scoreboard board, String name, String displayName) {
        this.board = board;
        this.name = name;
        this.displayName = displayName;
    }

    // A slot shows one objective at a time, so another one there loses it.
    public void setDisplaySlot(DisplaySlot slot) {
        if (slot != null) for (Objective o : board.objectives.values()) if (o.slot == slot) o.slot = null;
        this.slot = slot;
    }

    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public Score getScore(String entry) { return new Score(this, entry); }

    public void unregister() {
        if (board.objectives.get(name) != this) throw new IllegalStateException("Unregistered scoreboard component");
        board.objectives.remove(name);
    }
}
