/*
 * Runs the core layouter incrementally when getCoreLayouter returns an m that accepts the graph,
 * and otherwise does nothing. Before ihl.doLayout it fills a hint map, registered on the graph
 * under m.Զ, with an entry from the hints factory for each item tied to _newNodes. The map is
 * disposed once the layout returns.
 */
package com.dalnono.elnero.ui.graph.view2d.layout;

import java.util.Set;

import dalrarel.A.A.E;
import dalrarel.A.A.M;
import dalrarel.A.A.X;
import dalrarel.A.A.Y;
import dalrarel.A.D.e;
import dalrarel.A.G.H.A.z;
import dalrarel.A.G.H.m;
import dalrarel.A.G.RA;
import dalrarel.A.G.n;

public class ElneroHierarchicLayouter extends SmartLayouter {
    /**
     * Held by reference; the items it contains select which entries get incremental hints.
     */
    private Set<Y> _newNodes;

    public ElneroHierarchicLayouter(Set<Y> newNodes) {
        _newNodes = newNodes;
    }
    
    @Override
    public boolean canLayout(RA lg) {
        return true;
    }

    @Override
    public void doLayout(RA lg) {
        n coreLayouter = getCoreLayouter();
        if (coreLayouter instanceof m && coreLayouter.canLayout(lg)) {
            m ihl = (m) coreLayouter;

            initialize(lg);

            // Give every new node an incremental layout hint
            M hintMap = e.A();
            lg.A(m.Զ, hintMap);
            z hintsFactory = ihl.ɗ();
            X incNL = getIncrementalNodeList(lg);

            E nc = incNL.ġ();
            while (nc.ok()) {
              hintMap.set(nc.B(), hintsFactory.B(nc.B()));
              nc.next();
            }
            ihl.doLayout(lg);

            disposeNodeMap(lg, m.Զ);
          }
    }

    /**
     * An item counts as new when either it or the item returned by getOriginalNode for it is in
     * _newNodes.
     */
    private X getIncrementalNodeList(RA lg) {
        X nodeList = new X();

      for (E nodes = lg.¤(); nodes.ok(); nodes.next()) {
        Y node = nodes.B();
        if (_newNodes.contains(node)) {
          nodeList.add(node);
        }
        else {
          Y originalNode = getOriginalNode(node);
          if (_newNodes.contains(originalNode)) {
            nodeList.add(node);
          }
        }
      }

      return nodeList;
    }
}
