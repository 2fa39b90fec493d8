/*
 * Builds a vertical panel around the viewlet toolbar for one graph's ball view and links that view
 * to the entity painter settings in both directions. Listeners are attached in addNotify and
 * detached in removeNotify, so they are active only while the panel is in a displayed hierarchy. A
 * viewlet change picks the graph's painter, and a painter change for the same graph that moves
 * away from this painter updates the active viewlet.
 */
package com.dalnono.elnero.view.ball;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainter;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainterSettings;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainterSettingsEvent;
import com.dalnono.elnero.view.customization.api.ViewletToolbarFactory;

import java.awt.Dimension;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Hosts the viewlet toolbar for one graph and keeps the active viewlet and the graph's entity
 * painter in step with each other.
 */
class BallPainterToolbarPanel
extends JPanel {
    private final BallCustomizableView _view;
    private final EntityPainter _painter;
    private final GraphID _graphID;
    /**
     * Both listener fields are null until addNotify runs and are set back to null by removeNotify;
     * each addNotify creates new listener instances.
     */
    private PropertyChangeListener _settingsListener;
    private ChangeListener _viewletsListener;

    public BallPainterToolbarPanel(EntityPainter painter, GraphID graph, BallCustomizableView view) {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this._painter = painter;
        this._graphID = graph;
        this._view = view;
        // A 1 by 1 minimum size lets the panel and toolbar shrink as far as the container allows.
        Dimension d = new Dimension(1, 1);
        this.setMinimumSize(d);
        // The toolbar is built from the view passed to the constructor, the same view the viewlet
        // listener watches.
        JToolBar toolbar = ViewletToolbarFactory.getDefault().create(this._view);
        toolbar.setBorder(new EmptyBorder(0, 0, 0, 0));
        toolbar.setMinimumSize(d);
        toolbar.setOrientation(JToolBar.VERTICAL);
        toolbar.setMargin(new Insets(0, 0, 0, 0));
        this.add(toolbar);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The listener is added to the shared settings object here, not in the constructor, so the
        // settings stop referring to this panel once removeNotify has run.
        this._settingsListener = new SettingsListener();
        EntityPainterSettings.getDefault().addPropertyChangeListener(this._settingsListener);
        this._viewletsListener = new ViewletsListener();
        this._view.addViewletListener(this._viewletsListener);
    }

    @Override
    public void removeNotify() {
        // Removal passes the instances stored by addNotify, which must be the same objects that
        // were added, before the fields are cleared.
        EntityPainterSettings.getDefault().removePropertyChangeListener(this._settingsListener);
        this._settingsListener = null;
        this._view.removeViewletListener(this._viewletsListener);
        this._viewletsListener = null;
        super.removeNotify();
    }

    private class ViewletsListener
    implements ChangeListener {
        private ViewletsListener() {
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            // The outcome comes from the view's current viewlet at notification time, not from the
            // event object.
            String viewlet = BallPainterToolbarPanel.this._view.getActiveViewlet();
            // "Main" switches the graph's painter to "Main"; "ListView" leaves the painter
            // unchanged; any other viewlet, null included, selects this ball painter.
            if ("Main".equals(viewlet)) {
                EntityPainterSettings.getDefault().setEntityPainter(BallPainterToolbarPanel.this._graphID, "Main");
            } else if (!"ListView".equals(viewlet)) {
                EntityPainterSettings.getDefault().setEntityPainter(BallPainterToolbarPanel.this._graphID, "BallView");
            }
        }
    }

    private class SettingsListener
    implements PropertyChangeListener {
        private SettingsListener() {
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("painterChanged".equals(evt.getPropertyName())) {
                // The new value is cast without a check, so every "painterChanged" event must
                // carry an EntityPainterSettingsEvent.
                EntityPainterSettingsEvent event = (EntityPainterSettingsEvent)evt.getNewValue();
                // Events for other graphs change nothing in this panel.
                if (BallPainterToolbarPanel.this._graphID.equals(event.getGraphID())) {
                    String painterNameAfter = event.getPainterNameAfter();
                    // Only a switch away from this painter is handled: leaving for "Main" marks
                    // "Main" active, any other painter clears the viewlet.
                    if (!BallPainterToolbarPanel.this._painter.getName().equals(painterNameAfter)) {
                        if ("Main".equals(painterNameAfter)) {
                            BallPainterToolbarPanel.this._view.setActiveViewlet("Main");
                        } else {
                            BallPainterToolbarPanel.this._view.setActiveViewlet(null);
                        }
                    }
                }
            }
        }
    }

}
