package com.dalnono.elnero.java.config.jre;

/**
 * A Java version as the runtime reports it in "java.version", e.g. "1.8.0_345" or "17.0.21".
 */
public class JavaVersion {
    private final String _text;
    private final int[] _numbers;

    public JavaVersion(String text) {
        _text = text;
        String[] parts = text.split("[^0-9]+");
        // A leading non-digit leaves an empty first part, which is skipped.
        int start = parts.length > 0 && parts[0].isEmpty() ? 1 : 0;
        _numbers = new int[3];
        // Missing numbers stay 0: "17" gives 17.0.0.
        for (int i = 0; i < 3 && start + i < parts.length; i++) {
            _numbers[i] = Integer.parseInt(parts[start + i]);
        }
        // old style "1.8.0_345": the major version is the second number
        if (_numbers[0] == 1 && parts.length > start + 1) {
            _numbers[0] = _numbers[1];
            _numbers[1] = 0;
            // "1.8.0_345" gives 8.0.345: the update becomes the third number.
            _numbers[2] = parts.length > start + 3 ? Integer.parseInt(parts[start + 3]) : 0;
        }
    }

    public int getMajor() {
        return _numbers[0];
    }

    /**
     * Compares major, minor and patch in order; equal versions are not newer.
     */
    public boolean newerThan(JavaVersion other) {
        for (int i = 0; i < _numbers.length; i++) {
            if (_numbers[i] != other._numbers[i]) {
                return _numbers[i] > other._numbers[i];
            }
        }
        return false;
    }

    public String toJdkStyle() {
        return _text;
    }
}
