/*
 * Reloads the active viewlet of a graph's customizable view each time a transform run on that
 * graph finishes. It reacts only to "propTransformsFinished", moves the work onto the Swing event
 * thread, and skips graphs that are closed or have no view.
 */
package com.dalnono.elnero.transform.runner.viewlets;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.view.customization.api.CustomizableView;
import com.dalnono.elnero.view.customization.api.CustomizableViewRegistry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;

public final class MaintainViewlets implements PropertyChangeListener {
    @Override
    public synchronized void propertyChange(final PropertyChangeEvent evt) {
        if ("propTransformsFinished".equals(evt.getPropertyName())) {
            // The reload is queued on the Swing event thread, so the synchronized lock is already
            // released when it runs.
            SwingUtilities.invokeLater(() -> {
                try {
                    Object newValue = evt.getNewValue();
                    if (newValue instanceof TransformRunContext) {
                        TransformRunContext context = (TransformRunContext) evt.getNewValue();
                        GraphID graphID = context.getTargetGraphID();
                
                        // Skips a graph that was closed while the transforms ran.
                        if(GraphStoreRegistry.getDefault().isExistingAndOpen(graphID)){
                            CustomizableView view = CustomizableViewRegistry.getDefault().getView(graphID);
                            if (view != null) {
                                view.reloadActiveViewlet();
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Failures are printed and swallowed inside the queued task.
                    Exceptions.printStackTrace(ex);
                }
            });
        }
    }
}
