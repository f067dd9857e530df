/*
 * Holds the result of one chat check: sender, text, time, a description of the findings and a
 * strike count clamped to at least 0. The Player reference may be absent, and getPlayer then
 * resolves it again from the UUID on demand, while name and UUID stay fixed.
 */
package de.ixvodor.backbone.util.automod.chat;

import de.ixvodor.backbone.util.Lang;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class MessageReview {

  /**
   * Formats in the JVM's default time zone, day first, with a 24-hour clock.
   */
  private static final DateTimeFormatter DATE_FORMAT =
      DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss").withZone(ZoneId.systemDefault());

  /**
   * This field is not final because getPlayer fills it in later when the player was offline at
   * construction.
   */
  private Player player;
  private final UUID playerUuid;
  private final String playerName;
  private final String message;
  private final long timestamp;
  private final String description;
  private final int strikes;

  public MessageReview(Player player, String message, String description, int strikes) {
    this(player, message, System.currentTimeMillis(), description, strikes);
  }

  public MessageReview(Player player, String message, long timestamp, String description, int strikes) {
    this.player = player;
    this.playerUuid = player != null ? player.getUniqueId() : null;
    // A null player yields a null UUID and the localized unknown name.
    this.playerName = player != null ? player.getName() : Lang.get("common.unknown");
    this.message = message;
    this.timestamp = timestamp;
    this.description = description;
    this.strikes = Math.max(0, strikes);
  }

  public MessageReview(UUID playerUuid, String playerName, String message, long timestamp, String description, int strikes) {
    // Bukkit.getPlayer returns null for a player who is not online, so this may stay null until
    // getPlayer tries again.
    this.player = playerUuid != null ? Bukkit.getPlayer(playerUuid) : null;
    this.playerUuid = playerUuid;
    this.playerName = playerName != null ? playerName : Lang.get("common.unknown");
    this.message = message;
    this.timestamp = timestamp;
    this.description = description;
    this.strikes = Math.max(0, strikes);
  }

  public Player getPlayer() {
    if (player == null && playerUuid != null) {
      player = Bukkit.getPlayer(playerUuid);
    }
    return player;
  }

  public UUID getPlayerUuid() {
    return playerUuid;
  }

  public String getPlayerName() {
    return playerName;
  }

  public String getMessage() {
    return message;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public String getFormattedTimestamp() {
    return DATE_FORMAT.format(Instant.ofEpochMilli(timestamp));
  }

  public String getDescription() {
    return description;
  }

  public int getStrikes() {
    return strikes;
  }

  public boolean hasStrikes() {
    return strikes > 0;
  }

  @Override
  public String toString() {
    return "MessageReview{" +
        "player=" + playerName +
        ", message='" + message + '\'' +
        ", timestamp=" + getFormattedTimestamp() +
        ", description='" + description + '\'' +
        ", strikes=" + strikes +
        '}';
  }
}
