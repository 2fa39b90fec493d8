package com.dalnono.elnero.util.imagefactory;

import static org.junit.Assert.assertEquals;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A resize on the sizer's own thread always answers its caller, once, with the image or the
 * failure.
 */
public class ImageSizerThreadTest {

    @Test
    public void aResizeThatFailsTellsTheCaller() throws Exception {
        // an icon's image, as ImageIcon hands it over, is not a BufferedImage
        Image scaled = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB).getScaledInstance(20, 10, Image.SCALE_DEFAULT);
        List<String> answers = new ArrayList<>();
        ImageSizerThread sizer = new ImageSizerThread(scaled, 10, -1, new ImageSizerCallback() {
            @Override
            public void imageSizerReady(ImageSizerThread sizerThread, Image resizedImage) {
                answers.add("ready");
            }

            @Override
            public void imageSizerFailed(ImageSizerThread sizerThread, Exception ex) {
                answers.add("failed");
            }
        });
        sizer.start();
        sizer.join(10000);

        assertEquals(List.of("failed"), answers);
    }
}
