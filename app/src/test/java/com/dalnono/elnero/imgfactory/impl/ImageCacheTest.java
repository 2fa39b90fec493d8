package com.dalnono.elnero.imgfactory.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.imgfactory.icons.IconResourceRegistry;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.ImageFactory;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.ImageCallback;
import com.dalnono.elnero.util.ui.privacymode.PrivacyMode;
import com.dalnono.elnero.util.ui.privacymode.PrivacyModeSettings;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Entity images load through the registered image cache; in stealth privacy mode an image URL
 * outside the white list is not fetched at all.
 */
public class ImageCacheTest {

    @Test
    public void urlImagesLoadInNormalModeAndAreNotFetchedInStealthMode() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-user").toString());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB), "png", png);
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        PrivacyModeSettings privacy = PrivacyModeSettings.getInstance();
        PrivacyMode before = privacy.getPrivacyMode();
        try {
            String base = "http://localhost:" + server.getAddress().getPort() + "/";
            ImageFactory factory = ImageFactory.getDefault();

            privacy.setPrivacyMode(PrivacyMode.NORMAL);
            Image image = factory.getImage(new FastURL(base + "normal.png"));
            assertNotNull("image not loaded", image);
            assertEquals(7, image.getWidth(null));
            assertEquals(1, requests.get());

            privacy.setPrivacyMode(PrivacyMode.STEALTH);
            assertNull(factory.getImage(new FastURL(base + "stealth.png")));
            assertEquals("stealth mode fetched the image", 1, requests.get());
            assertTrue(factory instanceof IconResourceImageFactory);
        } finally {
            privacy.setPrivacyMode(before);
            server.stop(0);
        }
    }

    @Test
    public void anImageRequestThatCannotStartFailsItsCallback() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-user").toString());
        }
        // a scheme no URL handler knows, so the fetch cannot even be started
        FastURL url = new FastURL("ftps://localhost/logo.png");
        for (int request = 1; request <= 2; request++) {
            CountDownLatch failed = new CountDownLatch(1);
            assertNull(ImageFactory.getDefault().getImage(null, url, -1, -1, new ImageCallback() {
                @Override
                public void imageReady(Image image) {
                }

                @Override
                public void imageFailed(Exception ex) {
                    failed.countDown();
                }

                @Override
                public boolean needAwtThread() {
                    return false;
                }
            }));
            assertTrue("request " + request + " was never answered", failed.await(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void theBuiltInIconsCanBeListenedTo() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-user").toString());
        }
        // the icons that come with the program are read-only, but listening changes nothing
        IconRegistry icons = IconResourceRegistry.getDefault();
        PropertyChangeListener listener = e -> { };
        icons.addPropertyChangeListener(listener);
        icons.removePropertyChangeListener(listener);
    }
}
