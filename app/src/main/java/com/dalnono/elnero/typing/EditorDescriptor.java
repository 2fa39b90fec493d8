/*
 * Has no members; DisplayDescriptor stores an instance as its editor.
 */
package com.dalnono.elnero.typing;

public class EditorDescriptor {
}
