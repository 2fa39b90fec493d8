/*
 * Row panel base that the inflate animator resizes; subclasses keep the deflating flag it sets and
 * reads.
 */
package com.dalnono.elnero.util.ui.treelist;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public abstract class AbstractTreeListItemPanel extends JPanel
{

    public AbstractTreeListItemPanel()
    {
        super();
    }

    public AbstractTreeListItemPanel(LayoutManager layout, boolean isDoubleBuffered)
    {
        super(layout, isDoubleBuffered);
    }
    
    
    public abstract void setDeflating(boolean deflate);
    public abstract boolean isDeflating();
}
