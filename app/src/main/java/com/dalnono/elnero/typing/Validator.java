/*
 * Empty class that declares no fields, methods or constructors.
 */
package com.dalnono.elnero.typing;

public class Validator
{

}
