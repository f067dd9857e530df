/*
 * Holds one immutable sidebar template, filling in defaults when constructor arguments are null or
 * out of range. The world and line lists are copied on construction and handed out only as
 * read-only views. matchesWorld decides whether the template applies to a world.
 */
package de.ixvodor.backbone.util.scoreboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents a loaded scoreboard template.
 */
public class ScoreboardTemplate {

    private final String id;
    private final String name;
    private final boolean enabled;
    private final int priority;
    private final List<String> worlds;
    private final int updateIntervalTicks;
    private final String title;
    private final List<String> lines;

    public ScoreboardTemplate(String id, String name, boolean enabled,
                              int priority, List<String> worlds,
                              int updateIntervalTicks, String title,
                              List<String> lines) {
        this.id = id;
        // A null or blank name falls back to the id, so a name of "  " shows the id instead.
        this.name = (name == null || name.isBlank()) ? id : name;
        this.enabled = enabled;
        this.priority = priority;
        // A null world list becomes ["*"], which matchesWorld treats as every world.
        this.worlds = (worlds != null) ? new ArrayList<>(worlds) : List.of("*");
        // Clamped to at least 1 because the interval is used as a modulus when counting ticks; 0
        // or -5 both become 1.
        this.updateIntervalTicks = Math.max(1, updateIntervalTicks);
        this.title = (title != null) ? title : "&9&lBACKBONE";
        this.lines = (lines != null) ? new ArrayList<>(lines) : Collections.emptyList();
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public boolean isEnabled() { return enabled; }
    public int getPriority() { return priority; }
    public List<String> getWorlds() { return Collections.unmodifiableList(worlds); }
    public int getUpdateIntervalTicks() { return updateIntervalTicks; }
    public String getTitle() { return title; }
    public List<String> getLines() { return Collections.unmodifiableList(lines); }

    /**
     * Check if this template applies to the given world.
     * "*" in worlds list means all worlds.
     */
    public boolean matchesWorld(String worldName) {
        // A disabled template matches no world, even with "*". A null or blank world name matches
        // every enabled template.
        if (!enabled) return false;
        if (worldName == null || worldName.isBlank()) return true;
        for (String w : worlds) {
            if (w.equalsIgnoreCase("*") || w.equalsIgnoreCase("all")) return true;
            // Case is ignored, and only the argument is trimmed. So "World " matches an entry
            // "world", but an entry " world" never matches.
            if (w.equalsIgnoreCase(worldName.trim())) return true;
        }
        return false;
    }
}
