/*
 * Describes a read-write 2D graph view to its host: fixed label, position, name and icon path, a
 * detailed style for new nodes, and a DynamicView component that is remembered once built.
 */
package com.dalnono.elnero.view.dynamic;

import com.dalnono.elnero.ui.graph.ViewControlAdapter;
import com.dalnono.elnero.ui.graph.view2d.DetailedNodeRealizer;
import com.dalnono.elnero.ui.graph.view2d.Graph2DViewDescriptor;

import dalrarel.A.I.$A;

public class DynamicGraphViewDescriptor
  extends Graph2DViewDescriptor.ReadWrite
{
  /**
   * Transient, so it is not serialized; it stays null until createComponent runs, and getComponent
   * returns that null before then.
   */
  private transient DynamicView _component = null;
  private static final long serialVersionUID = 1L;
  
  public String getDisplayName()
  {
    return "Dynamic View";
  }
  
  public int getPosition()
  {
    return 200;
  }
  
  public String getName()
  {
    return "MiningGraphView";
  }
  
  public String getIconResource()
  {
    return  "com/dalnono/elnero/view/list/EntityListView16.png";
  }

  @Override public $A createDefaultNodeRealizer() { return new DetailedNodeRealizer().create(); }
  /**
   * Each call builds a new DynamicView and replaces the one held.
   */
  @Override public ViewControlAdapter createComponent() { _component = new DynamicView(); return  _component; }
  @Override public ViewControlAdapter getComponent() { return _component; }

}
