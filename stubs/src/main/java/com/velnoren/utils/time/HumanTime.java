// Stand-in for the vendor utility library's HumanTime: a duration written for people.
package com.velnoren.utils.time;

public final class HumanTime {

    private static final long[] UNITS = {24 * 3600000L, 3600000L, 60000L, 1000L, 1L};
    private static final String[] NAMES = {"d", "h", "m", "s", "ms"};

    private HumanTime() {
    }

    /** The exact duration, largest unit first, zero units left out: 62005 gives "1 m 2 s 5 ms". */
    public static String exactly(long millis) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < UNITS.length; i++) {
            long n = millis / UNITS[i];
            millis %= UNITS[i];
            if (n > 0) {
                sb.append(sb.length() > 0 ? " " : "").append(n).append(' ').append(NAMES[i]);
            }
        }
        return sb.length() > 0 ? sb.toString() : "0 ms";
    }
}
