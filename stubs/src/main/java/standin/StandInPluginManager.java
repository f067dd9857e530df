// Backbone's stand-in server: the plug-in list and @EventHandler dispatch by priority.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps the enabled plug-ins and one priority-sorted handler list, which callEvent walks for every
 * event, matching handlers by parameter type. Unlike Bukkit, enabling and disabling fire no
 * PluginEnableEvent or PluginDisableEvent. callEvent also skips Bukkit's check that throws when an
 * asynchronous event is fired on the main thread, or a synchronous one off it.
 */
public class StandInPluginManager implements PluginManager {
    private record Handler(Listener listener, Method method, Class<?> type, EventPriority priority, boolean ignoreCancelled, Plugin plugin) {
    }

    private final StandInServer server;
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    // Kept sorted LOWEST..MONITOR, registration order within a priority.
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    @Override
    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException here; this throws IllegalStateException, so
        // code that catches the former will not see it.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.isBridge() || m.isSynthetic() || m.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            int at = 0;
            while (at < handlers.size() && handlers.get(at).priority().compareTo(eh.priority()) <= 0) at++;
            handlers.add(at, new Handler(listener, m, m.getParameterTypes()[0], eh.priority(), eh.ignoreCancelled(), plugin));
        }
    }

    // A failing handler is reported with its stack trace and the others still run.
    public void callEvent(Event event) {
        for (Handler h : handlers) {
            if (!h.type().isInstance(event)) continue;
            if (h.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException ex) {
                server.logError("Could not pass event " + event.getClass().getSimpleName() + " to " + h.plugin().getName(), ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public Plugin getPlugin(String name) {
        for (JavaPlugin p : plugins) if (p.getName().equals(name)) return p;
        return null;
    }

    // Like Bukkit, a failing onEnable is reported and the plug-in stays in the list.
    void enablePlugin(JavaPlugin plugin) {
        plugins.add(plugin);
        try {
            plugin.setEnabled(true);
        } catch (Throwable ex) {
            server.logError("Error occurred while enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion(), ex);
        }
    }

    // Last enabled first; their tasks, services and listeners go with them.
    void disableAll() {
        List<JavaPlugin> reversed = new ArrayList<>(plugins);
        Collections.reverse(reversed);
        for (JavaPlugin p : reversed) {
            if (!p.isEnabled()) continue;
            try {
                p.setEnabled(false);
            } catch (Throwable ex) {
                server.logError("Error occurred while disabling " + p.getName(), ex);
            }
            server.getScheduler().cancelTasks(p);
            server.getServicesManager().unregisterAll(p);
            handlers.removeIf(h -> h.plugin() == p);
        }
    }
}
