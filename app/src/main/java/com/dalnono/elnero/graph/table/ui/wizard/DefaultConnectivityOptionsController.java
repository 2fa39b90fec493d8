/*
 * Shows the wizard page that picks how entities connect by default. When the page opens, it checks
 * whether the tabular graph is named "New mapping". Only in that case does it preload the panel
 * with the stored default connectivity options. When the page closes, it always writes the panel's
 * choice back under the same key, whether or not the mapping is new. Validation accepts every
 * state.
 */
package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.io.links.ConnectivityOptions;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import javax.swing.JPanel;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.HelpCtx;

public final class DefaultConnectivityOptionsController 
        extends ValidatingController<DefaultConnectivityOptionsPanel> 
        implements WizardDescriptor.ValidatingPanel {
    
    public DefaultConnectivityOptionsController(){
        setName("Connectivity Options");
        setDescription("Select how the different entites will connect to one another.");
        // The background is copied from a fresh JPanel so the page uses the default panel colour.
        setBackgroundColor(new JPanel().getBackground());
    }

    @Override
    protected DefaultConnectivityOptionsPanel createComponent() {
        return new DefaultConnectivityOptionsPanel();
    }

    @Override
    protected void readSettings(WizardDescriptor settings) {
        TabularGraph tabularGraph = (TabularGraph) settings.getProperty(Constants.PROP_TABULAR_GRAPH);
        // The name is compared exactly, so any other name, including a renamed new mapping, counts
        // as an existing mapping.
        boolean newGraph = ("New mapping").equals(tabularGraph.getName());
        component().setIsNewMapping(newGraph);
        
        if(newGraph)
            component().setDefaultConnectivityOption((ConnectivityOptions) settings.getProperty(Constants.PROP_DEFAULT_CONNECTIVITY_OPTIONS));
    }
    
    @Override
    protected void storeSettings(WizardDescriptor settings) {
        settings.putProperty(
                Constants.PROP_DEFAULT_CONNECTIVITY_OPTIONS, 
                component().getDefaultConnectivityOption());
    }

    @Override
    public void validate() throws WizardValidationException {
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }
}
