package com.dalnono.elnero.find.files.impl;

/**
 * Edge realizer serializer that reads and writes nothing, so that searching a GraphML file does
 * not build visual edge data.
 */
class EmptyEdgeRealizerSerializer {
}
