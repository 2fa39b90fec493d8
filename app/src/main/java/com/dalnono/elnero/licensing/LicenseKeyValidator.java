/*
 * Checks license keys in two shapes and returns valid ones in a normalized uppercase form. Input
 * is trimmed, stripped of dashes and lowercased, then tested either as 21 digits whose first 20
 * digits sum modulo 10 to the last digit, or as 20 base-36 characters whose first four characters
 * are checksums, modulo 36, of the four 4-character groups that follow. A key that passes either
 * test is formatted, and anything else yields null.
 */
package com.dalnono.elnero.licensing;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class LicenseKeyValidator {
    // numeric only license keys
    private static final Pattern NUMERIC_KEY_PATTERN = Pattern.compile("^\\d{21}$");

    // alphanumeric license keys
    private static final Pattern ALPHANUMERIC_KEY_PATTERN = Pattern.compile("^[\\da-z]{20}$");

    /**
     * Grouped forms a user may already have typed, 5-5-5-5-1 digits or four groups of five
     * alphanumerics; input in either form is kept as typed and only uppercased.
     */
    private static final Pattern NUMERIC_GROUPED_KEY_PATTERN = Pattern.compile("\\d{5}-\\d{5}-\\d{5}-\\d{5}-\\d");
    private static final Pattern ALPHANUMERIC_GROUPED_KEY_PATTERN = Pattern.compile("[\\da-z]{5}-[\\da-z]{5}-[\\da-z]{5}-[\\da-z]{5}");

    // returns formatted key if valid
    public static String validateAndFormat(String key) {
        // A null key throws NullPointerException from trim in normalizeKey.
        final boolean valid = isValidAlphanumericKey(key) || isValidNumericKey(key);
        return valid ? formatKey(key) : null;
    }

    private static boolean isValidNumericKey(String key) {
        return hasValidNumericChecksum(key);
    }

    private static boolean isValidAlphanumericKey(String key) {
        return hasValidAlphanumericChecksums(key);
    }

    private static boolean hasValidNumericChecksum(String licenseKey) {
        boolean valid = false;

        // strip the '-' and lower the case
        licenseKey = normalizeKey(licenseKey);

        if (NUMERIC_KEY_PATTERN.matcher(licenseKey).matches()) {
            final int lastIndex = licenseKey.length() - 1;
            final String sumChars = licenseKey.substring(0, lastIndex);
            final char checkSumChar = licenseKey.charAt(lastIndex);
            // For example, twenty 1s sum to 20, and 20 mod 10 is 0, so such a key needs check
            // digit 0.
            valid = checkSumMatches(sumChars, checkSumChar, 10);
        }

        return valid;
    }

    private static boolean hasValidAlphanumericChecksums(String licenseKey) {
        boolean valid = false;

        // strip the '-' and lower the case
        licenseKey = normalizeKey(licenseKey);

        if (ALPHANUMERIC_KEY_PATTERN.matcher(licenseKey).matches()) {
            // grouped into 5 groups of 4 characters
            // the first group holds the checksum chars,
            // each of the other groups sums up to its check char
            valid = true;
            // Check char i covers characters 4(i+1) to 4(i+1)+3, so char 0 covers positions 4 to 7
            // and char 3 covers 16 to 19. For example, group "0001" sums to 1, so its check char
            // must be '1', and a group summing to 35 needs 'z'.
            for (int i = 0; i < 4; i++) {
                final int sumStart = (i + 1) * 4;
                final String sumChars = licenseKey.substring(sumStart, sumStart + 4);
                final char checkSumChar = licenseKey.charAt(i);
                if (!checkSumMatches(sumChars, checkSumChar, 36)) {
                    valid = false;
                    break;
                }
            }
        }
        return valid;
    }

    private static String normalizeKey(String licenseKey) {
        // replaceAll removes every dash, so any grouping of the input is accepted.
        return licenseKey.trim().replaceAll("-", "").toLowerCase();
    }

    private static String formatKey(String text) {
        text = text.trim().toLowerCase();
        if (NUMERIC_GROUPED_KEY_PATTERN.matcher(text).matches() || ALPHANUMERIC_GROUPED_KEY_PATTERN.matcher(text).matches()) {
            return text.toUpperCase();
        } else {
            // Inserts a dash after every 4 characters and then strips the trailing one, so 21
            // digits become five groups of four plus a single final digit, and 20 characters
            // become five groups of four.
            String correctedText = normalizeKey(text).toUpperCase().replaceAll("(.{4})", "$1-");
            return StringUtils.stripEnd(correctedText, "-");
        }
    }

    private static boolean checkSumMatches(final String sumChars, final char checkSumChar, final int mod) {
        int sum;
        sum = sumChars.chars()
                .map(LicenseKeyValidator::toBase36Value)
                .sum();

        final int checkSumValue = toBase36Value(checkSumChar);
        // A numeric check digit has a value from 0 to 9 and an alphanumeric one from 0 to 35, both
        // within the range of sum modulo mod.
        return (sum % mod) == checkSumValue;
    }

    /**
     * The key patterns checked first limit input to 0-9 and lowercase a-z, giving values 0 to 35;
     * 'z' maps to 35.
     */
    private static int toBase36Value(final int charCodePoint) {
        // Digit 0 = codepoint 48, value 0 => codepoint - 48
        // Character a = codepoint 97, value 10 => codepoint - 87
        return charCodePoint <= '9' ? charCodePoint - '0' : (charCodePoint - 'a') + 10;
    }
}
