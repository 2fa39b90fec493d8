package com.dalnono.elnero.util.ui.ctxmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import com.dalnono.elnero.runviews.list.RootRunProviderTreeListItem;
import com.dalnono.elnero.util.ui.laf.Installer;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The right-click menu sizes its window once the window shows, also when its first size pass came
 * before that. It needs a display (CI runs the tests under xvfb-run); a run without one skips this.
 */
public class PagedPopupMenuSizeTest {

    @BeforeClass
    public static void display() throws Exception {
        if (System.getenv("DISPLAY") != null) {
            System.setProperty("java.awt.headless", "false");
        }
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
    }

    @Test
    public void aWindowShownAfterTheFirstSizePassIsSized() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        new Installer().restored();
        JDialog[] window = new JDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            // the right-click menu's run tree, as WindowPopupMode hands it over
            RootRunProviderTreeListItem root = new RootRunProviderTreeListItem("context-menu");
            window[0] = new JDialog();
            window[0].setUndecorated(true);
            window[0].add(new PagedPopupMenu(null, root, root.getQuickFilter()));
            // packing adds the menu to the window, which schedules its first size pass
            window[0].pack();
        });
        // the first size pass runs while the window is not shown yet
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> {
            window[0].setSize(10, 10);
            window[0].setVisible(true);
        });
        for (int round = 0; round < 10; round++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
        Dimension[] sizes = new Dimension[2];
        SwingUtilities.invokeAndWait(() -> {
            sizes[0] = window[0].getPreferredSize();
            sizes[1] = window[0].getSize();
            window[0].dispose();
        });
        assertEquals(sizes[0], sizes[1]);
    }
}
