/*
 * Keeps the inherited copy behavior, changing only the displayed label and icon.
 */
package com.dalnono.elnero.ui.graph.clipboard;

import org.openide.actions.CopyAction;

public class GraphMLCopyAction extends CopyAction {
  public String getName() {
    return "Copy (GraphML)";
  }
  
  protected String iconResource() {
    // Null means no icon resource is loaded for this action.
    return null;
  }
}
