/*
 * Import page with a progress bar, used by the config-map and previous-version wizards:
 * doProcessing applies each selected config through its importer, optionally runs discovery, and
 * returns a text summary that pass shows in a SuccessPanel, while fail shows an exception in a
 * FailurePanel. It reads allConfigs, configsMap and shouldDiscover from the descriptor, and back
 * navigation is turned off.
 */
package com.dalnono.elnero.importexport.wizard.im;

import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.importexport.DiscoverService;
import com.dalnono.elnero.importexport.nodes.AllConfigsNode;
import com.dalnono.elnero.util.ui.dialog.PassFailProgressController;
import com.dalnono.elnero.util.ui.dialog.WizardNavigationSupport;

import java.util.Map;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;

class ImportProgressController2 extends PassFailProgressController<String, SuccessPanel, FailurePanel> implements WizardNavigationSupport {
    public ImportProgressController2() {
        setName("Import");
    }

    public boolean canBack() {
        return false;
    }

    @Override
    protected SuccessPanel createPassComponent() {
        return new SuccessPanel();
    }

    @Override
    protected FailurePanel createFailComponent() {
        return new FailurePanel();
    }

    @Override
    protected void pass(WizardDescriptor descriptor, SuccessPanel component, String result) {
        component.setResult(result);
    }

    @Override
    protected void fail(FailurePanel component, Exception e) {
        component.setError(e);
    }

    @Override
    protected String doProcessing(WizardDescriptor descriptor, ProgressHandle handle) throws Exception {
        setDescription("Import progress");
        Object icon = descriptor.getProperty("progress_icon");
        if (icon != null) {
            setImage(ImageUtilities.loadImage(((String) icon).replace(".png", "48.png")));
        }

        AllConfigsNode allConfigsNode = (AllConfigsNode) getDescriptor().getProperty("allConfigs");
        Map<Config, ConfigImporter> allConfigs = (Map<Config, ConfigImporter>) getDescriptor().getProperty("configsMap");
        Node[] nodes = allConfigsNode.getChildren().getNodes();
        String displayResults = "";
        
        // One unit per config node; progress reports the index before incrementing, so the first
        // node shows 0 of n.
        handle.switchToDeterminate(nodes.length);
        
        int num = 0;
        for (Node node : nodes) {
            handle.progress("Importing " + node.getDisplayName(), num++);
            Config config = node.getLookup().lookup(Config.class);
            ConfigImporter importer = allConfigs.get(config);
            // Same summary rules as ImportProgressController: positive counts only, with a
            // fallback line when nothing was imported.
            int result = importer.applyConfig(config);
            if (result > 0) {
                displayResults += "\t" + result + "\t" + node.getName() + "\n";
            }
        }
        if (displayResults.isEmpty()) {
            displayResults = "Nothing was imported.";
        } else {
            displayResults = "The following items were imported:\n\n" + displayResults;
        }
        
        // Discovery only runs when shouldDiscover is explicitly true and a DiscoverService exists;
        // a missing property skips it. The bar turns indeterminate because discovery gives no step
        // count.
        Boolean discover = (Boolean)descriptor.getProperty("shouldDiscover");
        if(discover != null && discover){
            DiscoverService service = DiscoverService.getDefault();
            if(service != null){
                handle.switchToIndeterminate();
                handle.progress("Discovering...");
                service.discover();
            }
        }
        
        return displayResults;
    }
}
