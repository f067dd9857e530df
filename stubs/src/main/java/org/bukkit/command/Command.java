// Stand-in for the Bukkit API (Backbone's stand-in server): a command with name, aliases, usage and permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class Command {
    private final String name;
    private List<String> aliases = new ArrayList<>();
    private CommandMap commandMap;
    protected String usageMessage = "/<command>";
    private String permission;

    protected Command(String name) {
        this.name = name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    // Without a completer Bukkit offers the names of the online players the sender can see.
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> names = new ArrayList<>();
        if (args.length == 0) return names;
        String last = args[args.length - 1].toLowerCase(Locale.ROOT);
        Player viewer = sender instanceof Player p ? p : null;
        for (Player p : Bukkit.getOnlinePlayers()) {
            if ((viewer == null || viewer.canSee(p)) && p.getName().toLowerCase(Locale.ROOT).startsWith(last)) names.add(p.getName());
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
    }

    public void setUsage(String usage) {
        this.usageMessage = usage;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    // Like Bukkit: a command belongs to at most one map; registering again with the same map succeeds.
    public boolean register(CommandMap map) {
        if (commandMap != null && commandMap != map) return false;
        commandMap = map;
        return true;
    }

    // Any of the ';'-separated permissions is enough.
    public boolean testPermissionSilent(CommandSender target) {
        if (permission == null || permission.isEmpty()) return true;
        for (String p : permission.split(";")) {
            if (target.hasPermission(p)) return true;
        }
        return false;
    }

    public boolean testPermission(CommandSender target) {
        if (testPermissionSilent(target)) return true;
        target.sendMessage("§cI'm sorry, but you do not have permission to perform this command. "
                + "Please contact the server administrators if you believe that this is in error.");
        return false;
    }
}
