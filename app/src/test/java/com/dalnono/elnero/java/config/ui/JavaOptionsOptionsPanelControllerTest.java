package com.dalnono.elnero.java.config.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.java.config.ConfigFileLocation;
import com.dalnono.elnero.java.config.ConfigFileReader;
import com.dalnono.elnero.java.config.ConfigOptions;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.util.Lookup;

/** The Java options page: settings shown, changed, applied to the launcher config and shown again. */
public class JavaOptionsOptionsPanelControllerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void appliedSettingsAreWrittenAndLoadedAgain() throws Exception {
        // The location is global; it is restored in the finally block.
        String previous = ConfigFileLocation.get();
        // The file does not exist yet, so the page starts from its defaults.
        File config = new File(temp.getRoot(), "etc/elnero.conf");
        ConfigFileLocation.set(config.getPath());
        try {
            JavaOptionsOptionsPanelController controller = new JavaOptionsOptionsPanelController();
            JComponent page = controller.getComponent(Lookup.EMPTY);
            // update loads the settings into the page; getComponent must come first.
            controller.update();
            JCheckBox managed = checkBox(page, "Let Java choose the IP stack");
            assertTrue(managed.isSelected());
            // The IPv4 box stays disabled while Java chooses the stack.
            assertFalse(checkBox(page, "Prefer the IPv4 stack").isEnabled());

            // doClick rather than setSelected, so the action listeners run as they would for a
            // user click.
            managed.doClick();
            // This only takes effect because the previous click enabled the box; a click on a
            // disabled box changes nothing.
            checkBox(page, "Prefer the IPv4 stack").doClick();
            checkBox(page, "Use the OpenGL pipeline").doClick();
            assertTrue(controller.isValid());
            controller.applyChanges();

            ConfigOptions written = new ConfigFileReader().read();
            // The heap was never changed on the page, so the value written is ConfigOptions.MAX.
            assertEquals(Integer.valueOf(ConfigOptions.MAX), written.getMaxHeapSize());
            assertNotNull(written.getJavaRuntime());
            assertFalse(written.getIpVersionSettings().isManaged());

            // A fresh controller, so what it shows comes from the file, not from the first page.
            JavaOptionsOptionsPanelController again = new JavaOptionsOptionsPanelController();
            JComponent shown = again.getComponent(Lookup.EMPTY);
            again.update();
            assertFalse(checkBox(shown, "Let Java choose the IP stack").isSelected());
            assertTrue(checkBox(shown, "Prefer the IPv4 stack").isSelected());
            assertTrue(checkBox(shown, "Prefer the IPv4 stack").isEnabled());
            assertFalse(checkBox(shown, "Prefer IPv6 addresses").isSelected());
            assertTrue(checkBox(shown, "Use the OpenGL pipeline").isSelected());
        } finally {
            ConfigFileLocation.set(previous);
        }
    }

    /**
     * Depth-first search by the exact label text. It returns null when nothing matches, so a
     * changed label shows up as a NullPointerException in the test.
     */
    private static JCheckBox checkBox(Container root, String text) {
        for (Component c : root.getComponents()) {
            if (c instanceof JCheckBox && text.equals(((JCheckBox) c).getText())) {
                return (JCheckBox) c;
            }
            // A check box is itself a Container, but a match is returned before any descent.
            if (c instanceof Container) {
                JCheckBox found = checkBox((Container) c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
