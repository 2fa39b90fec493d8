/*
 * Visibility levels that TransformSettings assigns to individual transform property fields.
 */
package com.dalnono.elnero.transform.descriptor;

public enum Visibility
{
    Public,
    Internal,
    Protected,
    Hidden
}
