/*
 * Flips a player's hidden state through FlyCommand.toggle, which picks the target, checks
 * backbone.hide and backbone.hide.others and sends the hide messages.
 */
package de.ixvodor.backbone.commands.gamemode;

import de.ixvodor.backbone.util.HideManager;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jspecify.annotations.NonNull;

/**
 * /hide [player]: hides the player from others or shows them again. Naming a player needs
 * backbone.hide.others.
 */
public class HideCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        return FlyCommand.toggle(sender, args, "hide", target -> {
            // A hidden player becomes shown and the reply says disabled; a shown one becomes
            // hidden and it says enabled.
            boolean enable = !HideManager.isHidden(target);
            HideManager.setHidden(target, enable);
            return enable;
        });
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        // Names are offered only to holders of both nodes.
        return CreativeCommand.completePlayers(sender, args, "backbone.hide", "backbone.hide.others");
    }
}
