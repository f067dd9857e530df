/*
 * Teleports a player to the spawn of the world they just entered, when that world is set to
 * spawn-on-join and has a spawn location. Despite the join in its name, it reacts to world
 * changes, not server joins.
 */
package de.ixvodor.backbone.events.player;

import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.locations.SpawnManager;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;

public class WorldSpawnJoinEvent implements Listener {

    @EventHandler(priority = EventPriority.NORMAL)
    public void onWorldChange(PlayerChangedWorldEvent event) {
        // A missing spawn.enabled key counts as enabled; only an explicit false turns the teleport
        // off.
        if (DataManager.getConfig().contains("spawn.enabled")
                && !DataManager.getConfigBoolean("spawn.enabled")) {
            return;
        }

        Player player = event.getPlayer();
        // When this event fires the player is already in the new world, so getWorld returns the
        // destination.
        World newWorld = player.getWorld();

        if (SpawnManager.isSpawnOnJoin(newWorld)) {
            Location target = SpawnManager.getWorldSpawn(newWorld);
            if (target != null) {
                player.teleport(target);
            }
        }
    }
}
