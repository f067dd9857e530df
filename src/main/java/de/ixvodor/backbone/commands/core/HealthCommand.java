/*
 * Builds an in-game server health report, or, for the "tp" form, teleports a player to a given
 * world position. The report gathers TPS and MSPT from TpsTracker, CPU load and uptime from
 * ScoreboardParser, and JVM heap figures. It then scans every loaded chunk of every world. That
 * scan both totals entity, item, mob, tile and hopper counts and records chunks over fixed
 * thresholds as scored hotspots. The totals become diagnosis lines and a status badge, all sent as
 * localized lines. Up to three hotspots follow, and for players each carries a button that runs
 * "/health tp" with the hotspot's coordinates.
 */
package de.ixvodor.backbone.commands.core;

import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.TpsTracker;
import de.ixvodor.backbone.util.scoreboard.ScoreboardParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.block.Hopper;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Vehicle;
import org.jspecify.annotations.NonNull;

/**
 * Holds no per-call state besides the threshold constant, so every report rescans all loaded
 * chunks and its cost grows with the number of chunks.
 */
public class HealthCommand implements CommandExecutor, TabCompleter {

    /**
     * Tile-entity count from which a chunk qualifies as a hotspot and is labeled as a tile hotspot.
     */
    private static final int HIGH_CHUNK_TILE_WARNING = 25;

    /**
     * One chunk that crossed a hotspot threshold; the center coordinates feed the teleport button
     * and lagScore is the sort key.
     */
    private record ChunkHotspot(
            String worldName,
            int chunkX,
            int chunkZ,
            int centerX,
            int centerY,
            int centerZ,
            int totalEntities,
            int items,
            int mobs,
            int contraptionEntities,
            int tileEntities,
            int hoppers,
            int lagScore,
            String reasonTypeKey
    ) {
    }

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        // Either the permission node or operator status grants access.
        if (!sender.hasPermission("backbone.health") && !sender.isOp()) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.health"));
            return true;
        }

        // The teleport form needs exactly five arguments: "tp", world name, x, y, z. Any other
        // count falls through to the full report, so "tp" with missing coordinates prints the
        // report instead.
        if (args.length == 5 && args[0].equalsIgnoreCase("tp")) {
            if (sender instanceof Player player) {
                World world = Bukkit.getWorld(args[1]);
                if (world == null) {
                    player.sendMessage(Lang.getPrefix() + Lang.get("health.tp-world-not-found", "world", args[1]));
                    return true;
                }
                // If any coordinate fails to parse, the exception is swallowed: no message is sent
                // and the player does not move.
                try {
                    double x = Double.parseDouble(args[2]);
                    double y = Double.parseDouble(args[3]);
                    double z = Double.parseDouble(args[4]);
                    // The 0.5 offset on x and z centers the player on the block, so x = 136
                    // becomes 136.5; y is used as given. The success message truncates with an int
                    // cast, so 136.9 shows as 136.
                    Location targetLoc = new Location(world, x + 0.5, y, z + 0.5);
                    player.teleport(targetLoc);
                    player.sendMessage(Lang.getPrefix() + Lang.get("health.tp-success",
                            "world", world.getName(),
                            "x", String.valueOf((int) x),
                            "y", String.valueOf((int) y),
                            "z", String.valueOf((int) z)));
                } catch (NumberFormatException ignored) {
                }
                return true;
            } else {
                sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
                return true;
            }
        }

        // The three entries are shown later as the 1-, 5- and 15-minute values; only index 0
        // drives the diagnosis and the badge.
        double[] tpsArr = TpsTracker.getRecentTps();
        double currentTps = tpsArr[0];
        double avgMspt = TpsTracker.getAverageMspt();
        long maxMspt = TpsTracker.getMaxMspt();
        double processCpu = ScoreboardParser.getProcessCpuLoad();
        double systemCpu = ScoreboardParser.getSystemCpuLoad();
        String uptime = ScoreboardParser.getFormattedUptime();

        Runtime rt = Runtime.getRuntime();
        long maxBytes = rt.maxMemory();
        // Used heap is allocated minus free, and it is compared with the maximum heap rather than
        // the allocated size. For example, 3 GiB used of a 4 GiB maximum gives 75.
        long usedBytes = rt.totalMemory() - rt.freeMemory();
        double usedMb = usedBytes / (1024.0 * 1024.0);
        double maxMb = maxBytes / (1024.0 * 1024.0);
        // A non-positive maximum yields 0 instead of dividing by it.
        int ramPercent = maxBytes > 0 ? (int) Math.round(((double) usedBytes / (double) maxBytes) * 100.0D) : 0;

        int totalChunks = 0;
        int totalEntities = 0;
        int totalItems = 0;
        int totalMobs = 0;
        int totalTiles = 0;
        int totalHoppers = 0;
        List<ChunkHotspot> hotspots = new ArrayList<>();

        if (Bukkit.getServer() != null) {
            for (World world : Bukkit.getWorlds()) {
                Chunk[] loadedChunks = world.getLoadedChunks();
                totalChunks += loadedChunks.length;
                for (Chunk chunk : loadedChunks) {
                    Entity[] entities = chunk.getEntities();
                    BlockState[] tiles = chunk.getTileEntities();

                    int cEntities = entities.length;
                    int cTiles = tiles.length;
                    int cItems = 0;
                    int cMobs = 0;
                    int cContraptions = 0;
                    int cHoppers = 0;

                    // First match wins: items, then armor stands, vehicles and projectiles as
                    // contraptions, then living non-players as mobs. Armor stands are living
                    // entities but land in contraptions because that branch comes first. Players
                    // and any other entities count only toward cEntities.
                    for (Entity ent : entities) {
                        if (ent instanceof Item) {
                            cItems++;
                        } else if (ent instanceof ArmorStand || ent instanceof Vehicle || ent instanceof Projectile) {
                            cContraptions++;
                        } else if (ent instanceof LivingEntity && !(ent instanceof Player)) {
                            cMobs++;
                        }
                    }

                    for (BlockState tile : tiles) {
                        if (tile instanceof Hopper) {
                            cHoppers++;
                        }
                    }

                    totalEntities += cEntities;
                    totalItems += cItems;
                    totalMobs += cMobs;
                    totalTiles += cTiles;
                    totalHoppers += cHoppers;

                    // Weighted heuristic of the per-chunk load sources
                    int lagScore = (cEntities * 2) + (cItems * 2) + (cContraptions * 3) + (cHoppers * 4) + cTiles;
                    // Meeting any one condition is enough. Items are counted in both cEntities and
                    // cItems, so each weighs 4. Example: 10 entities of which 6 are items, 2
                    // hoppers and 5 tiles gives 20 + 12 + 0 + 8 + 5 = 45, which qualifies.
                    if (lagScore >= 30 || cEntities >= 20 || cHoppers >= 8 || cTiles >= HIGH_CHUNK_TILE_WARNING) {
                        // Chunk coordinate times 16 plus 8 is the middle block, so chunk -3 gives
                        // -48 + 8 = -40.
                        int centerX = (chunk.getX() << 4) + 8;
                        int centerZ = (chunk.getZ() << 4) + 8;
                        int centerY = 80;
                        try {
                            // One block above the highest block at the center, never below 64; if
                            // the lookup throws, 80 is kept.
                            centerY = Math.max(64, world.getHighestBlockYAt(centerX, centerZ) + 1);
                        } catch (Throwable ignored) {
                        }

                        String typeKey;
                        // The label is picked by first match, with hoppers first. Its thresholds
                        // differ from the qualifying ones, so a chunk that qualified through 8 or
                        // 9 hoppers alone can end up as "general".
                        if (cHoppers >= 10) {
                            typeKey = "health.lagmachine.type.hoppers";
                        } else if (cItems >= 20) {
                            typeKey = "health.lagmachine.type.items";
                        } else if (cContraptions >= 12) {
                            typeKey = "health.lagmachine.type.contraption";
                        } else if (cMobs >= 20) {
                            typeKey = "health.lagmachine.type.mobfarm";
                        } else if (cTiles >= HIGH_CHUNK_TILE_WARNING) {
                            typeKey = "health.lagmachine.type.tiles";
                        } else {
                            typeKey = "health.lagmachine.type.general";
                        }

                        hotspots.add(new ChunkHotspot(
                                world.getName(), chunk.getX(), chunk.getZ(),
                                centerX, centerY, centerZ,
                                cEntities, cItems, cMobs, cContraptions, cTiles, cHoppers,
                                lagScore, typeKey
                        ));
                    }
                }
            }
        }

        // Highest score first; List.sort is stable, so equal scores keep their scan order.
        hotspots.sort(Comparator.comparingInt(ChunkHotspot::lagScore).reversed());

        List<String> diagnosisReasons = new ArrayList<>();
        // Low TPS is flagged below 18.5, or when average MSPT exceeds 52, whichever happens.
        if (currentTps < 18.5 || avgMspt > 52.0) {
            diagnosisReasons.add(Lang.get("health.diagnosis.low-tps",
                    "tps", formatTpsPlain(currentTps),
                    "mspt", String.format(Locale.ROOT, "%.1f", avgMspt)));
        }
        // Spikes are reported only while 1-minute TPS is still at least 18.5, so they are named
        // when the TPS figure itself does not look low.
        if (maxMspt >= 85 && currentTps >= 18.5) {
            diagnosisReasons.add(Lang.get("health.diagnosis.tick-spikes", "max_mspt", String.valueOf(maxMspt)));
        }
        if (totalEntities >= 600) {
            diagnosisReasons.add(Lang.get("health.diagnosis.high-entities",
                    "entities", String.valueOf(totalEntities),
                    "mobs", String.valueOf(totalMobs)));
        }
        if (totalItems >= 150) {
            diagnosisReasons.add(Lang.get("health.diagnosis.high-items", "items", String.valueOf(totalItems)));
        }
        if (totalHoppers >= 150 || totalTiles >= 800) {
            diagnosisReasons.add(Lang.get("health.diagnosis.high-tiles",
                    "tiles", String.valueOf(totalTiles),
                    "hoppers", String.valueOf(totalHoppers)));
        }
        if (totalChunks >= 600) {
            diagnosisReasons.add(Lang.get("health.diagnosis.high-chunks", "chunks", String.valueOf(totalChunks)));
        }
        if (ramPercent >= 85) {
            diagnosisReasons.add(Lang.get("health.diagnosis.high-ram", "percent", String.valueOf(ramPercent)));
        }
        // Either load can trigger this line, but only the process CPU value is printed.
        if (processCpu >= 80.0 || systemCpu >= 90.0) {
            diagnosisReasons.add(Lang.get("health.diagnosis.high-cpu",
                    "cpu", String.format(Locale.ROOT, "%.1f", processCpu)));
        }
        // Index 0 holds the top score after sorting. The count placed in the message covers all
        // hotspots, not just those scoring 80 or more.
        if (!hotspots.isEmpty() && hotspots.get(0).lagScore() >= 80) {
            diagnosisReasons.add(Lang.get("health.diagnosis.lagmachine-suspected",
                    "count", String.valueOf(hotspots.size())));
        }

        String statusBadge;
        // Critical is checked first. Warning also applies whenever any diagnosis reason exists, so
        // 650 entities at 20 TPS still yields a warning.
        if (currentTps < 15.0 || avgMspt > 65.0 || ramPercent >= 95) {
            statusBadge = Lang.get("health.status.critical");
        } else if (currentTps < 19.0 || avgMspt > 48.0 || ramPercent >= 85 || !diagnosisReasons.isEmpty()) {
            statusBadge = Lang.get("health.status.warning");
        } else {
            statusBadge = Lang.get("health.status.excellent");
        }

        sender.sendMessage(Lang.get("health.header"));
        sender.sendMessage(Lang.get("health.overall-status", "status", statusBadge, "uptime", uptime));
        sender.sendMessage(Lang.get("health.tps-line",
                "tps_1m", formatTpsColored(tpsArr[0]),
                "tps_5m", formatTpsColored(tpsArr[1]),
                "tps_15m", formatTpsColored(tpsArr[2]),
                "mspt", String.format(Locale.ROOT, "%.1f", avgMspt),
                "max_mspt", String.valueOf(maxMspt)));
        sender.sendMessage(Lang.get("health.system-line",
                "cpu", String.format(Locale.ROOT, "%.1f", processCpu),
                "sys_cpu", String.format(Locale.ROOT, "%.1f", systemCpu),
                "used_mb", String.format(Locale.ROOT, "%.0f", usedMb),
                "max_mb", String.format(Locale.ROOT, "%.0f", maxMb),
                "ram_percent", String.valueOf(ramPercent)));
        sender.sendMessage(Lang.get("health.world-stats",
                "chunks", String.valueOf(totalChunks),
                "entities", String.valueOf(totalEntities),
                "items", String.valueOf(totalItems),
                "tiles", String.valueOf(totalTiles),
                "hoppers", String.valueOf(totalHoppers)));

        sender.sendMessage(Lang.get("health.diagnosis.header"));
        if (diagnosisReasons.isEmpty()) {
            sender.sendMessage(Lang.get("health.diagnosis.healthy"));
        } else {
            for (String reason : diagnosisReasons) {
                sender.sendMessage(reason);
            }
        }

        sender.sendMessage(Lang.get("health.lagmachine.header"));
        if (hotspots.isEmpty()) {
            sender.sendMessage(Lang.get("health.lagmachine.none"));
        } else {
            // Shows at most three entries, highest score first.
            int limit = Math.min(3, hotspots.size());
            for (int i = 0; i < limit; i++) {
                ChunkHotspot h = hotspots.get(i);
                String entryText = Lang.get("health.lagmachine.entry",
                        "index", String.valueOf(i + 1),
                        "world", h.worldName(),
                        "x", String.valueOf(h.centerX()),
                        "y", String.valueOf(h.centerY()),
                        "z", String.valueOf(h.centerZ()),
                        "type", Lang.get(h.reasonTypeKey()),
                        "entities", String.valueOf(h.totalEntities()),
                        "tiles", String.valueOf(h.tileEntities()),
                        "hoppers", String.valueOf(h.hoppers()),
                        "score", String.valueOf(h.lagScore()));

                // Players get a clickable button. Its command has five arguments and so matches
                // the teleport branch, landing the player one block above the hotspot's surface.
                // The console gets plain text.
                if (sender instanceof Player player) {
                    TextComponent lineComp = new TextComponent(entryText + " ");
                    TextComponent tpBtn = new TextComponent(Lang.get("health.lagmachine.tp-btn"));
                    tpBtn.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                            "/health tp " + h.worldName() + " " + h.centerX() + " " + h.centerY() + " " + h.centerZ()));
                    tpBtn.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                            new Text(Lang.get("health.lagmachine.tp-hover",
                                    "world", h.worldName(),
                                    "x", String.valueOf(h.centerX()),
                                    "y", String.valueOf(h.centerY()),
                                    "z", String.valueOf(h.centerZ())))));
                    lineComp.addExtra(tpBtn);
                    // Components need the spigot() sender; plain sendMessage takes only strings.
                    player.spigot().sendMessage(lineComp);
                } else {
                    sender.sendMessage(entryText);
                }
            }
        }

        sender.sendMessage(Lang.get("health.footer"));
        return true;
    }

    private String formatTpsPlain(double tps) {
        return String.format(Locale.ROOT, "%.1f", tps);
    }

    private String formatTpsColored(double tps) {
        // The legacy color codes give green at 19 or above, yellow from 15 to below 19, and red
        // below that, so 17.3 becomes "§e17.3".
        String color = tps >= 19.0 ? "§a" : tps >= 15.0 ? "§e" : "§c";
        return color + String.format(Locale.ROOT, "%.1f", tps);
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        // The command offers no tab completions.
        return Collections.emptyList();
    }
}
