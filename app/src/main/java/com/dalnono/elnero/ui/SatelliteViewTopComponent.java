package com.dalnono.elnero.ui;

import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.TopGraphViewRegistry;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

/**
 * The overview window: the whole of the topmost graph, small, with the part its view shows framed.
 */
public class SatelliteViewTopComponent extends TopComponent {
    /**
     * Created on the first getDefault call and never reset.
     */
    private static SatelliteViewTopComponent _default;
    private final PropertyChangeListener _topGraphListener = new TopGraphListener();

    public static synchronized SatelliteViewTopComponent getDefault() {
        if (_default == null) {
            _default = new SatelliteViewTopComponent();
        }
        return _default;
    }

    private SatelliteViewTopComponent() {
        setLayout(new BorderLayout());
        setName(NbBundle.getMessage(SatelliteViewTopComponent.class, "CTL_SatelliteViewTopComponent"));
    }

    @Override
    public void addNotify() {
        super.addNotify();
        TopGraphViewRegistry registry = TopGraphViewRegistry.getDefault();
        // Added on every attach and removed in removeNotify, so a detached window leaves no
        // listener on the registry.
        registry.addPropertyChangeListener(_topGraphListener);
        // The listener only sees later changes, so the current top view is read right away.
        setView(registry.getTopGraphView());
    }

    @Override
    public void removeNotify() {
        TopGraphViewRegistry.getDefault().removePropertyChangeListener(_topGraphListener);
        // The overview is dropped on detach so this component no longer holds it.
        setView(null);
        super.removeNotify();
    }

    /**
     * Shows the overview of the view's graph, or nothing for no view or a view without one.
     */
    private void setView(GraphView view) {
        // Clearing first keeps at most one overview in the window.
        removeAll();
        JComponent overview = view instanceof GraphViewCookie ? ((GraphViewCookie) view).getOverview() : null;
        if (overview != null) {
            add(overview);
        }
        revalidate();
        repaint();
    }

    @Override
    public int getPersistenceType() {
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    @Override
    protected String preferredID() {
        return "SatelliteViewTopComponent";
    }

    private class TopGraphListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("topGraphViewChanged".equals(evt.getPropertyName())) {
                // The new value is null when no editor with a view is topmost; setView then shows
                // nothing.
                setView((GraphView) evt.getNewValue());
            }
        }
    }
}
