// Stand-in for the Bukkit API (Backbone's stand-in server): the command map; plug-ins reach knownCommands by reflection.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Unlike Bukkit, a command's name never takes over a bare label another command already holds as
 * an alias, and an exception thrown by execute reaches the caller as it is instead of wrapped in a
 * CommandException.
 */
public class SimpleCommandMap implements CommandMap {
    protected final Map<String, Command> knownCommands = new HashMap<>();

    // The name and aliases are taken only when free; "prefix:label" always points to the command.
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        boolean registered = false;
        List<String> labels = new ArrayList<>();
        labels.add(command.getName());
        labels.addAll(command.getAliases());
        for (String l : labels) {
            String label = l.toLowerCase(Locale.ROOT).trim();
            knownCommands.put(prefix + ":" + label, command);
            if (knownCommands.putIfAbsent(label, command) == null && label.equalsIgnoreCase(command.getName())) registered = true;
        }
        command.register(this);
        return registered;
    }

    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }

    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        if (args.length == 0) return false;
        String label = args[0].toLowerCase(Locale.ROOT);
        Command target = getCommand(label);
        if (target == null) return false;
        target.execute(sender, label, Arrays.copyOfRange(args, 1, args.length));
        return true;
    }

    // Without a space the labels are completed, otherwise the command's own completion runs.
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        int space = commandLine.indexOf(' ');
        if (space == -1) {
            List<String> labels = new ArrayList<>();
            String prefix = commandLine.toLowerCase(Locale.ROOT);
            knownCommands.forEach((label, c) -> {
                if (label.startsWith(prefix) && c.testPermissionSilent(sender)) labels.add(label);
            });
            labels.sort(String.CASE_INSENSITIVE_ORDER);
            return labels;
        }
        String label = commandLine.substring(0, space);
        Command target = getCommand(label);
        if (target == null || !target.testPermissionSilent(sender)) return null;
        return target.tabComplete(sender, label, commandLine.substring(space + 1).split(" ", -1));
    }
}
