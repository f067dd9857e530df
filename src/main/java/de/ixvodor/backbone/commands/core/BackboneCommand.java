/*
 * Handles the plugin's root admin command. onCommand turns away senders who fail
 * hasSetupPermission, then sends the first argument, case-insensitively, to the setup, reload,
 * github or version handler, or else to an error plus help. Setup work is passed to
 * SetupWizardManager, including a hidden "_input" route that feeds free text into a running wizard
 * session. Reload calls each subsystem's reload in a fixed sequence and reports the elapsed
 * milliseconds. Tab completion uses the same permission checks, so senders are only offered
 * subcommands they may run, and all user-facing text comes from Lang keys with named placeholders.
 */
package de.ixvodor.backbone.commands.core;

import de.ixvodor.backbone.Backbone;
import de.ixvodor.backbone.ranks.RankManager;
import de.ixvodor.backbone.util.CommandRegistryManager;
import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.PrefixManager;
import de.ixvodor.backbone.util.RamManager;
import de.ixvodor.backbone.util.SetupWizardManager;
import de.ixvodor.backbone.util.automod.core.AutoMod;
import de.ixvodor.backbone.util.scoreboard.ScoreboardManager;
import de.ixvodor.backbone.util.vault.VaultManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class BackboneCommand implements CommandExecutor, TabCompleter {

    /**
     * Serves as both the visible text and the click target of the github link, and as the url
     * placeholder value in console and hover messages.
     */
    private static final String GITHUB_URL = "https://code.example/plugin-dev/Backbone";

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Gate for the whole command. A sender holding only the reload permission also passes it,
        // because hasSetupPermission accepts that permission too; handleReload then applies its
        // own narrower check.
        if (!hasSetupPermission(sender)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.admin"));
            return true;
        }

        // no subcommand -> show help
        if (args.length == 0) {
            sendHelp(sender, label);
            return true;
        }

        // Lowercased with Locale.ROOT so matching does not depend on the server locale. The
        // unchanged args[0] is still used in the unknown-subcommand message, so the user sees
        // exactly what they typed.
        String sub = args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "setup" -> handleSetup(sender, args);
            case "reload" -> handleReload(sender);
            case "github" -> handleGithub(sender);
            case "version", "ver" -> handleVersion(sender);
            default -> {
                sender.sendMessage(Lang.getPrefix() + Lang.get("common.unknown-subcommand", "subcommand", args[0]));
                sendHelp(sender, label);
            }
        }
        return true;
    }

    /**
     * True for operators or for any one of three permissions. onCommand, handleSetup, sendHelp and
     * tab completion all reuse it, so they agree on who may see and run setup.
     */
    private boolean hasSetupPermission(CommandSender sender) {
        return sender.isOp()
                || sender.hasPermission("backbone.setup")
                || sender.hasPermission("backbone.admin")
                || sender.hasPermission("backbone.reload");
    }

    private void handleSetup(CommandSender sender, String[] args) {
        if (!hasSetupPermission(sender)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.setup"));
            return;
        }

        // "ignore" is checked before the player-only branch, so it also works from console. It
        // marks setup as completed in config without starting the wizard and discards any open
        // session for a player.
        if (args.length >= 2 && args[1].equalsIgnoreCase("ignore")) {
            DataManager.setConfig("server.backbone.setup-completed", true);
            if (sender instanceof Player player && SetupWizardManager.isInSetup(player)) {
                SetupWizardManager.removeSession(player);
            }
            sender.sendMessage(Lang.getPrefix() + Lang.get("setup.ignored"));
            return;
        }

        if (sender instanceof Player player) {
            // internal pass-through for setup input
            if (args.length >= 3 && args[1].equalsIgnoreCase("_input")) {
                if (!SetupWizardManager.isInSetup(player)) {
                    player.sendMessage(Lang.getPrefix() + Lang.get("setup.not-active"));
                    return;
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 2; i < args.length; i++) {
                    sb.append(args[i]).append((i + 1 < args.length) ? " " : "");
                }
                SetupWizardManager.handleInput(player, sb.toString());
                return;
            }

            // allow stopping the setup
            if (args.length >= 2 && args[1].equalsIgnoreCase("stop")) {
                if (SetupWizardManager.isInSetup(player)) {
                    SetupWizardManager.stopSetup(player);
                } else {
                    player.sendMessage(Lang.getPrefix() + Lang.get("setup.not-active"));
                }
                return;
            }

            // resolve chapter start (e.g. /backbone setup Automod)
            if (args.length >= 2) {
                // Any other second argument is treated as a chapter name. A null step means there
                // was no match, and nothing is started.
                SetupWizardManager.Step targetStep = SetupWizardManager.resolveChapterStep(args[1]);
                if (targetStep == null) {
                    player.sendMessage(Lang.getPrefix() + Lang.get("setup.unknown-chapter", "chapter", args[1]));
                    return;
                }
                SetupWizardManager.startSetup(player, targetStep);
                return;
            }

            // default flow -> Language
            SetupWizardManager.startSetup(player, SetupWizardManager.Step.CH1_1_LANGUAGE);
        } else {
            // Console can only use "ignore"; every other setup path needs a player session.
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
        }
    }

    private void handleReload(CommandSender sender) {
        // This check is narrower than the outer gate: the setup or admin permission alone does not
        // allow a reload.
        if (!sender.hasPermission("backbone.reload") && !sender.hasPermission("backbone.relaod")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.reload"));
            return;
        }

        // Measure reload runtime
        long start = System.currentTimeMillis();

        // Reload core registers & caches
        DataManager.reloadAll();
        // Restore all defaults
        DataManager.createDefaultConfig();
        // These subsystem reloads run after the DataManager reload and default restore, so any
        // config they read reflects the freshly loaded data.
        Lang.reload();
        AutoMod.initialize();
        RankManager.reload();
        PrefixManager.updateAllTabLists();

        // Dynamic component reloads
        ScoreboardManager.reload();
        CommandRegistryManager.syncCommands();
        VaultManager.reload();

        // Sync RAM Manager mode
        RamManager.applyMode();

        // Wall-clock time across all reload calls, e.g. start 1000 and end 1042 gives "42".
        long elapsed = System.currentTimeMillis() - start;
        sender.sendMessage(Lang.getPrefix() + Lang.get("backbone.reload-success", "ms", String.valueOf(elapsed)));
    }

    private void handleGithub(CommandSender sender) {
        // Only players get a clickable component through spigot(); console gets plain text with
        // the URL filled into the placeholder.
        if (sender instanceof Player player) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("backbone.github.header"));

            // bullet format with clickable bungee-spigot link
            TextComponent linkComponent = new TextComponent("§8» §b§n" + GITHUB_URL);
            linkComponent.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, GITHUB_URL));
            linkComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    new Content[]{new Text(Lang.get("backbone.github.hover-open"))}));

            TextComponent hint = new TextComponent(Lang.get("backbone.github.clickable-hint"));
            hint.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    new Content[]{new Text(Lang.get("backbone.github.hover-url", "url", GITHUB_URL))}));

            // An empty root component lets the link and the hint go out as one chat message while
            // each keeps its own hover text.
            TextComponent fullMessage = new TextComponent("");
            fullMessage.addExtra(linkComponent);
            fullMessage.addExtra(hint);

            player.spigot().sendMessage(fullMessage);
        } else {
            sender.sendMessage(Lang.getPrefix() + Lang.get("backbone.github.console", "url", GITHUB_URL));
        }
    }

    private void handleVersion(CommandSender sender) {
        Backbone plugin = Backbone.getInstance();
        // If getInstance returns null, the version falls back to the localized unknown text and
        // the authors to a fixed one-entry list.
        String version = plugin != null ? plugin.getDescription().getVersion() : Lang.get("common.unknown");
        List<String> authors = plugin != null ? plugin.getDescription().getAuthors() : List.of("PluginAuthor");

        sender.sendMessage(Lang.getPrefix() + Lang.get("backbone.version.version", "version", version));
        // Authors are joined with ", ", e.g. [A, B] gives "A, B".
        sender.sendMessage(Lang.getPrefix() + Lang.get("backbone.version.authors", "authors", String.join(", ", authors)));
    }

    private void sendHelp(CommandSender sender, String label) {
        // Help lines are sent without the prefix. The setup and reload lines appear only when the
        // sender passes the same checks that running them requires.
        sender.sendMessage(Lang.get("backbone.help.header"));
        sender.sendMessage(Lang.get("backbone.help.version", "label", label));
        sender.sendMessage(Lang.get("backbone.help.github", "label", label));
        if (hasSetupPermission(sender)) sender.sendMessage(Lang.get("backbone.help.setup", "label", label));
        if (sender.hasPermission("backbone.reload") || sender.hasPermission("backbone.relaod")) {
            sender.sendMessage(Lang.get("backbone.help.reload", "label", label));
        }
        sender.sendMessage(Lang.get("backbone.help.footer"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Senders who fail the outer gate get no suggestions at all, matching onCommand's
        // rejection.
        if (!hasSetupPermission(sender)) return List.of();

        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            // Prefix filter: "re" offers "reload" only when it is permitted, and empty input
            // offers every permitted subcommand.
            String current = args[0].toLowerCase(Locale.ROOT);
            List<String> subCommands = new ArrayList<>();
            subCommands.add("version");
            subCommands.add("github");
            if (hasSetupPermission(sender)) subCommands.add("setup");
            if (sender.hasPermission("backbone.reload") || sender.hasPermission("backbone.relaod")) {
                subCommands.add("reload");
            }

            for (String sub : subCommands) {
                if (sub.startsWith(current)) {
                    completions.add(sub);
                }
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("setup") && hasSetupPermission(sender)) {
            String current = args[1].toLowerCase(Locale.ROOT);
            // Chapter names come from the language file, so suggestions follow the active
            // language. If that list is empty, a built-in list that also includes "ignore" is
            // used. Matching ignores case, but each suggestion keeps its original spelling.
            List<String> chapters = Lang.getList("setup.tab-chapters");
            if (chapters.isEmpty()) {
                chapters = List.of("Sprache", "Scoreboard", "Ränge", "Automod", "Befehle", "Economy", "Teleportation", "MotD", "Nachrichten", "Compating", "ignore");
            }
            for (String chapter : chapters) {
                if (chapter.toLowerCase(Locale.ROOT).startsWith(current)) {
                    completions.add(chapter);
                }
            }
        }
        return completions;
    }
}
