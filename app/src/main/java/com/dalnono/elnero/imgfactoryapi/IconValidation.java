/*
 * Checks an icon category: null passes, while an empty string, or one with characters other than
 * Unicode letters, digits, underscores and spaces, gives an error message; an empty Optional means
 * valid.
 */
package com.dalnono.elnero.imgfactoryapi;

import java.util.Optional;

public class IconValidation {
    private IconValidation() {

    }

    public static Optional<String> getCategoryError(String category) {
        if (category == null) {
            // We support null icon names
            return Optional.empty();
        }
        String error = null;
        if (category.isEmpty()) {
            error = "The icon name may not be empty.";
        }
        else if(!category.matches("^[\\p{L}\\d_ ]+$")) {
            error = "Only alphanumeric characters, numbers, underscores and spaces allowed.";
        }
        return Optional.ofNullable(error);
    }
}
