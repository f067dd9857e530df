// Stand-in for the Bukkit API (Backbone's stand-in server): a command declared in a plugin.yml.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!owningPlugin.isEnabled()) {
            // Bukkit throws CommandException here and names the plugin by its full description
            // name.
            throw new IllegalStateException("Cannot execute command '" + commandLabel + "' in plugin "
                    + owningPlugin.getName() + " - plugin is disabled.");
        }
        if (!testPermission(sender)) return true;
        // A command without executor behaves like Bukkit's default (the plugin), which returns false.
        boolean success = executor != null && executor.onCommand(sender, this, commandLabel, args);
        if (!success && !usageMessage.isEmpty()) {
            for (String line : usageMessage.replace("<command>", commandLabel).split("\n")) sender.sendMessage(line);
        }
        return success;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> result = null;
        // A completer's null goes straight to the default list; Bukkit first tries a TabCompleter
        // executor.
        if (completer != null) result = completer.onTabComplete(sender, this, alias, args);
        else if (executor instanceof TabCompleter tc) result = tc.onTabComplete(sender, this, alias, args);
        return result != null ? result : super.tabComplete(sender, alias, args);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public Plugin getPlugin() {
        return owningPlugin;
    }
}
