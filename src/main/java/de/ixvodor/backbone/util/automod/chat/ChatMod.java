/*
 * Decides whether a chat message breaks the automod rules and punishes the sender. checkMsg
 * normalizes the text once, runs the word, advertising and spam filters, and merges them into a
 * MessageReview whose strikes are the highest any filter gave, not the sum. executeChatMod exempts
 * operators and holders of the bypass or admin permission. For everyone else it adds the review's
 * strikes to the count stored in playerdata.yml, applies the action set for the reached threshold
 * and writes the new total back.
 */
package de.ixvodor.backbone.util.automod.chat;

import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.automod.chat.filter.AdvertisingFilter;
import de.ixvodor.backbone.util.automod.chat.filter.ChatNormalizer;
import de.ixvodor.backbone.util.automod.chat.filter.SpamFilter;
import de.ixvodor.backbone.util.automod.chat.filter.WordFilter;
import de.ixvodor.backbone.util.automod.core.AutoMod;
import de.ixvodor.backbone.util.automod.message.AutoModMessages;
import de.ixvodor.backbone.util.automod.punish.BanUtil;
import de.ixvodor.backbone.util.automod.punish.HistoryUtil;
import de.ixvodor.backbone.util.automod.punish.MuteUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.entity.Player;

public class ChatMod {

  /**
   * Returns true only when the message earned strikes; it returns false for exempt players and for
   * clean, empty or unchecked messages.
   */
  public static boolean executeChatMod(String msg, Player player) {
    if (player == null) return false;
    if (player.isOp() || player.hasPermission("backbone.automod.bypass") || player.hasPermission("backbone.admin")) return false;

    MessageReview review = checkMsg(player, msg);
    if (review.hasStrikes()) {
      String uuidStr = player.getUniqueId().toString();
      int playerStrikes = DataManager.getInt("automod", "playerdata.yml", uuidStr + ".strikes");
      int strikes = review.getStrikes();
      int finalStrikes = strikes + playerStrikes;

      String action = null;
      // Counts down from the new total to 1 and takes the first threshold with an action, so the
      // highest threshold at or below the total wins. Example: actions exist at 1 and 3, and 3
      // stored plus 1 new gives 4; 4 has no action, so 3 is used.
      for (int i = finalStrikes; i >= 1; i--) {
        String foundAction = DataManager.getString("automod", "config.yml", "settings.chat.strikes." + i + ".action");
        if (foundAction != null) {
          action = foundAction;
          break;
        }
      }

      if (action != null) {
        switch (action.toUpperCase()) {
          case "WARN" -> {
            HistoryUtil.addEntry(player.getUniqueId(), "WARN", review.getDescription(), "AutoMod", "-");
            String msgWarn = AutoModMessages.getWarnMessage(player.getName(), review.getDescription(), "AutoMod", true);
            player.sendMessage(msgWarn);
          }
          case "MUTE" -> {
            long muteDuration = 900000L; // 15 Min
            // until is passed only to the message text; tempMute receives the duration itself.
            long until = System.currentTimeMillis() + muteDuration;
            String reason = Lang.get("automod.reason.mute-threshold", "strikes", String.valueOf(finalStrikes), "description", review.getDescription());
            MuteUtil.tempMute(player, muteDuration, reason, "AutoMod");
            String msgMute = AutoModMessages.getMuteMessage(player.getName(), review.getDescription(), "AutoMod", true, until);
            player.sendMessage(msgMute);
          }
          case "KICK" -> {
            HistoryUtil.addEntry(player.getUniqueId(), "KICK", review.getDescription(), "AutoMod", "-");
            String msgKick = AutoModMessages.getKickMessage(player.getName(), review.getDescription(), "AutoMod", true);
            BanUtil.kickPlayerSafe(player, msgKick);
          }
          case "BAN" -> {
            String reason = Lang.get("automod.reason.ban-threshold", "strikes", String.valueOf(finalStrikes), "description", review.getDescription());
            BanUtil.ban(player, reason, "AutoMod");
          }
          // An unknown action name does nothing, but the total is still saved below.
          default -> {
          }
        }
      }

      // Strikes dauerhaft speichern
      DataManager.set("automod", "playerdata.yml", uuidStr + ".strikes", finalStrikes);
    }
    return review.hasStrikes();
  }

  public static MessageReview checkMsg(Player player, String message) {
    long now = System.currentTimeMillis();

    // These reviews carry 0 strikes, so executeChatMod takes no action and returns false.
    if (!AutoMod.isActive() || !AutoMod.isChatActive()) {
      return new MessageReview(player, message == null ? "" : message, now, Lang.get("automod.review.disabled"), 0);
    }
    if (message == null || message.trim().isEmpty()) {
      return new MessageReview(player, message == null ? "" : message, now, Lang.get("automod.review.empty"), 0);
    }

    List<String> findings = new ArrayList<>();
    int strikes = 0;

    // Each stage builds on the one before: lowercase under Locale.ROOT without accents, then
    // leetspeak mapped to letters, then repeated characters collapsed, with strippedAll and tokens
    // taken from the collapsed form. The word filter receives every stage, while the advertising
    // and spam filters get the raw message, since case, digits, dots and repeats are what they
    // test.
    String normalizedBase = ChatNormalizer.stripAccents(message.toLowerCase(Locale.ROOT));
    String deLeeted = ChatNormalizer.convertLeetspeak(normalizedBase);
    String collapsed = ChatNormalizer.collapseRepeatedChars(deLeeted);
    String strippedAll = ChatNormalizer.stripNonLetters(collapsed);
    String[] tokens = ChatNormalizer.extractTokens(collapsed);

    // Wort-Filter prüfen
    WordFilter.WordCheckResult wordResult = WordFilter.check(normalizedBase, deLeeted, collapsed, strippedAll, tokens);
    if (wordResult.detected()) {
      findings.add(wordResult.description());
      strikes = Math.max(strikes, wordResult.strikes());
    }

    // Werbungs-Filter prüfen
    AdvertisingFilter.AdvertisingCheckResult adResult = AdvertisingFilter.check(message);
    if (adResult.detected()) {
      findings.addAll(adResult.findings());
      strikes = Math.max(strikes, adResult.strikes());
    }

    // Spam-Filter prüfen
    SpamFilter.SpamCheckResult spamResult = SpamFilter.check(message);
    if (spamResult.detected()) {
      findings.addAll(spamResult.findings());
      strikes = Math.max(strikes, spamResult.strikes());
    }

    // Findings are kept even from filters that gave no strike, such as a short caps message, and
    // are joined with " | ".
    String description = findings.isEmpty() ? Lang.get("automod.review.clean") : String.join(" | ", findings);
    return new MessageReview(player, message, now, description, strikes);
  }
}
