/*
 * Declares an empty class whose only member is a public no-argument constructor.
 */
package com.dalnono.elnero.icons.viewlets;

public class IconsViewlets {
    public IconsViewlets() {
    }
}
