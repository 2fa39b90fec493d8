/*
 * Builds the detail view's tree children from whichever node lookup result is currently set,
 * wrapping each node in a DetailViewProxyNode. The owner switches the result and forwards change
 * events, and each event triggers a refresh.
 */
package com.dalnono.elnero.detailview;

import java.util.List;

import org.openide.nodes.ChildFactory;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

class LookupResultChildFactory extends ChildFactory<Node> implements LookupListener {
    private Lookup.Result<Node> _result;

    public LookupResultChildFactory() {
    }

    @Override
    protected boolean createKeys(List<Node> toPopulate) {
        if(_result != null){
            toPopulate.addAll(getResult().allInstances());
        }
        
        // Returning true marks the key list as complete after a single pass.
        return true;
    }

    @Override
    protected Node createNodeForKey(Node key) {
        return new DetailViewProxyNode(key);
    }

    @Override
    public void resultChanged(LookupEvent ev) {
        // Passing false to refresh lets the key rebuild run asynchronously instead of waiting for
        // it.
        refresh(false);
    }

    public Lookup.Result<Node> getResult() {
        return _result;
    }

    public void setResult(Lookup.Result<Node> result) {
        _result = result;
    }
}
