/*
 * Teleports a player to one of their saved homes, lists homes as clickable chat buttons, and lets
 * admins toggle worlds on HomeManager's world blacklist. After the permission check, the
 * blacklistworld branch runs before the player-only check, so the console can manage the
 * blacklist. With no name, or when invoked as homes, the player is either sent straight to a
 * single home or shown the interactive list; a named home goes through teleportToHome, which
 * enforces the blacklist. Tab completion offers the admin subcommand, the player's home names and,
 * after blacklistworld, the names of loaded worlds.
 */
package de.ixvodor.backbone.commands.teleport;

import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.locations.HomeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

/**
 * /home [name] — Teleports to own home or shows interactive list.
 * /home blacklistworld [world] — Admin: manages the world blacklist.
 * /homes — Shows a list of all available homes.
 */
public class HomeCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command,
                             @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.home")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission",
                    "permission", "backbone.home"));
            return true;
        }

        // Blacklist management: /home blacklistworld [world]
        if (args.length >= 1 && args[0].equalsIgnoreCase("blacklistworld")) {
            return handleBlacklistWorld(sender, args);
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
            return true;
        }

        Set<String> homes = HomeManager.getHomes(player.getUniqueId());

        // The label is the alias that was typed, so invoking it as homes always takes this branch
        // and ignores any arguments.
        if (args.length == 0 || label.equalsIgnoreCase("homes")) {
            if (homes.isEmpty()) {
                player.sendMessage(Lang.getPrefix() + Lang.get("home.empty"));
                return true;
            }
            // Example: with one home base, /home teleports there directly, while /homes shows a
            // list with one button.
            if (homes.size() == 1 && !label.equalsIgnoreCase("homes")) {
                // One-click: only one home → teleport directly
                String singleHome = homes.iterator().next();
                teleportToHome(player, singleHome);
                return true;
            }
            // Show interactive list
            showHomeList(player, homes);
            return true;
        }

        // Teleport to specific home
        String targetHome = args[0];
        // A name equal to blacklistworld in any casing never reaches this point, because that
        // branch returned earlier.
        if (!HomeManager.homeExists(player.getUniqueId(), targetHome)) {
            player.sendMessage(Lang.getPrefix() + Lang.get("home.not-found",
                    "home", targetHome));
            // With no homes there is nothing to list, so only the not-found message is sent.
            if (homes.isEmpty()) {
                return true;
            }
            // Show list so the player sees what's available
            showHomeList(player, homes);
            return true;
        }

        teleportToHome(player, targetHome);
        return true;
    }

    /**
     * A null location from HomeManager gets the world-unavailable message. A blacklisted world
     * refuses the teleport unless the player holds backbone.home.blacklist, the same permission
     * that manages the list.
     */
    private void teleportToHome(Player player, String homeName) {
        Location loc = HomeManager.getHome(player.getUniqueId(), homeName);
        if (loc == null) {
            player.sendMessage(Lang.getPrefix() + Lang.get("home.world-unavailable"));
            return;
        }

        // Check blacklist before teleporting
        if (loc.getWorld() != null && HomeManager.isWorldBlacklisted(loc.getWorld().getName())
                && !player.hasPermission("backbone.home.blacklist")) {
            player.sendMessage(Lang.getPrefix() + Lang.get("home.set.world-blacklisted",
                    "world", loc.getWorld().getName()));
            return;
        }

        player.teleport(loc);
        player.sendMessage(Lang.getPrefix() + Lang.get("home.teleported",
                "home", homeName));
    }

    /**
     * The world defaults to the sender's current world when no second argument is given, while the
     * console must name one. The boolean from toggleWorldBlacklist selects the added or removed
     * message.
     */
    private boolean handleBlacklistWorld(CommandSender sender, String[] args) {
        if (!sender.hasPermission("backbone.home.blacklist")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission",
                    "permission", "backbone.home.blacklist"));
            return true;
        }

        String targetWorld;
        if (args.length >= 2) {
            // An explicit world name takes precedence over the sender's own world, and it is only
            // trimmed.
            targetWorld = args[1].trim();
        } else if (sender instanceof Player p) {
            targetWorld = p.getWorld().getName();
        } else {
            sender.sendMessage(Lang.getPrefix() + Lang.get("home.blacklist.usage"));
            return true;
        }

        boolean added = HomeManager.toggleWorldBlacklist(targetWorld);
        if (added) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("home.blacklist.added",
                    "world", targetWorld));
        } else {
            sender.sendMessage(Lang.getPrefix() + Lang.get("home.blacklist.removed",
                    "world", targetWorld));
        }
        return true;
    }

    /**
     * Shows an interactive home list with clickable TextComponents.
     */
    private void showHomeList(Player player, Set<String> homes) {
        player.sendMessage(Lang.get("home.list.header"));

        TextComponent line = new TextComponent(Lang.get("home.list.prefix"));
        int index = 0;
        for (String h : homes) {
            TextComponent homeBtn = new TextComponent("§e" + h);
            // The click runs the command as the player, so it re-enters onCommand with its
            // permission and blacklist checks.
            homeBtn.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/home " + h));
            homeBtn.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    new Content[]{new Text(
                            Lang.get("home.list.hover", "home", h))}));
            line.addExtra(homeBtn);

            index++;
            if (index < homes.size()) {
                line.addExtra(new TextComponent("§7, "));
            }
        }

        // Chat components are sent through player.spigot().sendMessage, because the plain
        // sendMessage takes only strings.
        player.spigot().sendMessage(line);
        player.sendMessage(Lang.get("home.list.footer"));
    }

    /**
     * blacklistworld is suggested only to holders of backbone.home.blacklist, home names only to
     * players, and world names from Bukkit.getWorlds for the second argument after blacklistworld.
     */
    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command,
                                      @NonNull String alias, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.home")) {
            return List.of();
        }

        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            String current = args[0].toLowerCase();

            // Subcommand for admins
            if (sender.hasPermission("backbone.home.blacklist")
                    && "blacklistworld".startsWith(current)) {
                completions.add("blacklistworld");
            }

            // Home names
            if (sender instanceof Player player) {
                for (String h : HomeManager.getHomes(player.getUniqueId())) {
                    if (h.toLowerCase().startsWith(current)) {
                        completions.add(h);
                    }
                }
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("blacklistworld")
                && sender.hasPermission("backbone.home.blacklist")) {
            // World names
            String current = args[1].toLowerCase();
            for (World world : Bukkit.getWorlds()) {
                if (world.getName().toLowerCase().startsWith(current)) {
                    completions.add(world.getName());
                }
            }
        }

        return completions;
    }
}
