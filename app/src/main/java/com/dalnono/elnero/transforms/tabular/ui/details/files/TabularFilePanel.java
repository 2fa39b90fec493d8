/*
 * Swing form with a label, one text field of comma-separated file paths, and a browse button.
 * Browsing opens the file import dialog; on OK with a non-empty selection, the chosen paths
 * replace the field's text. Edits to the field's document reach the inherited change-event
 * propagator only between addNotify and removeNotify, which ties the listener to the panel being
 * part of a displayable hierarchy.
 */
package com.dalnono.elnero.transforms.tabular.ui.details.files;

import com.dalnono.elnero.graph.table.ui.wizard.ImportFileController;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;
import com.dalnono.elnero.util.ui.dialog.ValidatingPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.Mnemonics;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class TabularFilePanel extends ValidatingPanel {
    private JButton browseButton;
    /**
     * Empty filler placed below the first row. It takes the spare vertical space so the label,
     * field and button stay at the top.
     */
    private JPanel dummyPanel;
    private JLabel fileLabel;
    private JTextField filesTextField;

    public TabularFilePanel(ValidatingController controller) {
        super(controller);
        this.initComponents();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Registered here and removed in removeNotify, so document edits are forwarded only while
        // the panel is displayable.
        this.filesTextField.getDocument().addDocumentListener(this.getChangeEventPropagator());
    }

    @Override
    public void removeNotify() {
        // The listener is removed before super.removeNotify, the reverse of the order used in
        // addNotify.
        this.filesTextField.getDocument().removeDocumentListener(this.getChangeEventPropagator());
        super.removeNotify();
    }

    public void setFiles(List<String> files) {
        // Paths are joined with ", " and getFiles splits on commas and trims, so ["a.csv",
        // "b.csv"] comes back unchanged. A path that itself contains a comma comes back as two
        // entries.
        String filesString = String.join(", ", files);
        filesTextField.setText(filesString);
    }

    public List<String> getFiles() {
        String text = filesTextField.getText();
        // Splitting keeps empty middle pieces but drops trailing ones: "a.csv,,b.csv" gives three
        // entries with a blank middle one, "a.csv," gives one, and an empty field gives one blank
        // entry.
        List<String> files = Arrays.asList(text.split(","))
                .stream()
                .map(String::trim)
                .collect(Collectors.toList());
        return files;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // The width is fixed at 400 pixels whatever the content; only the height comes from the
        // layout.
        return new Dimension(400, size.height);
    }

    private void initComponents() {
        fileLabel = new JLabel();
        filesTextField = new JTextField();
        browseButton = new JButton();
        dummyPanel = new JPanel();
        // Layout: the first row holds the label, the text field (which stretches horizontally) and
        // the button; the filler below absorbs extra height.
        this.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        this.setLayout(new GridBagLayout());
        Mnemonics.setLocalizedText(fileLabel, NbBundle.getMessage(TabularFilePanel.class, "TabularFilePanel.fileLabel.text"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        this.add(fileLabel, gridBagConstraints);
        // The field starts with the text from the resource bundle rather than empty.
        filesTextField.setText(NbBundle.getMessage(TabularFilePanel.class, "TabularFilePanel.filesTextField.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        this.add(filesTextField, gridBagConstraints);
        Mnemonics.setLocalizedText(browseButton, NbBundle.getMessage(TabularFilePanel.class, "TabularFilePanel.browseButton.text"));
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                TabularFilePanel.this.browseButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        this.add(browseButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0D;
        this.add(dummyPanel, gridBagConstraints);
    }

    private void browseButtonActionPerformed(ActionEvent evt) {
        ImportFileController controller = new ImportFileController();
        EditDialogDescriptor descriptor = new EditDialogDescriptor(controller);
        Object result = DialogDisplayer.getDefault().notify(descriptor);
        // Any result other than OK leaves the field unchanged.
        if (NotifyDescriptor.OK_OPTION.equals(result)) {
            try {
                // The selection is read from the descriptor's "files" property. An empty list
                // leaves the field as it is, and an exception while reading the list is printed,
                // not thrown.
                List<File> files = (List<File>) descriptor.getProperty("files");
                if (!files.isEmpty()) {
                    List<String> filesList = files.stream().map(File::getPath).collect(Collectors.toList());
                    // Replaces the current text rather than appending to it.
                    setFiles(filesList);
                }
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
}
