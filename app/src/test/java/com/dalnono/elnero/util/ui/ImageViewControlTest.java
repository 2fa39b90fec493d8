package com.dalnono.elnero.util.ui;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The image field of the entity dialog: an address whose content is no image. */
public class ImageViewControlTest {

    @Test
    public void contentThatIsNoImageEndsTheDownloadingMessage() throws Exception {
        File text = File.createTempFile("not-an-image", ".txt");
        text.deleteOnExit();
        Files.writeString(text.toPath(), "plain text");
        ImageViewControl control = new ImageViewControl();
        // The control's first child is taken to be the label that shows its status text.
        JLabel label = (JLabel) control.getComponent(0);
        URL url = text.toURI().toURL();
        SwingUtilities.invokeAndWait(() -> control.setImage(url));
        // Polls for up to 100 × 50 ms = 5 s while the text still starts with "Downloading".
        for (int i = 0; i < 100 && label.getText().startsWith("Downloading"); i++) {
            Thread.sleep(50);
            // The empty task lets queued label updates run before the next check.
            SwingUtilities.invokeAndWait(() -> { });
        }
        // The label's text is the failure message, so a failing run shows what was there.
        assertTrue(label.getText(), label.getText().contains("Unsupported image format"));
    }
}
