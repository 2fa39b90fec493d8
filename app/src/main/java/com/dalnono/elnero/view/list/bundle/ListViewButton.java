/*
 * A toolbar toggle button that switches one graph's entity painter to the list view and keeps its
 * pressed state in step with the current painter. While the button is shown it listens for painter
 * changes; when the painter of its graph changes, it activates the second sub-component of the
 * matching editor window for the list view, or the first one otherwise. The editor window is
 * looked up on first need and then cached. addNotify and removeNotify must stay paired so the
 * listener is added and removed exactly once per display.
 */
package com.dalnono.elnero.view.list.bundle;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainterSettings;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainterSettingsEvent;
import com.dalnono.elnero.util.ui.components.LeftAlignedToggleButton;
import com.dalnono.elnero.view.customization.api.CustomizableViewRegistry;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.AbstractAction;

import org.openide.util.ImageUtilities;
import org.openide.windows.TopComponent;

public final class ListViewButton extends LeftAlignedToggleButton {
    private final GraphID graphID;
    /**
     * Editor window for this button's graph, found lazily by getTc; it stays null until a matching
     * window is found.
     */
    private TopComponent tc;
    private PropertyChangeListener settingsListener;

    public ListViewButton(GraphID graphID) {
        this.graphID = graphID;
        setAction(new ELVAction());
        setIcon(ImageUtilities.loadImageIcon(ListViewPainter.ICON, false));
        setOpaque(false);
        setToolTipText(ListViewPainter.DISPLAY_NAME);
        setMaximumSize(new Dimension(28, 28));
    }

    @Override
    public void addNotify() {
        super.addNotify();
        settingsListener = new SettingsListener();
        // The pressed state is synced right after registering, so a painter change made while the
        // button was hidden is still reflected.
        EntityPainterSettings.getDefault().addPropertyChangeListener(settingsListener);
        updateSelected();
    }

    @Override
    public void removeNotify() {
        EntityPainterSettings.getDefault().removePropertyChangeListener(settingsListener);
        // Clearing the field lets the next addNotify register a fresh listener.
        settingsListener = null;
        super.removeNotify();
    }

    private void updateSelected() {
        setSelected(isSelectedCustom());
    }

    private boolean isSelectedCustom() {
        // The button counts as selected only when the graph's current painter is named "ListView".
        return "ListView".equals(EntityPainterSettings.getDefault().getEntityPainter(graphID).getName());
    }

    /**
     * Synchronized so the lazy lookup and caching of the window happen under one lock. The topmost
     * editor is chosen if it shows this graph; otherwise the first other open editor that shows
     * it. A null result is not cached, so the search runs again next time.
     */
    private synchronized TopComponent getTc() {
        if (tc == null) {
            GraphEditorRegistry registry = GraphEditorRegistry.getDefault();
            TopComponent tComponent = registry.getTopmost();
            if (!isButtonTc(tComponent)) {
                for (TopComponent topComponent : registry.getOpen()) {
                    if (!Objects.equals(tComponent, topComponent) && isButtonTc(topComponent)) {
                        tc = topComponent;
                        break;
                    }
                }
            } else {
                tc = tComponent;
            }
        }
        return tc;
    }

    private boolean isButtonTc(TopComponent component) {
        GraphCookie lookup = component.getLookup().lookup(GraphCookie.class);
        // A component whose lookup holds no GraphCookie, or a cookie for another graph, does not
        // match.
        return lookup != null && graphID.equals(lookup.getGraphID());
    }

    private class ELVAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Switching is skipped when the list view is already active, which avoids setting the
            // same painter and viewlet again.
            if (!isSelectedCustom()) {
                EntityPainterSettings.getDefault().setEntityPainter(graphID, "ListView");
                CustomizableViewRegistry.getDefault().getView(graphID).setActiveViewlet("ListView");
            }
            // A toggle button flips its state when clicked, so clicking it while already on would
            // turn it off; forcing true keeps it pressed.
            setSelected(true);
        }
    }

    private class SettingsListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Events with other property names, and painter changes of other graphs, are ignored.
            if ("painterChanged".equals(evt.getPropertyName())) {
                EntityPainterSettingsEvent event = (EntityPainterSettingsEvent) evt.getNewValue();
                if (graphID.equals(event.getGraphID())) {
                    TopComponent tc = getTc();
                    if (tc != null) {
                        TopComponent.SubComponent[] subComponents = tc.getSubComponents();
                        // Windows with fewer than two sub-components are left alone, and then the
                        // button's state is not updated either.
                        if (subComponents.length > 1) {
                            if ("ListView".equals(event.getPainterNameAfter())) {
                                // Sub-component 1 is activated for the list view painter,
                                // sub-component 0 for any other painter.
                                subComponents[1].activate();
                                setSelected(true);
                            } else {
                                subComponents[0].activate();
                                setSelected(false);
                            }
                        }
                    }
                }
            }
        }
    }
}
