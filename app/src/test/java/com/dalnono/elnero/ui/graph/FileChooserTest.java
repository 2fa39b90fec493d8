package com.dalnono.elnero.ui.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.util.ui.components.LabelGroupWithBackground;
import com.dalnono.elnero.util.ui.filechooser.FileChooserUtil;
import com.dalnono.elnero.util.ui.laf.Installer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.junit.Test;

/** The save chooser of the graph window (Save As, first save) with the rows the save adds. */
public class FileChooserTest {

    @Test
    public void theSaveChooserTakesItsRowsAndGivesTheFile() throws Exception {
        // the look and feel defaults, with the look and feel's file chooser
        new Installer().restored();
        // A new empty directory, so no file of the chosen name exists yet.
        File dir = Files.createTempDirectory("chooser").toFile();
        JFileChooser chooser = new JFileChooser(dir);
        JCheckBox embed = new JCheckBox();
        JCheckBox encrypt = new JCheckBox();

        List<LabelGroupWithBackground> labels = FileChooserUtil.addAdditionalFieldsToChooser(chooser,
                new String[]{"Embed web images:", "Encrypt (AES-128):"}, new JComponent[]{embed, encrypt});

        // The two added rows come back as four label groups.
        assertEquals(4, labels.size());
        // The added components end up inside the chooser.
        assertTrue(SwingUtilities.isDescendingFrom(encrypt, chooser));
        for (LabelGroupWithBackground label : labels) {
            // All groups share one preferred width, so the rows line up.
            assertEquals(labels.get(0).getPreferredSize().width, label.getPreferredSize().width);
        }
        chooser.setFileFilter(new FileNameExtensionFilter("Elnero Graph", "mtgl"));
        chooser.setSelectedFile(new File(dir, "graph"));
        // Without a file already there, the save goes ahead.
        assertTrue(FileChooserUtil.mustSave(chooser));
        // The name is left as chosen: no extension from the filter is added.
        assertEquals(new File(dir, "graph"), chooser.getSelectedFile());
    }
}
