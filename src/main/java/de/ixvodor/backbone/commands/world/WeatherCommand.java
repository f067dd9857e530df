/*
 * Sets the rain and thunder of one world to the preset held by this instance's WeatherType;
 * TimeCommand supplies the world, so a player acts on their own world and the console must name
 * one, and its world-name completion is reused.
 */
package de.ixvodor.backbone.commands.world;

import de.ixvodor.backbone.util.Lang;

import java.util.List;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jspecify.annotations.NonNull;

/**
 * /sun, /rain, /storm: set the weather of the sender's world. The console names the world.
 */
public class WeatherCommand implements CommandExecutor, TabCompleter {

    /**
     * Thunder only shows while it also rains, so a storm sets both.
     */
    public enum WeatherType {
        /**
         * SUN clears both flags, ending any storm.
         */
        SUN(false, false, "weather.sun"),
        RAIN(true, false, "weather.rain"),
        STORM(true, true, "weather.storm");

        private final boolean storm;
        private final boolean thunder;
        private final String langKey;

        WeatherType(boolean storm, boolean thunder, String langKey) {
            this.storm = storm;
            this.thunder = thunder;
            this.langKey = langKey;
        }
    }

    private final WeatherType type;

    public WeatherCommand(WeatherType type) {
        this.type = type;
    }

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.weather")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.weather"));
            return true;
        }

        // Null means targetWorld has already replied with usage or world-not-found.
        World world = TimeCommand.targetWorld(sender, label, args);
        if (world == null) return true;

        // Both flags are written every time, so going from STORM to RAIN switches the thunder off.
        world.setStorm(type.storm);
        world.setThundering(type.thunder);
        // The preset's name comes from the language file through langKey before filling
        // weather.set.
        sender.sendMessage(Lang.getPrefix() + Lang.get("weather.set", "weather", Lang.get(type.langKey), "world", world.getName()));
        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.weather")) return List.of();
        // Players get no names, as they take no argument.
        return TimeCommand.worldNames(sender, args);
    }
}
