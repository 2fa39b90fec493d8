package com.dalnono.elnero.util.ui.dialog;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalFileChooserUI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.WizardDescriptor;

/**
 * The file page of a wizard: the name in the chooser is stored, also under a look and feel whose
 * chooser inherits the method that reads the name.
 */
public class FileControllerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void saveDialogStoresTheNameWhenTheChooserInheritsGetFileName() throws Exception {
        UIManager.put("FileChooserUI", InheritingUI.class.getName());
        UIManager.put(InheritingUI.class.getName(), InheritingUI.class);
        try {
            FileController controller = new FileController(JFileChooser.SAVE_DIALOG, "CSV", new String[]{"csv"}) {
                @Override
                public void validate() {
                }
            };
            File file = new File(tmp.getRoot(), "out.csv");
            ((JFileChooser) controller.getComponent()).setSelectedFile(file);
            WizardDescriptor wd = new WizardDescriptor(new WizardDescriptor.Panel[0]);
            controller.storeSettings(wd);
            assertEquals(file, wd.getProperty(FileController.SELECTED_FILE));
        } finally {
            UIManager.put("FileChooserUI", null);
        }
    }

    public static class InheritingUI extends MetalFileChooserUI {

        public InheritingUI(JFileChooser chooser) {
            super(chooser);
        }

        public static ComponentUI createUI(JComponent c) {
            return new InheritingUI((JFileChooser) c);
        }
    }
}
