// Backbone's stand-in server: the tick-driven scheduler; tasks run on the main thread at the tick they are due.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Keeps every pending task in one list, and each call to tick runs the due ones in order of due
 * tick, then of creation.
 */
public class StandInScheduler implements BukkitScheduler {
    private final class Task implements BukkitTask {
        final long id = ++lastId;
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        final long created = currentTick;
        long due;

        Task(Plugin plugin, Runnable runnable, long delay, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period;
            this.due = currentTick + Math.max(0, delay);
        }

        @Override
        public void cancel() {
            synchronized (StandInScheduler.this) {
                tasks.remove(this);
            }
        }
    }

    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private long lastId;

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task t = new Task(plugin, task, delay, period);
        tasks.add(t);
        return t;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // CraftBukkit turns a period of 0 into 1 but makes a negative period a one-shot task; here
        // every period below 1 repeats each tick.
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    @Override
    public synchronized List<BukkitTask> getPendingTasks() {
        return new ArrayList<>(tasks);
    }

    synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> t.plugin == plugin);
    }

    // Like Bukkit, a task scheduled during a tick (or with delay 0) runs at the next one, never the same.
    void tick() {
        List<Task> due;
        synchronized (this) {
            currentTick++;
            due = tasks.stream().filter(t -> t.created < currentTick && t.due <= currentTick)
                    .sorted(Comparator.comparingLong((Task t) -> t.due).thenComparingLong(t -> t.id)).toList();
        }
        for (Task t : due) {
            synchronized (this) {
                if (!tasks.contains(t)) continue;
            }
            try {
                t.runnable.run();
            } catch (Throwable ex) {
                server.logError("Task #" + t.id + " for " + t.plugin.getName() + " generated an exception", ex);
            }
            synchronized (this) {
                if (t.period > 0 && tasks.contains(t)) t.due = currentTick + t.period;
                else tasks.remove(t);
            }
        }
    }
}
