// Stand-in for the Bukkit API (Backbone's stand-in server): an event whose action a handler can stop.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
}
