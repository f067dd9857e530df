/*
 * Teleports players to named warps, lists them, and routes the blacklistworld subcommand, which
 * toggles whether a world is on the warp blacklist kept by WarpManager. onCommand checks in a
 * fixed order: the subcommand first, then listing when there are no arguments or the warps label
 * is used, then the player check, the warp lookup and the blacklist test before teleporting.
 * showWarpList sends clickable names to players and a plain joined line to other senders. Tab
 * completion offers the subcommand and warp names, and loaded world names after the subcommand.
 */
package de.ixvodor.backbone.commands.teleport;

import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.locations.WarpManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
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
 * Command for teleporting to warp locations.
 * Also handles /warp blacklistworld subcommand.
 */
public class WarpCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.warp")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.warp"));
            return true;
        }

        // Handle subcommand: /warp blacklistworld [world]
        if (args.length >= 1 && args[0].equalsIgnoreCase("blacklistworld")) {
            // This comes before the listing branch, so /warps blacklistworld also toggles the
            // blacklist, and before the player check, so the console can use it by naming a world.
            return handleBlacklistWorld(sender, args);
        }

        // List warps if /warp with no args or /warps
        if (args.length == 0 || label.equalsIgnoreCase("warps")) {
            // Under the warps label any arguments are ignored and the list is shown; listing needs
            // no player, so the console can use it too.
            showWarpList(sender);
            return true;
        }

        // Must be a player for teleportation
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
            return true;
        }

        String warpName = args[0];
        // A null result is treated as no such warp; how names are matched is decided inside
        // WarpManager.getWarp.
        Location loc = WarpManager.getWarp(warpName);

        if (loc == null) {
            player.sendMessage(Lang.getPrefix() + Lang.get("warp.not-found", "warp", warpName));
            player.sendMessage(Lang.getPrefix() + Lang.get("warp.not-found-tip"));
            return true;
        }

        // Check if warp is in blacklisted world (blacklist permission bypasses)
        if (loc.getWorld() != null && WarpManager.isWorldBlacklisted(loc.getWorld().getName())) {
            // A warp whose world is null skips this test. Otherwise holders of
            // backbone.warp.blacklist may still use warps in blacklisted worlds, while others get
            // the blacklist text shared with /setwarp.
            if (!player.hasPermission("backbone.warp.blacklist")) {
                player.sendMessage(Lang.getPrefix() + Lang.get("warp.set.world-blacklisted", "world", loc.getWorld().getName()));
                return true;
            }
        }

        player.teleport(loc);
        player.sendMessage(Lang.getPrefix() + Lang.get("warp.teleported", "warp", warpName));
        return true;
    }

    /**
     * Handles /warp blacklistworld [world] command.
     */
    private boolean handleBlacklistWorld(CommandSender sender, String[] args) {
        if (!sender.hasPermission("backbone.warp.blacklist")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.warp.blacklist"));
            return true;
        }

        String targetWorld;

        // A second argument names the world and is passed on after trimming, without comparing it
        // to the loaded worlds.
        if (args.length >= 2) {
            targetWorld = args[1].trim();
        } else {
            // Use current world of player
            if (!(sender instanceof Player p)) {
                // Without a world argument only a player has a current world to fall back on, so
                // other senders get the usage text.
                sender.sendMessage(Lang.getPrefix() + Lang.get("warp.blacklist.usage"));
                return true;
            }
            targetWorld = p.getWorld().getName();
        }

        // A true result is answered with the added text and false with the removed text.
        boolean added = WarpManager.toggleWorldBlacklist(targetWorld);
        if (added) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("warp.blacklist.added", "world", targetWorld));
        } else {
            sender.sendMessage(Lang.getPrefix() + Lang.get("warp.blacklist.removed", "world", targetWorld));
        }
        return true;
    }

    private void showWarpList(CommandSender sender) {
        Set<String> warps = WarpManager.getWarps();
        // An empty set sends one prefixed message and skips the header and footer.
        if (warps.isEmpty()) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("warp.list.empty"));
            return;
        }

        sender.sendMessage(Lang.get("warp.list.header"));

        if (sender instanceof Player player) {
            TextComponent line = new TextComponent(Lang.get("warp.list.prefix"));

            // index counts the names written so far, so a separator goes between names but not
            // after the last: with three warps, commas follow only the first and second.
            int index = 0;
            for (String w : warps) {
                TextComponent warpBtn = new TextComponent("§e" + w);
                // Each name becomes a button that runs /warp with that name when clicked and shows
                // its own hover text.
                warpBtn.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/warp " + w));
                warpBtn.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        new Text(Lang.get("warp.list.hover", "warp", w))));
                line.addExtra(warpBtn);
                index++;
                if (index < warps.size()) {
                    line.addExtra(new TextComponent("§7, "));
                }
            }
            player.spigot().sendMessage(line);
        } else {
            // Other senders get the names as one plain line joined with the same grey separator,
            // e.g. a, b, c.
            sender.sendMessage("§8» §e" + String.join("§7, §e", warps));
        }

        sender.sendMessage(Lang.get("warp.list.footer"));
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.warp")) return List.of();

        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            String current = args[0].toLowerCase();

            // Add blacklistworld if sender has permission and matches
            if (sender.hasPermission("backbone.warp.blacklist") && "blacklistworld".startsWith(current)) {
                // The subcommand is offered only to senders who may use it, and ahead of the warp
                // names.
                completions.add("blacklistworld");
            }

            // Add warps
            for (String w : WarpManager.getWarps()) {
                // Warp names are compared lowercased but suggested in their stored case.
                if (w.toLowerCase().startsWith(current)) {
                    completions.add(w);
                }
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("blacklistworld")) {
            // Tab completion for world names
            if (sender.hasPermission("backbone.warp.blacklist")) {
                // The second argument is completed from the server's loaded worlds, but only after
                // blacklistworld and only for senders with the blacklist permission.
                String current = args[1].toLowerCase();
                for (World world : Bukkit.getWorlds()) {
                    if (world.getName().toLowerCase().startsWith(current)) {
                        completions.add(world.getName());
                    }
                }
            }
        }
        return completions;
    }
}
