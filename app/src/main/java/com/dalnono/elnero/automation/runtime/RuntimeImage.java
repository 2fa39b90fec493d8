/*
 * Holds the converted graph of one machine: the start element fed by the runtime, the elements
 * converted from the compilation's children, and the output element. An element reachable from
 * several of these parts is one shared instance, because a single map was used during conversion.
 */
package com.dalnono.elnero.automation.runtime;

import java.util.Collection;

class RuntimeImage {
    private RuntimeElement _start;
    private RuntimeElement _result;
    private Collection<RuntimeElement> _blocks;

    public RuntimeImage(RuntimeElement start, Collection<RuntimeElement> blocks, RuntimeElement result) {
        _start = start;
        _blocks = blocks;
        _result = result;
    }

    public RuntimeElement getStart() {
        return _start;
    }

    public RuntimeElement getResult() {
        return _result;
    }

    public Collection<RuntimeElement> getBlocks() {
        return _blocks;
    }
}
