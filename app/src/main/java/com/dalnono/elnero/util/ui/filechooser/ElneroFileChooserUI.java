package com.dalnono.elnero.util.ui.filechooser;

import com.dalnono.elnero.util.ui.components.LabelGroupWithBackground;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalFileChooserUI;

/**
 * The look and feel's file chooser ("FileChooserUI" in the look and feel defaults): the south
 * panel holds the file name row, a filler and the file type row, each row led by a
 * LabelGroupWithBackground, the layout FileChooserUtil adds its rows to.
 */
public class ElneroFileChooserUI extends MetalFileChooserUI {

    /**
     * Reached through the look and feel defaults; the component is always a JFileChooser.
     */
    public static ComponentUI createUI(JComponent c) {
        return new ElneroFileChooserUI((JFileChooser) c);
    }

    public ElneroFileChooserUI(JFileChooser fileChooser) {
        super(fileChooser);
    }

    @Override
    public void installComponents(JFileChooser fc) {
        super.installComponents(fc);
        // Depends on MetalFileChooserUI's bottom panel: row 0 file name, row 1 filler, row 2 file
        // type, each led by its label. Another layout breaks these casts.
        Component[] rows = getBottomPanel().getComponents();
        LabelGroupWithBackground.groupLabels(new LabelGroupWithBackground[]{relabel((JPanel) rows[0]), relabel((JPanel) rows[2])});
    }

    /**
     * The typed file name; declared here because FileController looks it up on this class.
     */
    @Override
    public String getFileName() {
        return super.getFileName();
    }

    /**
     * Puts a LabelGroupWithBackground in the place of the row's leading label; it keeps following
     * that label's text and mnemonic, which the chooser changes with its mode.
     */
    private static LabelGroupWithBackground relabel(JPanel row) {
        final JLabel old = (JLabel) row.getComponent(0);
        final LabelGroupWithBackground label = new LabelGroupWithBackground(old.getText());
        label.setDisplayedMnemonic(old.getDisplayedMnemonic());
        label.setLabelFor(old.getLabelFor());
        // The old label is out of the row but still gets the chooser's text and mnemonic changes;
        // any property change copies both across.
        old.addPropertyChangeListener(e -> {
            label.setText(old.getText());
            label.setDisplayedMnemonic(old.getDisplayedMnemonic());
        });
        // Removed only after its text, mnemonic and labelFor were read; labelFor is copied once.
        row.remove(0);
        row.add(label, 0);
        return label;
    }
}
