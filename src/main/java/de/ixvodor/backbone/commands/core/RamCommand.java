/*
 * Reports memory use: heap figures from Runtime, non-heap use and thread count from the management
 * beans, and rough estimates for loaded worlds and for this plugin's caches. It also shows
 * scheduler and plugin counts and per-pool usage. Each probe that can fail is wrapped, so a
 * failure leaves its default of 0 or -1 and the report still goes out. Output is a set of
 * localized lines with a progress bar, and players also get a button that runs "/compact".
 */
package de.ixvodor.backbone.commands.core;

import de.ixvodor.backbone.commands.teleport.TpaManager;
import de.ixvodor.backbone.ranks.RankManager;
import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.RamManager;
import de.ixvodor.backbone.util.scoreboard.ScoreboardManager;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

public class RamCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        // Either the permission node or operator status grants access.
        if (!sender.hasPermission("backbone.ram") && !sender.isOp()) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.ram"));
            return true;
        }

        Runtime rt = Runtime.getRuntime();
        long maxBytes = rt.maxMemory();
        long allocatedBytes = rt.totalMemory();
        long freeBytes = rt.freeMemory();
        long usedBytes = allocatedBytes - freeBytes;

        double maxMb = maxBytes / (1024.0 * 1024.0);
        double allocatedMb = allocatedBytes / (1024.0 * 1024.0);
        double usedMb = usedBytes / (1024.0 * 1024.0);
        // This is headroom up to the maximum heap, not Runtime.freeMemory. With a 4096 MB maximum
        // and 1000 MB used it shows 3096 MB even when only 1200 MB is allocated.
        double freeMb = (maxBytes - usedBytes) / (1024.0 * 1024.0);

        // Measured against the maximum heap; a non-positive maximum gives 0.
        int percent = maxBytes > 0 ? (int) Math.round(((double) usedBytes / (double) maxBytes) * 100.0D) : 0;

        long nonHeapBytes = 0L;
        try {
            nonHeapBytes = ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage().getUsed();
        } catch (Throwable ignored) {
        }
        double nonHeapMb = nonHeapBytes / (1024.0 * 1024.0);

        // A value of -1 remains if the lookup fails and is printed as "N/A".
        long pid = -1L;
        try {
            pid = ProcessHandle.current().pid();
        } catch (Throwable ignored) {
        }

        int totalChunks = 0;
        int totalEntities = 0;
        int totalTiles = 0;
        try {
            if (Bukkit.getServer() != null) {
                for (World w : Bukkit.getWorlds()) {
                    Chunk[] loaded = w.getLoadedChunks();
                    totalChunks += loaded.length;
                    // Entities are counted per world, while tile entities are summed chunk by
                    // chunk.
                    totalEntities += w.getEntities().size();
                    for (Chunk c : loaded) {
                        totalTiles += c.getTileEntities().length;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        // Rough estimate, capped at three quarters of the used heap
        double estimatedWorldMb = Math.min(usedMb * 0.75D, (totalChunks * 0.085D) + (totalEntities * 0.004D) + (totalTiles * 0.003D));

        int cachedFiles = DataManager.getCachedFileCount();
        int cachedKeys = DataManager.getCachedKeyCount();
        int rankCount = RankManager.getAllRanks().size();
        int sbTemplates = ScoreboardManager.getAllTemplates().size();
        int onlinePlayers = Bukkit.getServer() != null ? Bukkit.getOnlinePlayers().size() : 0;
        int tpaCount = TpaManager.getPendingRequestCount();

        // Weighted sum with a 0.2 MB floor. Example: 1000 keys, 10 files, 5 players and 4 ranks
        // give 1.5 + 0.2 + 0.15 + 0.02 = 1.87 MB. Scoreboard templates and TPA requests are
        // displayed but not counted.
        double backboneEstMb = Math.max(0.2D,
                (cachedKeys * 0.0015D) +
                        (cachedFiles * 0.02D) +
                        (onlinePlayers * 0.03D) +
                        (rankCount * 0.005D));

        int threadCount = 0;
        try {
            threadCount = ManagementFactory.getThreadMXBean().getThreadCount();
        } catch (Throwable ignored) {
        }

        int pendingTasks = 0;
        int pluginCount = 0;
        try {
            if (Bukkit.getServer() != null) {
                pendingTasks = Bukkit.getScheduler().getPendingTasks().size();
                pluginCount = Bukkit.getPluginManager().getPlugins().length;
            }
        } catch (Throwable ignored) {
        }

        // The switch expression has no default, so every mode constant needs its own case here.
        String modeKey = switch (RamManager.getMode()) {
            case FAST -> "ram.mode.fast";
            case BALANCED -> "ram.mode.balanced";
            case LIGHT -> "ram.mode.light";
        };

        sender.sendMessage(Lang.get("ram.header"));
        sender.sendMessage(Lang.get("ram.overview",
                "used", String.format(Locale.ROOT, "%.1f", usedMb),
                "allocated", String.format(Locale.ROOT, "%.1f", allocatedMb),
                "max", String.format(Locale.ROOT, "%.1f", maxMb),
                "free", String.format(Locale.ROOT, "%.1f", freeMb),
                "percent", String.valueOf(percent),
                "bar", buildProgressBar(percent)));
        sender.sendMessage(Lang.get("ram.mode-line", "mode", Lang.get(modeKey)));

        sender.sendMessage(Lang.get("ram.processes-header"));
        sender.sendMessage(Lang.get("ram.process.server-jvm",
                "pid", pid > 0 ? String.valueOf(pid) : "N/A",
                "heap", String.format(Locale.ROOT, "%.1f", usedMb),
                "nonheap", String.format(Locale.ROOT, "%.1f", nonHeapMb),
                "threads", String.valueOf(threadCount)));
        sender.sendMessage(Lang.get("ram.process.worlds",
                "mb", String.format(Locale.ROOT, "%.1f", estimatedWorldMb),
                "chunks", String.valueOf(totalChunks),
                "entities", String.valueOf(totalEntities),
                "tiles", String.valueOf(totalTiles)));
        sender.sendMessage(Lang.get("ram.process.backbone",
                "mb", String.format(Locale.ROOT, "%.2f", backboneEstMb),
                "files", String.valueOf(cachedFiles),
                "keys", String.valueOf(cachedKeys),
                "ranks", String.valueOf(rankCount),
                "sb", String.valueOf(sbTemplates),
                "tpa", String.valueOf(tpaCount)));
        sender.sendMessage(Lang.get("ram.process.plugins",
                "plugins", String.valueOf(pluginCount),
                "tasks", String.valueOf(pendingTasks)));

        try {
            List<MemoryPoolMXBean> pools = ManagementFactory.getMemoryPoolMXBeans();
            if (!pools.isEmpty()) {
                sender.sendMessage(Lang.get("ram.pools-header"));
                for (MemoryPoolMXBean pool : pools) {
                    MemoryUsage usage = pool.getUsage();
                    // Pools with no usage or zero bytes are skipped, and only those of at least
                    // 0.5 MB are printed. The header can therefore appear with no entries under
                    // it.
                    if (usage != null && usage.getUsed() > 0) {
                        double poolUsedMb = usage.getUsed() / (1024.0 * 1024.0);
                        if (poolUsedMb >= 0.5) {
                            sender.sendMessage(Lang.get("ram.pool-entry",
                                    "name", pool.getName(),
                                    "used", String.format(Locale.ROOT, "%.1f", poolUsedMb)));
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        // Only players receive the clickable compact button; console senders see the plain report.
        if (sender instanceof Player player) {
            TextComponent btn = new TextComponent(Lang.get("ram.compact-btn"));
            btn.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/compact"));
            btn.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(Lang.get("ram.compact-hover"))));
            player.spigot().sendMessage(btn);
        }

        sender.sendMessage(Lang.get("ram.footer"));

        return true;
    }

    /**
     * Fills one block per ten percent, rounded and clamped to 0 through 10. Example: 67 gives 6.7,
     * rounded to 7 filled blocks, shown yellow because 67 is at least 65 but below 85. Values
     * above 100 fill all ten.
     */
    private String buildProgressBar(int percent) {
        int totalBars = 10;
        int filled = Math.max(0, Math.min(totalBars, (int) Math.round((double) percent / 10.0D)));
        String color = percent >= 85 ? "§c" : (percent >= 65 ? "§e" : "§a");
        return "§8[" + color + "■".repeat(filled) + "§7" + "□".repeat(totalBars - filled) + "§8]";
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        return Collections.emptyList();
    }
}
