package de.ixvodor.backbone.util;

import de.ixvodor.backbone.Backbone;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * Trades memory for speed through DataManager's file cache. The mode (config performance.ram-mode)
 * decides how often cached files are saved and evicted in the background: FAST keeps them, BALANCED
 * evicts the per-player and location files now and then, LIGHT empties the whole cache often.
 */
public class RamManager {

    public enum RamMode { FAST, BALANCED, LIGHT }

    public record CompactionResult(int filesOffloaded, double beforeMb, double afterMb, double savedMb, long durationMs) {}

    private static final String CONFIG_KEY = "performance.ram-mode";
    private static final long TICKS_PER_MINUTE = 20L * 60L;
    private static final long BALANCED_INTERVAL = 10L * TICKS_PER_MINUTE;
    private static final long LIGHT_INTERVAL = 3L * TICKS_PER_MINUTE;

    private static Backbone plugin;
    private static BukkitTask compactTask;

    public static void init(Backbone pluginInstance) {
        plugin = pluginInstance;
        applyMode();
    }

    public static void shutdown() {
        cancelTask();
        plugin = null;
    }

    /** An unknown or missing value counts as BALANCED, the default. */
    public static RamMode getMode() {
        String value = DataManager.getConfigString(CONFIG_KEY);
        if (value == null) return RamMode.BALANCED;
        try {
            return RamMode.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return RamMode.BALANCED;
        }
    }

    public static void setMode(RamMode mode) {
        if (mode == null) return;
        DataManager.setConfig(CONFIG_KEY, mode.name());
        applyMode();
    }

    /** Replaces the background task with the one the current mode implies. */
    public static synchronized void applyMode() {
        cancelTask();
        if (plugin == null) return;
        switch (getMode()) {
            // FAST keeps everything cached; only /compact evicts.
            case FAST -> { }
            case BALANCED -> compactTask = Bukkit.getScheduler().runTaskTimer(plugin,
                    () -> DataManager.compactCache(false), BALANCED_INTERVAL, BALANCED_INTERVAL);
            case LIGHT -> compactTask = Bukkit.getScheduler().runTaskTimer(plugin,
                    () -> DataManager.compactCache(true), LIGHT_INTERVAL, LIGHT_INTERVAL);
        }
    }

    /**
     * Saves and evicts cached files, then asks for a garbage collection so the heap figures show
     * what the eviction freed. Only run on demand (/compact), never by the timer.
     */
    public static CompactionResult executeCompact(boolean aggressive) {
        long start = System.currentTimeMillis();
        double before = usedMb();
        int files = DataManager.compactCache(aggressive);
        System.gc();
        double after = usedMb();
        return new CompactionResult(files, before, after, Math.max(0.0, before - after), System.currentTimeMillis() - start);
    }

    private static double usedMb() {
        Runtime rt = Runtime.getRuntime();
        return (rt.totalMemory() - rt.freeMemory()) / 1048576.0;
    }

    private static synchronized void cancelTask() {
        if (compactTask != null) {
            compactTask.cancel();
            compactTask = null;
        }
    }
}
