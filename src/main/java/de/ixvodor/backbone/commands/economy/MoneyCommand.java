/*
 * Handles the /money command. With no arguments it shows the sender's own balance. A first
 * argument of give/add, take/remove or set goes to a handler, and any other first argument is
 * treated as a player name whose balance is shown. Each handler runs the same sequence:
 * permission, argument count, target lookup through PlayerResolver, amount parsing through
 * parseAmount, then an EconomyManager update and messages to the sender and, if online, the
 * target. Tab completion follows the same argument positions.
 */
package de.ixvodor.backbone.commands.economy;

import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.PlayerResolver;
import de.ixvodor.backbone.util.economy.EconomyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

/**
 * Command executor and tab completer for advanced economy management.
 *
 * <p>Supports viewing self-balance, viewing other player balances,
 * giving, taking, and setting specific amounts.</p>
 */
public class MoneyCommand implements CommandExecutor, TabCompleter {

    /**
     * Executes the {@code /money} command.
     *
     * @param sender the command sender
     * @param command the command object
     * @param label the command label
     * @param args command arguments
     * @return always {@code true}
     */
    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        // The base permission gates every path, sub-commands included, so a sender holding
        // backbone.money.give but not backbone.money still gets the no-permission message.
        if (!sender.hasPermission("backbone.money")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.money"));
            return true;
        }

        // No args → Show self balance
        if (args.length == 0) {
            if (sender instanceof Player player) {
                double bal = EconomyManager.getBalance(player.getUniqueId());
                player.sendMessage(Lang.getPrefix() + Lang.get("money.balance-self", "balance", EconomyManager.format(bal)));
                return true;
            } else {
                // The console has no balance of its own, so it gets a usage hint instead.
                sender.sendMessage(Lang.getPrefix() + Lang.get("money.usage-console", "label", label));
                return true;
            }
        }

        // Lower-casing makes sub-command names case-insensitive, so "GIVE" and "Give" both reach
        // handleGive; the unchanged args[0] is still what the player lookup below receives.
        String firstArg = args[0].toLowerCase();

        // Sub-commands
        if (firstArg.equals("give") || firstArg.equals("add")) {
            return handleGive(sender, label, args);
        }
        if (firstArg.equals("take") || firstArg.equals("remove")) {
            return handleTake(sender, label, args);
        }
        if (firstArg.equals("set")) {
            return handleSet(sender, label, args);
        }

        // Not a sub-command → Must be a player name to look up balance
        if (!sender.hasPermission("backbone.money.others")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.money.others"));
            return true;
        }

        // A player literally named give, add, take, remove or set can't be looked up this way,
        // because those words are matched as sub-commands first. A null from the resolver is
        // reported using the name as typed.
        UUID targetUuid = PlayerResolver.resolveUuid(args[0]);
        if (targetUuid == null) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-not-found", "player", args[0]));
            return true;
        }

        // The shown name comes from the resolved UUID rather than args[0], so the message uses the
        // resolver's spelling of the name.
        String targetName = PlayerResolver.getPlayerName(targetUuid);
        double bal = EconomyManager.getBalance(targetUuid);
        sender.sendMessage(Lang.getPrefix() + Lang.get("money.balance-other", "player", targetName, "balance", EconomyManager.format(bal)));
        return true;
    }

    /**
     * Adds a positive amount to the target; args are expected as subcommand, player, amount, and
     * anything after the amount is ignored.
     */
    private boolean handleGive(CommandSender sender, String label, String[] args) {
        if (!sender.hasPermission("backbone.money.give")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.money.give"));
            return true;
        }
        // args[0] is the sub-command, so fewer than three entries means the player or the amount
        // is missing.
        if (args.length < 3) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("money.usage-give", "label", label));
            return true;
        }

        UUID targetUuid = PlayerResolver.resolveUuid(args[1]);
        if (targetUuid == null) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-not-found", "player", args[1]));
            return true;
        }

        double amount = parseAmount(args[2]);
        // The -2 marker is checked before the sign test; otherwise an over-limit value would fall
        // into the generic positive-amount message.
        if (amount == -2) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("money.amount-too-large"));
            return true;
        }
        // This branch catches the -1 marker and zero, including input that rounds to zero, such as
        // 0.004.
        if (amount <= 0) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("money.invalid-positive-amount"));
            return true;
        }

        // A false result from addBalance is shown as an amount-too-large error, and no
        // confirmation is sent.
        boolean success = EconomyManager.addBalance(targetUuid, amount);
        if (!success) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("money.amount-too-large"));
            return true;
        }

        String targetName = PlayerResolver.getPlayerName(targetUuid);
        String formatted = EconomyManager.format(amount);
        sender.sendMessage(Lang.getPrefix() + Lang.get("money.give-sender", "player", targetName, "amount", formatted));

        // Bukkit.getPlayer returns null for offline players, so an offline target's balance still
        // changes but no message reaches them.
        Player target = Bukkit.getPlayer(targetUuid);
        if (target != null && target.isOnline()) {
            target.sendMessage(Lang.getPrefix() + Lang.get("money.give-target", "amount", formatted));
        }
        return true;
    }

    /**
     * Subtracts a positive amount from the target, with the result clamped at zero.
     */
    private boolean handleTake(CommandSender sender, String label, String[] args) {
        if (!sender.hasPermission("backbone.money.take")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.money.take"));
            return true;
        }
        if (args.length < 3) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("money.usage-take", "label", label));
            return true;
        }

        UUID targetUuid = PlayerResolver.resolveUuid(args[1]);
        if (targetUuid == null) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-not-found", "player", args[1]));
            return true;
        }

        double amount = parseAmount(args[2]);
        if (amount == -2) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("money.amount-too-large"));
            return true;
        }
        if (amount <= 0) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("money.invalid-positive-amount"));
            return true;
        }

        // Take ensures balance does not go below zero
        double newBal = Math.max(0, EconomyManager.getBalance(targetUuid) - amount);
        // The messages below report the requested amount, not the amount actually removed: taking
        // 50 from a balance of 30 leaves 0 and reports 50.
        EconomyManager.setBalance(targetUuid, newBal);

        String targetName = PlayerResolver.getPlayerName(targetUuid);
        String formatted = EconomyManager.format(amount);
        sender.sendMessage(Lang.getPrefix() + Lang.get("money.take-sender", "player", targetName, "amount", formatted));

        Player target = Bukkit.getPlayer(targetUuid);
        if (target != null && target.isOnline()) {
            target.sendMessage(Lang.getPrefix() + Lang.get("money.take-target", "amount", formatted));
        }
        return true;
    }

    /**
     * Overwrites the target's balance with the parsed amount instead of adjusting it.
     */
    private boolean handleSet(CommandSender sender, String label, String[] args) {
        if (!sender.hasPermission("backbone.money.set")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.money.set"));
            return true;
        }
        if (args.length < 3) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("money.usage-set", "label", label));
            return true;
        }

        UUID targetUuid = PlayerResolver.resolveUuid(args[1]);
        if (targetUuid == null) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-not-found", "player", args[1]));
            return true;
        }

        double amount = parseAmount(args[2]);
        if (amount == -2) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("money.amount-too-large"));
            return true;
        }
        // Unlike give and take, zero passes here, so set can empty an account. The -1 marker from
        // unparseable input also lands on this branch and is reported as a negative amount.
        if (amount < 0) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("money.negative-amount"));
            return true;
        }

        EconomyManager.setBalance(targetUuid, amount);
        String targetName = PlayerResolver.getPlayerName(targetUuid);
        String formatted = EconomyManager.format(amount);
        sender.sendMessage(Lang.getPrefix() + Lang.get("money.set-sender", "player", targetName, "balance", formatted));

        Player target = Bukkit.getPlayer(targetUuid);
        if (target != null && target.isOnline()) {
            target.sendMessage(Lang.getPrefix() + Lang.get("money.set-target", "balance", formatted));
        }
        return true;
    }

    /**
     * Parses a string amount into a validated, rounded double.
     * Returns -2 if the amount exceeds the sanity limit (1 trillion).
     */
    private double parseAmount(String input) {
        // Returns -1 for blank, unparseable, negative or non-finite input and -2 above the limit.
        // Both are negative, so every caller's sign check rejects them.
        if (input == null || input.isBlank()) return -1;
        try {
            // Commas become dots, so "12,5" parses as 12.5.
            double val = Double.parseDouble(input.replace(",", "."));
            // Double.parseDouble accepts text such as "NaN" and "Infinity", so those are turned
            // away here.
            if (!Double.isFinite(val)) return -1;
            // Negative input gives -1, so a value such as -2 is never read as the -2 marker. The
            // limit applies to the raw value before rounding.
            if (val < 0) return -1;
            if (val > EconomyManager.MAX_BALANCE) return -2;
            // Rounds to two decimals: 7.129 becomes 712.9, rounds to 713, and is returned as 7.13.
            return Math.round(val * 100.0) / 100.0;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Provides tab completion for /money sub-commands and player names.
     */
    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        // Without the base permission nothing is suggested, matching onCommand.
        if (!sender.hasPermission("backbone.money")) {
            return List.of();
        }

        List<String> completions = new ArrayList<>();

        // For the first argument, each sub-command name is offered only to senders holding its
        // permission, and known player names only with backbone.money.others; matching is a
        // case-insensitive prefix test.
        if (args.length == 1) {
            String current = args[0].toLowerCase();

            if (sender.hasPermission("backbone.money.give") && "give".startsWith(current)) {
                completions.add("give");
            }
            if (sender.hasPermission("backbone.money.take") && "take".startsWith(current)) {
                completions.add("take");
            }
            if (sender.hasPermission("backbone.money.set") && "set".startsWith(current)) {
                completions.add("set");
            }
            if (sender.hasPermission("backbone.money.others")) {
                for (String name : PlayerResolver.getAllKnownPlayerNames()) {
                    if (name.toLowerCase().startsWith(current)) {
                        completions.add(name);
                    }
                }
            }
        } else if (args.length == 2) {
            // For the second argument, player names are offered after give, take or set without
            // checking that sub-command's permission; the aliases add and remove get no
            // suggestions.
            String sub = args[0].toLowerCase();
            if (sub.equals("give") || sub.equals("take") || sub.equals("set")) {
                String current = args[1].toLowerCase();
                for (String name : PlayerResolver.getAllKnownPlayerNames()) {
                    if (name.toLowerCase().startsWith(current)) {
                        completions.add(name);
                    }
                }
            }
        } else if (args.length == 3) {
            String sub = args[0].toLowerCase();
            if (sub.equals("give") || sub.equals("take") || sub.equals("set")) {
                // For the third argument, fixed sample amounts are offered whatever has been typed
                // so far.
                completions.add("100");
                completions.add("500");
                completions.add("1000");
            }
        }

        return completions;
    }
}
