/*
 * An entity painter registered under the name "ListView" that draws nothing itself; its role is to
 * provide the list view toggle button for each graph's toolbar. All painting, hot spot, sizing and
 * label methods are empty. The collection node editor is turned off for it.
 */
package com.dalnono.elnero.view.list.bundle;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.view2d.LightweightEntityRealizer;
import com.dalnono.elnero.ui.graph.view2d.painter.AbstractEntityPainter;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPaintContext;

import java.awt.Graphics2D;

import javax.swing.JComponent;

public class ListViewPainter extends AbstractEntityPainter {
    /**
     * Used both as the painter's display name and as the toggle button's tooltip.
     */
    public final static String DISPLAY_NAME = "List View";
    /**
     * Classpath resource path of the 16-pixel icon, loaded by the toolbar button.
     */
    public final static String ICON = "com/dalnono/elnero/view/list/bundle/listview16.png";

    public ListViewPainter() {
        // "ListView" is the name that ListViewButton compares against and sets when switching
        // painters.
        super("ListView", DISPLAY_NAME, ICON, 15);
    }

    @Override
    public JComponent createToolbarComponent(GraphID graphID) {
        // Each call builds a new button bound to the given graph.
        return new ListViewButton(graphID);
    }

    @Override
    public boolean isCollectionNodeEditorEnabled() {
        return false;
    }

    @Override
    public void paintHotSpot(Graphics2D g2D, LightweightEntityRealizer realizer) throws Exception {
    }

    @Override
    public void paintSloppy(Graphics2D g2d, LightweightEntityRealizer realizer, boolean showHotspot) throws Exception {
    }

    @Override
    public void paint(Graphics2D g2d, EntityPaintContext paintContext) throws Exception {
    }

    @Override
    public void updateSize(LightweightEntityRealizer realizer) {
    }

    @Override
    public void createLabels(LightweightEntityRealizer realizer) {
    }
}
