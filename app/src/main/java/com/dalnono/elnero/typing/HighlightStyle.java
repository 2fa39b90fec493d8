/*
 * Lists three highlight levels: Normal, Medium and High.
 */
package com.dalnono.elnero.typing;

public enum HighlightStyle {
    Normal,
    Medium,
    High
}
