/*
 * Detects character floods and heavy capitalization in raw chat text. A finding is always
 * reported, but a strike follows only for long messages, so short shouting is described without
 * being punished.
 */
package de.ixvodor.backbone.util.automod.chat.filter;

import de.ixvodor.backbone.util.Lang;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SpamFilter {

  private static final Pattern FLOOD_PATTERN = Pattern.compile("(.)\\1{7,}");

  public record SpamCheckResult(boolean detected, List<String> findings, int strikes) {}

  public static SpamCheckResult check(String message) {
    if (message == null || message.isBlank()) {
      return new SpamCheckResult(false, List.of(), 0);
    }

    List<String> findings = new ArrayList<>();
    int strikes = 0;

    // Flood-Check (ein Zeichen mindestens 8x hintereinander, z.B. aaaaaaaa oder !!!!!!!!)
    if (FLOOD_PATTERN.matcher(message).find()) {
      findings.add(Lang.get("automod.filter.spam.flood"));
      // A flood earns a strike only at 35 characters or more; the caps check below needs 40.
      if (message.length() >= 35) strikes = 1;
    }

    // Caps-Check
    double capsRatio = calculateCapsRatio(message);
    if (capsRatio >= 0.75) {
      findings.add(Lang.get("automod.filter.spam.caps", "percent", String.valueOf(Math.round(capsRatio * 100))));
      if (message.length() >= 40) strikes = 1;
    }

    return new SpamCheckResult(!findings.isEmpty(), findings, strikes);
  }

  public static double calculateCapsRatio(String message) {
    if (message == null) return 0;
    int letters = 0;
    int upperCase = 0;
    for (int i = 0; i < message.length(); i++) {
      char c = message.charAt(i);
      if (Character.isLetter(c)) {
        letters++;
        if (Character.isUpperCase(c)) upperCase++;
      }
    }
    // Under eight letters the ratio is 0, so short words never count as caps. Example: "HELLO
    // WORLD" has 10 uppercase letters, giving a ratio of 1.0 reported as 100 percent, but at 11
    // characters it earns no strike.
    if (letters < 8) return 0;
    return (double) upperCase / letters;
  }
}
