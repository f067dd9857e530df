// Stand-in for the Bukkit API (Backbone's stand-in server): objectives, scores and teams of one board.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps objectives and teams in name-keyed, insertion-ordered maps that Objective and Team change
 * directly. Unlike Bukkit, registerNewObjective ignores its criteria, so an objective cannot
 * report what it tracks.
 */
public class Scoreboard {
    final Map<String, Objective> objectives = new LinkedHashMap<>();
    final Map<String, Team> teams = new LinkedHashMap<>();

    public Objective registerNewObjective(String name, Criteria criteria, String displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        Objective objective = new Objective(this, name, displayName);
        objectives.put(name, objective);
        return objective;
    }

    public Team getTeam(String name) {
        return teams.get(name);
    }

    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        Team team = new Team(this, name);
        teams.put(name, team);
        return team;
    }

    public void resetScores(String entry) {
        for (Objective o : objectives.values()) o.scores.remove(entry);
    }

    // For printing and tests: the sidebar top to bottom (highest score first), each entry shown
    // between the prefix and suffix of its team.
    public List<String> getSidebarLines() {
        List<String> lines = new ArrayList<>();
        Objective sidebar = null;
        for (Objective o : objectives.values()) if (o.slot == DisplaySlot.SIDEBAR) sidebar = o;
        if (sidebar == null) return lines;
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(sidebar.scores.entrySet());
        entries.sort(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder()));
        for (Map.Entry<String, Integer> e : entries) {
            Team team = null;
            for (Team t : teams.values()) if (t.hasEntry(e.getKey())) team = t;
            lines.add(team == null ? e.getKey() : team.prefix + e.getKey() + team.suffix);
        }
        return lines;
    }
}
