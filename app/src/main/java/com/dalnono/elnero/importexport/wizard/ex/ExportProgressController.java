/*
 * Final wizard page that runs the export when its settings are read and then shows a summary. It
 * opens an archive writer on "selectedFile": a plain stream, or a password-protected zip when
 * "encrypt" is set. Each child of the "allConfigs" tree is passed to its exporter from
 * "configsMap". Every non-zero count is listed in a read-only text area, or the error message is
 * shown instead. Because the work happens in `readSettings`, every arrival at this page writes the
 * file again.
 */
package com.dalnono.elnero.importexport.wizard.ex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.archive.mtz.MtzVersion;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigExporter;
import com.dalnono.elnero.importexport.nodes.AllConfigsNode;
import com.dalnono.elnero.util.ui.PasswordUtil;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

import org.openide.WizardDescriptor;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;

/**
 * The finish panel.
 */
class ExportProgressController extends ValidatingController<JPanel> {

    /**
     * Created in the constructor rather than in `createComponent`, so it exists whichever of the
     * two methods runs first.
     */
    private JTextArea _text;

    public ExportProgressController() {
        _text = new JTextArea("");
        setName("Export");
    }

    @Override
    protected JPanel createComponent() {
        JLabel title = new JLabel("Export Complete");
        title.setFont(title.getFont().deriveFont(Font.BOLD, title.getFont().getSize() + 1));
        // A disabled text area drawn with the label's background and foreground looks like static
        // text but can still show several tab-aligned lines.
        _text.setBackground(title.getBackground());
        _text.setTabSize(4);
        _text.setEnabled(false);
        Color textColor = title.getForeground();
        _text.setDisabledTextColor(textColor);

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

    @Override
    protected void readSettings(WizardDescriptor settings) {
        Object desc = settings.getProperty("progress_description");
        if (desc != null) {
            setDescription((String) desc);
        }

        Object icon = settings.getProperty("progress_icon");
        if (icon != null) {
            setImage(ImageUtilities.loadImage(((String) icon).replace(".png", "48.png")));
        }

        String text = "";
        File file = (File) settings.getProperty("selectedFile");
        final boolean encrypt = (boolean) (Boolean) settings.getProperty("encrypt");
        ElneroArchiveWriter writer = null;
        try {
            MtzVersion mtgxVersion = MtzVersion.getMTZ();
            // Unencrypted archives go straight to a file stream. Encrypted ones are built through
            // a zip4j `ZipFile` using the password stored by the password page.
            if (!encrypt) {
                writer = new ElneroArchiveWriter(mtgxVersion, new FileOutputStream(file));
            } else {
                final String password = (String) settings.getProperty("password");

                ZipParameters zipParams = PasswordUtil.getZipParameters(password);

                try {
                    // Deleting an existing file first makes the entries go into a new archive
                    // instead of being added to the old one at that path.
                    if (file.exists()) {
                        file.delete();
                    }
                    ZipFile zipFile = new ZipFile(file, password.toCharArray());
                    writer = new ElneroArchiveWriter(mtgxVersion, zipFile, zipParams);
                } catch (ZipException ex) {
                    // Wrapping lets one `IOException` handler report zip failures in the page
                    // text.
                    throw new IOException(ex);
                }
            }
            AllConfigsNode allConfigsNode = (AllConfigsNode) getDescriptor().getProperty("allConfigs");
            Map<Config, ConfigExporter> allConfigs = (Map<Config, ConfigExporter>) getDescriptor().getProperty("configsMap");
            StringBuilder sb = new StringBuilder(text);
            // Order and membership come from the children of the tree node, and the `Config` in
            // each child's lookup selects its exporter from the map.
            for (Node node : allConfigsNode.getChildren().getNodes()) {
                Config config = node.getLookup().lookup(Config.class);
                ConfigExporter exporter = allConfigs.get(config);
                int count = exporter.saveConfig(writer, config);
                // Only exporters that wrote something are listed, e.g. a count of 3 for node
                // "Rules" appends "\t3\tRules\n".
                if (count > 0) {
                    sb.append("\t");
                    sb.append(count);
                    sb.append("\t");
                    sb.append(node.getName());
                    sb.append("\n");
                }
            }
            text = sb.toString();
            // An empty buffer means no exporter reported any item.
            if (text.isEmpty()) {
                text = "Nothing was exported.";
            } else {
                text = "The following items were exported:\n\n" + text;
            }
        } catch (IOException ex) {
            // Failures are shown to the user in place of the summary rather than propagated out of
            // the wizard.
            Exceptions.printStackTrace(ex);
            text = "The following error occurred:\n\n" + ex.getMessage();
        } finally {
            // The writer is closed on every path once created. A failure while closing is only
            // printed and leaves the summary unchanged.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        _text.setText(text);
    }

    @Override
    protected void storeSettings(WizardDescriptor settings) {
    }
}
