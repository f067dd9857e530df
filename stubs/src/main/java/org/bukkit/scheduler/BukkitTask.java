// Stand-in for the Bukkit API (Backbone's stand-in server): a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
