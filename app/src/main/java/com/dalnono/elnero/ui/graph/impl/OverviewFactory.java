/*
 * Builds a DynamicLAFOverview for a graph's view and gives it an ElneroGraph2DRenderer bound to
 * the graph id, which draws edges first and the selection on top. Its look comes from client
 * properties for animation, paint style, border and fog colour. The overview reapplies these on
 * every UIManager property change, but only while it is displayed, because its listener is
 * registered in addNotify and removed in removeNotify.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.view2d.ElneroGraph2DRenderer;
import com.dalnono.elnero.ui.graph.view2d.NodeRealizerSettings;
import com.dalnono.elnero.util.ColorUtilities;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.UIManager;

import dalrarel.A.J.U;
import dalrarel.A.J.YA;

public class OverviewFactory {
    public static YA create(GraphID graphID, U view){
        DynamicLAFOverview overview = new DynamicLAFOverview(view);
        ElneroGraph2DRenderer elneroGraph2DRenderer = new ElneroGraph2DRenderer(view, false);
        elneroGraph2DRenderer.setGraphID(graphID);
        elneroGraph2DRenderer.setDrawEdgesFirst(true);
        elneroGraph2DRenderer.setDrawSelectionOnTop(true);
        overview.setGraph2DRenderer(elneroGraph2DRenderer);
        
        // Properties are applied once here because the look-and-feel listener only exists after
        // addNotify.
        overview.updateLAF();
        
        return overview;
    }
    
    private static class DynamicLAFOverview extends YA {
        private PropertyChangeListener _lookAndFeelListener;

        public DynamicLAFOverview(U gdv) {
            super(gdv);
        }
        
        @Override
        public void addNotify() {
            super.addNotify();
            // A new listener is created on each addNotify, so adding the component twice without a
            // removeNotify in between would register two listeners.
            _lookAndFeelListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    updateLAF();
                }
            };
            UIManager.addPropertyChangeListener(_lookAndFeelListener);
        }

        @Override
        public void removeNotify() {
            // The listener is unregistered before the superclass teardown, so a detached overview
            // stops reacting to look-and-feel changes.
            UIManager.removePropertyChangeListener(_lookAndFeelListener);
            _lookAndFeelListener = null;
            super.removeNotify();
        }
        
        public void updateLAF(){
            putClientProperty("Overview.AnimateScrollTo", Boolean.TRUE);
            putClientProperty("Overview.PaintStyle", "Funky");
            putClientProperty("Overview.Inverse", Boolean.TRUE);
            putClientProperty("Overview.funkyTheta", Double.valueOf(0.8));
            
            // Settings are read on every call, so colour changes made in NodeRealizerSettings show
            // up on the next look-and-feel event.
            NodeRealizerSettings settings = NodeRealizerSettings.getDefault();
            
            putClientProperty("Overview.BorderColor", settings.getOverviewFogColor());
            // The fog is a translucent copy of the border colour, made with the value 150.
            Color fog = ColorUtilities.makeTranslucent(settings.getOverviewFogColor(), 150);
            putClientProperty("Overview.FogColor", fog);
        }
    }
}
