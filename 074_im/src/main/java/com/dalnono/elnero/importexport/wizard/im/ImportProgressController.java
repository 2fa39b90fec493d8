/*
 * Shows the last wizard page, which runs the import and reports the result. When settings are
 * read, it goes through each child node of the "allConfigs" property. For each one it finds the
 * importer mapped in "configsMap" and applies that node's config. Every nonzero count is listed in
 * a read-only text area, and the user cannot go back.
 */
package com.dalnono.elnero.importexport.wizard.im;

import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.importexport.nodes.AllConfigsNode;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;
import com.dalnono.elnero.util.ui.dialog.WizardNavigationSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import org.openide.WizardDescriptor;
import org.openide.nodes.Node;

class ImportProgressController extends ValidatingController<JPanel> implements WizardNavigationSupport
{
    /**
     * The text area is created in the constructor, so it is shared by createComponent, which lays
     * it out, and readSettings, which fills it.
     */
    private JTextArea _text;

    public ImportProgressController()
    {
        setName("Import");
        _text = new JTextArea("");
    }

    @Override
    protected JPanel createComponent()
    {
        final JLabel lblFinished = new JLabel("Import Complete");
        lblFinished.setFont(new java.awt.Font("Tahoma", 1, 12));
        // Matching the label's background and disabling the area makes it read as plain text that
        // cannot be edited. The black disabled color keeps the text readable.
        _text.setBackground(lblFinished.getBackground());
        _text.setTabSize(4);
        _text.setEnabled(false);
        _text.setDisabledTextColor(Color.BLACK);
        
        final JLabel lblHint2 = new JLabel("Click Finish to close the wizard.");
        lblHint2.setHorizontalAlignment(JLabel.RIGHT);

        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        panel.add(lblFinished, BorderLayout.NORTH);
        panel.add(_text);

        JPanel root = new JPanel(new BorderLayout());
        root.add(panel, BorderLayout.NORTH);
        root.add(lblHint2, BorderLayout.SOUTH);
        return root;
    }

    @Override
    protected void readSettings(WizardDescriptor data)
    {
        final AllConfigsNode allConfigs = (AllConfigsNode) getDescriptor().getProperty("allConfigs");
        final Map<Config, ConfigImporter> configsMap = (Map<Config, ConfigImporter>) getDescriptor().getProperty("configsMap");
        
        String limit = "";
        Node[] nodes = allConfigs.getChildren().getNodes();
        for(Node node : nodes)
        {
            // The map lookup uses the same comparator as in validation, so the config must compare
            // equal to the key that was stored there.
            Config config = node.getLookup().lookup(Config.class);
            ConfigImporter importer = configsMap.get(config);
            int res = importer.applyConfig(config);
            // Only positive counts are listed. For example, a result of 3 for a node named "Foo"
            // adds "\t3\tFoo\n".
            if(res > 0)
                limit += "\t" + res + "\t" + node.getName() + "\n";
            
        }
        
        String txt = "";
        // If no importer returned a positive count, the page says so instead of showing an empty
        // list.
        if(limit.isEmpty())
            txt = "Nothing was imported.";
        else
            txt = "The following items were imported:\n\n" + limit;
            
        _text.setText(txt);
    }

    @Override
    protected void storeSettings(WizardDescriptor data)
    {
        //Nothing to store
    }

    @Override
    public boolean canBack()
    {
        // Going back is blocked because the configs have already been applied.
        return false;
    }
    
}
