/*
 * Base type for code elements that also carry a value and named properties.
 */
package com.dalnono.elnero.automation.language;

import com.dalnono.elnero.automation.PropertySupport;

abstract class AbstractCodeElement extends PropertySupport implements CodeElement
{
}
