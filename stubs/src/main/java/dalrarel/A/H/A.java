// Stand-in for the graph library: image output handler for any ImageIO writer.
package dalrarel.A.H;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class A extends J {
    private final ImageWriter writer;
    private boolean transparency;

    public A(ImageWriter writer) { this.writer = writer; }

    /** Turns transparency on or off. */
    public void I(boolean b) { transparency = b; }

    /** The ImageIO writer. */
    public ImageWriter a() { return writer; }

    protected boolean transparent() { return transparency; }

    protected void write(BufferedImage image, File file) throws IOException {
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.write(new IIOImage(image, null, null));
        }
    }
}
