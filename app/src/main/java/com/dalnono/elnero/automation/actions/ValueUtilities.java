/*
 * Static helpers that test an object against optional equality, likeness and match criteria,
 * comparing string forms when case is ignored.
 */
package com.dalnono.elnero.automation.actions;

public class ValueUtilities {
    private ValueUtilities() {
    }

    public static boolean matches(Object obj, Object equalTo, Object like,
            Object matches, boolean ignoreCase) {
        // Every non-null criterion must hold; null criteria are skipped, so with all three null
        // the result is true.
        boolean res = true;

        if (equalTo != null) {
            res = res && areEqual(obj, equalTo, ignoreCase);
        }

        if (like != null) {
            res = res && areAlike(obj, like, ignoreCase);
        }

        if (matches != null) {
            res = res && areMatch(obj, matches);
        }

        return res;
    }

    public static boolean areEqual(Object obj, Object equalTo,
            boolean ignoreCase) {
        if (ignoreCase) {
            return equalTo.toString().equalsIgnoreCase(obj.toString());
        }

        return equalTo.equals(obj);
    }

    public static boolean areAlike(Object obj, Object like,
            boolean ignoreCase) {
        // Likeness is equality or, failing that, containment of the string form: "Alpha Node" is
        // like "node" when case is ignored, since "alpha node" contains "node".
        if (areEqual(obj, like, ignoreCase)) {
            return true;
        }

        String str = obj.toString();

        if (ignoreCase) {
            return str.toLowerCase().contains(like.toString().toLowerCase());
        }

        return str.contains(like.toString());
    }

    public static boolean areMatch(Object obj, Object matches) {
        // Pattern matching is not supported; never matches.
        return false;
    }
}
