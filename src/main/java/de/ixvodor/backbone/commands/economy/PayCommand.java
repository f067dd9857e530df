/*
 * Handles /pay, which moves money from the sending player to another player, online or offline.
 * onCommand checks in order: permission, a player sender, argument count, target lookup,
 * self-payment, amount parsing and limits, and the sender's funds. Only then does it call
 * EconomyManager.transfer, and it messages the sender and, if online, the recipient. Tab
 * completion offers visible online players and sample amounts.
 */
package de.ixvodor.backbone.commands.economy;

import de.ixvodor.backbone.util.HideManager;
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
 * Command executor and tab completer for peer-to-peer transfers.
 *
 * <p>Allows players to send coins to one another online or offline.</p>
 */
public class PayCommand implements CommandExecutor, TabCompleter {

    /**
     * Executes the {@code /pay} command.
     *
     * @param sender the command sender
     * @param command the command object
     * @param label the command label
     * @param args command arguments
     * @return always {@code true}
     */
    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.pay")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.pay"));
            return true;
        }

        // Only a player has a balance to pay from, so the console and other senders are refused.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
            return true;
        }

        if (args.length < 2) {
            player.sendMessage(Lang.getPrefix() + Lang.get("pay.usage", "label", label));
            return true;
        }

        UUID targetUuid = PlayerResolver.resolveUuid(args[0]);
        if (targetUuid == null) {
            player.sendMessage(Lang.getPrefix() + Lang.get("common.player-not-found", "player", args[0]));
            return true;
        }

        // Comparing UUIDs rather than names catches self-payment whatever spelling or case was
        // typed.
        if (player.getUniqueId().equals(targetUuid)) {
            player.sendMessage(Lang.getPrefix() + Lang.get("pay.self-error"));
            return true;
        }

        double amount;
        try {
            // Commas become dots, so "2,5" means 2.5.
            amount = Double.parseDouble(args[1].replace(",", "."));
        } catch (NumberFormatException e) {
            player.sendMessage(Lang.getPrefix() + Lang.get("pay.invalid-amount"));
            return true;
        }

        // Double.parseDouble accepts "NaN" and "Infinity" as text, so both are rejected here.
        if (!Double.isFinite(amount)) {
            player.sendMessage(Lang.getPrefix() + Lang.get("pay.invalid-amount"));
            return true;
        }

        // Sanity limit for transfer amounts
        if (amount > EconomyManager.MAX_BALANCE) {
            player.sendMessage(Lang.getPrefix() + Lang.get("money.amount-too-large"));
            return true;
        }

        // Rounding comes after the limit check and before the minimum: 0.004 rounds to 0.0, and
        // any negative amount stays below 0.01, so both get the minimum-amount message.
        amount = Math.round(amount * 100.0) / 100.0;
        if (amount < 0.01) {
            player.sendMessage(Lang.getPrefix() + Lang.get("pay.min-amount", "currency", EconomyManager.getCurrencySymbol()));
            return true;
        }

        // Funds are checked first so the sender sees their current balance; a false result from
        // transfer afterwards is reported only as a generic failure.
        if (!EconomyManager.hasBalance(player.getUniqueId(), amount)) {
            player.sendMessage(Lang.getPrefix() + Lang.get("pay.insufficient-funds", "balance", EconomyManager.format(EconomyManager.getBalance(player.getUniqueId()))));
            return true;
        }

        boolean success = EconomyManager.transfer(player.getUniqueId(), targetUuid, amount);
        if (!success) {
            player.sendMessage(Lang.getPrefix() + Lang.get("pay.transfer-failed"));
            return true;
        }

        String targetName = PlayerResolver.getPlayerName(targetUuid);
        String formatted = EconomyManager.format(amount);

        player.sendMessage(Lang.getPrefix() + Lang.get("pay.success-sender", "player", targetName, "amount", formatted));
        // An offline recipient is still credited but gets no message.
        Player target = Bukkit.getPlayer(targetUuid);
        if (target != null && target.isOnline()) {
            target.sendMessage(Lang.getPrefix() + Lang.get("pay.success-target", "amount", formatted, "player", player.getName()));
        }

        return true;
    }

    /**
     * Provides tab completion for /pay arguments.
     */
    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.pay")) {
            return List.of();
        }

        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            String current = args[0].toLowerCase();
            // Only online players are suggested, leaving out the sender and anyone
            // HideManager.canSee hides from this sender; offline players can still be paid by
            // typing their name.
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!p.equals(sender) && HideManager.canSee(sender, p) && p.getName().toLowerCase().startsWith(current)) {
                    completions.add(p.getName());
                }
            }
        } else if (args.length == 2) {
            completions.add("10");
            completions.add("50");
            completions.add("100");
        }

        return completions;
    }
}
