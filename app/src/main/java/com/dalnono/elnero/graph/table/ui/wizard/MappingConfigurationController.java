/*
 * Shows four sub-controllers (entity mapping, connectivity graph, connectivity table, link
 * mapping) as tabs of one wizard step, all sharing the WizardDescriptor as their common store. On
 * each tab switch the tab being left stores its settings into the descriptor and the tab being
 * entered reads them, so edits in one view reach the others. A weak property listener on the
 * descriptor's "graphTable" TabularGraph enables or disables tabs as entities are added or
 * removed. readSettings lengthens the global tooltip dismiss delay and storeSettings restores it.
 */
package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.ui.graph.ConnectivityController;
import com.dalnono.elnero.graph.table.ui.table.ConnectivityTableController;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.HelpCtx;
import org.openide.util.WeakListeners;

public class MappingConfigurationController extends ValidatingController<JPanel> implements WizardDescriptor.ValidatingPanel
{
    /**
     * Captured once at construction so storeSettings can put back the shared ToolTipManager delay
     * that readSettings replaces with 12000 ms; the ToolTipManager is global, so without this the
     * longer delay would persist in other windows.
     */
    private final int _defaultDismissTimeout = ToolTipManager.sharedInstance().getDismissDelay();
    private final EntityMappingController _entityMappingController;
    private final ConnectivityController _connectivityController;
    private final ConnectivityTableController _connectivityTableController;
    private final LinkMappingController _linkMappingController;
    private final JTabbedPane _mcTabbedPane;
    /**
     * Both indices start at 0 to match the first tab, which JTabbedPane selects automatically when
     * it is added.
     */
    private int _currentTabIndex;
    private int _previousTabIndex;
    /**
     * Held strongly here because the graph only keeps a weak reference through _weakGraphListener;
     * without this field the delegate could be garbage collected and tab enabling would stop
     * updating.
     */
    private final PropertyChangeListener _graphListener;
    private PropertyChangeListener _weakGraphListener;
    
    public MappingConfigurationController() {
        super();
        this._currentTabIndex = 0;
        this._previousTabIndex = 0;
        this.setName("Mapping Configuration");
        this.setDescription("Configure the mapping of columns in the imported file to entities (\"Map Columns to Entities\" tab) and for two or more defined entities optionally create and edit links between them (\"Connectivity\" tab) and/or assign link properties to input file columns (\"Map Columns to Links\" tab). If a saved mapping configuration was chosen in the \"Select File\" step, the entities, links and column mappings would be pre-configured for this step.");
        this._entityMappingController = new EntityMappingController();
        this._connectivityController = new ConnectivityController();
        this._connectivityTableController = new ConnectivityTableController(this._connectivityController);
        this._linkMappingController = new LinkMappingController();
        this._mcTabbedPane = new JTabbedPane();
        final Color bg = UIManager.getLookAndFeelDefaults().getColor("7-heading-panel-background");
        this._mcTabbedPane.setBackground(bg);
        this.setBackgroundColor(bg);
        // Reacts only to "entityAdded" and "entityRemoved"; every other property event from the
        // graph is ignored, and the source is assumed to be the TabularGraph itself.
        this._graphListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("entityAdded") || evt.getPropertyName().equals("entityRemoved")) {
                    final TabularGraph tabularGraph = (TabularGraph)evt.getSource();
                    MappingConfigurationController.this.manageTabEnable(tabularGraph);
                }
            }
        };
    }
    
    @Override
    protected JPanel createComponent() {
        final JPanel mappingConfigurationPanel = new JPanel();
        // Stacks the children vertically.
        mappingConfigurationPanel.setLayout(new BoxLayout(mappingConfigurationPanel, BoxLayout.PAGE_AXIS));
        // Registered before any tab is added, so adding the first tab fires one change with
        // previous and current both 0, making tab 0 store and then read its settings.
        this._mcTabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                MappingConfigurationController.this._previousTabIndex = MappingConfigurationController.this._currentTabIndex;
                MappingConfigurationController.this._currentTabIndex = MappingConfigurationController.this._mcTabbedPane.getSelectedIndex();
                // The case numbers must follow the addTab order below; default handles index 3,
                // the link mapping tab.
                switch (MappingConfigurationController.this._previousTabIndex) {
                    case 0: {
                        MappingConfigurationController.this._entityMappingController.storeSettings((Object)MappingConfigurationController.this.getDescriptor());
                        break;
                    }
                    case 1: {
                        MappingConfigurationController.this._connectivityController.storeSettings(MappingConfigurationController.this.getDescriptor());
                        break;
                    }
                    case 2: {
                        MappingConfigurationController.this._connectivityTableController.storeSettings(MappingConfigurationController.this.getDescriptor());
                        break;
                    }
                    default: {
                        MappingConfigurationController.this._linkMappingController.storeSettings((Object)MappingConfigurationController.this.getDescriptor());
                        break;
                    }
                }
                // Runs after the store above, so the entered tab reads what the left tab just
                // wrote. Example: moving from tab 0 to tab 3 stores entity mapping, then link
                // mapping reads the updated descriptor.
                switch (MappingConfigurationController.this._currentTabIndex) {
                    case 0: {
                        MappingConfigurationController.this._entityMappingController.readSettings((Object)MappingConfigurationController.this.getDescriptor());
                        break;
                    }
                    case 1: {
                        MappingConfigurationController.this._connectivityController.readSettings(MappingConfigurationController.this.getDescriptor());
                        break;
                    }
                    case 2: {
                        MappingConfigurationController.this._connectivityTableController.readSettings(MappingConfigurationController.this.getDescriptor());
                        break;
                    }
                    default: {
                        MappingConfigurationController.this._linkMappingController.readSettings((Object)MappingConfigurationController.this.getDescriptor());
                        break;
                    }
                }
            }
        });
        this._mcTabbedPane.addTab(this._entityMappingController.getName(), this._entityMappingController.getComponent());
        this._mcTabbedPane.addTab(this._connectivityController.getName(), this._connectivityController.getComponent());
        this._mcTabbedPane.addTab(this._connectivityTableController.getName(), this._connectivityTableController.getComponent());
        this._mcTabbedPane.addTab(this._linkMappingController.getName(), this._linkMappingController.getComponent());
        // Precondition: the descriptor already holds a TabularGraph under "graphTable"; if it is
        // absent the listener registration below fails with a NullPointerException.
        final TabularGraph tabularGraph = (TabularGraph)this.getDescriptor().getProperty("graphTable");
        // The graph is passed as the source so the weak wrapper can detach itself from it once the
        // delegate is collected.
        this._weakGraphListener = WeakListeners.propertyChange(this._graphListener, tabularGraph);
        tabularGraph.addPropertyChangeListener(this._weakGraphListener);
        this.manageTabEnable(tabularGraph);
        mappingConfigurationPanel.add(this._mcTabbedPane);
        return mappingConfigurationPanel;
    }
    
    /**
     * Tabs 1 and 2 need at least two entities, and tab 3 is enabled here only when at least one
     * link exists. Example: 2 entities and 1 link enables tabs 1 to 3 and sets default links; 1
     * entity disables all three and reselects tab 0, since a disabled tab must not stay selected.
     */
    private void manageTabEnable(final TabularGraph tabularGraph) {
        if (tabularGraph.getEntities().size() > 1) {
            this._connectivityController.setDefaultLinks(tabularGraph);
            this._mcTabbedPane.setEnabledAt(1, true);
            this._mcTabbedPane.setEnabledAt(2, true);
            if (tabularGraph.getLinks().size() > 0) {
                this._mcTabbedPane.setEnabledAt(3, true);
            }
        }
        else {
            this._mcTabbedPane.setEnabledAt(1, false);
            this._mcTabbedPane.setEnabledAt(2, false);
            this._mcTabbedPane.setEnabledAt(3, false);
            this._mcTabbedPane.setSelectedIndex(0);
        }
    }
    
    @Override
    protected void readSettings(final WizardDescriptor settings) {
        // Gives longer tooltips 12 seconds on screen while this step is shown.
        ToolTipManager.sharedInstance().setDismissDelay(12000);
        // Each sub-controller reads the descriptor, not only the visible tab, so every view starts
        // from the same state.
        this._entityMappingController.readSettings((Object)settings);
        this._connectivityController.readSettings(settings);
        this._connectivityTableController.readSettings(settings);
        this._linkMappingController.readSettings((Object)settings);
        this.component();
        // Four tabs mean createComponent has already run and registered a listener, which is
        // swapped for one on the graph currently in the settings.
        if (this._mcTabbedPane.getTabCount() >= 4) {
            final TabularGraph tabularGraph = (TabularGraph)settings.getProperty("graphTable");
            // Replace the previously registered weak listener so it is not attached twice
            tabularGraph.removePropertyChangeListener(this._weakGraphListener);
            this._weakGraphListener = WeakListeners.propertyChange(this._graphListener, tabularGraph);
            tabularGraph.addPropertyChangeListener(this._weakGraphListener);
            // Re-evaluates tab enabling against the graph as it is now, picking up entity changes
            // made while the step was not shown.
            this.manageTabEnable(tabularGraph);
        }
    }
    
    @Override
    protected void storeSettings(final WizardDescriptor settings) {
        ToolTipManager.sharedInstance().setDismissDelay(this._defaultDismissTimeout);
        // All four controllers store, whichever tab is selected, so leaving the step commits every
        // view.
        this._entityMappingController.storeSettings((Object)settings);
        this._connectivityController.storeSettings(settings);
        this._connectivityTableController.storeSettings(settings);
        this._linkMappingController.storeSettings((Object)settings);
    }
    
    /**
     * Only entity mapping and link mapping are checked; an exception from the first stops the
     * second from running, and the wizard reports it.
     */
    public void validate() throws WizardValidationException {
        this._entityMappingController.validate();
        this._linkMappingController.validate();
    }
    
    /**
     * Returns the live pane, so selection changes made by callers go through the store and read
     * switching above.
     */
    public JTabbedPane getMappingConfigurationTabbedPane() {
        return this._mcTabbedPane;
    }
    
    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }
}
