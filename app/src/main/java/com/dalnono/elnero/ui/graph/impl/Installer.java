/*
 * Module life-cycle hook. On restore it seeds the default link colors from look-and-feel keys and
 * applies the link selection color and stroke, reapplying them on every UIManager property change.
 * It also starts the full-screen synchronizer once the window system is ready, and reacts to
 * "graph" hover-context changes by calling a method on the topmost graph view. On close it closes
 * every graph store.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.HoverContext;
import com.dalnono.elnero.ui.graph.view2d.NodeRealizerSettings;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.openide.modules.ModuleInstall;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import dalrarel.A.J.fA;
import dalrarel.A.J.s;

public class Installer extends ModuleInstall {

    @Override
    public void restored() {
        System.setProperty("NB.WinSys.Splitter.Respect.MinimumSize.Enabled", "false");
        
        final UIDefaults laf = UIManager.getLookAndFeelDefaults();
        // Each color is filled only when it is still null, so a color set earlier is kept.
        if (ElneroLinkSpec.getDefaultManualLinkColor() == null) {
            Color color = laf.getColor("graph-link-manual-color");
            ElneroLinkSpec.setDefaultManualLinkColor(color);
        }
        if (ElneroLinkSpec.getDefaultTransformLinkColor() == null) {
            Color color = laf.getColor("graph-link-transform-color");
            ElneroLinkSpec.setDefaultTransformLinkColor(color);
        }
        updateLAF();
        
        // The lambda ignores the event and reruns updateLAF on any UIManager property change, so
        // the selection color follows NodeRealizerSettings after a look-and-feel switch.
        UIManager.addPropertyChangeListener((__) -> {
            updateLAF();
        });
    
        WindowManager.getDefault().invokeWhenUIReady(TopGraphFullScreenSynchronizer::create);
        
        HoverContext.forContextID("graph").addPropertyChangeListener(__ -> {
            // Only the topmost graph editor is touched; with no editor or no GraphViewCookie, a
            // hover change does nothing.
            TopComponent tc = GraphEditorRegistry.getDefault().getTopmost();
            if(tc != null) {
                GraphViewCookie cookie = tc.getLookup().lookup(GraphViewCookie.class);
                if(cookie != null) {
                    cookie.getGraphView().getViewGraph().ć();
                }
            }
        });
    }

    /**
     * A clean exit closes the stores of the graphs still open, and their caches with the recovery
     * backups in them: only an unclean exit leaves backups for the recovery prompt.
     */
    @Override
    public void close() {
        GraphStoreRegistry.getDefault().closeAll();
    }

    /**
     * Copies the link selection color from NodeRealizerSettings into the graph library's selection
     * styling.
     */
    private static void updateLAF() {
        s.setSelectionColor(NodeRealizerSettings.getDefault().getLinkSelectionColor());
        s.setSelectionStroke(fA.D);
    }

}
