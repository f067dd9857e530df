package de.ixvodor.backbone.util.automod.chat.filter;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Text helpers for the chat filters. ChatMod runs them in the order lowercase, stripAccents,
 * convertLeetspeak, collapseRepeatedChars, stripNonLetters, so inputs are usually lowercase already.
 */
public class ChatNormalizer {

  private static final Pattern COMBINING_MARKS = Pattern.compile("\\p{M}+");
  private static final Pattern REPEATED_CHARS = Pattern.compile("(.)\\1+");
  private static final Pattern NON_LETTERS = Pattern.compile("[^\\p{L}]+");

  /**
   * Decomposes letters (NFD) and drops the combining marks, so "é" becomes "e" and "ü" becomes "u".
   */
  public static String stripAccents(String text) {
    if (text == null) return "";
    return COMBINING_MARKS.matcher(Normalizer.normalize(text, Normalizer.Form.NFD)).replaceAll("");
  }

  /**
   * Replaces the digits and symbols commonly used for letters, e.g. "sh1t" becomes "shit". Other
   * characters stay, so separators such as spaces and dots survive for the spaced checks.
   */
  public static String convertLeetspeak(String text) {
    if (text == null) return "";
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      sb.append(switch (c) {
        case '0' -> 'o';
        case '1' -> 'i';
        case '3' -> 'e';
        case '4', '@' -> 'a';
        case '5', '$' -> 's';
        case '7' -> 't';
        default -> c;
      });
    }
    return sb.toString();
  }

  /**
   * Reduces every run of one character to a single one, e.g. "fuuuck" becomes "fuck". Blocked
   * words go through the same step, so words with real double letters still match.
   */
  public static String collapseRepeatedChars(String text) {
    if (text == null) return "";
    return REPEATED_CHARS.matcher(text).replaceAll("$1");
  }

  /**
   * Removes everything that is not a letter, including spaces and digits, e.g. "f.u-c k" becomes
   * "fuck".
   */
  public static String stripNonLetters(String text) {
    if (text == null) return "";
    return NON_LETTERS.matcher(text).replaceAll("");
  }

  /**
   * Splits at every run of non-letters and drops empty parts, so "hi, you!" gives ["hi", "you"].
   */
  public static String[] extractTokens(String text) {
    if (text == null || text.isBlank()) return new String[0];
    List<String> tokens = new ArrayList<>();
    for (String part : NON_LETTERS.split(text)) {
      if (!part.isEmpty()) tokens.add(part);
    }
    return tokens.toArray(new String[0]);
  }

  /**
   * Whole-token equality only, so a short word like "ass" is not found inside "class".
   */
  public static boolean containsExactToken(String[] tokens, String word) {
    if (tokens == null || word == null || word.isEmpty()) return false;
    for (String token : tokens) {
      if (word.equals(token)) return true;
    }
    return false;
  }

  /**
   * The same search for short words spelled out with separators, e.g. "k y s" or "h.s" ("k y sun"
   * does not count).
   */
  public static boolean containsSpacedShortWord(String text, String word) {
    return containsSpacedWord(text, word);
  }

  /**
   * Finds a word whose letters are split by spaces or symbols, e.g. "f u c k" or "fu ck". A letter
   * may repeat across separators ("a s s h o l e"), which collapsing does not join. Letters may not
   * touch other letters at either end, so "wish it" is no hit for "shit".
   */
  public static boolean containsSpacedWord(String text, String word) {
    if (text == null || word == null || word.isEmpty()) return false;
    StringBuilder regex = new StringBuilder("(?<!\\p{L})");
    for (int i = 0; i < word.length(); i++) {
      if (i > 0) regex.append("[^\\p{L}]*");
      String letter = Pattern.quote(String.valueOf(word.charAt(i)));
      regex.append(letter).append("(?:[^\\p{L}]*").append(letter).append(")*");
    }
    regex.append("(?!\\p{L})");
    return Pattern.compile(regex.toString()).matcher(text).find();
  }

  /**
   * Number of single-character insertions, deletions and substitutions that turn a into b.
   */
  public static int levenshteinDistance(String a, String b) {
    if (a == null) a = "";
    if (b == null) b = "";
    int[] prev = new int[b.length() + 1];
    int[] curr = new int[b.length() + 1];
    for (int j = 0; j <= b.length(); j++) prev[j] = j;
    for (int i = 1; i <= a.length(); i++) {
      curr[0] = i;
      for (int j = 1; j <= b.length(); j++) {
        int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
        curr[j] = Math.min(Math.min(curr[j - 1] + 1, prev[j] + 1), prev[j - 1] + cost);
      }
      int[] tmp = prev;
      prev = curr;
      curr = tmp;
    }
    return prev[b.length()];
  }
}
