/*
 * Root of the find-results tree, with one FoundGraphNode per FindInFilesResult in a list it shares
 * with its creator. The keys are taken from that list when children are first needed and again on
 * each update. removeNotify clears both the keys and the list.
 */
package com.dalnono.elnero.find.files.nodes;

import com.dalnono.elnero.find.files.FindInFilesResult;

import java.util.Collections;
import java.util.List;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

public class FoundRootNode extends AbstractNode {
    private ResultKeys _keys;
    
    public FoundRootNode(List<FindInFilesResult> results) {
        this(new ResultKeys(results));
    }

    private FoundRootNode(ResultKeys keys) {
        super(keys);
        
        _keys = keys;
    }
    
    /**
     * Call after adding results to the shared list; setKeys then recomputes the children from it.
     */
    public void update() {
        _keys.update();
    }
    
    /**
     * Also empties the caller's results list, so the old results are gone afterwards.
     */
    public void removeNotify() {
        _keys.removeNotify();
    }
    
    private static class ResultKeys extends Children.Keys<FindInFilesResult> {
        private final List<FindInFilesResult> _results;

        public ResultKeys(List<FindInFilesResult> results) {
            _results = results;
        }
        
        public void update() {
            setKeys(_results);
        }
        
        @Override
        protected Node[] createNodes(FindInFilesResult key) {
            Node node = new FoundGraphNode(key);
            return new Node[] {node};
        }

        @Override
        protected void addNotify() {
            setKeys(_results);
            super.addNotify();
        }
        
        @Override
        protected void removeNotify() {
            // The keys are cleared before the list is emptied.
            setKeys(Collections.EMPTY_SET);
            _results.clear();
            super.removeNotify();
        }
    }
}
