/*
 * Measures server tick timing with a per-tick timer and reports TPS and milliseconds per tick.
 * start seeds two 100-slot ring buffers: TICKS holds wall-clock times and TICK_DURATIONS holds 50
 * ms per slot. start then schedules an instance to run every tick, and run writes the current time
 * and the gap since the previous tick into slot tickIndex mod 100. All state is static, so the
 * timer and every reader share one set of buffers. getTps and getRecentTps first ask the server
 * for its own figures by reflection and use the buffers only when both lookups fail.
 */
package de.ixvodor.backbone.util;

import de.ixvodor.backbone.Backbone;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

public class TpsTracker implements Runnable {

  private static final int TICK_HISTORY = 100;
  private static final long[] TICKS = new long[TICK_HISTORY];
  private static final long[] TICK_DURATIONS = new long[TICK_HISTORY];
  private static int tickIndex = 0;
  private static long lastTickTimestamp = 0;
  private static BukkitTask task;

  public static void start(Backbone plugin) {
    // Repeated calls are ignored while the timer is queued, so only one timer task ever feeds the
    // shared static buffers; a disable cancels it, and the next enable starts a new one.
    if (task != null && Bukkit.getScheduler().getPendingTasks().contains(task)) return;
    // Seeding every slot with the current time and 50 ms, the length of one tick at 20 TPS, keeps
    // readings neutral before real samples arrive.
    long now = System.currentTimeMillis();
    lastTickTimestamp = now;
    for (int i = 0; i < TICK_HISTORY; i++) {
      TICKS[i] = now;
      TICK_DURATIONS[i] = 50;
    }
    task = Bukkit.getScheduler().runTaskTimer(plugin, new TpsTracker(), 1L, 1L);
  }

  @Override
  public void run() {
    long now = System.currentTimeMillis();
    int idx = tickIndex % TICK_HISTORY;
    TICKS[idx] = now;
    // start sets lastTickTimestamp, so the first run measures the gap from scheduling to the first
    // tick; Math.max turns a backwards clock jump into 0 instead of a negative duration.
    if (lastTickTimestamp > 0) {
      TICK_DURATIONS[idx] = Math.max(0, now - lastTickTimestamp);
    }
    lastTickTimestamp = now;
    tickIndex++;
  }

  public static double getAverageMspt() {
    // Before 100 ticks, run has written only slots 0 to tickIndex - 1, so only those are averaged;
    // once the buffer is full, all 100 count in any order.
    int count = Math.min(tickIndex, TICK_HISTORY);
    if (count <= 0) return 50.0D;
    long sum = 0;
    for (int i = 0; i < count; i++) {
      sum += TICK_DURATIONS[i];
    }
    return (double) sum / (double) count;
  }

  public static long getMaxMspt() {
    int count = Math.min(tickIndex, TICK_HISTORY);
    if (count <= 0) return 50L;
    long max = 0;
    for (int i = 0; i < count; i++) {
      if (TICK_DURATIONS[i] > max) max = TICK_DURATIONS[i];
    }
    return max;
  }

  public static double[] getRecentTps() {
    try {
      // getTPS is looked up by reflection so this still runs where Bukkit lacks it; any failure
      // falls through to the next source, and each value is clamped to 0..20.
      Method m = Bukkit.class.getMethod("getTPS");
      double[] tps = (double[]) m.invoke(null);
      if (tps != null && tps.length >= 3) {
        return new double[]{
          Math.min(20.0D, Math.max(0.0D, tps[0])),
          Math.min(20.0D, Math.max(0.0D, tps[1])),
          Math.min(20.0D, Math.max(0.0D, tps[2]))
        };
      }
    } catch (Throwable ignored) {}

    try {
      Class<?> msClass = Class.forName("net.minecraft.server.MinecraftServer");
      Method getServer = msClass.getMethod("getServer");
      Object server = getServer.invoke(null);
      if (server != null) {
        Field f = server.getClass().getField("recentTps");
        double[] tps = (double[]) f.get(server);
        if (tps != null && tps.length >= 3) {
          return new double[]{
            Math.min(20.0D, Math.max(0.0D, tps[0])),
            Math.min(20.0D, Math.max(0.0D, tps[1])),
            Math.min(20.0D, Math.max(0.0D, tps[2]))
          };
        }
      }
    } catch (Throwable ignored) {}

    // getTps repeats both lookups and then falls back to the local buffers, so all three entries
    // hold the same value.
    double current = getTps();
    return new double[]{current, current, current};
  }

  public static double getTps() {
    try {
      Method m = Bukkit.class.getMethod("getTPS");
      double[] tps = (double[]) m.invoke(null);
      if (tps != null && tps.length > 0) {
        return Math.min(20.0D, Math.max(0.0D, tps[0]));
      }
    } catch (Throwable ignored) {}

    try {
      Class<?> msClass = Class.forName("net.minecraft.server.MinecraftServer");
      Method getServer = msClass.getMethod("getServer");
      Object server = getServer.invoke(null);
      if (server != null) {
        Field f = server.getClass().getField("recentTps");
        double[] tps = (double[]) f.get(server);
        if (tps != null && tps.length > 0) {
          return Math.min(20.0D, Math.max(0.0D, tps[0]));
        }
      }
    } catch (Throwable ignored) {}

    if (tickIndex < 20) return 20.0D;
    int count = Math.min(tickIndex, TICK_HISTORY);
    // target is the newest sample and oldest is the first in the window; for example, tickIndex
    // 150 gives count 100, target 49 and oldest 50, the slot just after the newest.
    int target = (tickIndex - 1) % TICK_HISTORY;
    int oldest = (tickIndex - count) % TICK_HISTORY;
    long elapsed = TICKS[target] - TICKS[oldest];
    if (elapsed <= 0) return 20.0D;
    // count samples span count - 1 ticks. Example: count 100 and elapsed 4950 ms give
    // 99 / 4950 * 1000 = 20.0.
    double tps = (double) (count - 1) / (double) elapsed * 1000.0D;
    return Math.min(20.0D, Math.max(0.0D, tps));
  }
}
