package com.dalnono.elnero.imgfactoryapi;

import com.dalnono.elnero.util.Args;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * A reference to an icon. This keeps references to the
 * icon rather than the icon itself.
 *
 */
public class VirtualIcon {
    private final String category;
    private final String nameOrAlias;

    /**
     * Creates a new VirtualIcon from a category and name or alias. If
     * the provided category is invalid, it will be set null. Null
     * should be interpreted as "generic category".
     *
     * @param category the category, null if it should belong to the
     *                 generic category.
     * @param nameOrAlias a valid icon name or alias.
     */
    public VirtualIcon(final String category, final String nameOrAlias) {
        Args.notNull(nameOrAlias, "nameOrAlias");

        // An invalid category is silently turned into null, the generic category, instead of
        // raising an error.
        this.category = IconValidation.getCategoryError(category).isPresent() ? null : category;
        this.nameOrAlias = nameOrAlias;
    }

    /**
     * Parses the given string into a VirtualIcon.
     * 
     * @param iconString a String of the format
     *                   [ CATEGORY / ] NAME_OR_ALIAS
     * @return the parsed icon, or empty if the string is blank or has
     *         more than one separator
     */
    public static Optional<VirtualIcon> parse(final String iconString) {
        VirtualIcon icon = null;
        
        if (!StringUtils.isBlank(iconString)) {
            // Whitespace around the separator is dropped, so " a / b " yields category "a" and
            // name "b".
            final String[] tokens = iconString.trim().split("\\s*/\\s*");
            // More than one separator gives three or more tokens and an empty result; a leading
            // "/" gives an empty first token, which is then checked as a category.
            if (tokens.length == 1) {
                icon = new VirtualIcon(null, tokens[0]);
            } else if (tokens.length == 2) {
                icon = new VirtualIcon(tokens[0], tokens[1]);
            }
        }
        
        return Optional.ofNullable(icon);
    }

    /**
     * Returns the category of this VirtualIcon, or empty if there is no
     * category.
     *
     * @return the category of this VirtualIcon.
     */
    public Optional<String> getCategory() {
        return Optional.ofNullable(this.category);
    }

    /**
     * Returns the name or alias of the icon.
     *
     * @return the name or alias of the icon.
     */
    public String getNameOrAlias() {
        return this.nameOrAlias;
    }

    @Override
    public String toString() {
        // Produces the same "CATEGORY/NAME" form that parse accepts, or just the name when there
        // is no category.
        return this.getCategory()
                   .map(cat -> cat + '/' + this.nameOrAlias)
                   .orElse(this.nameOrAlias);
    }
}
