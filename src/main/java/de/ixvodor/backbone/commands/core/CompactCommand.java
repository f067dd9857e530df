/*
 * Runs a memory compaction through RamManager on demand and reports the result. A single
 * executeCompact(true) call returns the before, after and saved megabyte figures, the offloaded
 * file count and the duration, which are formatted into five localized lines. The command requires
 * the compact permission or op status and offers no tab completions.
 */
package de.ixvodor.backbone.commands.core;

import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.RamManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jspecify.annotations.NonNull;

public class CompactCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.compact") && !sender.isOp()) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.compact"));
            return true;
        }

        // Run compaction and collect the result
        RamManager.CompactionResult result = RamManager.executeCompact(true);

        // Locale.ROOT keeps "." as the decimal separator. Before and after use one decimal and
        // saved uses two, e.g. 0.456 becomes "0.46".
        String beforeStr = String.format(Locale.ROOT, "%.1f", result.beforeMb());
        String afterStr = String.format(Locale.ROOT, "%.1f", result.afterMb());
        String savedStr = String.format(Locale.ROOT, "%.2f", result.savedMb());

        sender.sendMessage(Lang.get("compact.header"));
        sender.sendMessage(Lang.get("compact.offloaded", "files", String.valueOf(result.filesOffloaded())));
        sender.sendMessage(Lang.get("compact.memory", "before", beforeStr, "after", afterStr));
        sender.sendMessage(Lang.get("compact.saved", "saved", savedStr, "ms", String.valueOf(result.durationMs())));
        sender.sendMessage(Lang.get("compact.footer"));

        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        // The command takes no arguments, so there is nothing to suggest.
        return Collections.emptyList();
    }
}
