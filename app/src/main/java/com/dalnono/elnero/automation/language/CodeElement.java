/*
 * Contract for language elements that compile into a node graph held by a Compilation.
 */
package com.dalnono.elnero.automation.language;

import com.dalnono.elnero.automation.Compilation;

interface CodeElement
{
    Compilation compile();
}
