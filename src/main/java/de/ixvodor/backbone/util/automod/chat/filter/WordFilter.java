/*
 * Matches chat against AutoMod's blocked-word list using the normalized variants ChatMod prepares,
 * and returns at the first blocked word that hits, in list order. Short words need a whole-token
 * or spaced match. Longer words are tried as a plain substring, then against the leet-converted,
 * collapsed and letter-only forms, and from six letters on, with one-character typos.
 */
package de.ixvodor.backbone.util.automod.chat.filter;

import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.automod.core.AutoMod;

import java.util.List;
import java.util.Locale;

public class WordFilter {

  public record WordCheckResult(boolean detected, String description, int strikes) {}

  public static WordCheckResult check(String normalizedBase, String deLeeted, String collapsed, String strippedAll, String[] tokens) {
    List<String> blockedWords = AutoMod.getBlockedWords();
    if (blockedWords == null || blockedWords.isEmpty()) {
      return new WordCheckResult(false, null, 0);
    }

    String[] rawCollapsedWords = collapsed == null || collapsed.isBlank() ? new String[0] : collapsed.trim().split("\\s+");

    for (String rawBadWord : blockedWords) {
      if (rawBadWord == null || rawBadWord.isBlank()) continue;

      String badWord = ChatNormalizer.stripAccents(rawBadWord.trim().toLowerCase(Locale.ROOT));
      String collapsedBadWord = ChatNormalizer.collapseRepeatedChars(badWord);

      // Words of three letters or fewer skip the substring tests, so they cannot match inside
      // longer words.
      if (badWord.length() <= 3) {
        if (ChatNormalizer.containsExactToken(tokens, badWord) || ChatNormalizer.containsSpacedShortWord(deLeeted, badWord)) {
          return new WordCheckResult(true, Lang.get("automod.filter.word.direct", "word", rawBadWord), 1);
        }
        continue;
      }

      if (normalizedBase.contains(badWord)) {
        return new WordCheckResult(true, Lang.get("automod.filter.word.direct", "word", rawBadWord), 1);
      }

      boolean tokenStrippedMatch = false;
      // Each whitespace-separated word is stripped to letters and collapsed on its own, which
      // catches a blocked word broken up by punctuation inside one word.
      for (String rawWord : rawCollapsedWords) {
        String strippedToken = ChatNormalizer.collapseRepeatedChars(ChatNormalizer.stripNonLetters(rawWord));
        if (strippedToken.contains(collapsedBadWord)) {
          tokenStrippedMatch = true;
          break;
        }
      }

      if (deLeeted.contains(badWord)
          || collapsed.contains(collapsedBadWord)
          || tokenStrippedMatch
          || ChatNormalizer.containsSpacedWord(collapsed, collapsedBadWord)) {
        return new WordCheckResult(true, Lang.get("automod.filter.word.obfuscated", "word", rawBadWord), 1);
      }

      if (badWord.length() >= 6) {
        for (String token : tokens) {
          // A distance of 1 needs lengths at most one apart, so this cheap test runs first; a
          // six-letter blocked word then matches a token with one letter changed, added or
          // removed.
          if (Math.abs(token.length() - badWord.length()) <= 1
              && ChatNormalizer.levenshteinDistance(token, badWord) == 1) {
            return new WordCheckResult(true, Lang.get("automod.filter.word.typo", "token", token, "word", rawBadWord), 1);
          }
        }
      }
    }

    return new WordCheckResult(false, null, 0);
  }
}
