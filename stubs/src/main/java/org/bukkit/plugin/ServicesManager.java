// Stand-in for the Bukkit API (Backbone's stand-in server): service providers by type, highest priority first (Vault's economy, permission and chat).
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps providers per service ordered by priority, each new one placed after those of equal or
 * higher priority, so getRegistrations gives the highest first.
 */
public class ServicesManager {
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new LinkedHashMap<>();

    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        List<RegisteredServiceProvider<?>> list = providers.computeIfAbsent(service, k -> new ArrayList<>());
        int at = 0;
        // After every provider of the same or a higher priority.
        while (at < list.size() && list.get(at).getPriority().compareTo(priority) >= 0) at++;
        list.add(at, new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    public synchronized void unregister(Class<?> service, Object provider) {
        List<RegisteredServiceProvider<?>> list = providers.get(service);
        if (list != null) list.removeIf(r -> r.getProvider() == provider);
    }

    public synchronized void unregisterAll(Plugin plugin) {
        providers.values().forEach(list -> list.removeIf(r -> r.getPlugin() == plugin));
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<RegisteredServiceProvider<T>> getRegistrations(Class<T> service) {
        List<RegisteredServiceProvider<T>> result = new ArrayList<>();
        for (RegisteredServiceProvider<?> r : providers.getOrDefault(service, List.of())) result.add((RegisteredServiceProvider<T>) r);
        return result;
    }
}
