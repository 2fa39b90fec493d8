/*
 * Abstract base for validator stubs, which ValidatorTranslator dispatches on by subtype.
 */
package com.dalnono.elnero.typing.serializer;

abstract class ValidatorStub
{
    public ValidatorStub()
    {
    }
}
