/*
 * Builds the home tab. Each HomePanel found in the default Lookup gets a toolbar toggle button
 * and, when allowed and visible, a place in a chain of nested split panes. Panel visibility is
 * restored from HomeSettings at construction and saved on removeNotify. Divider positions are
 * restored by update() and saved when a divider moves, with _updatingDividers suppressing saves
 * during programmatic layout. License changes rebuild the toolbar and panels on the Swing event
 * thread.
 */
package com.dalnono.elnero.welcome.home;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.util.ui.actions.ActionSupplemental;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

import org.openide.util.Lookup;
import org.openide.windows.TopComponent;

/**
 * Home tab which shows the home panels side by side in split panes, with a
 * toolbar to toggle each panel.
 */
@TopComponent.Description(
    preferredID = "HomeTopComponent",
    iconBase = "com/dalnono/elnero/welcome/resources/StartPage.png",
    persistenceType = TopComponent.PERSISTENCE_NEVER)
@ActionSupplemental(key = "description", 
        value = "View the latest Elnero developments and Elnero Data Hub")
public class HomeTopComponent extends TopComponent {
    /**
     * Set by the first constructor call through setInstance; later constructions do not replace
     * it.
     */
    private static HomeTopComponent _instance;
    
    private final JPanel _innerPanel;
    private final JToolBar _toolbar;
    /**
     * Panel order follows the Lookup's order and is the basis for the indexes of stored visibility
     * and size settings.
     */
    private final Collection<? extends HomePanel> _panels = Lookup.getDefault().lookupAll(HomePanel.class);
    private final HomeSettings _settings = new HomeSettings();
    private List<JSplitPane> _splitPanes;
    private Map<HomePanel, JToggleButton> _toggleButtons;
    /**
     * True while split panes lay out or sizes are restored, so DividerListener does not persist
     * divider moves the code itself made.
     */
    private boolean _updatingDividers = false;
    private final DividerListener _dividerListener = new DividerListener();
    private boolean _hasOpened = false;

    public HomeTopComponent(){
        setInstance();
        setName(Bundle.CTL_HomeTopComponent());
        setToolTipText(Bundle.HINT_HomeTopComponent());
        setLayout(new BorderLayout());
        
        _innerPanel  = new JPanel(new BorderLayout());
        UIDefaults LAF = UIManager.getLookAndFeelDefaults();

        _innerPanel.setBackground(LAF.getColor("home-main-bg"));

        _toolbar = new JToolBar();
        _toolbar.setFloatable(false);
        _toolbar.setBackground(LAF.getColor("editor-tab-home-bg"));
        _toolbar.setBorder(new MatteBorder(0, 0, 2, 0, 
                LAF.getColor("editor-tab-home-border-color")));

        add(_innerPanel);
        add(_toolbar, BorderLayout.NORTH);
        
        // Order matters here. Visibility must be restored before updateToolbar reads it for button
        // selection, and update builds the split panes from that same visibility.
        restoreVisible();
        updateToolbar();
        update();

        // License state feeds isAllowedToShow, so a change re-enables or disables buttons and
        // re-lays the panels. invokeLater moves this Swing work onto the event thread.
        LicenseManager.getDefault().addChangeListener((e) -> SwingUtilities.invokeLater(() -> {
            updateToolbar();
            update();
        }));
    }

    @Override
    public void open() {
        // Opens at tab position 0 so the home tab is placed first in its mode.
        super.openAtTabPosition(0);
    }

    @Override
    public void requestActive() {
        super.requestActive();
    }

    /**
     * Gets the shared instance, creating it when none exists yet.
     */
    public static synchronized HomeTopComponent getInstance() {
        // The new instance registers itself in its constructor, so returning it directly matches
        // what _instance now holds.
        if (_instance == null) {
            return new HomeTopComponent();
        }
        return _instance;
    }

    private void setInstance(){
        if (_instance == null) {
            _instance = this;
        }
    }
    
    @Override
    public Image getIcon() {
        return null;
    }

    public final void update(){
        updateHomePanels();
        restoreSizes();
        revalidate();
    }

    public void openTab(String tabName){
        for(HomePanel panel : _panels) {
            // Only a panel that is allowed and currently hidden is changed. Selecting the button
            // in code fires no action event, so the panel is shown and the layout rebuilt here
            // directly.
            if (panel.getTabName().equals(tabName)) {
                if (panel.isAllowedToShow() && !panel.isVisible()) {
                    _toggleButtons.get(panel).setSelected(true);
                    panel.setVisible(true);
                    updateHomePanels();
                    revalidate();
                }
            }
        }
    }

    public boolean hasOpened() {
        return _hasOpened;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Records that the tab has been shown at least once; nothing in this class resets the
        // flag.
        _hasOpened = true;
    }

    @Override
    public void removeNotify() {
        // Saved before removal, while the panels still hold their current visibility.
        saveVisible();
        super.removeNotify();
    }

    private void restoreVisible(){
        int panelNum = 0;
        for(HomePanel panel : _panels){
            // The counter advances for every panel, so the index is the panel's Lookup position. A
            // disallowed panel is hidden regardless of its stored flag.
            panel.setVisible(panel.isAllowedToShow() && _settings.isPanelVisible(panelNum++));
        }
    }
    
    private void saveVisible(){
        int panelNum = 0;
        for(HomePanel panel : _panels){
            // Here the counter advances only for allowed panels, so the stored index counts
            // allowed panels only.
            if(panel.isAllowedToShow()){
                _settings.setPanelVisible(panelNum++, panel.isVisible());
            }
        }
    }
    
    private void saveSizes(){
        if(_splitPanes != null){
            int splitPaneNum = 0;
            for(JSplitPane splitPane : _splitPanes){
                // Split pane n's divider location is stored under index n, the same order
                // restoreSizes reads back.
                _settings.setPanelSize(splitPaneNum++, splitPane.getDividerLocation());
            }
        }
    }
    
    private void updateToolbar(){
        // Rebuilt from scratch on each call. A button is enabled only for a panel that may show,
        // and selected only for an allowed, visible one.
        _toggleButtons = new HashMap<HomePanel, JToggleButton>(_panels.size());
        _toolbar.removeAll();
        for(HomePanel panel : _panels){
            JToggleButton button = createToolbarButton(panel);
            button.setEnabled(panel.isAllowedToShow());
            button.setSelected(panel.isAllowedToShow() && panel.isVisible());
            _toolbar.add(button);
            _toggleButtons.put(panel, button);
        }
    }
    
    private void updateHomePanels(){
        // Listeners are detached from the old split panes first, so discarding them saves no
        // sizes.
        if(_splitPanes != null){
            for(JSplitPane splitPane : _splitPanes){
                splitPane.removePropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, _dividerListener);
            }
        }
        
        _innerPanel.removeAll();
        
        // Builds a right-nested chain. Each visible panel after the first creates a split pane
        // that takes the preceding panel on its left and becomes the right side of the previous
        // split pane. For example, visible A, B and C give split1(A, split2(B, C)). A single
        // visible panel is added directly without a split pane, and no visible panel leaves the
        // inner panel empty.
        JSplitPane previousSplitter = null;
        HomePanel previousPanel = null;
        _splitPanes = new ArrayList<JSplitPane>();
        for(HomePanel panel : _panels){
            if(panel.isAllowedToShow() && panel.isVisible()){
                if(previousPanel != null){
                    JSplitPane splitPane = new JSplitPane() {

                        @Override
                        public void layout() {
                            // Layout can move the divider, so the flag marks these moves as not
                            // made by the user.
                            _updatingDividers = true;
                            super.layout();
                            _updatingDividers = false;
                        }
                        
                    };
                    splitPane.setResizeWeight(0.0);
                    _splitPanes.add(splitPane);
                    if(previousSplitter != null){
                        previousSplitter.setRightComponent(splitPane);
                    }
                    else{
                        // Only the outermost split pane gets an initial divider, taken from the
                        // first panel's preferred width; restoreSizes may replace it with a saved
                        // size.
                        splitPane.setDividerLocation(previousPanel.getPreferredWidth());
                        _innerPanel.add(splitPane);
                    }
                    splitPane.setLeftComponent(previousPanel);
                    previousSplitter = splitPane;
                }
                previousPanel = panel;
            }
        }
        
        if(previousPanel != null){
            if(previousSplitter != null){
                // The last visible panel fills the right side of the innermost split pane.
                previousSplitter.setRightComponent(previousPanel);
            }
            else{
                _innerPanel.add(previousPanel);
            }
        }
        
        // Listeners are attached only after the chain is complete, so building it saves no sizes.
        for(JSplitPane splitPane : _splitPanes){
            splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, _dividerListener);
        }
        invalidate();
        repaint();
        _innerPanel.invalidate();
        _innerPanel.repaint();
    }

    private void restoreSizes() {   
        _updatingDividers = true;
        int splitPaneNum = 0;
        for(JSplitPane splitPane : _splitPanes){
            int size = _settings.getPanelSize(splitPaneNum++);
            // A stored 0 means no size has been saved yet, so the default divider location stays.
            if(size > 0){
                splitPane.setDividerLocation(size);
            }
        }
        _updatingDividers = false;
    }

    private class DividerListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent pce) {
            // Saves every divider, not only the moved one, and only for moves outside programmatic
            // layout while the tab is visible.
            if(!_updatingDividers && isVisible()){
                saveSizes();
            }
        }
    }
    
    private JToggleButton createToolbarButton(final HomePanel panel){
        JToggleButton button = new JToggleButton(panel.getTabName());
        button.putClientProperty("inHomePanel", Boolean.TRUE);
        button.putClientProperty("toggleButtonSelectBg", "home-toggle-select-bg");
        button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The button's selected state sets the panel's visibility. The layout is rebuilt
                // without restoring saved sizes.
                panel.setVisible(button.getModel().isSelected());
                updateHomePanels();
                revalidate();
            }
        });
        // This initial selection is replaced in updateToolbar by the panel's actual
        // allowed-and-visible state.
        button.setSelected(true);
        return button;
    }
    
    ///////////
    /// NOT USED PERSISTENCE.
    ///////////
    void writeProperties(Properties p) {
        p.setProperty("version", "1.0");
    }

    void readProperties(Properties p) {
    }
}
