/*
 * Holds a compiled graph of nodes: an input node, an output node and an ordered list of top-level
 * nodes, where each node keeps its own set of child nodes and a parent count. AbstractNode
 * supplies the shared child bookkeeping, no action and a pass-through input descriptor, and
 * Connector is a node that adds nothing to that, serving only to link others.
 */
package com.dalnono.elnero.automation;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class Compilation  {    
    private Node _input;
    private Node _output;
    /**
     * Keeps insertion order and duplicates, unlike the per-node child sets.
     */
    private LinkedList<Node> _elements;
    
    public Compilation() {
        _elements = new LinkedList<Node>();
    }
    
    public Node getInput() {
        return _input;
    }
    
    public void setInput(Node input) {
        _input = input;
    }
    
    public Node getOutput() {
        return _output;
    }
    
    public void setOutput(Node output) {
        _output = output;
    }
    
    /**
     * Returns the live list, so changes made by the caller change this compilation.
     */
    public Collection<Node> getChildren() {
        return _elements;
    }
    
    public void addChildren(Collection<Node> elements) {
        _elements.addAll(elements);
    }

    public void addChild(Node element) {
        _elements.add(element);
    }
    
    public static interface Node {
        void addChild(Node element);
        void removeChild(Node element);
        void addChildren(Collection<Node> elements);
        Collection<Node> getChildren();
        
        void setParentCount(int parentCount);
        int getParentCount();

        Action getAction();
        MachineInput getInputDescriptor();
    }
    
    public static abstract class AbstractNode implements Node {
        /**
         * Created on the first add; a HashSet, so adding the same node twice keeps one entry and
         * iteration order is not kept.
         */
        private Set<Node> _dependants;
        private int _parentCount;
        
        public AbstractNode() {
            // Stays -1 until setParentCount is called.
            _parentCount = -1;
        }
        
        @Override
        public void setParentCount(int parentCount) {
            _parentCount = parentCount;
        }
        
        @Override
        public void addChild(Node element) {
            if(_dependants==null)
                _dependants = createDependentCollection();
            _dependants.add(element);
        }
        
        @Override
        public Collection<Node> getChildren() {
            // Before any add, an empty immutable list is returned rather than the set.
            return _dependants == null ? Collections.<Node>emptyList() : _dependants;
        }

        @Override
        public void removeChild(Node connector) {
            // Removing from a node that never had children does nothing.
            if(_dependants!=null)
                _dependants.remove(connector);
        }

        @Override
        public void addChildren(Collection<Node> dependants) {
            if(_dependants==null)
                _dependants = createDependentCollection();
            _dependants.addAll(dependants);
        }
        
        private Set<Node> createDependentCollection() {
            return new HashSet<Node>();
        }

        @Override
        public int getParentCount() {
            return _parentCount;
        }

        @Override
        public Action getAction() {
            return null;
        }
        
        @Override
        public MachineInput getInputDescriptor() {
            return MachineInputs.passThrough();
        }
    }
    
    public static class Connector extends AbstractNode {
        
    }
}
