package com.dalnono.elnero.typing.serializer;

/**
 * Stub class for persisting.
 * 
 */
abstract class EditorStub {
}
