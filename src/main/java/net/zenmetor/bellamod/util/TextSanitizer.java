package net.zenmetor.bellamod.util;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Shared text utilities for color code processing and slugification.
 *
 * <p><b>Color Codes:</b> Supports a hybrid format where '&' is converted to Minecraft's '§'.</p>
 */
public final class TextSanitizer {

    private static final Pattern DIACRITICS = Pattern.compile("\\p{M}+");
    /**
     * The match is case-insensitive and covers one code character after '&' or '§': 0-9, a-f, k-o,
     * r. An '&' before any other character is kept.
     */
    private static final Pattern LEGACY_CODES = Pattern.compile("(?i)[&§][0-9A-FK-OR]");
    private static final Pattern NON_SLUG = Pattern.compile("[^a-z0-9]+");
    private static final Pattern MULTI_HYPHEN = Pattern.compile("-{2,}");

    private TextSanitizer() {}

    // ========== Color Code Processing (Hybrid Format) ==========

    /**
     * Converts hybrid color codes to Minecraft format by replacing every '&' with '§'.
     *
     * @param input String with '&' color codes (user format)
     * @return String with '§' color codes (Minecraft format) for rendering, or an empty string for null/empty input
     */
    public static String colorizeLegacy(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }
        // Every '&' is replaced, not just those before a code, so "A & B" becomes "A § B".
        return input.replace('&', '\u00A7'); // Convert & to §
    }

    /**
     * Strips legacy format codes ('&' or '§' followed by a code character) from text.
     *
     * @param input String with '&' or '§' color codes
     * @return String with color codes removed for plain text
     */
    public static String stripLegacyFormatting(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }
        // Remove '&' and '§' color codes for plain text display
        return LEGACY_CODES.matcher(input).replaceAll("");
    }

    /**
     * Slugifies text for use as IDs (strips formatting and converts to lowercase-dash format).
     * Produces lowercase ASCII IDs of at most 64 characters; strips color codes and diacritics.
     *
     * @param input Text with optional color codes and special characters
     * @return Clean slug ID (lowercase letters, digits and dashes)
     */
    public static String slugify(String input) {
        // Null, empty and all-symbol input all give "".
        if (input == null) return "";

        // Strip color codes before slugifying
        String stripped = LEGACY_CODES.matcher(input).replaceAll("");

        // NFD splits accented letters into base plus mark so the marks can be dropped. Letters
        // without a decomposition become hyphens: "Łódź" gives "odz".
        String normalized = Normalizer.normalize(stripped, Normalizer.Form.NFD).toLowerCase(Locale.ROOT);
        normalized = DIACRITICS.matcher(normalized).replaceAll("");
        // Each run of other characters, including existing hyphens, collapses to one hyphen.
        String slug = NON_SLUG.matcher(normalized).replaceAll("-");
        slug = MULTI_HYPHEN.matcher(slug).replaceAll("-");
        slug = trimHyphens(slug);

        // Cutting at 64 can leave a trailing hyphen, so the result is trimmed again and may be
        // shorter than 64.
        if (slug.length() > 64) {
            slug = trimHyphens(slug.substring(0, 64));
        }
        return slug;
    }

    private static String trimHyphens(String value) {
        int start = 0;
        int end = value.length();
        while (start < end && value.charAt(start) == '-') start++;
        while (end > start && value.charAt(end - 1) == '-') end--;
        return value.substring(start, end);
    }

    /**
     * Parse UUID list from string values.
     */
    public static List<UUID> parseUuidList(List<String> values) {
        List<UUID> out = new ArrayList<>();
        if (values == null) return out;
        for (String raw : values) {
            // Null and blank entries are skipped. Others are trimmed before parsing, and
            // unparseable ones are dropped silently. Order and duplicates are kept.
            if (raw == null || raw.isBlank()) continue;
            try {
                out.add(UUID.fromString(raw.trim()));
            } catch (IllegalArgumentException ignored) {
                // skip invalid
            }
        }
        return out;
    }

    /**
     * Delegates to colorizeLegacy.
     */
    public static String applyFormattingCodes(String text) {
        // This is an alias, so it shares the rule that every '&' becomes '§'.
        return colorizeLegacy(text);
    }
    
    /**
     * Checks whether a string starts with "http://" or "https://" (ignoring case and surrounding whitespace).
     * @param value The string to check
     * @return true if the string looks like an HTTP(S) URL
     */
    public static boolean isLikelyUrl(String value) {
        if (value == null || value.isEmpty()) return false;
        String v = value.trim().toLowerCase();
        return v.startsWith("http://") || v.startsWith("https://");
    }
    
    /**
     * Process multi-line text, resetting formatting at the start of each subsequent non-empty line.
     * @param text The text to process
     * @return Array of processed lines
     */
    public static String[] processMultilineText(String text) {
        if (text == null || text.isEmpty()) {
            return new String[0];
        }
        
        // Apply formatting to the entire text first
        String formatted = applyFormattingCodes(text);
        
        // Split by newline
        String[] paragraphs = formatted.split("\n", -1);
        
        // Process each paragraph, adding a reset code at the start of subsequent paragraphs
        for (int i = 1; i < paragraphs.length; i++) {
            // §r resets all formatting, preventing formatting from bleeding across lines
            if (!paragraphs[i].isEmpty()) {
                // The first line and empty lines get no reset prefix.
                paragraphs[i] = "§r" + paragraphs[i];
            }
        }
        
        return paragraphs;
    }
}
