/*
 * Turns a graph view into a full-screen presentation and back again. addFullScreenDecorations
 * switches off both scroll bars and builds a layered pane that holds the slide windows from
 * SlideWindowManager and a transparent overlay, then installs that pane in the view's glass pane.
 * removeFullScreenDecorations closes the slide windows, empties the glass pane and sets the scroll
 * bars back to as-needed. The overlay places navigation controls at the top left, and at the top
 * right a row of toggle buttons above an overview. Each toggle writes its visible state to a
 * SlideWindowManager preference, and the next build of the decorations reads those preferences to
 * set its starting state.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.util.ui.slide.SlideWindowContainer;
import com.dalnono.elnero.util.ui.slide.SlideWindowManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import org.openide.util.ImageUtilities;

import dalrarel.A.J.Q;
import dalrarel.A.J.U;
import dalrarel.A.J.YA;

public class GraphFullScreenDecorator {
    
    /**
     * Preference keys for the navigation controls and the overview, read when the toggles and
     * actions are built and written whenever a toggle fires.
     */
    private static final String PREF_NAVIGATION_VISIBLE = "fullscreenNavigationVisible";
    private static final String PREF_OVERVIEW_VISIBLE = "fullscreenOverviewVisible";

    public static void addFullScreenDecorations(final GraphID graphID, final U view) {
        
        // removeFullScreenDecorations sets both policies back to as-needed, so the two methods
        // should be called in pairs.
        view.setScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        
        // Setup the layered pane
        JLayeredPane layeredPane = new JLayeredPane();
        addSlideWindows(layeredPane);
        
        // Add overlay into layered pane
        JPanel overlay = createOverlayPanel(graphID, view);
        // JLayeredPane has no layout manager by default, so the overlay does not get sized here;
        // GraphOverlayPanel.doLayout stretches it to the view.
        layeredPane.add(overlay, JLayeredPane.DEFAULT_LAYER);

        // Add layered panel in glass pane
        JPanel glassPane = view.getGlassPane();
        // BorderLayout makes the layered pane fill the whole glass pane.
        glassPane.setLayout(new BorderLayout());
        glassPane.add(layeredPane);
    }

    /**
     * Both overlay children go into grid cell 0,0, and their anchors separate them: the navigation
     * goes top-left with 11 px insets and the tools column goes top-right with 16 px insets. The
     * weights of 1 set for the second child give that cell all the spare space, which is what lets
     * the anchors push the two children into opposite corners.
     */
    private static JPanel createOverlayPanel(final GraphID graphID, final U view) {
        JPanel graphOverlayPanel = new GraphOverlayPanel(view);
        graphOverlayPanel.setLayout(new GridBagLayout());
        graphOverlayPanel.setOpaque(false);
        
        
        JPanel toolsPanel = new JPanel(new GridBagLayout());
        toolsPanel.setOpaque(false);
        toolsPanel.setBackground(null);

        // Preferred and minimum size are both 150 by 150, so GridBagLayout keeps that size instead
        // of falling back to a smaller minimum when space is short.
        final YA overview = OverviewFactory.create(graphID, view);
        overview.setPreferredSize(new Dimension(150, 150));
        overview.setMinimumSize(new Dimension(150, 150));

        // The delay value is stored under both the repeat and the initial scroll-timer keys, so
        // both keys read 5.
        int scrollStepSize = 15;
        int scrollTimerDelay = 5;

        Q navigationComponent = createNavigationComponent(view, scrollStepSize, scrollTimerDelay);
        
        JPanel innerToolbar = createInnerToolbar(overview, navigationComponent);


        GridBagConstraints gbc = new GridBagConstraints();
        

        //Inner toolbar
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.LINE_END;
        toolsPanel.add(innerToolbar, gbc);

        //Overview panel
        gbc.gridy = 1;
        // gbc still holds gridx 0 and LINE_END from the toolbar, so the overview goes in the next
        // row, right-aligned, 16 px below the buttons.
        gbc.insets = new Insets(16, 0, 0, 0);
        overview.setBorder(new LineBorder(UIManager.getLookAndFeelDefaults().getColor("Separator.foreground"), 2));
        toolsPanel.add(overview, gbc);



        //Complete overlay panel
        gbc.gridx = 0;
        // The same constraints object is reused, so gridy, anchor and insets must all be reset
        // here; weightx and weighty are still 0 for the navigation cell.
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.insets = new Insets(11, 11, 0, 0);
        //Give the navigation controls a fixed height
        navigationComponent.setPreferredSize(new Dimension((int) navigationComponent.getPreferredSize().getWidth(), 300));
        graphOverlayPanel.add(navigationComponent, gbc);

        gbc.gridx = 0;
        gbc.gridy = 0;
        // Without these weights the cell would shrink to its content and both children would sit
        // together in the middle instead of in opposite corners.
        gbc.weightx = 1d;
        gbc.weighty = 1d;
        gbc.anchor = GridBagConstraints.FIRST_LINE_END;
        gbc.insets = new Insets(16, 0, 0, 16);
        graphOverlayPanel.add(toolsPanel, gbc);
        return graphOverlayPanel;
    }

    public static void removeFullScreenDecorations(U view) {
        
        closeSlideWindows();
        
        view.getGlassPane().removeAll();
        view.setScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    }

    /**
     * The anonymous subclass only overrides the three icon methods to return full-screen images.
     * The scroll direction bytes 1, 2, 4 and 8 pick up, down, right and left, and any other byte
     * returns a null icon.
     */
    private static Q createNavigationComponent(final U view, double scrollStepSize, int scrollTimerDelay) {
        Q navigation = new Q(view) {
 
            protected Icon createZoomIcon(final boolean zoomIn) {
                if(zoomIn)
                    return ImageUtilities.loadImageIcon("com/dalnono/elnero/ui/graph/impl/FullScreenZoomIn.png", true);
                else
                    return ImageUtilities.loadImageIcon("com/dalnono/elnero/ui/graph/impl/FullScreenZoomOut.png", true);
            }

            protected Icon createFitContentIcon() {
                return ImageUtilities.loadImageIcon("com/dalnono/elnero/ui/graph/impl/FullScreenToggleFit.png", true);
            }

            protected Icon createScrollIcon(final byte direction) {
                Icon icon = null;
                switch (direction) {
                    case 1:
                        icon = ImageUtilities.loadImageIcon("com/dalnono/elnero/ui/graph/impl/FullScreenScrollUp.png", true);
                        break;
                    case 2:
                        icon = ImageUtilities.loadImageIcon("com/dalnono/elnero/ui/graph/impl/FullScreenScrollDown.png", true);
                        break;
                    case 4:
                        icon = ImageUtilities.loadImageIcon("com/dalnono/elnero/ui/graph/impl/FullScreenScrollRight.png", true);
                        break;
                    case 8:
                        icon = ImageUtilities.loadImageIcon("com/dalnono/elnero/ui/graph/impl/FullScreenScrollLeft.png", true);
                        break;
                }
                return icon;
            }
        };
        navigation.setScrollStepSize(scrollStepSize);
        navigation.putClientProperty("NavigationComponent.ScrollTimerDelay", scrollTimerDelay);
        navigation.putClientProperty("NavigationComponent.ScrollTimerInitialDelay", scrollTimerDelay);
        navigation.putClientProperty("NavigationComponent.AnimateFitContent", Boolean.TRUE);
        // An alpha of 0 makes the background fully transparent, so the graph shows through behind
        // the controls.
        navigation.setBackground(new Color(255, 255, 255, 0));

        double zoom = view.getZoom();
        navigation.setMinZoomLevel(zoom);
        navigation.setMaxZoomLevel(zoom);

        navigation.setMinZoomLevel(0.01);
        navigation.setMaxZoomLevel(5.0);
        
        return navigation;
    }

    /**
     * Builds a row of three toggle buttons for navigation, overview and slide windows, sharing one
     * 2 px margin and one constraints object. Each button's selected state is read from the same
     * preference key that its action writes, so the button and what it controls start in step.
     */
    private static JPanel createInnerToolbar(YA overview, final Q navigationComponent) {
        //Inner toolbar
        GridBagConstraints gbc = new GridBagConstraints();
        final Insets margin = new Insets(2, 2, 2, 2);

        final JPanel headPanel = new JPanel(new GridBagLayout());
        headPanel.setOpaque(false);

        //Toggle navigation toolbar
        JToggleButton navigateButton = new JToggleButton(new ToggleComponentVisibilityAction(navigationComponent, PREF_NAVIGATION_VISIBLE));
        navigateButton.setMargin(margin);
        navigateButton.setToolTipText("Toggle Navigation Controls");
        navigateButton.setIcon(ImageUtilities.loadImageIcon("com/dalnono/elnero/ui/graph/impl/FullScreenNavigation.png", true));
        navigateButton.setSelected(true);
        navigateButton.setOpaque(false);
        // Follows the stored preference, which matches the visibility that
        // ToggleComponentVisibilityAction already applied to the navigation component in its
        // constructor.
        navigateButton.setSelected(SlideWindowManager.getVisiblePreference(PREF_NAVIGATION_VISIBLE));

        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets = new Insets(0, 1, 0, 1);
        headPanel.add(navigateButton, gbc);

        //Toggle overview
        JToggleButton overviewButton = new JToggleButton(new ToggleComponentVisibilityAction(overview, PREF_OVERVIEW_VISIBLE));
        overviewButton.setMargin(margin);
        overviewButton.setIcon(ImageUtilities.loadImageIcon("com/dalnono/elnero/ui/graph/impl/FullScreenOverview.png", true));
        overviewButton.setToolTipText("Toggle Overview");
        overviewButton.setSelected(true);
        overviewButton.setOpaque(false);
        overviewButton.setSelected(SlideWindowManager.getVisiblePreference(PREF_OVERVIEW_VISIBLE));

        gbc.weightx = 0.0;
        headPanel.add(overviewButton, gbc);
        
        //Toggle sliding windows 
        final String isFinishedSetup = "isFinishedSetup";
        // While it is displayable, this button also listens to the preference store. When slide
        // windows are hidden by a preference change made elsewhere, it deselects itself to match.
        JToggleButton slideWindowsButton = new JToggleButton(new ToggleSlideWindowVisibilityAction()) {
            private PreferenceChangeListener _prefsListener;
            
            @Override
            public void addNotify() {
                super.addNotify();
                
                // A new listener is made on each addNotify and removed in removeNotify, so it only
                // stays registered while the button is in a displayable hierarchy.
                _prefsListener = new PreferenceChangeListener() {
                    @Override
                    public void preferenceChange(final PreferenceChangeEvent evt) {

                        // Preferences delivers change events on its own thread, so the selection
                        // change is posted to the Swing event thread.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // The selection is only cleared when three things hold: the key
                                // starts with fullscreenSlideWindowsVisible, the stored value now
                                // reads false, and setup has set the isFinishedSetup flag. This
                                // path never selects the button.
                                if (evt.getKey().startsWith("fullscreenSlideWindowsVisible")
                                    && !SlideWindowManager.getVisiblePreference("fullscreenSlideWindowsVisible")
                                    && Boolean.TRUE.equals(getClientProperty(isFinishedSetup))) {
                                    setSelected(false);
                                }
                                }
                        });
                    }
                };
                Preferences prefs = SlideWindowManager.getPreferences();
                prefs.addPreferenceChangeListener(_prefsListener);
            }

            @Override
            public void removeNotify() {
                super.removeNotify();
                
                // _prefsListener is null if removeNotify runs before any addNotify.
                if(_prefsListener != null){
                    Preferences prefs = SlideWindowManager.getPreferences();
                    prefs.removePreferenceChangeListener(_prefsListener);
                }
            }
        };
        slideWindowsButton.setMargin(margin);
        slideWindowsButton.setIcon(ImageUtilities.loadImageIcon("com/dalnono/elnero/detailview/DetailView.png", true));
        slideWindowsButton.setToolTipText("Toggle Detail View");
        slideWindowsButton.setSelected(true);
        slideWindowsButton.setOpaque(false);
        slideWindowsButton.setSelected(SlideWindowManager.getVisiblePreference("fullscreenSlideWindowsVisible"));
        
        headPanel.add(slideWindowsButton, gbc);
        // This is set last, so preference events that arrive while the button is still being
        // configured leave its selection alone.
        slideWindowsButton.putClientProperty(isFinishedSetup, Boolean.TRUE);
        
        return headPanel;
    }
    
     /**
      * Each action flips a component's visibility and stores the new state under its preference
      * key. The constructor applies the stored preference right away, so the component is shown or
      * hidden before the button that owns the action exists.
      */
     static class ToggleComponentVisibilityAction extends AbstractAction {

        private final Component _component;
        private final String _preference;

        public ToggleComponentVisibilityAction(final Component component, final String preference) {
            _component = component;
            _preference = preference;
            
             _component.setVisible(SlideWindowManager.getVisiblePreference(_preference));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The toggle inverts the component's current visibility, not the stored preference, so
            // it relies on the two agreeing.
            boolean visible = !_component.isVisible();
            _component.setVisible(visible);
            
            SlideWindowManager.setVisiblePreference(_preference, visible);
        }

    }
     
    /**
     * Works from the stored preference rather than from any component. actionPerformed inverts
     * fullscreenSlideWindowsVisible, stores the new value and applies it to every container
     * SlideWindowManager returns; the constructor applies the stored value once when the action is
     * created.
     */
    static class ToggleSlideWindowVisibilityAction extends AbstractAction {
        public ToggleSlideWindowVisibilityAction() {
            
            update(SlideWindowManager.getVisiblePreference("fullscreenSlideWindowsVisible"));
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            boolean visible = !SlideWindowManager.getVisiblePreference("fullscreenSlideWindowsVisible");
            
            SlideWindowManager.setVisiblePreference("fullscreenSlideWindowsVisible", visible);
            
            update(visible);
            
        }
        
        private void update(boolean visible) {
            // With an empty list no container changes, but the preference is still stored by
            // actionPerformed.
            List<SlideWindowContainer> all = SlideWindowManager.getDefault().getAll();
            for(SlideWindowContainer container : all) {
                container.setVisible(visible);
            }
        }
    }
     
     /**
     * Overlay panel that always spans the whole view
     */
    private static class GraphOverlayPanel extends JPanel {

        private final U _view;

        public GraphOverlayPanel(U view) {
            _view = view;
        }

        @Override
        public void doLayout() {
            // Bounds are reset to the view's width and height before the children are laid out,
            // because the parent layered pane has no layout manager to size this panel.
            setBounds(0, 0, _view.getWidth(), _view.getHeight());
            super.doLayout();
        }
    }
     
     private static void addSlideWindows(JLayeredPane layeredPane) {
        SlideWindowManager.getDefault().addAll(layeredPane);
    }
     
    private static void closeSlideWindows() {
        SlideWindowManager.getDefault().closeAll();
    }
}
