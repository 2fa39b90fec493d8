package com.dalnono.elnero.ui.graph.view2d.options;

import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.ui.graph.view2d.EntityLabelMax;
import com.dalnono.elnero.ui.graph.view2d.EntityLabelOptions;
import com.dalnono.elnero.util.ui.laf.Installer;

import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JSpinner;

import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.XMLFileSystem;
import org.openide.util.Lookup;

/**
 * The graph display options registered in Tools > Options load their panel (its texts from
 * the bundle) and store a changed label limit where the graph's value labels read it.
 */
public class GraphDisplayOptionsTest {

    @Test
    public void aChangedValueLabelLimitIsStoredForTheGraph() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        // Look and feel first, then the graph module, before the panel is built.
        new Installer().restored();
        // the graph module's start fills in the default link colours the panel shows
        new com.dalnono.elnero.ui.graph.impl.Installer().restored();
        // The controller is read from the layer attribute, as the Options dialog reads it.
        FileObject options = new XMLFileSystem(getClass().getResource("/com/dalnono/elnero/layer.xml")).getRoot()
                .getFileObject("OptionsDialog/Advanced/GraphDisplay.instance");
        DisplayOptionsPanelController controller = (DisplayOptionsPanelController) options.getAttribute("controller");
        // The panel is built before update. The spinner lookup below relies on getComponent
        // returning this same panel.
        controller.getComponent(Lookup.EMPTY);
        controller.update();

        // A private field read by name, so renaming it breaks this test.
        Field spinner = DisplayPanel.class.getDeclaredField("_limitValueSpinner");
        spinner.setAccessible(true);
        ((JSpinner) spinner.get(controller.getComponent(Lookup.EMPTY))).setValue(6);
        assertEquals(true, controller.isChanged());
        controller.applyChanges();

        // Applying stores the limit and also turns it on.
        assertEquals(6, EntityLabelOptions.getMaxLength(EntityLabelMax.VALUE));
        assertEquals(true, EntityLabelOptions.isEnabled(EntityLabelMax.VALUE));
    }
}
