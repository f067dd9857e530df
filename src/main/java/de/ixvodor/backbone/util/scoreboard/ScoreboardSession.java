package de.ixvodor.backbone.util.scoreboard;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Represents a single per-player scoreboard/sidebar.
 *
 * Uses one Objective with up to 15 lines via lightweight team prefixes.
 * Never creates a new Scoreboard per update.
 */
public class ScoreboardSession {

    private static final int MAX_LINES = 15;

    /**
     * Fixed entry strings (using legacy ChatColor indices 0-14).
     * Teams are built once per session using deterministic names.
     */
    private static final String[] LINE_ENTRIES = new String[MAX_LINES];

    static {
        // ChatColor enum values 0..14 give us 15 unique invisible entries
        for (int i = 0; i < MAX_LINES; i++) {
            // Each entry is a distinct colour code followed by RESET. The 15 score holders
            // therefore differ from one another while showing no visible text of their own, and
            // the line text comes from the team prefix.
            LINE_ENTRIES[i] = ChatColor.values()[i].toString() + ChatColor.RESET;
        }
    }

    private final Player player;
    private Scoreboard board;
    private Objective objective;
    private ScoreboardTemplate currentTemplate;
    private int tickCount = 0;

    public ScoreboardSession(Player player) {
        this.player = player;
        initBoard();
    }

    /**
     * Create a fresh Scoreboard + Objective + 15 teams.
     */
    private void initBoard() {
        org.bukkit.scoreboard.ScoreboardManager sbMgr = Bukkit.getScoreboardManager();
        // Without a manager, board and objective stay null, and update() retries initBoard() on
        // its next call.
        if (sbMgr == null) return;

        board = sbMgr.getNewScoreboard();

        objective = board.registerNewObjective("bb_sb", Criteria.DUMMY, "Backbone");
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);

        // Pre-create 15 teams, one per line slot
        for (int i = 0; i < MAX_LINES; i++) {
            String teamName = "bb_l_" + i;
            Team team = board.getTeam(teamName);
            // Looking the team up before registering keeps this loop repeatable, because
            // registerNewTeam rejects a name that already exists.
            if (team == null) {
                team = board.registerNewTeam(teamName);
            }
            String entry = LINE_ENTRIES[i];
            if (!team.hasEntry(entry)) {
                team.addEntry(entry);
            }
        }

        player.setScoreboard(board);
    }

    public Player getPlayer() { return player; }
    public ScoreboardTemplate getCurrentTemplate() { return currentTemplate; }

    /**
     * Assign a new template. Rebuilds display content but never recreates the board.
     */
    public void setCurrentTemplate(ScoreboardTemplate template) {
        this.currentTemplate = template;
        // Resetting the counter means the first tick-driven update comes a full interval after the
        // immediate render below.
        this.tickCount = 0;

        if (template != null) {
            update();
        } else {
            clearBoard();
        }
    }

    /**
     * Advances the tick counter and updates every update interval.
     */
    public void tick() {
        if (currentTemplate == null || !currentTemplate.isEnabled()) return;

        tickCount++;
        // With interval 20, updates run on ticks 20, 40 and 60. The template clamps the interval
        // to at least 1, so the modulo never divides by zero.
        if (tickCount % currentTemplate.getUpdateIntervalTicks() == 0) {
            update();
        }
    }

    /**
     * Update the sidebar content for this player.
     */
    public void update() {
        if (currentTemplate == null || !player.isOnline()) return;
        if (board == null || objective == null) {
            // Try to re-init if board was somehow lost
            initBoard();
            if (board == null || objective == null) return;
        }

        // ── Title ──────────────────────────────────────────────────────────
        if (player.getScoreboard() != board) {
            // Reattaches the sidebar if the player's scoreboard was replaced elsewhere since the
            // last update.
            player.setScoreboard(board);
        }

        String parsedTitle = ScoreboardParser.parse(currentTemplate.getTitle(), player);
        if (parsedTitle == null || parsedTitle.isEmpty()) {
            // Keeps the title non-empty when the template title parses to nothing.
            parsedTitle = " ";
        }
        // Cap the display name at 128 chars
        if (parsedTitle.length() > 128) {
            parsedTitle = parsedTitle.substring(0, 128);
        }
        objective.setDisplayName(parsedTitle);

        // ── Lines ──────────────────────────────────────────────────────────
        List<String> rawLines = currentTemplate.getLines();
        int lineCount = Math.min(rawLines.size(), MAX_LINES);

        for (int i = 0; i < lineCount; i++) {
            String raw = rawLines.get(i);

            String parsed = ScoreboardParser.parse(raw, player);

            String teamName = "bb_l_" + i;
            Team team = board.getTeam(teamName);
            String entry = LINE_ENTRIES[i];

            if (team != null) {
                // The prefix is the only visible text of a line, so it is capped at 128 chars like
                // the title.
                if (parsed.length() > 128) parsed = parsed.substring(0, 128);
                team.setPrefix(parsed);
                team.setSuffix("");
            }

            // With 3 lines, the scores are 3, 2 and 1, so line 0 sits at the top of the sidebar.
            int scoreValue = lineCount - i; // descending = top-to-bottom
            Score score = objective.getScore(entry);
            score.setScore(scoreValue);
        }

        // Clear unused slots if template has fewer lines than before
        for (int i = lineCount; i < MAX_LINES; i++) {
            String entry = LINE_ENTRIES[i];
            // The team keeps its old prefix, but an entry without a score is not shown.
            board.resetScores(entry);
        }
    }

    /**
     * Clear the scoreboard content but keep the board alive for reuse.
     */
    public void clearBoard() {
        if (board != null) {
            for (int i = 0; i < MAX_LINES; i++) {
                board.resetScores(LINE_ENTRIES[i]);
            }
        }
        if (objective != null) {
            // The teams and objective are kept, so a later setCurrentTemplate() can render again
            // without rebuilding them.
            objective.setDisplayName("");
        }
        // Restore main scoreboard
        org.bukkit.scoreboard.ScoreboardManager sbMgr = Bukkit.getScoreboardManager();
        if (sbMgr != null && player.isOnline()) {
            player.setScoreboard(sbMgr.getMainScoreboard());
        }
    }

    /**
     * Destroy the scoreboard entirely.
     */
    public void destroy() {
        org.bukkit.scoreboard.ScoreboardManager sbMgr = Bukkit.getScoreboardManager();
        if (sbMgr != null && player.isOnline()) {
            // The player is moved off this board before its objective and teams are unregistered.
            player.setScoreboard(sbMgr.getMainScoreboard());
        }
        if (objective != null) {
            // Unregistering something already unregistered throws IllegalStateException, so
            // ignoring it lets destroy() run more than once.
            try { objective.unregister(); } catch (IllegalStateException ignored) {}
        }
        if (board != null) {
            for (int i = 0; i < MAX_LINES; i++) {
                Team team = board.getTeam("bb_l_" + i);
                if (team != null) {
                    try { team.unregister(); } catch (IllegalStateException ignored) {}
                }
            }
        }
    }
}
