package de.ixvodor.backbone.events.player;

import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.locations.SpawnManager;

import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * The world itself keeps only the block position of a stored spawn; this puts a respawning player
 * at the exact stored location, facing the stored way.
 */
public class RespawnEvent implements Listener {

    @EventHandler(priority = EventPriority.NORMAL)
    public void onRespawn(PlayerRespawnEvent event) {
        if (!DataManager.getConfigBoolean("spawn.enabled")) return;
        // A bed or respawn anchor the player set wins over the world spawn.
        if (event.isBedSpawn() || event.isAnchorSpawn()) return;

        // The world the server chose for the respawn, which need not be the one the player died in.
        World world = event.getRespawnLocation().getWorld();
        if (SpawnManager.hasWorldSpawn(world)) {
            event.setRespawnLocation(SpawnManager.getWorldSpawn(world));
        }
    }
}
