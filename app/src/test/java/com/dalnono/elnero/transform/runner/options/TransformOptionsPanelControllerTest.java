package com.dalnono.elnero.transform.runner.options;

import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.pws.api.OAuthTokenRefreshTimeout;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.nio.file.Files;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.util.Lookup;

/** The transform options page: a timeout typed in the spinner on a label's row is stored as that label's setting. */
public class TransformOptionsPanelControllerTest {

    @BeforeClass
    public static void userDirectory() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
    }

    @Test
    public void spinnerBesideTheTokenRefreshLabelStoresTheTokenRefreshTimeout() throws Exception {
        TransformOptionsPanelController controller = new TransformOptionsPanelController();
        JComponent page = controller.getComponent(Lookup.EMPTY);
        controller.update();
        JLabel label = label(page, "OAuth token refresh timeout:");
        Container timeouts = label.getParent();
        GridBagLayout layout = (GridBagLayout) timeouts.getLayout();
        JSpinner beside = null;
        for (Component c : timeouts.getComponents()) {
            if (c instanceof JSpinner && layout.getConstraints(c).gridy == layout.getConstraints(label).gridy) {
                beside = (JSpinner) c;
            }
        }
        beside.setValue(12345);
        controller.applyChanges();
        assertEquals(12345, OAuthTokenRefreshTimeout.getTimeout());
    }

    private static JLabel label(Container root, String text) {
        for (Component c : root.getComponents()) {
            if (c instanceof JLabel && text.equals(((JLabel) c).getText())) {
                return (JLabel) c;
            }
            if (c instanceof Container) {
                JLabel found = label((Container) c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
