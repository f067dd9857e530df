// Stand-in for the Bukkit API (Backbone's stand-in server): tasks run on the main thread by tick; standin.StandInScheduler implements it.
package org.bukkit.scheduler;

import java.util.List;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    // Runs on the next tick.
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    List<BukkitTask> getPendingTasks();
}
