/*
 * A scroll pane that passes its view and both scroll bar policies unchanged to JScrollPane.
 */
package com.dalnono.elnero.util.ui.treelist;

import java.awt.Component;

import javax.swing.JScrollPane;

public class TreeListScrollPane extends JScrollPane
{
    public TreeListScrollPane(Component view, int vsbPolicy, int hsbPolicy)
    {
        super(view, vsbPolicy, hsbPolicy);
    }
}
