// Stand-in for the Bukkit API (Backbone's stand-in server): hands out the main and new scoreboards.
package org.bukkit.scoreboard;

public class ScoreboardManager {
    private final Scoreboard main = new Scoreboard();

    public Scoreboard getMainScoreboard() { return main; }

    public Scoreboard getNewScoreboard() { return new Scoreboard(); }
}
