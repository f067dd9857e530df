package de.ixvodor.backbone.commands.world;

import de.ixvodor.backbone.util.Lang;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

/**
 * /day, /night, /sunrise, /sunset: set the time of the sender's world. The console names the world.
 */
public class TimeCommand implements CommandExecutor, TabCompleter {

    /**
     * Vanilla world ticks: a day has 24000, tick 0 is 6:00 in the morning.
     */
    public enum TimeType {
        DAY(1000L, "time.day"),
        NIGHT(13000L, "time.night"),
        SUNRISE(23000L, "time.sunrise"),
        SUNSET(12000L, "time.sunset");

        private final long ticks;
        private final String langKey;

        TimeType(long ticks, String langKey) {
            this.ticks = ticks;
            this.langKey = langKey;
        }
    }

    private final TimeType type;

    public TimeCommand(TimeType type) {
        this.type = type;
    }

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.time")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.time"));
            return true;
        }

        World world = targetWorld(sender, label, args);
        if (world == null) return true;

        world.setTime(type.ticks);
        sender.sendMessage(Lang.getPrefix() + Lang.get("time.set", "time", Lang.get(type.langKey), "world", world.getName()));
        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.time")) return List.of();
        return worldNames(sender, args);
    }

    /**
     * A player acts on the world they stand in; any other sender names one. Null means a reply has
     * already been sent.
     */
    static World targetWorld(CommandSender sender, String label, String[] args) {
        if (sender instanceof Player player) return player.getWorld();
        if (args.length < 1) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.world-usage", "label", label));
            return null;
        }
        World world = Bukkit.getWorld(args[0]);
        if (world == null) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.world-not-found", "world", args[0]));
        }
        return world;
    }

    /**
     * World names for the console form only, since players take no argument.
     */
    static List<String> worldNames(CommandSender sender, String[] args) {
        if (sender instanceof Player || args.length != 1) return List.of();
        List<String> names = new ArrayList<>();
        for (World world : Bukkit.getWorlds()) {
            if (world.getName().toLowerCase().startsWith(args[0].toLowerCase())) names.add(world.getName());
        }
        return names;
    }
}
