package com.dalnono.elnero.find.files.impl;

/**
 * Node realizer serializer that reads and writes nothing, so that searching a GraphML file does
 * not build visual node data.
 */
class EmptyNodeRealizerSerializer {
}
