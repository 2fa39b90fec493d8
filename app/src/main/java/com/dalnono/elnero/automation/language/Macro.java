/*
 * A function the builder keeps apart as the automaton's macro.
 */
package com.dalnono.elnero.automation.language;

class Macro extends Function
{
}
