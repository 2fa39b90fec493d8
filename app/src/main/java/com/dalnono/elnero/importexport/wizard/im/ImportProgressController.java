/*
 * Last page of the file-based import wizard, which applies the selected configs as soon as the
 * page reads its settings and then shows a summary. It takes the nodes under allConfigs and the
 * config-to-importer map configsMap from the descriptor, both placed there by
 * ImportFileController, asks each node's importer to apply its config, and lists the counts. Back
 * navigation is disabled, since the import has already been applied once the page is reached.
 */
package com.dalnono.elnero.importexport.wizard.im;

import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.importexport.nodes.AllConfigsNode;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;
import com.dalnono.elnero.util.ui.dialog.WizardNavigationSupport;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.openide.WizardDescriptor;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;

class ImportProgressController extends ValidatingController<JPanel> implements WizardNavigationSupport {
    private JTextArea _text;
    
    public ImportProgressController() {
        // Created up front so the field exists whichever of createComponent and readSettings runs
        // first.
        _text = new JTextArea("");
        setName("Import");
    }

    @Override
    protected JPanel createComponent() {
        JLabel title = new JLabel("Import Complete");
        title.setFont(title.getFont().deriveFont(Font.BOLD, title.getFont().getSize()+1));

        _text.setBackground(title.getBackground());
        _text.setTabSize(4);
        _text.setEnabled(false);
        // The disabled text colour is the title's text colour, leaving the area read-only but
        // readable.
        _text.setDisabledTextColor(title.getForeground());
         
        JLabel finishLabel = new JLabel("Click Finish to close the wizard.");
        finishLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        JPanel northPanel = new JPanel(new BorderLayout(10, 10));
        northPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        northPanel.add(title, BorderLayout.NORTH);
        northPanel.add(_text);
        
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(northPanel, BorderLayout.NORTH);
        panel.add(finishLabel, BorderLayout.SOUTH);
        
        return panel;
    }

    protected void readSettings(WizardDescriptor settings) {
        Object description = settings.getProperty("progress_description");
        if (description != null) {
            setDescription((String) description);
        }
        Object icon = settings.getProperty("progress_icon");
        if (icon != null) {
            setImage(ImageUtilities.loadImage(((String) icon).replace(".png", "48.png")));
        }

        // Both properties must be present; the map lookup relies on each node's Config comparing
        // equal to a key in configsMap.
        AllConfigsNode allConfigsNode = (AllConfigsNode) getDescriptor().getProperty("allConfigs");
        Map<Config, ConfigImporter> allConfigs = (Map<Config, ConfigImporter>) getDescriptor().getProperty("configsMap");
        Node[] nodes = allConfigsNode.getChildren().getNodes();
        String displayResults = "";
        for (Node node : nodes) {
            Config config = node.getLookup().lookup(Config.class);
            ConfigImporter importer = allConfigs.get(config);
            int result = importer.applyConfig(config);
            // Only positive counts are listed: a result of 3 for a node named Machines adds a tab,
            // 3, a tab, Machines and a newline, while 0 adds nothing.
            if (result > 0) {
                displayResults += "\t" + result + "\t" + node.getName() + "\n";
            }
        }
        // If no importer reported anything, the summary says so instead of showing an empty
        // heading.
        if (displayResults.isEmpty()) {
            displayResults = "Nothing was imported.";
        } else {
            displayResults = "The following items were imported:\n\n" + displayResults;
        }
        _text.setText(displayResults);
    }

    protected void storeSettings(WizardDescriptor settings) {
    }

    public boolean canBack() {
        return false;
    }
}
