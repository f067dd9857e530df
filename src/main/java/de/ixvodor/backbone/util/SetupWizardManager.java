package de.ixvodor.backbone.util;

import de.ixvodor.backbone.ranks.Rank;
import de.ixvodor.backbone.ranks.RankManager;
import de.ixvodor.backbone.ranks.RankShop;
import de.ixvodor.backbone.util.automod.core.AutoMod;
import de.ixvodor.backbone.util.locations.LobbyManager;
import de.ixvodor.backbone.util.scoreboard.ScoreboardManager;
import de.ixvodor.backbone.util.scoreboard.ScoreboardParser;
import de.ixvodor.backbone.util.vault.VaultManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * SetupWizardManager.java
 *
 * Interactive, chat-based configuration wizard. It walks the admin through
 * the important settings with click-to-reply buttons that simulate typing
 * the next input.
 *
 * Each step sends its question and a row of buttons. When the player clicks a
 * button, the click-event runs the hidden command literally - so the exact
 * same parsing logic is used as for players typing the value manually. This
 * keeps the code paths identical and lets the wizard remain a thin input /
 * persistence layer.
 *
 * Session state: at most ONE player may be in a setup session at a time.
 * This prevents multiple admins from interleaving inputs.
 */
public class SetupWizardManager {

    /**
     * Enum of all steps in the setup wizard.
     * Each step has a dedicated handler and renderer.
     */
    public enum Step {
        /**
         * Each handler names its next step explicitly and nothing reads ordinal values, so the
         * order of these constants does not decide the flow. A new step joins the flow only
         * through a handler that transitions to it.
         */
        CH1_1_LANGUAGE,           // Pick language
        CH1_2_TRANSLATE_DEFAULTS, // Optional: German translation of default configs/strings
        CH2_1_SCOREBOARD,         // Activate scoreboard?               [yes/no]
        CH2_2_SCOREBOARD_HINT,    // Scoreboard hint
        CH3_1_RANKS,              // Activate ranks?                    [yes/no]
        CH3_2_1_RANK_NAME,        // Default rank name                  [skip]
        CH3_2_2_RANK_PREFIX,      // Default rank prefix                [skip]
        CH3_2_3_RANK_COLOR,       // Default rank color (button grid)
        CH3_2_4_RANK_HINT,        // Rank hint
        CH3_3_RANK_BUY,           // Activate rank shop?                [yes/no]
        CH3_4_RANK_HINT,          // Rank shop hint
        CH4_1_AUTOMOD,            // Activate auto mod?                 [yes/no]
        CH4_2_AUTOMOD_HINT,       // Auto mod hint
        CH5_1_ESSENTIALS,         // Activate essentials?               [yes/no]
        CH5_2_MESSAGING,          // Allow private messaging?           [yes/no]
        CH6_1_ECONOMY,            // Activate economy?                  [yes/no]
        CH6_2_START_BALANCE,      // Starting balance                   [buttons]
        CH6_3_CURRENCY_SYMBOL,    // Currency symbol                    [buttons]
        CH7_1_WARP,               // Activate warps?                    [yes/no]
        CH7_2_HOME,               // Activate homes?                    [yes/no]
        CH7_3_LOBBY,              // Activate lobby system?             [yes/no]
        CH7_4_LOBBY_JOIN,         // Teleport players to lobby on join? [yes/no]
        CH7_5_LOBBY_LOCATION,     // Lobby at current position?         [here] [skip]
        CH7_6_WORLDSPAWN,         // Activate worldspawn teleport?      [yes/no]
        CH8_MOTD,                 // Custom MOTD?                       [skip]
        CH9_1_JOIN_MSG,           // Modify join message?               [no]
        CH9_2_LEAVE_MSG,          // Modify leave message?              [no]
        CH10_RAM_COMPACTING       // RAM-compacting mode                [3 buttons]
    }

    /**
     * State of one active setup session.
     * One instance per player who is currently in the wizard.
     */
    public static class SetupSession {
        private final UUID playerUuid;
        private Step currentStep;

        // Temporarily held values for multi-step flows (e.g. rank creation)
        private String pendingRankId = "";
        /**
         * The pending fields start as empty strings, not null, so the isBlank checks and
         * placeholder replacements that read them need no null handling. They are written in steps
         * 5 and 6 and read in steps 6 to 8.
         */
        private String pendingRankName = "";
        private String pendingRankPrefix = "";

        /**
         * startStep may be any Step. A session that begins at the rank shop keeps its pending rank
         * fields empty throughout.
         */
        public SetupSession(UUID playerUuid, Step startStep) {
            this.playerUuid = playerUuid;
            this.currentStep = startStep;
        }

        public UUID getPlayerUuid() {
            return playerUuid;
        }

        public Step getCurrentStep() {
            return currentStep;
        }

        public void setCurrentStep(Step currentStep) {
            this.currentStep = currentStep;
        }
    }

    // Active sessions keyed by player UUID (concurrent map)
    private static final Map<UUID, SetupSession> activeSessions = new ConcurrentHashMap<>();

    // ===== Session lifecycle =================================================

    /**
     * Checks whether the given player is currently inside a setup session.
     */
    public static boolean isInSetup(Player player) {
        return player != null && activeSessions.containsKey(player.getUniqueId());
    }

    /**
     * Overload that accepts a UUID directly.
     */
    public static boolean isInSetup(UUID uuid) {
        return uuid != null && activeSessions.containsKey(uuid);
    }

    /**
     * Convenience helper: returns true if any setup session is currently active.
     */
    public static boolean hasActiveSessions() {
        return !activeSessions.isEmpty();
    }

    /**
     * Returns the session for the given player (or null if not in setup).
     */
    public static SetupSession getSession(Player player) {
        // null both for a null player and for a player with no session.
        return player != null ? activeSessions.get(player.getUniqueId()) : null;
    }

    /**
     * Removes a player's session without sending any message.
     */
    public static void removeSession(Player player) {
        // Removing for a player without a session does nothing.
        if (player != null) {
            activeSessions.remove(player.getUniqueId());
        }
    }

    /**
     * Clears all sessions - called on plugin shutdown so no stale state is left.
     */
    public static void shutdown() {
        activeSessions.clear();
    }

    // ===== Chapter selection =================================================

    /**
     * Maps an optional chapter argument to a chapter start step.
     * A null or blank argument falls back to the language chapter.
     *
     * @return the start step, or null for an unknown chapter name
     */
    public static Step resolveChapterStep(String arg) {
        // Callers get null only for a non-blank name that matches no alias.
        if (arg == null || arg.isBlank()) {
            return Step.CH1_1_LANGUAGE;
        }
        // Lowercasing with Locale.ROOT keeps the match independent of the server locale; "Ränge"
        // lowercases to "ränge" and matches. The numbers 1 to 10 select the first step of each
        // chapter, while words such as "shop", "msg", "home" or "spawn" jump into the middle of a
        // chapter.
        return switch (arg.trim().toLowerCase(Locale.ROOT)) {
            case "sprache", "language", "lang", "1" -> Step.CH1_1_LANGUAGE;
            case "scoreboard", "sb", "2" -> Step.CH2_1_SCOREBOARD;
            case "ränge", "raenge", "ranks", "rank", "3" -> Step.CH3_1_RANKS;
            case "rankbuy", "buy", "shop" -> Step.CH3_3_RANK_BUY;
            case "automod", "4" -> Step.CH4_1_AUTOMOD;
            case "befehle", "commands", "essentials", "5" -> Step.CH5_1_ESSENTIALS;
            case "msg", "reply", "tell", "whisper", "messaging", "chat" -> Step.CH5_2_MESSAGING;
            case "economy", "eco", "geld", "money", "6" -> Step.CH6_1_ECONOMY;
            case "teleportation", "teleport", "tp", "7", "warp", "warps" -> Step.CH7_1_WARP;
            case "home", "homes" -> Step.CH7_2_HOME;
            case "lobby" -> Step.CH7_3_LOBBY;
            case "spawn", "worldspawn" -> Step.CH7_6_WORLDSPAWN;
            case "motd", "8" -> Step.CH8_MOTD;
            case "nachrichten", "messages", "join", "leave", "joinleave", "9" -> Step.CH9_1_JOIN_MSG;
            case "compating", "compacting", "compact", "ram", "10" -> Step.CH10_RAM_COMPACTING;
            default -> null;
        };
    }

    // ===== Start / stop / finish =============================================

    /**
     * Starts the setup wizard for the given player.
     * <p>
     * Only one admin may be inside the wizard at the same time - attempts by
     * a second admin are rejected with a clear message so the input streams
     * of multiple admins can never interleave.
     *
     * @param startStep the chapter to begin with; null starts at the first chapter
     */
    public static void startSetup(Player player, Step startStep) {
        if (player == null) {
            return;
        }
        // Only one admin at a time - a second admin may not join an active wizard
        if (hasActiveSessions()) {
            player.sendMessage(Lang.getPrefix() + "§cAnother admin is currently running the setup wizard!");
            return;
        }
        // null starts at the language chapter
        Step initial = startStep != null ? startStep : Step.CH1_1_LANGUAGE;
        SetupSession session = new SetupSession(player.getUniqueId(), initial);
        activeSessions.put(player.getUniqueId(), session);

        sendClearPadding(player);
        player.sendMessage(Lang.get("setup.started-banner"));
        renderCurrentStep(player, session);
    }

    /**
     * Stops the setup wizard for the given player (used after "_stop").
     */
    public static void stopSetup(Player player) {
        if (player == null) {
            return;
        }
        // The session is dropped without touching any setting. Values saved by earlier steps stay
        // saved, and setup-completed is not set.
        activeSessions.remove(player.getUniqueId());
        player.sendMessage(Lang.get("setup.stopped"));
    }

    /**
     * Marks the setup as completed, syncs commands and informs the player
     * about where the remaining configuration knobs can be found.
     */
    public static void finishSetup(Player player) {
        if (player == null) {
            return;
        }
        // The session is removed first, so input arriving after the last step is ignored by
        // handleInput.
        activeSessions.remove(player.getUniqueId());

        // Mark setup complete in config
        DataManager.setConfig("server.backbone.setup-completed", true);

        // Re-sync commands so any newly enabled modules register them
        CommandRegistryManager.syncCommands();

        player.sendMessage(Lang.get("setup.completed.header"));
        player.sendMessage(Lang.get("setup.completed.line1"));
        player.sendMessage(Lang.get("setup.completed.line2"));
        player.sendMessage(Lang.get("setup.completed.footer"));
    }

    // ===== Input handling ====================================================

    /**
     * Entry point for every chat line coming from a player in the setup wizard.
     * The line is dispatched to the handler for the player's current step.
     */
    public static void handleInput(Player player, String rawInput) {
        if (player == null || rawInput == null) {
            return;
        }
        SetupSession session = activeSessions.get(player.getUniqueId());
        if (session == null) {
            return;
        }
        // Input is trimmed once here, so every handler receives a value with no outer whitespace.
        // The trims inside the handlers and parsers change nothing on this path.
        String input = rawInput.trim();
        // An empty or whitespace-only line is dropped without a reply and without re-rendering,
        // and the session keeps its step.
        if (input.isEmpty()) {
            return;
        }

        // Global stop - works from every step
        if (input.equalsIgnoreCase("stop") || input.equalsIgnoreCase("_stop")) {
            stopSetup(player);
            return;
        }

        Step step = session.getCurrentStep();
        // This switch statement has no default branch, so a Step without a case here is ignored
        // without a word: the input is swallowed and the session stays on that step. Every new
        // Step needs a handler case here and a render case in renderCurrentStep.
        switch (step) {
            case CH1_1_LANGUAGE -> handleCh1_1(player, session, input);
            case CH1_2_TRANSLATE_DEFAULTS -> handleCh1_2(player, session, input);
            case CH2_1_SCOREBOARD -> handleCh2_1(player, session, input);
            case CH2_2_SCOREBOARD_HINT -> handleCh2_2(player, session, input);
            case CH3_1_RANKS -> handleCh3_1(player, session, input);
            case CH3_2_1_RANK_NAME -> handleCh3_2_1(player, session, input);
            case CH3_2_2_RANK_PREFIX -> handleCh3_2_2(player, session, input);
            case CH3_2_3_RANK_COLOR -> handleCh3_2_3(player, session, input);
            case CH3_2_4_RANK_HINT -> handleCh3_2_4(player, session, input);
            case CH3_3_RANK_BUY -> handleCh3_3(player, session, input);
            case CH3_4_RANK_HINT -> handleCh3_4(player, session, input);
            case CH4_1_AUTOMOD -> handleCh4_1(player, session, input);
            case CH4_2_AUTOMOD_HINT -> handleCh4_2(player, session, input);
            case CH5_1_ESSENTIALS -> handleCh5_1(player, session, input);
            case CH5_2_MESSAGING -> handleCh5_2(player, session, input);
            case CH6_1_ECONOMY -> handleCh6_1(player, session, input);
            case CH6_2_START_BALANCE -> handleCh6_2(player, session, input);
            case CH6_3_CURRENCY_SYMBOL -> handleCh6_3(player, session, input);
            case CH7_1_WARP -> handleCh7_1(player, session, input);
            case CH7_2_HOME -> handleCh7_2(player, session, input);
            case CH7_3_LOBBY -> handleCh7_3(player, session, input);
            case CH7_4_LOBBY_JOIN -> handleCh7_4(player, session, input);
            case CH7_5_LOBBY_LOCATION -> handleCh7_5(player, session, input);
            case CH7_6_WORLDSPAWN -> handleCh7_6(player, session, input);
            case CH8_MOTD -> handleCh8(player, session, input);
            case CH9_1_JOIN_MSG -> handleCh9_1(player, session, input);
            case CH9_2_LEAVE_MSG -> handleCh9_2(player, session, input);
            case CH10_RAM_COMPACTING -> handleCh10(player, session, input);
        }
    }

    // ===== Step handlers =====================================================

    /**
     * Step 1: Sprache
     * Accepts English/Englisch/German/Deutsch (and their two-letter codes).
     */
    private static void handleCh1_1(Player player, SetupSession session, String input) {
        String lower = input.toLowerCase(Locale.ROOT);
        if (lower.equals("english") || lower.equals("englisch") || lower.equals("en")) {
            DataManager.setConfig("server.backbone.language", "englisch.lang");
            Lang.reload();
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch1_1.saved-en"));
            // English skips the translation question. Lang.reload runs after the config write and
            // before the confirmation, so the confirmation is already in the chosen language.
            transitionTo(player, session, Step.CH2_1_SCOREBOARD);
            return;
        }
        if (lower.equals("german") || lower.equals("deutsch") || lower.equals("de")) {
            DataManager.setConfig("server.backbone.language", "deutsch.lang");
            Lang.reload();
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch1_1.saved-de"));
            // Only German leads to the translation offer of CH1_2.
            transitionTo(player, session, Step.CH1_2_TRANSLATE_DEFAULTS);
            return;
        }
        player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch1_1.invalid"));
    }

    /**
     * Optional: Translate the English default texts of the bundled configs to
     * German. Only asked after German was picked, otherwise it is skipped.
     */
    private static void handleCh1_2(Player player, SetupSession session, String input) {
        Boolean yes = parseYesNo(input);
        if (yes == null) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.common.invalid-yes-no"));
            return;
        }
        if (yes) {
            // Maintenance, join, leave and all AutoMod messages are replaced whatever they held
            // before. Only a few default-valued keys are guarded.
            translateDefaultConfigsToGerman();
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch1_2.saved-yes"));
        } else {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch1_2.saved-no"));
        }
        transitionTo(player, session, Step.CH2_1_SCOREBOARD);
    }

    /**
     * Step 2: Scoreboard activation.
     */
    private static void handleCh2_1(Player player, SetupSession session, String input) {
        Boolean yes = parseYesNo(input);
        if (yes == null) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.common.invalid-yes-no"));
            return;
        }
        DataManager.setConfig("scoreboard.enabled", yes);
        // Re-sync commands and reload scoreboards so the change applies right away
        CommandRegistryManager.syncCommands();
        ScoreboardManager.reload();

        if (yes) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch2_1.saved-yes"));
            transitionTo(player, session, Step.CH2_2_SCOREBOARD_HINT);
        } else {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch2_1.saved-no"));
            transitionTo(player, session, Step.CH3_1_RANKS);
        }
    }

    /**
     * Step 3: scoreboard hint - just an "OK/continue" button.
     */
    private static void handleCh2_2(Player player, SetupSession session, String input) {
        // Only continue words (or the "_next" button) move on; anything else asks again
        if (isContinue(input)) {
            transitionTo(player, session, Step.CH3_1_RANKS);
        } else {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.common.click-next"));
        }
    }

    /**
     * Step 4: Ranks activation.
     * Yes continues with the default rank creation, no jumps to AutoMod.
     */
    private static void handleCh3_1(Player player, SetupSession session, String input) {
        Boolean yes = parseYesNo(input);
        if (yes == null) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.common.invalid-yes-no"));
            return;
        }

        RankManager.setRanksEnabled(yes);

        if (yes) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch3_1.saved-yes"));
            transitionTo(player, session, Step.CH3_2_1_RANK_NAME);
        } else {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch3_1.saved-no"));
            transitionTo(player, session, Step.CH4_1_AUTOMOD);
        }
    }

    /**
     * Step 5: Default rank name - skip button offered.
     */
    private static void handleCh3_2_1(Player player, SetupSession session, String input) {
        // Skipping the name also skips prefix, color and hint, so no default rank is created or
        // changed.
        if (isSkip(input)) {
            // Skip the default rank creation - jump ahead to the rank-shop question
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.common.skipped"));
            transitionTo(player, session, Step.CH3_3_RANK_BUY);
            return;
        }
        if (!RankManager.isValidRankName(input)) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch3_2_1.invalid"));
            return;
        }
        session.pendingRankName = input.trim();
        // Derive a stable internal id from the name (lowercased + whitespace -> "_")
        session.pendingRankId = generateRankId(session.pendingRankName);
        player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch3_2_1.saved",
                "name", session.pendingRankName));
        transitionTo(player, session, Step.CH3_2_2_RANK_PREFIX);
    }

    /**
     * Step 6: Default rank prefix - skip button offered.
     */
    private static void handleCh3_2_2(Player player, SetupSession session, String input) {
        if (isSkip(input)) {
            // A skipped prefix is stored as an empty string, which step 7 passes on as the prefix
            // unchanged.
            session.pendingRankPrefix = "";
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch3_2_2.skipped"));
        } else {
            session.pendingRankPrefix = input.trim();
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch3_2_2.saved",
                    "prefix", PrefixManager.formatColors(session.pendingRankPrefix)));
        }
        transitionTo(player, session, Step.CH3_2_3_RANK_COLOR);
    }

    /**
     * Step 7: Default rank color - free-form input OR via the button grid.
     */
    private static void handleCh3_2_3(Player player, SetupSession session, String input) {
        String colorCode = parseColorChoice(input);
        if (colorCode == null) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch3_2_3.invalid"));
            return;
        }

        // Ensure default rank exists with the collected name + prefix + color.
        // If a default already exists (e.g. after a re-setup) we update its values;
        // otherwise we create + mark as default.
        String id = session.pendingRankId.isBlank() ? "default" : session.pendingRankId;
        String name = session.pendingRankName.isBlank() ? "Player" : session.pendingRankName;
        String prefix = session.pendingRankPrefix;

        try {
            // An existing rank with this id is overwritten field by field and marked default
            // again, so running the wizard again with the same name updates the rank instead of
            // adding a second one.
            if (RankManager.exists(id)) {
                RankManager.setRankName(id, name);
                RankManager.setRankPrefix(id, prefix);
                RankManager.setRankColor(id, colorCode);
                RankManager.setDefaultRank(id);
            } else {
                Rank created = RankManager.createRank(id, name, colorCode, prefix);
                RankManager.setDefaultRank(created.getId());
            }
            // The rank is read back so the message shows the color as stored. If the lookup gives
            // null, the chosen code is formatted locally instead.
            Rank finalRank = RankManager.getRank(id);
            String displayColor = finalRank != null
                    ? finalRank.getColor()
                    : PrefixManager.formatColors(colorCode);
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch3_2_3.saved",
                    "color", displayColor, "name", name, "id", id));
            // Show the rank hint after creation
            transitionTo(player, session, Step.CH3_2_4_RANK_HINT);
        } catch (IllegalArgumentException e) {
            // The step is not advanced here, so the admin stays on the color question and can
            // answer again with the pending name and prefix kept.
            player.sendMessage(Lang.getPrefix() + Lang.get("rank.error", "error", e.getMessage()));
        }
    }

    /**
     * Step 8: ranks hint - just a "next" button.
     */
    private static void handleCh3_2_4(Player player, SetupSession session, String input) {
        if (isContinue(input)) {
            transitionTo(player, session, Step.CH3_3_RANK_BUY);
        } else {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.common.click-next"));
        }
    }

    /**
     * Step 9: Rank shop activation.
     */
    private static void handleCh3_3(Player player, SetupSession session, String input) {
        Boolean yes = parseYesNo(input);
        if (yes == null) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.common.invalid-yes-no"));
            return;
        }

        RankShop.setShopEnabled(yes);

        if (yes) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch3_3.saved-yes"));
            // Show the rank-shop hint before moving on
            transitionTo(player, session, Step.CH3_4_RANK_HINT);
        } else {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch3_3.saved-no"));
            transitionTo(player, session, Step.CH4_1_AUTOMOD);
        }
    }

    /**
     * Step 10: rank-shop hint - just a "next" button.
     */
    private static void handleCh3_4(Player player, SetupSession session, String input) {
        if (isContinue(input)) {
            transitionTo(player, session, Step.CH4_1_AUTOMOD);
        } else {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.common.click-next"));
        }
    }

    /**
     * Step 11: AutoMod activation.
     * The single toggle drives BOTH the moderation checks
     * (settings.enabled) and the chat scan (settings.chat.scan).
     */
    private static void handleCh4_1(Player player, SetupSession session, String input) {
        Boolean yes = parseYesNo(input);
        if (yes == null) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.common.invalid-yes-no"));
            return;
        }
        // Both keys receive the same value, so after this step moderation and chat scan are either
        // both on or both off.
        DataManager.set("automod", "config.yml", "settings.enabled", yes);
        DataManager.set("automod", "config.yml", "settings.chat.scan", yes);
        // Re-initialize AutoMod so the new flags take effect
        AutoMod.initialize();

        if (yes) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch4_1.saved-yes"));
            transitionTo(player, session, Step.CH4_2_AUTOMOD_HINT);
        } else {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch4_1.saved-no"));
            transitionTo(player, session, Step.CH5_1_ESSENTIALS);
        }
    }

    /**
     * Step 12: automod hint - just a "CONTINUE" button.
     */
    private static void handleCh4_2(Player player, SetupSession session, String input) {
        if (isContinue(input)) {
            transitionTo(player, session, Step.CH5_1_ESSENTIALS);
        } else {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.common.click-next"));
        }
    }

    /**
     * Step 13: Essentials activation.
     */
    private static void handleCh5_1(Player player, SetupSession session, String input) {
        Boolean yes = parseYesNo(input);
        if (yes == null) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.common.invalid-yes-no"));
            return;
        }
        DataManager.setConfig("essentials.enabled", yes);
        CommandRegistryManager.syncCommands();

        if (yes) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch5_1.saved-yes"));
        } else {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch5_1.saved-no"));
        }
        transitionTo(player, session, Step.CH5_2_MESSAGING);
    }

    /**
     * Step 14: May players write private messages (msg/r)?
     */
    private static void handleCh5_2(Player player, SetupSession session, String input) {
        Boolean yes = parseYesNo(input);
        if (yes == null) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.common.invalid-yes-no"));
            return;
        }
        DataManager.setConfig("chat.private-messages", yes);
        CommandRegistryManager.syncCommands();

        if (yes) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch5_2.saved-yes"));
        } else {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch5_2.saved-no"));
        }
        transitionTo(player, session, Step.CH6_1_ECONOMY);
    }

    /**
     * Step 15: Economy activation. Re-syncs commands and reloads the
     * Vault integration.
     */
    private static void handleCh6_1(Player player, SetupSession session, String input) {
        Boolean yes = parseYesNo(input);
        if (yes == null) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.common.invalid-yes-no"));
            return;
        }
        DataManager.setConfig("economy.enabled", yes);
        CommandRegistryManager.syncCommands();
        VaultManager.reload();

        if (yes) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch6_1.saved-yes"));
            transitionTo(player, session, Step.CH6_2_START_BALANCE);
        } else {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch6_1.saved-no"));
            transitionTo(player, session, Step.CH7_1_WARP);
        }
    }

    /**
     * Step 16: Starting balance - buttons pre-fill common values, manual
     * input is allowed as well.
     */
    private static void handleCh6_2(Player player, SetupSession session, String input) {
        // Accept comma as decimal separator so EU-style "1000,50" works too
        String clean = input.replace(",", ".").trim();
        double amount;
        try {
            // Every comma has become a dot, so "1000,50" parses as 1000.5, while "1.000,50" turns
            // into "1.000.50", fails to parse and gets the invalid message.
            amount = Double.parseDouble(clean);
            // Every comparison with NaN is false, so NaN would pass the negative test; hence the
            // explicit check. Double.parseDouble accepts the words "NaN" and "Infinity", so both
            // can arrive here. Negative values are rejected and zero is allowed.
            if (amount < 0.0 || Double.isNaN(amount) || Double.isInfinite(amount)) {
                player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch6_2.invalid"));
                return;
            }
        } catch (NumberFormatException e) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch6_2.invalid"));
            return;
        }

        // Round to two decimals so the config stays tidy (floating-point noise)
        double rounded = Math.round(amount * 100.0) / 100.0;
        // The stored value has two decimal places: 1000.456 becomes round(100045.6) = 100046, then
        // 1000.46. Math.round saturates at Long.MAX_VALUE, so amounts above roughly 9.2e16 come
        // out capped near that size.
        DataManager.setConfig("economy.starting-balance", rounded);
        player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch6_2.saved",
                "amount", String.valueOf(rounded)));
        transitionTo(player, session, Step.CH6_3_CURRENCY_SYMBOL);
    }

    /**
     * Step 17: Currency symbol - buttons offer typical symbols,
     * manual input allows anything up to 5 chars.
     */
    private static void handleCh6_3(Player player, SetupSession session, String input) {
        // The five-char limit counts UTF-16 chars. "€" or "$" uses one of the five, while a symbol
        // outside the Basic Multilingual Plane uses two. Empty input cannot arrive from
        // handleInput, which drops blank lines.
        String clean = input.trim();
        // Currency symbol must be at least one char and not too long to keep scoreboard tidy
        if (clean.isEmpty() || clean.length() > 5) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch6_3.invalid"));
            return;
        }
        DataManager.setConfig("economy.currency-symbol", clean);
        player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch6_3.saved", "symbol", clean));
        transitionTo(player, session, Step.CH7_1_WARP);
    }

    /**
     * Step 18: Warp activation. Saves the flag and re-syncs the commands.
     */
    private static void handleCh7_1(Player player, SetupSession session, String input) {
        Boolean yes = parseYesNo(input);
        if (yes == null) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.common.invalid-yes-no"));
            return;
        }
        DataManager.setConfig("warps.enabled", yes);
        CommandRegistryManager.syncCommands();
        player.sendMessage(Lang.getPrefix() + Lang.get(yes ? "setup.ch7_1.saved-yes" : "setup.ch7_1.saved-no"));
        transitionTo(player, session, Step.CH7_2_HOME);
    }

    /**
     * Step 19: Homes activation. Semantics as in step 18.
     */
    private static void handleCh7_2(Player player, SetupSession session, String input) {
        Boolean yes = parseYesNo(input);
        if (yes == null) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.common.invalid-yes-no"));
            return;
        }
        DataManager.setConfig("homes.enabled", yes);
        CommandRegistryManager.syncCommands();
        player.sendMessage(Lang.getPrefix() + Lang.get(yes ? "setup.ch7_2.saved-yes" : "setup.ch7_2.saved-no"));
        transitionTo(player, session, Step.CH7_3_LOBBY);
    }

    /**
     * Step 20: Lobby activation. When deactivating the join-teleport step is
     * skipped - without lobby module there is nothing to teleport to.
     */
    private static void handleCh7_3(Player player, SetupSession session, String input) {
        Boolean yes = parseYesNo(input);
        if (yes == null) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.common.invalid-yes-no"));
            return;
        }
        DataManager.setConfig("lobby.enabled", yes);
        CommandRegistryManager.syncCommands();

        if (yes) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch7_3.saved-yes"));
            transitionTo(player, session, Step.CH7_4_LOBBY_JOIN);
        } else {
            // Turning the lobby off also forces teleport-on-join off and skips both the join and
            // the location questions, so an earlier teleport-on-join value does not survive a
            // disabled lobby.
            LobbyManager.setTeleportOnJoin(false);
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch7_3.saved-no"));
            transitionTo(player, session, Step.CH7_6_WORLDSPAWN);
        }
    }

    /**
     * Step 21: Teleport players to the lobby on join?
     */
    private static void handleCh7_4(Player player, SetupSession session, String input) {
        Boolean yes = parseYesNo(input);
        if (yes == null) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.common.invalid-yes-no"));
            return;
        }
        LobbyManager.setTeleportOnJoin(yes);
        player.sendMessage(Lang.getPrefix() + Lang.get(yes ? "setup.ch7_4.saved-yes" : "setup.ch7_4.saved-no"));
        transitionTo(player, session, Step.CH7_5_LOBBY_LOCATION);
    }

    /**
     * Step 22: Lobby location at the current position?
     * Accepts the dedicated click marker, yes/no wording, a direct position
     * keyword, or skip.
     */
    private static void handleCh7_5(Player player, SetupSession session, String input) {
        // Skip or "no" leaves the lobby location unset
        if (isSkip(input) || Boolean.FALSE.equals(parseYesNo(input))) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.common.skipped"));
            transitionTo(player, session, Step.CH7_6_WORLDSPAWN);
            return;
        }

        String lower = input.toLowerCase(Locale.ROOT);
        // Anything parseYesNo reads as yes also counts as "here", and so does "steht" or
        // "position" anywhere in the line. The exact "_here" is the marker sent by this step's
        // button.
        boolean here = lower.equals("here") || lower.equals("_here")
                || lower.contains("steht") || lower.contains("position")
                || Boolean.TRUE.equals(parseYesNo(input));
        if (!here) {
            // Unknown input: ask again
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch7_5.invalid"));
            return;
        }

        // The lobby is taken from where the admin stands when the input is handled, not where they
        // stood when the question was shown.
        LobbyManager.setLobby(player.getLocation(), null);
        player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch7_5.saved"));
        transitionTo(player, session, Step.CH7_6_WORLDSPAWN);
    }

    /**
     * Step 23: Worldspawn teleport activation. Semantics as in step 18.
     */
    private static void handleCh7_6(Player player, SetupSession session, String input) {
        Boolean yes = parseYesNo(input);
        if (yes == null) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.common.invalid-yes-no"));
            return;
        }
        DataManager.setConfig("spawn.enabled", yes);
        CommandRegistryManager.syncCommands();
        player.sendMessage(Lang.getPrefix() + Lang.get(yes
                ? "setup.ch7_6.saved-yes" : "setup.ch7_6.saved-no"));
        transitionTo(player, session, Step.CH8_MOTD);
    }

    /**
     * Step 24: Custom MOTD - skip button offered.
     */
    private static void handleCh8(Player player, SetupSession session, String input) {
        if (isSkip(input)) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.common.skipped"));
            transitionTo(player, session, Step.CH9_1_JOIN_MSG);
            return;
        }
        // Only skip words keep the old MOTD. A no word is not special here and is saved as the
        // MOTD text. The value is stored with its color codes untranslated; only the preview below
        // is formatted.
        DataManager.setConfig("server.motd.normal", input);
        // Preview / dry-run: show how the MOTD shapes up on the server list
        String preview = MotdFormatter.format(input);
        player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch8.saved"));
        // The leading reset code makes the preview start from default formatting.
        player.sendMessage("§r" + preview);
        transitionTo(player, session, Step.CH9_1_JOIN_MSG);
    }

    /**
     * Step 25: Custom join message? Skip or "no" keeps the current message,
     * any other input becomes the new join message.
     */
    private static void handleCh9_1(Player player, SetupSession session, String input) {
        // Skip or "no" keeps the current join message
        if (isSkip(input) || Boolean.FALSE.equals(parseYesNo(input))) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch9_1.kept"));
            transitionTo(player, session, Step.CH9_2_LEAVE_MSG);
            return;
        }
        // This chapter runs after the optional German translation of chapter one, so a message
        // saved here replaces the German join text written by translateDefaultConfigsToGerman.
        DataManager.setConfig("server.join", input);
        // Live preview so the admin sees how the message looks for themselves
        String preview = ScoreboardParser.formatJoinLeaveMessage(input, player);
        player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch9_1.saved", "preview", preview));
        transitionTo(player, session, Step.CH9_2_LEAVE_MSG);
    }

    /**
     * Step 26: Custom leave message? Symmetric with step 25.
     */
    private static void handleCh9_2(Player player, SetupSession session, String input) {
        // Same rule as the join message: skip or any no word keeps the current leave message, and
        // anything else is stored as typed.
        if (isSkip(input) || Boolean.FALSE.equals(parseYesNo(input))) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch9_2.kept"));
            transitionTo(player, session, Step.CH10_RAM_COMPACTING);
            return;
        }
        DataManager.setConfig("server.leave", input);
        String preview = ScoreboardParser.formatJoinLeaveMessage(input, player);
        player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch9_2.saved", "preview", preview));
        transitionTo(player, session, Step.CH10_RAM_COMPACTING);
    }

    /**
     * Step 27: RAM-compacting mode - three buttons + manual input.
     */
    private static void handleCh10(Player player, SetupSession session, String input) {
        // Accept internal "_fast" markers and English/German keywords so the buttons and free-form input stay usable
        String lower = input.toLowerCase(Locale.ROOT);
        RamManager.RamMode mode = null;
        // The branches are tested in the order FAST, BALANCED, LIGHT. Most tests use contains, so
        // an input holding words from two groups takes the first group that matches; for example
        // "schnell statt langsam" selects FAST. The digits 1 to 3 and the underscore markers must
        // match exactly, while "schnell", "faster", "ausgewogen", "langsam", "leicht" and "slower"
        // match anywhere in the line.
        if (lower.equals("fast") || lower.equals("_fast") || lower.contains("schnell")
                || lower.contains("faster") || lower.equals("1")) {
            mode = RamManager.RamMode.FAST;
        } else if (lower.equals("balanced") || lower.equals("_balanced") || lower.contains("ausgewogen")
                || lower.equals("2")) {
            mode = RamManager.RamMode.BALANCED;
        } else if (lower.equals("light") || lower.equals("_light") || lower.contains("langsam")
                || lower.contains("leicht") || lower.contains("slower") || lower.equals("3")) {
            mode = RamManager.RamMode.LIGHT;
        }

        if (mode == null) {
            player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch10.invalid"));
            return;
        }

        // The mode is applied only for a recognized choice. Invalid input keeps the session on
        // this last step, and finishSetup is never reached.
        RamManager.setMode(mode);
        // This switch is an expression over RamMode, so it must cover every constant. Adding a
        // mode to RamManager.RamMode stops this from compiling until a label key is added here.
        String modeNameKey = switch (mode) {
            case FAST -> "ram.mode.fast";
            case BALANCED -> "ram.mode.balanced";
            case LIGHT -> "ram.mode.light";
        };
        player.sendMessage(Lang.getPrefix() + Lang.get("setup.ch10.saved",
                "mode", Lang.get(modeNameKey)));
        // Last step - finish the wizard
        finishSetup(player);
    }

    // ===== Step transitions / rendering =====================================

    /**
     * Moves the session to {@code nextStep} and renders it for the player.
     */
    private static void transitionTo(Player player, SetupSession session, Step nextStep) {
        // The step is stored before rendering because renderCurrentStep reads it from the session.
        // The empty line sets the next question apart from the confirmation.
        session.setCurrentStep(nextStep);
        player.sendMessage("");
        renderCurrentStep(player, session);
    }

    /**
     * Renders the CURRENT step (header + question + button/instruction).
     * Called both when the session starts and after every step transition so
     * the player always sees the active question.
     */
    public static void renderCurrentStep(Player player, SetupSession session) {
        Step step = session.getCurrentStep();
        player.sendMessage(Lang.get("setup.divider"));
        // As in handleInput, a Step without a case here renders only the dividers and the stop
        // footer, with no question and no buttons.
        switch (step) {
            case CH1_1_LANGUAGE -> {
                // Language question - one button per language
                player.sendMessage(Lang.get("setup.ch1_1.title"));
                player.sendMessage(Lang.get("setup.ch1_1.question"));
                player.sendMessage(Lang.get("setup.ch1_1.hint"));
                sendButtonRow(player,
                        createButton(Lang.get("setup.ch1_1.btn-english"), "/backbone setup _input English",
                                Lang.get("setup.ch1_1.hover-english")),
                        createButton(Lang.get("setup.ch1_1.btn-german"), "/backbone setup _input German",
                                Lang.get("setup.ch1_1.hover-german")));
            }
            case CH1_2_TRANSLATE_DEFAULTS -> {
                // Optional German translation of the bundled config defaults
                player.sendMessage(Lang.get("setup.ch1_2.title"));
                player.sendMessage(Lang.get("setup.ch1_2.question"));
                sendYesNoButtons(player);
            }
            case CH2_1_SCOREBOARD -> {
                // Scoreboard activation - [ja] / [nein]
                player.sendMessage(Lang.get("setup.ch2_1.title"));
                player.sendMessage(Lang.get("setup.ch2_1.question"));
                sendYesNoButtons(player);
            }
            case CH2_2_SCOREBOARD_HINT -> {
                // Scoreboard hint - only [weiter] button since there is nothing to answer
                player.sendMessage(Lang.get("setup.ch2_2.title"));
                for (String line : Lang.getList("setup.ch2_2.lines")) {
                    player.sendMessage(PrefixManager.formatColors(line));
                }
                sendNextButton(player);
            }
            case CH3_1_RANKS -> {
                // Ranks activation - only the explicit YES/NO question
                player.sendMessage(Lang.get("setup.ch3_1.title"));
                player.sendMessage(Lang.get("setup.ch3_1.question"));
                sendYesNoButtons(player);
            }
            case CH3_2_1_RANK_NAME -> {
                // Default rank name - skip button + manual input
                player.sendMessage(Lang.get("setup.ch3_2_1.title"));
                player.sendMessage(Lang.get("setup.ch3_2_1.question"));
                player.sendMessage(Lang.get("setup.ch3_2_1.hint"));
                sendSkipButton(player);
            }
            case CH3_2_2_RANK_PREFIX -> {
                // Default rank prefix - skip button + manual input (color codes allowed)
                player.sendMessage(Lang.get("setup.ch3_2_2.title"));
                // This step is reached only through a successful step 5, since no chapter alias
                // starts here, so pendingRankName is set.
                player.sendMessage(Lang.get("setup.ch3_2_2.question", "name", session.pendingRankName));
                player.sendMessage(Lang.get("setup.ch3_2_2.hint"));
                sendSkipButton(player);
            }
            case CH3_2_3_RANK_COLOR -> {
                // Default rank color - button grid, allows free-form input too
                player.sendMessage(Lang.get("setup.ch3_2_3.title"));
                player.sendMessage(Lang.get("setup.ch3_2_3.question", "name", session.pendingRankName));
                sendButtonRow(player,
                        createButton(Lang.get("setup.ch3_2_3.btn-white"),  "/backbone setup _input &f",
                                Lang.get("setup.ch3_2_3.hover-color", "code", "&f")),
                        createButton(Lang.get("setup.ch3_2_3.btn-blue"),   "/backbone setup _input &9",
                                Lang.get("setup.ch3_2_3.hover-color", "code", "&9")),
                        createButton(Lang.get("setup.ch3_2_3.btn-red"),    "/backbone setup _input &c",
                                Lang.get("setup.ch3_2_3.hover-color", "code", "&c")),
                        createButton(Lang.get("setup.ch3_2_3.btn-green"),  "/backbone setup _input &a",
                                Lang.get("setup.ch3_2_3.hover-color", "code", "&a")),
                        createButton(Lang.get("setup.ch3_2_3.btn-yellow"), "/backbone setup _input &e",
                                Lang.get("setup.ch3_2_3.hover-color", "code", "&e")),
                        createButton(Lang.get("setup.ch3_2_3.btn-purple"), "/backbone setup _input &5",
                                Lang.get("setup.ch3_2_3.hover-color", "code", "&5")),
                        createButton(Lang.get("setup.ch3_2_3.btn-black"),  "/backbone setup _input &0",
                                Lang.get("setup.ch3_2_3.hover-color", "code", "&0")));
            }
            case CH3_2_4_RANK_HINT -> {
                // Ranks hint - only [next] button
                String id = session.pendingRankId.isBlank() ? "default" : session.pendingRankId;
                player.sendMessage(Lang.get("setup.ch3_2_4.title"));
                for (String line : Lang.getList("setup.ch3_2_4.lines")) {
                    // Placeholders are replaced after formatColors, so color codes inside the rank
                    // name or id reach the chat untranslated.
                    player.sendMessage(PrefixManager.formatColors(line)
                            .replace("{rank}", session.pendingRankName)
                            .replace("{id}", id));
                }
                sendNextButton(player);
            }
            case CH3_3_RANK_BUY -> {
                // Rank shop activation - only the explicit YES/NO question
                player.sendMessage(Lang.get("setup.ch3_3.title"));
                player.sendMessage(Lang.get("setup.ch3_3.question"));
                sendYesNoButtons(player);
            }
            case CH3_4_RANK_HINT -> {
                // Rank shop hint - only [next] button
                player.sendMessage(Lang.get("setup.ch3_4.title"));
                for (String line : Lang.getList("setup.ch3_4.lines")) {
                    player.sendMessage(PrefixManager.formatColors(line));
                }
                sendNextButton(player);
            }
            case CH4_1_AUTOMOD -> {
                // AUTO MOD activation - one toggle for moderation and chat scan
                player.sendMessage(Lang.get("setup.ch4_1.title"));
                player.sendMessage(Lang.get("setup.ch4_1.question"));
                sendYesNoButtons(player);
            }
            case CH4_2_AUTOMOD_HINT -> {
                // AUTO MOD hint - only a [continue] button
                player.sendMessage(Lang.get("setup.ch4_2.title"));
                for (String line : Lang.getList("setup.ch4_2.lines")) {
                    player.sendMessage(PrefixManager.formatColors(line));
                }
                sendNextButton(player);
            }
            case CH5_1_ESSENTIALS -> {
                // Essentials activation - [ja] / [nein]
                player.sendMessage(Lang.get("setup.ch5_1.title"));
                player.sendMessage(Lang.get("setup.ch5_1.question"));
                player.sendMessage(Lang.get("setup.ch5_1.hint"));
                sendYesNoButtons(player);
            }
            case CH5_2_MESSAGING -> {
                // msg/r activation - [ja] / [nein]
                player.sendMessage(Lang.get("setup.ch5_2.title"));
                player.sendMessage(Lang.get("setup.ch5_2.question"));
                sendYesNoButtons(player);
            }
            case CH6_1_ECONOMY -> {
                // Economy activation - [ja] / [nein]
                player.sendMessage(Lang.get("setup.ch6_1.title"));
                player.sendMessage(Lang.get("setup.ch6_1.question"));
                sendYesNoButtons(player);
            }
            case CH6_2_START_BALANCE -> {
                // Starting balance - three common presets + manual input
                player.sendMessage(Lang.get("setup.ch6_2.title"));
                player.sendMessage(Lang.get("setup.ch6_2.question"));
                // The presets send plain numbers through the same input command, so they pass the
                // same parse, range check and rounding as typed amounts.
                sendButtonRow(player,
                        createButton("§a§l[1000]",  "/backbone setup _input 1000",
                                Lang.get("setup.ch6_2.hover-preset", "amount", "1000")),
                        createButton("§a§l[5000]",  "/backbone setup _input 5000",
                                Lang.get("setup.ch6_2.hover-preset", "amount", "5000")),
                        createButton("§a§l[10000]", "/backbone setup _input 10000",
                                Lang.get("setup.ch6_2.hover-preset", "amount", "10000")));
            }
            case CH6_3_CURRENCY_SYMBOL -> {
                // Currency symbol - common symbols + manual input
                player.sendMessage(Lang.get("setup.ch6_3.title"));
                player.sendMessage(Lang.get("setup.ch6_3.question"));
                // Each preset is one char and fits the five-char limit of step 17.
                sendButtonRow(player,
                        createButton("§a§l[€]", "/backbone setup _input €",
                                Lang.get("setup.ch6_3.hover-preset", "symbol", "€")),
                        createButton("§a§l[$]", "/backbone setup _input $",
                                Lang.get("setup.ch6_3.hover-preset", "symbol", "$")),
                        createButton("§a§l[C]", "/backbone setup _input C",
                                Lang.get("setup.ch6_3.hover-preset", "symbol", "C")));
            }
            case CH7_1_WARP -> {
                // Warps activation - [ja] / [nein]
                player.sendMessage(Lang.get("setup.ch7_1.title"));
                player.sendMessage(Lang.get("setup.ch7_1.question"));
                sendYesNoButtons(player);
            }
            case CH7_2_HOME -> {
                // Homes activation - [ja] / [nein]
                player.sendMessage(Lang.get("setup.ch7_2.title"));
                player.sendMessage(Lang.get("setup.ch7_2.question"));
                sendYesNoButtons(player);
            }
            case CH7_3_LOBBY -> {
                // Lobby activation - [ja] / [nein]
                player.sendMessage(Lang.get("setup.ch7_3.title"));
                player.sendMessage(Lang.get("setup.ch7_3.question"));
                sendYesNoButtons(player);
            }
            case CH7_4_LOBBY_JOIN -> {
                // Lobby on join - [ja] / [nein]
                player.sendMessage(Lang.get("setup.ch7_4.title"));
                player.sendMessage(Lang.get("setup.ch7_4.question"));
                sendYesNoButtons(player);
            }
            case CH7_5_LOBBY_LOCATION -> {
                // Lobby at the current position - [here] / [skip]
                player.sendMessage(Lang.get("setup.ch7_5.title"));
                player.sendMessage(Lang.get("setup.ch7_5.question"));
                sendButtonRow(player,
                        createButton(Lang.get("setup.ch7_5.btn-here"), "/backbone setup _input _here",
                                Lang.get("setup.ch7_5.hover-here")),
                        createButton(Lang.get("setup.common.btn-skip"), "/backbone setup _input _skip",
                                Lang.get("setup.common.hover-skip")));
            }
            case CH7_6_WORLDSPAWN -> {
                // Worldspawn teleport - [ja] / [nein]
                player.sendMessage(Lang.get("setup.ch7_6.title"));
                player.sendMessage(Lang.get("setup.ch7_6.question"));
                sendYesNoButtons(player);
            }
            case CH8_MOTD -> {
                // Custom MOTD - only skip button + manual input
                player.sendMessage(Lang.get("setup.ch8.title"));
                for (String line : Lang.getList("setup.ch8.lines")) {
                    player.sendMessage(PrefixManager.formatColors(line));
                }
                sendSkipButton(player);
            }
            case CH9_1_JOIN_MSG -> {
                // Join message - only [no] button + manual input
                player.sendMessage(Lang.get("setup.ch9_1.title"));
                for (String line : Lang.getList("setup.ch9_1.lines")) {
                    player.sendMessage(PrefixManager.formatColors(line));
                }
                // Only a [no] button is offered. Its "no" keeps the current message in handleCh9_1
                // and handleCh9_2.
                sendNoButtonOnly(player);
            }
            case CH9_2_LEAVE_MSG -> {
                // Leave message - only [no] button + manual input
                player.sendMessage(Lang.get("setup.ch9_2.title"));
                for (String line : Lang.getList("setup.ch9_2.lines")) {
                    player.sendMessage(PrefixManager.formatColors(line));
                }
                sendNoButtonOnly(player);
            }
            case CH10_RAM_COMPACTING -> {
                // RAM mode - three buttons (no yes/no here)
                player.sendMessage(Lang.get("setup.ch10.title"));
                for (String line : Lang.getList("setup.ch10.lines")) {
                    player.sendMessage(PrefixManager.formatColors(line));
                }
                // Three separate rows so each mode is on its own line
                player.spigot().sendMessage(createButton(
                        Lang.get("setup.ch10.btn-fast"),
                        "/backbone setup _input _fast",
                        Lang.get("setup.ch10.hover-fast")));
                player.spigot().sendMessage(createButton(
                        Lang.get("setup.ch10.btn-balanced"),
                        "/backbone setup _input _balanced",
                        Lang.get("setup.ch10.hover-balanced")));
                player.spigot().sendMessage(createButton(
                        Lang.get("setup.ch10.btn-light"),
                        "/backbone setup _input _light",
                        Lang.get("setup.ch10.hover-light")));
            }
        }
        // Always append the universal "stop the wizard any time" hint
        player.sendMessage(Lang.get("setup.stop-footer"));
        player.sendMessage(Lang.get("setup.divider"));
    }

    // ===== Button helpers ====================================================

    /**
     * Sends a standard [yes] / [no] button row - used by boolean questions.
     */
    private static void sendYesNoButtons(Player player) {
        sendButtonRow(player,
                createButton(Lang.get("setup.common.btn-yes"), "/backbone setup _input yes",
                        Lang.get("setup.common.hover-yes")),
                createButton(Lang.get("setup.common.btn-no"),  "/backbone setup _input no",
                        Lang.get("setup.common.hover-no")));
    }

    /**
     * Sends a single [no] button - for optional features.
     */
    private static void sendNoButtonOnly(Player player) {
        sendButtonRow(player,
                createButton(Lang.get("setup.common.btn-no"), "/backbone setup _input no",
                        Lang.get("setup.common.hover-no")));
    }

    /**
     * Sends a [next] button - for hint steps that just need acknowledgement.
     */
    private static void sendNextButton(Player player) {
        sendButtonRow(player,
                createButton(Lang.get("setup.common.btn-next"), "/backbone setup _input _next",
                        Lang.get("setup.common.hover-next")));
    }

    /**
     * Sends a [skip] button.
     */
    private static void sendSkipButton(Player player) {
        sendButtonRow(player,
                createButton(Lang.get("setup.common.btn-skip"), "/backbone setup _input _skip",
                        Lang.get("setup.common.hover-skip")));
    }

    /**
     * Creates a button TextComponent that runs a hidden command when clicked.
     * The exact same code path as a player typing the command is used, so all
     * input paths behave identically.
     */
    private static TextComponent createButton(String text, String command, String hoverText) {
        // RUN_COMMAND makes the client send the command as the player, so a button click and a
        // typed command follow the same route.
        TextComponent comp = new TextComponent(text);
        comp.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
        comp.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(hoverText)}));
        return comp;
    }

    /**
     * Sends multiple buttons separated by two spaces on a single line.
     */
    private static void sendButtonRow(Player player, TextComponent... buttons) {
        // An empty root holds the buttons as extras. The separator goes only between buttons:
        // three buttons get two separators, and a single button gets none.
        TextComponent row = new TextComponent("");
        for (int i = 0; i < buttons.length; i++) {
            row.addExtra(buttons[i]);
            if (i + 1 < buttons.length) {
                row.addExtra(new TextComponent("  "));
            }
        }
        player.spigot().sendMessage(row);
    }

    /**
     * Sends six blank lines as a new-session marker so the setup wizard
     * starts with a cleaner chat area.
     */
    private static void sendClearPadding(Player player) {
        // Six empty lines push older chat up before the banner.
        for (int i = 0; i < 6; i++) {
            player.sendMessage("");
        }
    }

    // ===== Input parsers =====================================================

    /**
     * Accepts a wide range of typical yes/no variants in DE, EN and short codes.
     * Returns null if the input is not a recognized boolean - the caller is then
     * expected to send a friendly retry message.
     */
    private static Boolean parseYesNo(String input) {
        if (input == null) {
            return null;
        }
        String lower = input.trim().toLowerCase(Locale.ROOT);
        return switch (lower) {
            // These word lists serve every yes/no step, so a word added here changes all of them.
            // In steps 22, 25 and 26 a no word also means skip, and in step 22 a yes word means
            // "here".
            case "ja", "yes", "j", "y", "true", "aktivieren", "enable", "an", "on" -> Boolean.TRUE;
            case "nein", "no", "n", "false", "deaktivieren", "disable", "aus", "off" -> Boolean.FALSE;
            default -> null;
        };
    }

    /**
     * Checks whether the input is the sentinel value emitted by the skip buttons.
     */
    private static boolean isSkip(String input) {
        if (input == null) {
            return false;
        }
        String lower = input.trim().toLowerCase(Locale.ROOT);
        // Both the umlaut spelling and its "ue" form are accepted. The match is exact after trim
        // and lowercase.
        return lower.equals("_skip") || lower.equals("skip")
                || lower.equals("überspringen") || lower.equals("ueberspringen");
    }

    /**
     * Checks whether the input is the sentinel value emitted by the "next" buttons.
     */
    private static boolean isContinue(String input) {
        if (input == null) {
            return false;
        }
        String lower = input.trim().toLowerCase(Locale.ROOT);
        // The yes button and a typed "ja" or "yes" also move past a hint step.
        return lower.equals("_next") || lower.equals("weiter") || lower.equals("next")
                || lower.equals("continue") || lower.equals("ok")
                || lower.equals("ja") || lower.equals("yes"); // Allow [yes] as implicit [next]
    }

    /**
     * Parses color inputs - accepts both German/English names and ampersand or
     * raw color codes. Used by the color-grid step.
     */
    private static String parseColorChoice(String input) {
        if (input == null || input.isBlank()) {
            return null;
        }
        // Input is lowercased first, so "&F" and "WHITE" both match. Listed inputs map to a
        // normalized code. Any other input is returned lowercased if
        // RankManager.isValidSingleColor accepts it, and null otherwise.
        String clean = input.trim().toLowerCase(Locale.ROOT);

        // Color names and code shortcuts; anything else must be a valid single color
        return switch (clean) {
            case "weiß", "weiss", "white", "&f", "§f", "f" -> "&f";
            // The dark shades fold onto the button colors: "&1" gives "&9", "&4" gives "&c", "&2"
            // gives "&a", "&6" gives "&e" and "&d" gives "&5". The bare characters of those shades
            // are not listed, so "1" or "d" fall through to RankManager.isValidSingleColor.
            case "blau", "blue", "&9", "§9", "9", "&1", "§1" -> "&9";
            case "rot", "red", "&c", "§c", "c", "&4", "§4" -> "&c";
            case "grün", "gruen", "green", "&a", "§a", "a", "&2", "§2" -> "&a";
            case "gelb", "yellow", "&e", "§e", "e", "&6", "§6" -> "&e";
            case "lila", "purple", "violett", "&5", "§5", "5", "&d", "§d" -> "&5";
            case "schwarz", "black", "&0", "§0", "0" -> "&0";
            default -> RankManager.isValidSingleColor(clean) ? clean : null;
        };
    }

    /**
     * Builds an internal rank id from a display name: lowercased, umlauts
     * transliterated, whitespace to "_", other characters dropped, at most
     * 32 characters. Falls back to "default".
     */
    private static String generateRankId(String name) {
        // Callers pass a validated, trimmed name. The null and blank checks only shield direct
        // use.
        if (name == null || name.isBlank()) {
            return "default";
        }
        // Lowercasing runs before the umlaut replacements, so capital umlauts are caught too. For
        // example "Größter Fan!" becomes "größter fan!", then "groesster fan!", then
        // "groesster_fan!", and the dropped "!" leaves "groesster_fan". Other accented letters,
        // such as "é", are dropped.
        String id = name.trim().toLowerCase(Locale.ROOT)
                .replace("ä", "ae").replace("ö", "oe")
                .replace("ü", "ue").replace("ß", "ss")
                .replaceAll("\\s+", "_")
                .replaceAll("[^a-z0-9_-]", "");
        // A name made only of dropped characters, such as "!!!", ends up empty and maps to the id
        // "default", which step 7 updates if that rank exists.
        if (id.isEmpty()) {
            return "default";
        }
        // Truncation runs after the character filter, so the limit applies to the final id. Two
        // long names that share their first 32 id characters give the same id.
        if (id.length() > 32) {
            id = id.substring(0, 32);
        }
        return id;
    }

    // ===== Optional translation helper =======================================

    /**
     * Replaces the English default texts of the bundled configs with German
     * equivalents. Only user-facing strings (messages, names...) are touched.
     * Server name, MOTD, currency name and the example scoreboard are only
     * changed while they still hold their English defaults.
     */
    public static void translateDefaultConfigsToGerman() {
        // ----- config.yml (main system) -----------------------------------
        FileConfiguration cfg = DataManager.getConfig();
        // Server name, MOTD and currency name change only while they still hold the English
        // default, so a second run or a customized value leaves them alone.
        if ("My Minecraft Server".equals(cfg.getString("server.name"))) {
            cfg.set("server.name", "Mein Minecraft Server");
        }
        if ("A Minecraft Server".equals(cfg.getString("server.motd.normal"))) {
            cfg.set("server.motd.normal", "Ein Minecraft Server");
        }
        // Maintenance MOTD texts
        cfg.set("server.motd.maintenance.text",
                "&cDer Server befindet sich im Wartungsmodus!\n&7Wir sind bald wieder da!");
        // These texts are set whatever they held before. In the wizard, steps 25 and 26 run later
        // and can replace join and leave again.
        cfg.set("server.maintenance-message",
                "&cDer Server befindet sich aktuell im Wartungsmodus!\n&7Bitte versuche es später erneut.");
        cfg.set("server.join", "{pluginPrefix} &e{playername} &7ist beigetreten!");
        cfg.set("server.leave", "{pluginPrefix} &e{playername} &7hat den Server verlassen!");
        if ("Coins".equals(cfg.getString("economy.currency-name"))) {
            cfg.set("economy.currency-name", "Münzen");
        }
        // config.yml is saved before the AutoMod file is touched, so its changes persist even if a
        // later part fails.
        DataManager.saveConfig();

        // ----- automod/config.yml (automod messages) ----------------------
        FileConfiguration automodCfg = DataManager.getConfiguration("automod", "config.yml");
        // Every AutoMod message, custom wording included, is overwritten.
        automodCfg.set("messages.automod.warn",
                "{automod_prefix} &rVerwarnung: Diese Nachricht wurde von AutoMod markiert. &7Grund: &e{reason}");
        automodCfg.set("messages.automod.mute",
                "{automod_prefix} &cDu wurdest aufgrund wiederholter Verstöße für {until} gemutet! &7Grund: &e{reason}");
        automodCfg.set("messages.automod.kick",
                "{automod_prefix}\n&cDu wurdest vom AutoMod gekickt!\n&7Grund: &e{reason}");
        automodCfg.set("messages.automod.ban",
                "{automod_prefix}\n\n&c&lDu wurdest vom Server gebannt!\n\n&7Grund: &e{reason}\n&7Verbleibende Zeit: &c{until}");
        automodCfg.set("messages.manual.warn",
                "&cDu wurdest von &e{operator} &cverwarnt! &7Grund: &e{reason}");
        automodCfg.set("messages.manual.mute",
                "&cDu wurdest von &e{operator} &cfür {until} gemutet! &7Grund: &e{reason}");
        automodCfg.set("messages.manual.kick",
                "&cDu wurdest von &e{operator} &cgekickt!\n&7Grund: &e{reason}");
        automodCfg.set("messages.manual.ban",
                "&c&lDu wurdest vom Server gebannt!\n\n&7Grund: &e{reason}\n&7Gebannt von: &e{operator}\n&7Verbleibende Zeit: &c{until}");
        automodCfg.set("messages.chat-muted",
                "{automod_prefix} &cDu bist momentan gemutet. &7({until})");
        DataManager.saveConfiguration("automod", "config.yml", automodCfg);
        // Reload AutoMod so the new messages are used
        AutoMod.initialize();

        // ----- scoreboards/example.yml (name + header + lines) ------------
        // Only touched while the example still has its English name
        File folder = DataManager.getFolder("scoreboards");
        File example = new File(folder, "example.yml");
        // A missing example file is skipped without a message.
        if (example.exists()) {
            FileConfiguration sbCfg = YamlConfiguration.loadConfiguration(example);
            // The name check makes this part run once: after the first run the name reads
            // "Beispiel Scoreboard", and later runs leave the file untouched.
            if ("Example Scoreboard".equals(sbCfg.getString("name"))) {
                sbCfg.options().setHeader(List.of(
                        "===========================================================",
                        "             Backbone Scoreboard Konfiguration             ",
                        "===========================================================",
                        "Dieses Scoreboard dient als Vorlage und Dokumentation aller Optionen.",
                        "Standardmäßig ist 'enabled: false' gesetzt, damit es nicht sofort aktiv ist.",
                        "Setze 'enabled: true' und führe '/sb reload' aus, um es zu aktivieren.",
                        "==========================================================="));
                sbCfg.set("name", "Beispiel Scoreboard");
                sbCfg.set("lines", List.of(
                        "&7&m---------------------",
                        "&fSpieler: &a{playername}",
                        "<if {rank} != \"\">&fRang: &e{rank}</if>",
                        "&fGeld: &e{cash} {cashSymbol}",
                        "<if {cash} >= 10000>&6★ VIP-Status<else>&7Spieler-Status</if>",
                        "",
                        "&fStatus: <if {mute} = true>&cGemutet ({muteUntil})<else>&aAktiv</if>",
                        "<switch sec=10>&fWelt: &b{worldName}</s>&fTPS: &e{TPS}</s>&fPing: &a{ping}ms</s>",
                        "<switch sec=15>&fOnline: &a{players}/{slots}</s>&fRAM: &e{usedmb}/{maxmb} MB</s>&fCPU: &e{cpu}%</s>",
                        "",
                        "&7&o{hh}:{mm}:{ss}",
                        "&7&m---------------------"));
                try {
                    // A failed save is only caught, and the scoreboard reload below still runs.
                    sbCfg.save(example);
                } catch (IOException ignored) {
                    // Non-critical - the example stays at its English defaults
                }
                ScoreboardManager.reload();
            }
        }
    }
}
