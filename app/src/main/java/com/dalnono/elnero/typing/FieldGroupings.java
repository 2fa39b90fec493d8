/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.dalnono.elnero.typing;

public class FieldGroupings {
}
