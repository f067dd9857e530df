/*
 * Handles the rank command family on a Bukkit server. onCommand routes by label and first argument
 * to one handle method per subcommand, and onTabComplete repeats that routing to suggest
 * arguments. The labels "ranks" and "setrank" skip the subcommand switch and go straight to the
 * list and set handlers; any other label is treated as the /rank root. Each handle method checks
 * its own permission node and validates its arguments, then calls the static RankManager,
 * RankShop, PlayerPermissionManager or EconomyBridge methods and reports the outcome through Lang
 * message keys. The class keeps no mutable state: all rank, shop and permission data lives behind
 * those static managers.
 */
package de.ixvodor.backbone.commands.rank;

import de.ixvodor.backbone.ranks.PermissionService;
import de.ixvodor.backbone.ranks.PlayerPermissionManager;
import de.ixvodor.backbone.ranks.PurchaseResult;
import de.ixvodor.backbone.ranks.Rank;
import de.ixvodor.backbone.ranks.RankManager;
import de.ixvodor.backbone.ranks.RankShop;
import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.PlayerResolver;
import de.ixvodor.backbone.util.PrefixManager;
import de.ixvodor.backbone.util.economy.EconomyBridge;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

/**
 * Implements both CommandExecutor and TabCompleter so one instance can serve as executor and
 * completer for the same commands. Both entry points apply the same label checks before anything
 * else.
 */
public class RankCommand implements CommandExecutor, TabCompleter {

    /**
     * Formats rank creation and last-change timestamps as day.month.year hour:minute:second in
     * 24-hour time. showRankInfo turns epoch milliseconds into Instants before formatting them.
     * The zone is the JVM default, so the clock time shown follows the host's time zone setting.
     * DateTimeFormatter is immutable, so this shared static instance is usable from any call.
     */
    private static final DateTimeFormatter DATE_FORMAT =
            DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss").withZone(ZoneId.systemDefault());

    /**
     * The sixteen ampersand colour codes, 0 through 9 and a through f. They are offered as tab
     * completions for the colour argument of create (fourth word) and setcolor (third word). They
     * are only suggestions; what is actually accepted is decided by RankManager.
     */
    private static final List<String> COLOR_SUGGESTIONS = List.of(
            "&0", "&1", "&2", "&3", "&4", "&5", "&6", "&7",
            "&8", "&9", "&a", "&b", "&c", "&d", "&e", "&f"
    );

    // =========================================================================
    //  HILFSMETHODEN
    // =========================================================================

    private boolean hasAnyRankPermission(CommandSender sender) {
        // True when the sender is an operator or holds at least one of the five rank nodes. This
        // is only a coarse gate for the /rank root and its tab completion. Passing it grants no
        // subcommand, because every handler checks its own node again. For example, a sender
        // holding only backbone.rank.buy passes here but still gets a no-permission reply from
        // list.
        return sender.isOp()
                || sender.hasPermission("backbone.rank.admin")
                || sender.hasPermission("backbone.rank.set")
                || sender.hasPermission("backbone.rank.info")
                || sender.hasPermission("backbone.rank.list")
                || sender.hasPermission("backbone.rank.buy");
    }

    // =========================================================================
    //  COMMAND EXECUTION
    // =========================================================================

    @SuppressWarnings("NullableProblems")
    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command,
                             @NonNull String label, @NonNull String[] args) {

        // Labels are compared lower-cased, so an alias typed in any case routes the same way.
        String lowerLabel = label.toLowerCase(Locale.ROOT);

        // The /ranks alias needs no subcommand and ignores its arguments. handleList does its own
        // permission check, so this path skips the general gate below.
        if (lowerLabel.equals("ranks")) {
            return handleList(sender);
        }

        // For /setrank the player and rank are already args[0] and args[1], so the array goes in
        // unchanged. The /rank set path below drops the subcommand word first. Example: /setrank
        // SomePlayer vip passes [SomePlayer, vip], and /rank set SomePlayer vip turns [set,
        // SomePlayer, vip] into the same array through shiftArgs.
        if (lowerLabel.equals("setrank")) {
            return handleSet(sender, args);
        }

        // General gate for the /rank root. The reply always names backbone.rank.list as the
        // missing node, whichever node the sender lacked.
        if (!hasAnyRankPermission(sender)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.rank.list"));
            return true;
        }

        // A bare /rank shows the help, filtered to the sender's permissions.
        if (args.length == 0) {
            sendHelp(sender, label);
            return true;
        }

        // Only the subcommand word is lower-cased here; each handler normalises the arguments it
        // needs. Apart from set, the handlers receive the full array with the subcommand still at
        // index 0, so their own argument indices start at 1.
        String sub = args[0].toLowerCase(Locale.ROOT);

        // Several subcommands have aliases, such as add for create, del and remove for delete, and
        // name for setname. onTabComplete maps the same aliases back to the canonical word, so
        // completion follows this routing. The handlers' boolean results are discarded and the
        // method returns true, which keeps Bukkit from printing the command's usage text.
        switch (sub) {
            case "help"                              -> sendHelp(sender, label);
            case "list"                              -> handleList(sender);
            case "info"                              -> handleInfo(sender, args);
            // The set handler is shared with /setrank, which expects the player at index 0, so the
            // subcommand word is dropped first.
            case "set"                               -> handleSet(sender, shiftArgs(args));
            case "setdefault", "default"             -> handleSetDefault(sender, args);
            case "create", "add"                     -> handleCreate(sender, args);
            case "delete", "del", "remove"           -> handleDelete(sender, args);
            case "perm", "permission", "permissions" -> handlePerm(sender, args);
            case "player"                            -> handlePlayer(sender, args);
            case "buy"                               -> handleBuy(sender, args);
            case "setprice"                          -> handleSetPrice(sender, args);
            case "shop"                              -> handleShop(sender, args);
            case "setname",  "name"                  -> handleSetName(sender, args);
            case "setcolor", "color"                 -> handleSetColor(sender, args);
            case "setprefix","prefix"                -> handleSetPrefix(sender, args);
            // enable and disable take no further arguments; extra words are ignored.
            case "enable"                            -> handleToggle(sender, true);
            case "disable"                           -> handleToggle(sender, false);
            // For an unknown subcommand, the word is echoed back in its original case and the help
            // follows.
            default -> {
                sender.sendMessage(Lang.getPrefix() + Lang.get("common.unknown-subcommand", "subcommand", args[0]));
                sendHelp(sender, label);
            }
        }
        return true;
    }

    /**
     * Drops the first element. Arrays of length 0 or 1 give an empty array, so /rank set alone
     * reaches handleSet with no arguments and gets its usage message rather than an index error.
     */
    private String[] shiftArgs(String[] args) {
        if (args.length <= 1) return new String[0];
        return Arrays.copyOfRange(args, 1, args.length);
    }

    // =========================================================================
    //  HELP
    // =========================================================================

    private void sendHelp(CommandSender sender, String label) {
        // Builds the help from sections tied to permission nodes, so a sender sees only the
        // commands they could run. The admin node unlocks the whole management block at once. The
        // label placeholder echoes the alias that was typed.
        sender.sendMessage(Lang.get("rank.help.header"));
        if (sender.hasPermission("backbone.rank.list")) {
            sender.sendMessage(Lang.get("rank.help.list", "label", label));
        }
        if (sender.hasPermission("backbone.rank.info")) {
            sender.sendMessage(Lang.get("rank.help.info", "label", label));
        }
        if (sender.hasPermission("backbone.rank.buy")) {
            sender.sendMessage(Lang.get("rank.help.buy", "label", label));
        }
        if (sender.hasPermission("backbone.rank.set")) {
            sender.sendMessage(Lang.get("rank.help.set"));
        }
        if (sender.hasPermission("backbone.rank.admin")) {
            sender.sendMessage(Lang.get("rank.help.setdefault", "label", label));
            sender.sendMessage(Lang.get("rank.help.create", "label", label));
            sender.sendMessage(Lang.get("rank.help.delete", "label", label));
            sender.sendMessage(Lang.get("rank.help.perm-world", "label", label));
            sender.sendMessage(Lang.get("rank.help.player-addperm", "label", label));
            sender.sendMessage(Lang.get("rank.help.player-removeperm", "label", label));
            sender.sendMessage(Lang.get("rank.help.player-perms", "label", label));
            sender.sendMessage(Lang.get("rank.help.player-reset", "label", label));
            sender.sendMessage(Lang.get("rank.help.setprice", "label", label));
            sender.sendMessage(Lang.get("rank.help.shop-toggle", "label", label));
            sender.sendMessage(Lang.get("rank.help.setname", "label", label));
            sender.sendMessage(Lang.get("rank.help.setcolor", "label", label));
            sender.sendMessage(Lang.get("rank.help.setprefix", "label", label));
            sender.sendMessage(Lang.get("rank.help.toggle", "label", label));
        }
        // While ranks are switched off through handleToggle, the help also carries a disabled
        // notice before the footer.
        if (!RankManager.isRanksEnabled()) {
            sender.sendMessage(Lang.get("rank.help.disabled-notice"));
        }
        sender.sendMessage(Lang.get("rank.help.footer"));
    }

    // =========================================================================
    //  LIST
    // =========================================================================

    private boolean handleList(CommandSender sender) {
        // Also reached directly from the /ranks label, so the list permission is checked here even
        // though the /rank path already passed the general gate.
        if (!sender.hasPermission("backbone.rank.list")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.rank.list"));
            return true;
        }

        Collection<Rank> ranks = RankManager.getAllRanks();

        // With no ranks at all, admins also get a hint line; other senders only see that the list
        // is empty.
        if (ranks.isEmpty()) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.list.empty"));
            if (sender.hasPermission("backbone.rank.admin")) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("rank.list.empty-hint"));
            }
            return true;
        }

        // Read once before the loop. Each rank id is compared to it ignoring case to decide which
        // entry gets the default badge.
        String defaultId = RankManager.getDefaultRankId();
        sender.sendMessage(Lang.get("rank.list.header", "count", String.valueOf(ranks.size())));

        for (Rank rank : ranks) {
            boolean isDefault = rank.getId().equalsIgnoreCase(defaultId);
            // A blank prefix (empty or whitespace only) is shown as a localised placeholder.
            // Otherwise the colour codes in the stored prefix are rendered through PrefixManager.
            String formattedPrefix = rank.getPrefix().isBlank()
                    ? Lang.get("rank.list.no-prefix")
                    : PrefixManager.formatColors(rank.getPrefix());

            String defaultBadge = isDefault ? Lang.get("rank.list.default-badge") : "";
            // Only purchasable ranks get a price badge. Both badges are empty strings otherwise,
            // so concatenating them below adds nothing.
            String priceBadge = rank.isPurchasable()
                    ? Lang.get("rank.list.price-badge", "price", EconomyBridge.format(rank.getPrice()))
                    : "";

            // The entry line is built directly with section-sign formatting rather than a Lang
            // key, with the rank's stored colour placed before its name.
            sender.sendMessage("§8» " + rank.getColor() + rank.getName() + " §8(§7ID: §e" + rank.getId() + "§8)"
                    + defaultBadge + priceBadge);
            // color_code shows the same colour with section signs turned back into ampersands, so
            // a stored §6 appears as &6, the form an admin would type. perms counts only the
            // rank's global permissions; per-world lists are not included in the number.
            sender.sendMessage(Lang.get("rank.list.entry-details",
                    "prefix", formattedPrefix,
                    "color", rank.getColor(),
                    "color_code", rank.getColor().replace("§", "&"),
                    "perms", String.valueOf(rank.getPermissions().size())));
        }

        sender.sendMessage(Lang.get("rank.help.footer"));
        return true;
    }

    // =========================================================================
    //  INFO
    // =========================================================================

    private boolean handleInfo(CommandSender sender, String[] args) {
        if (!sender.hasPermission("backbone.rank.info")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.rank.info"));
            return true;
        }

        // The target is args[1]; /rank info alone shows the usage.
        if (args.length < 2) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.info.usage"));
            return true;
        }

        // The target keeps its case here, unlike the handlers that lower-case rank ids before
        // looking them up.
        String target = args[1].trim();

        // Rank lookup comes first. A word that is both a rank id and a player name always shows
        // the rank; players are tried only when no rank matches.
        Rank rank = RankManager.getRank(target);
        if (rank != null) {
            showRankInfo(sender, rank);
            return true;
        }

        // Falls back to player resolution. The typed text is passed on as a fallback display name
        // in case the resolver returns no name for the UUID.
        UUID uuid = PlayerResolver.resolveUuid(target);
        if (uuid != null) {
            showPlayerInfo(sender, uuid, target);
            return true;
        }

        sender.sendMessage(Lang.getPrefix() + Lang.get("rank.info.not-found", "target", target));
        return true;
    }

    /**
     * Prints a rank's full record: identity, colour, prefix, default flag, price and timestamps,
     * then global permissions and one block per world. It has no permission check of its own and
     * is only called from handleInfo after that method's check.
     */
    private void showRankInfo(CommandSender sender, Rank rank) {
        String defaultId = RankManager.getDefaultRankId();
        boolean isDefault = rank.getId().equalsIgnoreCase(defaultId);

        sender.sendMessage(Lang.get("rank.info.rank.header", "color", rank.getColor(), "name", rank.getName()));
        sender.sendMessage(Lang.get("rank.info.rank.id", "id", rank.getId()));
        sender.sendMessage(Lang.get("rank.info.rank.name", "color", rank.getColor(), "name", rank.getName()));
        sender.sendMessage(Lang.get("rank.info.rank.color", "color", rank.getColor(), "color_code", rank.getColor().replace("§", "&")));
        sender.sendMessage(Lang.get("rank.info.rank.prefix", "prefix",
                rank.getPrefix().isBlank() ? Lang.get("rank.info.rank.no-prefix") : PrefixManager.formatColors(rank.getPrefix())));
        sender.sendMessage(Lang.get("rank.info.rank.default", "is_default",
                isDefault ? Lang.get("common.yes") : Lang.get("common.no")));

        if (rank.isPurchasable()) {
            sender.sendMessage(Lang.get("rank.info.rank.price", "price", EconomyBridge.format(rank.getPrice())));
        } else {
            sender.sendMessage(Lang.get("rank.info.rank.price-not-for-sale"));
        }

        // Created and last-change values are epoch milliseconds, converted to Instants and
        // formatted with DATE_FORMAT in the default zone.
        sender.sendMessage(Lang.get("rank.info.rank.created", "date", DATE_FORMAT.format(Instant.ofEpochMilli(rank.getCreated()))));
        sender.sendMessage(Lang.get("rank.info.rank.last-change", "date", DATE_FORMAT.format(Instant.ofEpochMilli(rank.getLastChange()))));

        // Global permissions always get a count header, plus an explicit none line when the list
        // is empty.
        List<String> perms = rank.getPermissions();
        sender.sendMessage(Lang.get("rank.info.rank.permissions-header", "count", String.valueOf(perms.size())));
        if (perms.isEmpty()) {
            sender.sendMessage(Lang.get("rank.info.rank.permissions-none"));
        } else {
            for (String p : perms) sender.sendMessage("  §8- §e" + p);
        }

        // Per-world rank permissions are printed only when the map has entries. Each world gets
        // its own header with the size of its list.
        Map<String, List<String>> worldPerms = rank.getWorldPermissions();
        if (!worldPerms.isEmpty()) {
            for (Map.Entry<String, List<String>> entry : worldPerms.entrySet()) {
                sender.sendMessage(Lang.get("rank.info.rank.world-permissions-header", "world", entry.getKey(), "count", String.valueOf(entry.getValue().size())));
                for (String p : entry.getValue()) sender.sendMessage("  §8- §e" + p);
            }
        }

        sender.sendMessage(Lang.get("rank.help.footer"));
    }

    /**
     * Shows the player's effective rank and its source, the global permissions of that rank, and
     * the player's individual global and per-world permissions. fallbackName is the text the
     * sender typed; it is used when the resolver returns null or blank for the UUID.
     */
    private void showPlayerInfo(CommandSender sender, UUID uuid, String fallbackName) {
        String playerName = PlayerResolver.getPlayerName(uuid);
        if (playerName == null || playerName.isBlank()) playerName = fallbackName;

        // The assigned id and the effective rank are read separately. Whether the source line says
        // assigned or default depends only on whether the assigned id is null.
        String assignedRankId = RankManager.getPlayerAssignedRankId(uuid);
        Rank effectiveRank = RankManager.getRankOfPlayer(uuid);

        sender.sendMessage(Lang.get("rank.info.player.header", "player", playerName));
        sender.sendMessage(Lang.get("rank.info.player.uuid", "uuid", uuid.toString()));

        if (effectiveRank != null) {
            sender.sendMessage(Lang.get("rank.info.player.current-rank",
                    "color", effectiveRank.getColor(), "name", effectiveRank.getName(), "id", effectiveRank.getId()));

            String source = assignedRankId != null
                    ? Lang.get("rank.info.player.source-assigned")
                    : Lang.get("rank.info.player.source-default");
            sender.sendMessage(Lang.get("rank.info.player.source", "source", source));
            // The effective permissions listed are the rank's global list only. World-specific
            // rank permissions are not merged in, and individual permissions appear in their own
            // section below.
            sender.sendMessage(Lang.get("rank.info.player.effective-perms", "count", String.valueOf(effectiveRank.getPermissions().size())));
            for (String p : effectiveRank.getPermissions()) sender.sendMessage("  §8- §e" + p);
        } else {
            // With no effective rank, only a no-rank line is shown here; the individual
            // permissions below are still listed.
            sender.sendMessage(Lang.get("rank.info.player.no-rank"));
        }

        // Individual permissions are read whether or not a rank was found.
        List<String> globalInd = PlayerPermissionManager.getGlobalPermissions(uuid);
        Map<String, List<String>> worldInd = PlayerPermissionManager.getWorldPermissions(uuid);

        if (!globalInd.isEmpty()) {
            sender.sendMessage(Lang.get("rank.info.player.individual-perms", "count", String.valueOf(globalInd.size())));
            for (String p : globalInd) sender.sendMessage("  §8- §e" + p);
        }
        if (!worldInd.isEmpty()) {
            for (Map.Entry<String, List<String>> e : worldInd.entrySet()) {
                sender.sendMessage(Lang.get("rank.info.player.individual-world-perms", "world", e.getKey(), "count", String.valueOf(e.getValue().size())));
                for (String p : e.getValue()) sender.sendMessage("  §8- §e" + p);
            }
        }
        // The none line appears only when both the global list and the world map are empty.
        if (globalInd.isEmpty() && worldInd.isEmpty()) {
            sender.sendMessage(Lang.get("rank.info.player.individual-none"));
        }

        sender.sendMessage(Lang.get("rank.help.footer"));
    }

    // =========================================================================
    //  SET
    // =========================================================================

    private boolean handleSet(CommandSender sender, String[] args) {
        // Expects args as [player, rank]. They are already shifted when coming from /rank set.
        if (!sender.hasPermission("backbone.rank.set")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.rank.set"));
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.set.usage"));
            return true;
        }

        // The player name keeps its case for resolution, while the rank id is lower-cased, so VIP
        // and vip name the same rank.
        String targetName = args[0].trim();
        String rankId = args[1].trim().toLowerCase(Locale.ROOT);

        // The player is resolved first, so when both inputs are invalid the sender is told about
        // the player.
        UUID uuid = PlayerResolver.resolveUuid(targetName);
        if (uuid == null) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-not-found", "player", targetName));
            return true;
        }

        Rank rank = RankManager.getRank(rankId);
        // For an unknown rank, the reply also lists every existing id, joined by grey commas with
        // the ids in yellow.
        if (rank == null) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.not-exists", "rank", rankId));
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.available-ranks", "ranks",
                    String.join("§7, §e", RankManager.getAllRankIds())));
            return true;
        }

        // The display name comes from the resolved UUID, not from the typed text.
        String resolvedName = PlayerResolver.getPlayerName(uuid);

        // The assignment is stored under the lower-cased id that was validated just above.
        RankManager.setPlayerRank(uuid, rankId);
        sender.sendMessage(Lang.getPrefix() + Lang.get("rank.set.success-sender",
                "player", resolvedName, "color", rank.getColor(), "name", rank.getName(), "id", rank.getId()));

        // Bukkit.getPlayer returns null for players who are not online. Offline targets therefore
        // get the change silently, and only the sender is told.
        Player targetPlayer = Bukkit.getPlayer(uuid);
        if (targetPlayer != null && targetPlayer.isOnline()) {
            targetPlayer.sendMessage(Lang.getPrefix() + Lang.get("rank.set.success-target",
                    "color", rank.getColor(), "name", rank.getName()));
        }
        return true;
    }

    // =========================================================================
    //  SETDEFAULT
    // =========================================================================

    private boolean handleSetDefault(CommandSender sender, String[] args) {
        if (!sender.hasPermission("backbone.rank.admin")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.rank.admin"));
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.setdefault.usage"));
            return true;
        }

        // The id is checked against existing ranks before setDefaultRank is called, so the default
        // can only be pointed at a rank that exists at that moment.
        String rankId = args[1].trim().toLowerCase(Locale.ROOT);
        Rank rank = RankManager.getRank(rankId);
        if (rank == null) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.not-exists", "rank", rankId));
            return true;
        }

        RankManager.setDefaultRank(rankId);
        sender.sendMessage(Lang.getPrefix() + Lang.get("rank.setdefault.success",
                "color", rank.getColor(), "name", rank.getName(), "id", rank.getId()));
        return true;
    }

    // =========================================================================
    //  CREATE
    // =========================================================================

    private boolean handleCreate(CommandSender sender, String[] args) {
        if (!sender.hasPermission("backbone.rank.admin")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.rank.admin"));
            return true;
        }

        // Id, name and colour are required after the subcommand and the prefix is optional, so
        // four arguments is the minimum.
        if (args.length < 4) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.create.usage"));
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.create.hint-name"));
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.create.hint-color"));
            return true;
        }

        // Id, name and colour are only trimmed here; validation is left to RankManager.createRank.
        // An IllegalArgumentException it throws is reported with its message in the catch below.
        String id = args[1].trim();
        String name = args[2].trim();
        String color = args[3].trim();

        String prefix = "";
        // Every word from index 4 on joins the prefix, with single spaces between words and no
        // trailing space. Example: create vip VIP &6 [VIP] Member gives the prefix "[VIP] Member".
        if (args.length >= 5) {
            StringBuilder sb = new StringBuilder();
            for (int i = 4; i < args.length; i++) {
                sb.append(args[i]).append(i + 1 < args.length ? " " : "");
            }
            prefix = sb.toString();
        }

        try {
            // Captured before createRank, so it reflects the ranks as they were. It is used below
            // to tell the admin when their first rank became the default.
            boolean wasEmptyBefore = RankManager.getAllRanks().isEmpty();
            Rank created = RankManager.createRank(id, name, color, prefix);
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.create.success",
                    "color", created.getColor(), "name", created.getName(), "id", created.getId()));

            // The auto-default notice also appears when the stored default id equals the new
            // rank's id, compared ignoring case.
            if (wasEmptyBefore || RankManager.getDefaultRankId().equalsIgnoreCase(created.getId())) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("rank.create.auto-default"));
            }
        } catch (IllegalArgumentException e) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.error", "error", e.getMessage()));
        }
        return true;
    }

    // =========================================================================
    //  DELETE
    // =========================================================================

    private boolean handleDelete(CommandSender sender, String[] args) {
        if (!sender.hasPermission("backbone.rank.admin")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.rank.admin"));
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.delete.usage"));
            return true;
        }

        // The lower-cased id must exist before deleteRank is called. A false return from
        // deleteRank for a rank that was present gets a separate failure message.
        String id = args[1].trim().toLowerCase(Locale.ROOT);
        Rank rank = RankManager.getRank(id);
        if (rank == null) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.not-exists", "rank", id));
            return true;
        }

        boolean success = RankManager.deleteRank(id);
        if (success) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.delete.success", "id", id));
        } else {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.delete.failed"));
        }
        return true;
    }

    // =========================================================================
    //  PERM (Rank-Permissions)
    // =========================================================================

    private boolean handlePerm(CommandSender sender, String[] args) {
        // Manages permissions stored on a rank, in the form /rank perm <add|remove|del> <rank>
        // <permission> [worlds...].
        if (!sender.hasPermission("backbone.rank.admin")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.rank.admin"));
            return true;
        }

        // Action, rank and permission are all required, so fewer than four arguments shows the add
        // and remove usage lines.
        if (args.length < 4) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.perm.usage-header"));
            sender.sendMessage(Lang.get("rank.perm.usage-add"));
            sender.sendMessage(Lang.get("rank.perm.usage-remove"));
            return true;
        }

        // Only the action and the rank id are lower-cased; the permission node keeps its case.
        String action = args[1].toLowerCase(Locale.ROOT);
        String rankId = args[2].trim().toLowerCase(Locale.ROOT);
        String permission = args[3].trim();

        // A permission that is empty after trimming is rejected before any lookup.
        if (permission.isBlank()) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.perm.usage-header"));
            return true;
        }

        // null means the permission is global; any words after the permission are world names.
        // Example: perm add vip fly.use world world_nether gives the worlds [world, world_nether].
        // Arrays.asList wraps the copied array, so the list is fixed-size.
        List<String> worlds = null;
        if (args.length >= 5) {
            worlds = Arrays.asList(Arrays.copyOfRange(args, 4, args.length));
        }

        // The rank's existence is checked before the action. An unknown rank is therefore reported
        // even when the action word is also invalid.
        Rank rank = RankManager.getRank(rankId);
        if (rank == null) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.not-exists", "rank", rankId));
            return true;
        }

        // Add and remove report through RankManager's boolean. False on add is shown as already
        // present and false on remove as not found, each in a world-specific variant when worlds
        // were given.
        if (action.equals("add")) {
            boolean added = RankManager.addPermission(rankId, permission, worlds);
            if (added) {
                if (worlds != null && !worlds.isEmpty()) {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("rank.perm.added-world",
                            "permission", permission, "color", rank.getColor(), "name", rank.getName(), "world", String.join(", ", worlds)));
                } else {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("rank.perm.added",
                            "permission", permission, "color", rank.getColor(), "name", rank.getName()));
                }
            } else {
                if (worlds != null && !worlds.isEmpty()) {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("rank.perm.already-exists-world", "world", String.join(", ", worlds)));
                } else {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("rank.perm.already-exists"));
                }
            }
        } else if (action.equals("remove") || action.equals("del")) {
            // del is accepted here as a synonym for remove.
            boolean removed = RankManager.removePermission(rankId, permission, worlds);
            if (removed) {
                if (worlds != null && !worlds.isEmpty()) {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("rank.perm.removed-world",
                            "permission", permission, "color", rank.getColor(), "name", rank.getName(), "world", String.join(", ", worlds)));
                } else {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("rank.perm.removed",
                            "permission", permission, "color", rank.getColor(), "name", rank.getName()));
                }
            } else {
                if (worlds != null && !worlds.isEmpty()) {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("rank.perm.not-found-world", "world", String.join(", ", worlds)));
                } else {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("rank.perm.not-found"));
                }
            }
        } else {
            // Any other action word is echoed back lower-cased.
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.perm.unknown-action", "action", action));
        }
        return true;
    }

    // =========================================================================
    //  PLAYER (Individuelle Permissions)
    // =========================================================================

    private boolean handlePlayer(CommandSender sender, String[] args) {
        // Manages permissions granted to a single player on top of their rank, in the form /rank
        // player <name> <addperm|removeperm|perms|reset> ...
        if (!sender.hasPermission("backbone.rank.admin")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.rank.admin"));
            return true;
        }

        // Player and action are required; fewer than three arguments shows all four usage lines.
        if (args.length < 3) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.player.usage-header"));
            sender.sendMessage(Lang.get("rank.player.usage-add"));
            sender.sendMessage(Lang.get("rank.player.usage-remove"));
            sender.sendMessage(Lang.get("rank.player.usage-perms"));
            sender.sendMessage(Lang.get("rank.player.usage-reset"));
            return true;
        }

        String targetName = args[1].trim();

        // The player is resolved before the action is read, so an unknown player is reported even
        // when the action is invalid.
        UUID uuid = PlayerResolver.resolveUuid(targetName);
        if (uuid == null) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-not-found", "player", targetName));
            return true;
        }

        String resolvedName = PlayerResolver.getPlayerName(uuid);
        String action = args[2].toLowerCase(Locale.ROOT);

        switch (action) {
            // addperm and add: args[3] is the node and any later words are worlds, parsed as in
            // handlePerm.
            case "addperm", "add" -> {
                if (args.length < 4) {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("rank.player.usage-add"));
                    return true;
                }
                String perm = args[3].trim();
                if (perm.isBlank()) {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("rank.player.usage-add"));
                    return true;
                }
                List<String> worlds = null;
                if (args.length >= 5) worlds = Arrays.asList(Arrays.copyOfRange(args, 4, args.length));
                boolean added = PlayerPermissionManager.addPermission(uuid, perm, worlds);
                // The scope text depends on the number of worlds. None gives the global label, one
                // gives the single-world label with that name, and two or more give the plural
                // label with the names joined by commas. It is built once and serves both the
                // success and the already-present reply.
                String scope = (worlds != null && !worlds.isEmpty())
                        ? (worlds.size() == 1 ? Lang.get("rank.player.scope-world", "world", worlds.get(0)) : Lang.get("rank.player.scope-worlds", "worlds", String.join(", ", worlds)))
                        : Lang.get("rank.player.scope-global");
                if (added) {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("rank.player.added", "permission", perm, "player", resolvedName, "scope", scope));
                } else {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("rank.player.already-exists", "scope", scope));
                }
            }
            case "removeperm", "remove", "delperm", "del" -> {
                if (args.length < 4) {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("rank.player.usage-remove"));
                    return true;
                }
                String perm = args[3].trim();
                if (perm.isBlank()) {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("rank.player.usage-remove"));
                    return true;
                }
                List<String> worlds = null;
                if (args.length >= 5) worlds = Arrays.asList(Arrays.copyOfRange(args, 4, args.length));
                // Removal mirrors add, with the same world parsing and scope text. False from
                // removePermission is reported as not found in that scope.
                boolean removed = PlayerPermissionManager.removePermission(uuid, perm, worlds);
                String scope = (worlds != null && !worlds.isEmpty())
                        ? (worlds.size() == 1 ? Lang.get("rank.player.scope-world", "world", worlds.get(0)) : Lang.get("rank.player.scope-worlds", "worlds", String.join(", ", worlds)))
                        : Lang.get("rank.player.scope-global");
                if (removed) {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("rank.player.removed", "permission", perm, "player", resolvedName, "scope", scope));
                } else {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("rank.player.not-found", "scope", scope));
                }
            }
            // Lists only the player's individual permissions, not those that come from the rank.
            case "perms", "permissions", "list" -> {
                sender.sendMessage(Lang.get("rank.player.perms-header", "player", resolvedName));
                List<String> global = PlayerPermissionManager.getGlobalPermissions(uuid);
                Map<String, List<String>> worlds = PlayerPermissionManager.getWorldPermissions(uuid);

                if (global.isEmpty() && worlds.isEmpty()) {
                    sender.sendMessage(Lang.get("rank.player.perms-none"));
                } else {
                    if (!global.isEmpty()) {
                        sender.sendMessage(Lang.get("rank.player.perms-global-header", "count", String.valueOf(global.size())));
                        for (String p : global) sender.sendMessage("  §8- §e" + p);
                    }
                    // World entries are listed even when the global list is empty. The map's own
                    // iteration order decides the order of the worlds.
                    for (Map.Entry<String, List<String>> e : worlds.entrySet()) {
                        sender.sendMessage(Lang.get("rank.player.perms-world-header", "world", e.getKey(), "count", String.valueOf(e.getValue().size())));
                        for (String p : e.getValue()) sender.sendMessage("  §8- §e" + p);
                    }
                }
                sender.sendMessage(Lang.get("rank.help.footer"));
            }
            // reset with no fourth word calls resetPermissions, and reset all calls resetAll. Any
            // other fourth word only shows the usage, so a mistyped word triggers no reset.
            case "reset" -> {
                if (args.length >= 4) {
                    if (args[3].equalsIgnoreCase("all")) {
                        PlayerPermissionManager.resetAll(uuid);
                        sender.sendMessage(Lang.getPrefix() + Lang.get("rank.player.reset-all-success", "player", resolvedName));
                    } else {
                        sender.sendMessage(Lang.getPrefix() + Lang.get("rank.player.usage-reset"));
                    }
                } else {
                    PlayerPermissionManager.resetPermissions(uuid);
                    sender.sendMessage(Lang.getPrefix() + Lang.get("rank.player.reset-perms-success", "player", resolvedName));
                }
            }
            // An unknown action reuses the rank perm message key for the error, then the full
            // player usage follows.
            default -> {
                sender.sendMessage(Lang.getPrefix() + Lang.get("rank.perm.unknown-action", "action", action));
                sender.sendMessage(Lang.getPrefix() + Lang.get("rank.player.usage-header"));
                sender.sendMessage(Lang.get("rank.player.usage-add"));
                sender.sendMessage(Lang.get("rank.player.usage-remove"));
                sender.sendMessage(Lang.get("rank.player.usage-perms"));
                sender.sendMessage(Lang.get("rank.player.usage-reset"));
            }
        }
        return true;
    }

    // =========================================================================
    //  BUY (Kaufprozess)
    // =========================================================================

    private boolean handleBuy(CommandSender sender, String[] args) {
        // Works in three stages by argument count. /rank buy lists purchasable ranks, /rank buy
        // <rank> checks the purchase and asks for confirmation, and /rank buy <rank> confirm
        // performs it. Only the last stage calls RankShop.purchase.
        if (!sender.hasPermission("backbone.rank.buy")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.rank.buy"));
            return true;
        }

        // Purchases act on the sender's own UUID, so non-player senders are turned away. The
        // pattern variable binds the sender as a Player for the rest of the method.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
            return true;
        }

        // The gates are checked in order: ranks enabled, shop enabled, economy available. The
        // first one that fails decides the message.
        if (!RankManager.isRanksEnabled()) {
            player.sendMessage(Lang.getPrefix() + Lang.get("rank.buy.ranks-disabled"));
            return true;
        }

        if (!RankShop.isShopEnabled()) {
            player.sendMessage(Lang.getPrefix() + Lang.get("rank.buy.disabled"));
            return true;
        }

        if (!EconomyBridge.isAvailable()) {
            player.sendMessage(Lang.getPrefix() + Lang.get("rank.buy.no-economy"));
            return true;
        }

        UUID uuid = player.getUniqueId();

        // Listing stage: shows the balance and every purchasable rank, priced with
        // RankShop.getPriceForPlayer for this player rather than with the rank's stored price.
        if (args.length == 1) {
            List<Rank> purchasable = RankShop.getPurchasableRanks();
            player.sendMessage(Lang.get("rank.buy.header"));
            player.sendMessage(Lang.get("rank.buy.your-balance", "balance", EconomyBridge.format(EconomyBridge.getBalance(uuid))));

            if (purchasable.isEmpty()) {
                player.sendMessage(Lang.get("rank.buy.none-available"));
            } else {
                Rank current = RankManager.getRankOfPlayer(uuid);
                for (Rank r : purchasable) {
                    double price = RankShop.getPriceForPlayer(uuid, r);
                    // The player's current rank, compared ignoring case, is tagged by appending
                    // the assigned-source label to its entry.
                    boolean isCurrent = current != null && current.getId().equalsIgnoreCase(r.getId());

                    if (isCurrent) {
                        player.sendMessage(Lang.get("rank.buy.entry",
                                "color", r.getColor(), "name", r.getName(), "price", EconomyBridge.format(price))
                                + " §8(§7" + Lang.get("rank.info.player.source-assigned") + "§8)");
                    } else {
                        player.sendMessage(Lang.get("rank.buy.entry",
                                "color", r.getColor(), "name", r.getName(), "price", EconomyBridge.format(price)));
                    }
                }
            }
            player.sendMessage(Lang.get("rank.help.footer"));
            return true;
        }

        // The rank id is lower-cased before both the check and the purchase. The same lower-cased
        // text goes into the messages and into the confirm hint.
        String targetRankId = args[1].trim().toLowerCase(Locale.ROOT);

        if (args.length == 2) {
            // Preview stage: only canPurchase is called here.
            PurchaseResult check = RankShop.canPurchase(uuid, targetRankId);
            if (!check.isSuccess()) {
                // On failure the message key comes from the result. The price is filled only when
                // the result names a target rank and is an empty string otherwise; the balance is
                // always filled, so any of the keys can use it.
                double effectivePrice = check.getTargetRank() != null ? RankShop.getPriceForPlayer(uuid, check.getTargetRank()) : 0;
                String priceStr = check.getTargetRank() != null ? EconomyBridge.format(effectivePrice) : "";
                String balStr = EconomyBridge.format(EconomyBridge.getBalance(uuid));

                player.sendMessage(Lang.getPrefix() + Lang.get(check.getLangKey(), "rank", targetRankId, "price", priceStr, "balance", balStr));
                return true;
            }

            // On success the prompt shows getPricePaid from the check result, followed by the
            // exact confirm command to type.
            player.sendMessage(Lang.get("rank.buy.confirm-prompt",
                    "color", check.getTargetRank().getColor(), "name", check.getTargetRank().getName(),
                    "price", EconomyBridge.format(check.getPricePaid())));
            player.sendMessage("§e/rank buy " + targetRankId + " confirm");
            return true;
        }

        // Confirm stage: the word is matched ignoring case, and any words after it are ignored.
        if (args.length >= 3 && args[2].equalsIgnoreCase("confirm")) {
            PurchaseResult result = RankShop.purchase(uuid, targetRankId);
            if (result.isSuccess()) {
                player.sendMessage(Lang.getPrefix() + Lang.get("rank.buy.success",
                        "color", result.getTargetRank().getColor(), "name", result.getTargetRank().getName(),
                        "price", EconomyBridge.format(result.getPricePaid())));
            } else {
                // Failure details are built the same way as in the preview stage, with the price
                // recomputed through getPriceForPlayer.
                String priceStr = result.getTargetRank() != null ? EconomyBridge.format(RankShop.getPriceForPlayer(uuid, result.getTargetRank())) : "";
                String balStr = EconomyBridge.format(EconomyBridge.getBalance(uuid));
                player.sendMessage(Lang.getPrefix() + Lang.get(result.getLangKey(), "rank", targetRankId, "price", priceStr, "balance", balStr));
            }
            return true;
        }

        // A third word other than confirm neither checks nor buys; it only repeats the confirm
        // command in red.
        player.sendMessage(Lang.getPrefix() + "§c/rank buy " + targetRankId + " confirm");
        return true;
    }

    // =========================================================================
    //  SETPRICE (Rang Preis festlegen)
    // =========================================================================

    private boolean handleSetPrice(CommandSender sender, String[] args) {
        if (!sender.hasPermission("backbone.rank.admin")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.rank.admin"));
            return true;
        }

        // Expects /rank setprice <rank> <amount|off>, so the rank and the value are both required.
        if (args.length < 3) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.setprice.usage"));
            return true;
        }

        String rankId = args[1].trim().toLowerCase(Locale.ROOT);
        Rank rank = RankManager.getRank(rankId);
        if (rank == null) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.not-exists", "rank", rankId));
            return true;
        }

        // The value is lower-cased, so the clearing keywords match in any case.
        String val = args[2].trim().toLowerCase(Locale.ROOT);
        // off, remove, none and disable clear the price through removeRankPrice instead of being
        // parsed as a number.
        if (val.equals("off") || val.equals("remove") || val.equals("none") || val.equals("disable")) {
            RankManager.removeRankPrice(rankId);
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.setprice.removed", "color", rank.getColor(), "name", rank.getName()));
            return true;
        }

        double price;
        try {
            // A comma is accepted as the decimal separator: 12,5 becomes 12.5 and parses. Text
            // such as 1.000,50 becomes 1.000.50 and fails to parse.
            price = Double.parseDouble(val.replace(",", "."));
        } catch (NumberFormatException e) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.setprice.invalid-price"));
            return true;
        }

        // parseDouble returns infinity for huge literals such as 1e400, so non-finite values are
        // rejected along with negatives. Zero passes and is stored as a price.
        if (!Double.isFinite(price) || price < 0) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.setprice.invalid-price"));
            return true;
        }

        RankManager.setRankPrice(rankId, price);
        sender.sendMessage(Lang.getPrefix() + Lang.get("rank.setprice.success",
                "color", rank.getColor(), "name", rank.getName(), "price", EconomyBridge.format(price)));
        return true;
    }

    // =========================================================================
    //  SHOP ENABLE/DISABLE
    // =========================================================================

    private boolean handleShop(CommandSender sender, String[] args) {
        if (!sender.hasPermission("backbone.rank.admin")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.rank.admin"));
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.shop.usage"));
            return true;
        }

        String action = args[1].trim().toLowerCase(Locale.ROOT);

        // enable/on/true and disable/off/false switch the shop flag that handleBuy checks. Any
        // other word shows the usage and changes nothing.
        if (action.equals("enable") || action.equals("on") || action.equals("true")) {
            RankShop.setShopEnabled(true);
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.shop.enabled"));
        } else if (action.equals("disable") || action.equals("off") || action.equals("false")) {
            RankShop.setShopEnabled(false);
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.shop.disabled"));
        } else {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.shop.usage"));
        }
        return true;
    }

    // =========================================================================
    //  SETNAME — Rang-Name ändern
    // =========================================================================

    private boolean handleSetName(CommandSender sender, String[] args) {
        if (!sender.hasPermission("backbone.rank.admin")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.rank.admin"));
            return true;
        }

        if (args.length < 3) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.setname.usage"));
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.setname.hint"));
            return true;
        }

        // The rank id is lower-cased and the new name is only trimmed. Only args[2] is used, so
        // extra words after the name are ignored.
        String rankId = args[1].trim().toLowerCase(Locale.ROOT);
        String newName = args[2].trim();

        try {
            // False from setRankName is reported as an unknown rank. An IllegalArgumentException
            // from it is shown with its message.
            boolean ok = RankManager.setRankName(rankId, newName);
            if (ok) {
                // The rank is read back after the change, so the reply shows the name as stored
                // rather than as typed.
                Rank rank = RankManager.getRank(rankId);
                sender.sendMessage(Lang.getPrefix() + Lang.get("rank.setname.success", "id", rankId, "name", rank.getName()));
            } else {
                sender.sendMessage(Lang.getPrefix() + Lang.get("rank.not-exists", "rank", rankId));
            }
        } catch (IllegalArgumentException e) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.error", "error", e.getMessage()));
        }
        return true;
    }

    // =========================================================================
    //  SETCOLOR — Rang-Farbe ändern
    // =========================================================================

    private boolean handleSetColor(CommandSender sender, String[] args) {
        if (!sender.hasPermission("backbone.rank.admin")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.rank.admin"));
            return true;
        }

        if (args.length < 3) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.setcolor.usage"));
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.setcolor.hint"));
            return true;
        }

        String rankId = args[1].trim().toLowerCase(Locale.ROOT);
        // Only args[2] is used as the colour; RankManager.setRankColor decides what it accepts.
        String color = args[2].trim();

        try {
            boolean ok = RankManager.setRankColor(rankId, color);
            if (ok) {
                Rank rank = RankManager.getRank(rankId);
                // The reply shows the stored colour both applied and as an ampersand code.
                sender.sendMessage(Lang.getPrefix() + Lang.get("rank.setcolor.success",
                        "id", rankId, "color", rank.getColor(), "color_code", rank.getColor().replace("§", "&")));
            } else {
                sender.sendMessage(Lang.getPrefix() + Lang.get("rank.not-exists", "rank", rankId));
            }
        } catch (IllegalArgumentException e) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.error", "error", e.getMessage()));
        }
        return true;
    }

    // =========================================================================
    //  SETPREFIX — Rang-Prefix ändern
    // =========================================================================

    private boolean handleSetPrefix(CommandSender sender, String[] args) {
        if (!sender.hasPermission("backbone.rank.admin")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.rank.admin"));
            return true;
        }

        if (args.length < 3) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.setprefix.usage"));
            return true;
        }

        String rankId = args[1].trim().toLowerCase(Locale.ROOT);

        // Every word from index 2 on is joined with single spaces into the prefix, as in
        // handleCreate, with no further trimming.
        StringBuilder sb = new StringBuilder();
        for (int i = 2; i < args.length; i++) {
            sb.append(args[i]).append(i + 1 < args.length ? " " : "");
        }
        String prefix = sb.toString();

        // False from setRankPrefix is read as an unknown rank. On success the prefix is echoed
        // with its colour codes rendered.
        boolean ok = RankManager.setRankPrefix(rankId, prefix);
        if (ok) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.setprefix.success",
                    "id", rankId, "prefix", PrefixManager.formatColors(prefix)));
        } else {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.not-exists", "rank", rankId));
        }
        return true;
    }

    // =========================================================================
    //  ENABLE / DISABLE
    // =========================================================================

    private boolean handleToggle(CommandSender sender, boolean enable) {
        if (!sender.hasPermission("backbone.rank.admin")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.rank.admin"));
            return true;
        }

        // Sets the global flag that handleBuy and sendHelp read. It is written even when it
        // already had that value, and the reply is the same either way.
        RankManager.setRanksEnabled(enable);

        if (enable) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.toggle.enabled"));
        } else {
            sender.sendMessage(Lang.getPrefix() + Lang.get("rank.toggle.disabled"));
        }
        return true;
    }

    // =========================================================================
    //  TAB COMPLETION
    // =========================================================================

    @SuppressWarnings("NullableProblems")
    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command,
                                      @NonNull String label, @NonNull String[] args) {

        // Follows the same label routing as onCommand, so suggestions match what the command
        // accepts.
        String lowerLabel = label.toLowerCase(Locale.ROOT);

        // /ranks takes no arguments, so nothing is suggested.
        if (lowerLabel.equals("ranks")) return Collections.emptyList();
        // /setrank takes the player at index 0 and the rank at index 1.
        if (lowerLabel.equals("setrank")) {
            if (!sender.hasPermission("backbone.rank.set")) return Collections.emptyList();
            if (args.length == 1) return filterPrefix(PlayerResolver.getAllKnownPlayerNames(), args[0]);
            if (args.length == 2) return filterPrefix(RankManager.getAllRankIds(), args[1]);
            return Collections.emptyList();
        }

        // Senders without any rank node get no suggestions at all.
        if (!hasAnyRankPermission(sender)) return Collections.emptyList();

        // First word: the subcommands the sender may use, with help always offered. Aliases are
        // not suggested.
        if (args.length == 1) {
            List<String> subs = new ArrayList<>();
            if (sender.hasPermission("backbone.rank.list"))  subs.add("list");
            if (sender.hasPermission("backbone.rank.info"))  subs.add("info");
            if (sender.hasPermission("backbone.rank.buy"))   subs.add("buy");
            if (sender.hasPermission("backbone.rank.set"))   subs.add("set");
            if (sender.hasPermission("backbone.rank.admin")) {
                subs.addAll(List.of("setdefault", "create", "delete", "perm", "player", "setprice", "shop", "setname", "setcolor", "setprefix", "enable", "disable"));
            }
            subs.add("help");
            return filterPrefix(subs, args[0]);
        }

        // Aliases are mapped to their canonical subcommand so the checks below cover them. Words
        // not listed, such as perm or player, pass through unchanged.
        String sub = args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "del", "remove" -> sub = "delete";
            case "color" -> sub = "setcolor";
            case "name" -> sub = "setname";
            case "prefix" -> sub = "setprefix";
            case "permission", "permissions" -> sub = "perm";
            case "default" -> sub = "setdefault";
            case "add" -> sub = "create";
        }

        // info completes rank ids and player names together, matching handleInfo, which tries
        // both.
        if (sub.equals("info") && args.length == 2) {
            List<String> targets = new ArrayList<>(RankManager.getAllRankIds());
            targets.addAll(PlayerResolver.getAllKnownPlayerNames());
            return filterPrefix(targets, args[1]);
        }

        // buy: the second word offers the ids of purchasable ranks, the third offers confirm.
        if (sub.equals("buy")) {
            if (!sender.hasPermission("backbone.rank.buy")) return Collections.emptyList();
            if (args.length == 2) {
                List<String> purchasable = new ArrayList<>();
                for (Rank r : RankShop.getPurchasableRanks()) purchasable.add(r.getId());
                return filterPrefix(purchasable, args[1]);
            }
            if (args.length == 3) return filterPrefix(List.of("confirm"), args[2]);
            return Collections.emptyList();
        }

        // setprice offers rank ids, then a few sample amounts and off.
        if (sub.equals("setprice") && sender.hasPermission("backbone.rank.admin")) {
            if (args.length == 2) return filterPrefix(RankManager.getAllRankIds(), args[1]);
            if (args.length == 3) return filterPrefix(List.of("100", "500", "1000", "off"), args[2]);
            return Collections.emptyList();
        }

        if (sub.equals("shop") && sender.hasPermission("backbone.rank.admin")) {
            if (args.length == 2) return filterPrefix(List.of("enable", "disable"), args[1]);
            return Collections.emptyList();
        }

        // player: the name, then the action, then suggestions that depend on the action.
        if (sub.equals("player") && sender.hasPermission("backbone.rank.admin")) {
            if (args.length == 2) return filterPrefix(PlayerResolver.getAllKnownPlayerNames(), args[1]);
            if (args.length == 3) return filterPrefix(List.of("addperm", "removeperm", "perms", "reset"), args[2]);

            // Reached only with four or more arguments, since lengths 2 and 3 returned above, so
            // args[2] is present.
            String action = args[2].toLowerCase(Locale.ROOT);
            if (action.equals("reset") && args.length == 4) return filterPrefix(List.of("all"), args[3]);

            // Adding suggests the plugin's known permission nodes from PermissionService.
            if ((action.equals("addperm") || action.equals("add")) && args.length == 4) {
                return filterPrefix(PermissionService.KNOWN_BACKBONE_PERMISSIONS, args[3]);
            }

            // Removing suggests the nodes the player currently holds, globally and in every world.
            // The LinkedHashSet collapses duplicates and keeps first-seen order. If the name does
            // not resolve, nothing is suggested.
            if ((action.equals("removeperm") || action.equals("remove") || action.equals("delperm") || action.equals("del")) && args.length == 4) {
                UUID uuid = PlayerResolver.resolveUuid(args[1]);
                if (uuid != null) {
                    Set<String> allPlayerPerms = new LinkedHashSet<>(PlayerPermissionManager.getGlobalPermissions(uuid));
                    for (List<String> list : PlayerPermissionManager.getWorldPermissions(uuid).values()) allPlayerPerms.addAll(list);
                    return filterPrefix(allPlayerPerms, args[3]);
                }
            }

            // From the fifth word on, each word is a world, so the last word being typed is
            // completed against the loaded world names.
            if ((action.equals("addperm") || action.equals("removeperm") || action.equals("add") || action.equals("remove")) && args.length >= 5) {
                return filterPrefix(getWorldNames(), args[args.length - 1]);
            }
            return Collections.emptyList();
        }

        // set: the player, then the rank. Longer input falls past the checks below, none of which
        // match, and ends with no suggestions.
        if (sub.equals("set")) {
            if (args.length == 2) return filterPrefix(PlayerResolver.getAllKnownPlayerNames(), args[1]);
            if (args.length == 3) return filterPrefix(RankManager.getAllRankIds(), args[2]);
        }
        if (sub.equals("setdefault") && args.length == 2) return filterPrefix(RankManager.getAllRankIds(), args[1]);
        if (sub.equals("delete")     && args.length == 2) return filterPrefix(RankManager.getAllRankIds(), args[1]);
        if (sub.equals("setname")    && args.length == 2) return filterPrefix(RankManager.getAllRankIds(), args[1]);

        if (sub.equals("setcolor")) {
            if (args.length == 2) return filterPrefix(RankManager.getAllRankIds(), args[1]);
            if (args.length == 3) return filterPrefix(COLOR_SUGGESTIONS, args[2]);
        }

        if (sub.equals("setprefix") && args.length == 2) return filterPrefix(RankManager.getAllRankIds(), args[1]);

        // create completes only its colour at index 3; id, name and prefix are free text.
        if (sub.equals("create") && args.length == 4) return filterPrefix(COLOR_SUGGESTIONS, args[3]);

        // perm: the action, the rank id, then the permission, then world names for every later
        // word.
        if (sub.equals("perm")) {
            if (args.length == 2) return filterPrefix(List.of("add", "remove"), args[1]);
            if (args.length == 3) return filterPrefix(RankManager.getAllRankIds(), args[2]);
            if (args.length == 4) {
                // For removal, the rank's global and per-world nodes are merged without
                // duplicates. An unknown rank gives nothing.
                if (args[1].equalsIgnoreCase("remove") || args[1].equalsIgnoreCase("del")) {
                    Rank rank = RankManager.getRank(args[2]);
                    if (rank != null) {
                        Set<String> allPerms = new LinkedHashSet<>(rank.getPermissions());
                        for (List<String> list : rank.getWorldPermissions().values()) allPerms.addAll(list);
                        return filterPrefix(allPerms, args[3]);
                    }
                } else if (args[1].equalsIgnoreCase("add")) {
                    return filterPrefix(PermissionService.KNOWN_BACKBONE_PERMISSIONS, args[3]);
                }
            }
            if (args.length >= 5) return filterPrefix(getWorldNames(), args[args.length - 1]);
        }

        return Collections.emptyList();
    }

    /**
     * Returns the names of the worlds Bukkit currently has loaded. A missing server, or any
     * Throwable while reading, gives an empty list, so completion never fails because of it.
     */
    private List<String> getWorldNames() {
        try {
            if (Bukkit.getServer() != null) {
                List<String> names = new ArrayList<>();
                for (World w : Bukkit.getWorlds()) names.add(w.getName());
                return names;
            }
        } catch (Throwable ignored) {}
        return Collections.emptyList();
    }

    /**
     * Keeps the pool items that start with the typed text, ignoring case, in the pool's order. An
     * empty prefix matches everything: the pool [vip, admin] with "" gives both, and with "V"
     * gives [vip]. A null pool gives an empty list.
     */
    private List<String> filterPrefix(Collection<String> pool, String prefix) {
        if (pool == null) return Collections.emptyList();
        String lower = prefix.toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String item : pool) {
            if (item.toLowerCase(Locale.ROOT).startsWith(lower)) matches.add(item);
        }
        return matches;
    }
}
