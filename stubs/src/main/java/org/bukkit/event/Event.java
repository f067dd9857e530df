// Stand-in for the Bukkit API (Backbone's stand-in server): base of all events (dispatch is by class, no HandlerList).
package org.bukkit.event;

public abstract class Event {
}
