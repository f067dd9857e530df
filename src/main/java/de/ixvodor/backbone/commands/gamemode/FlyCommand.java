package de.ixvodor.backbone.commands.gamemode;

import de.ixvodor.backbone.util.Lang;

import java.util.List;
import java.util.function.Predicate;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

/**
 * /fly [player]: toggles whether the player may fly. Naming a player needs backbone.fly.others.
 */
public class FlyCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        return toggle(sender, args, "fly", target -> {
            boolean enable = !target.getAllowFlight();
            target.setAllowFlight(enable);
            // A player who is in the air when flight is taken away falls instead of hovering on.
            if (!enable) target.setFlying(false);
            return enable;
        });
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        return CreativeCommand.completePlayers(sender, args, "backbone.fly", "backbone.fly.others");
    }

    /**
     * Shared with /hide: name is the command's node ("backbone.<name>", ".others" to name a player)
     * and language key prefix; flip switches the target and returns the new state.
     */
    static boolean toggle(CommandSender sender, String[] args, String name, Predicate<Player> flip) {
        Player target = CreativeCommand.target(sender, args, "backbone." + name, "backbone." + name + ".others");
        if (target == null) return true;

        String state = flip.test(target) ? Lang.get("common.enabled") : Lang.get("common.disabled");
        if (target.equals(sender)) {
            target.sendMessage(Lang.getPrefix() + Lang.get(name + ".changed-self", "state", state));
        } else {
            target.sendMessage(Lang.getPrefix() + Lang.get(name + ".changed-target", "sender", sender.getName(), "state", state));
            sender.sendMessage(Lang.getPrefix() + Lang.get(name + ".changed-sender", "player", target.getName(), "state", state));
        }
        return true;
    }
}
