/*
 * Flags Discord invites, web addresses and IPv4 addresses in raw chat text, and skips each check
 * when AutoMod allows that kind. Each hit adds its own localized finding, and any hit sets strikes
 * to 1.
 */
package de.ixvodor.backbone.util.automod.chat.filter;

import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.automod.core.AutoMod;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AdvertisingFilter {

  private static final Pattern DISCORD_INVITE_PATTERN = Pattern.compile(
      "(?i)\\b(?:https?://)?(?:www\\.)?(?:discord\\.(?:gg|io|me|li)|discord(?:app)?\\.com/invite)/\\S+\\b"
  );

  private static final Pattern DOMAIN_PATTERN = Pattern.compile(
      "(?i)\\b(" +
          "(https?://|www\\.)\\S+" +
          "|" +
          "[a-z0-9.-]+\\.(de|com|net|org|eu|gg|me|tv|xyz|io|ch|at)(:\\d{2,5})?(/\\S*)?" +
          ")\\b"
  );

  private static final Pattern IP_PATTERN = Pattern.compile(
      "\\b(?:\\d{1,3}\\.){3}\\d{1,3}(?::\\d{2,5})?\\b"
  );

  public record AdvertisingCheckResult(boolean detected, List<String> findings, int strikes) {}

  public static AdvertisingCheckResult check(String message) {
    if (message == null || message.isBlank()) {
      return new AdvertisingCheckResult(false, List.of(), 0);
    }

    List<String> findings = new ArrayList<>();
    int strikes = 0;

    if (!AutoMod.areDiscordInvitesAllowed() && DISCORD_INVITE_PATTERN.matcher(message).find()) {
      findings.add(Lang.get("automod.filter.ad.discord"));
      strikes = 1;
    }

    if (!AutoMod.areDomainsAllowed()) {
      // Invites are removed first, so an invite is never counted again as a domain, and an allowed
      // invite does not trigger this check.
      String messageForDomainCheck = DISCORD_INVITE_PATTERN.matcher(message).replaceAll("");
      if (DOMAIN_PATTERN.matcher(messageForDomainCheck).find()) {
        findings.add(Lang.get("automod.filter.ad.domain"));
        strikes = 1;
      }
    }

    if (!AutoMod.areIpsAllowed() && IP_PATTERN.matcher(message).find()) {
      findings.add(Lang.get("automod.filter.ad.ip"));
      strikes = 1;
    }

    return new AdvertisingCheckResult(!findings.isEmpty(), findings, strikes);
  }
}
