/*
 * Null-safe string checks and an inclusive random-int helper used across the app.
 */
package net.brarenor.gputunernew;

import java.util.Locale;
import java.util.Random;
import java.util.UUID;

class StringUtils {
    /**
     * Returns false if either side is blank, even when both are null or blank. Otherwise compares
     * after uppercasing with Locale.US and trimming.
     */
    public static boolean equalsIgnoreCase(final String str1, final String str2) {
        if (isBlank(str1) || isBlank(str2))
            return false;
        return str1.toUpperCase(Locale.US).trim().equals(str2.toUpperCase(Locale.US).trim());
    }

    /**
     * Both bounds are inclusive: min 1, max 3 calls nextInt(3), which gives 0 to 2, so the result
     * is 1 to 3. A new Random seeded from a UUID hash is made on each call.
     */
    public static int randomInRange(int min, int max) {
        return min + new Random(UUID.randomUUID().hashCode()).nextInt((max - min) + 1);
    }

    public static boolean isBlank(final String str) {
        // Whitespace-only strings count as blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(final String str) {
        return !isBlank(str);
    }
}
