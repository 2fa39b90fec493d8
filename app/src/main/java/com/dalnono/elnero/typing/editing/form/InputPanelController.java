/*
 * Declares an empty public class with no members.
 */
package com.dalnono.elnero.typing.editing.form;

public class InputPanelController {
}
