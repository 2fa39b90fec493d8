// Stand-in for the graph library: JPEG image output handler with a quality setting.
package dalrarel.A.H;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class R extends J {
    private float quality = 0.75f;

    public R() { }

    /** Sets the quality (0..1). */
    public void A(float q) { quality = q; }

    /** The quality. */
    public float Z() { return quality; }

    protected void write(BufferedImage image, File file) throws IOException {
        ImageWriter w = ImageIO.getImageWritersByFormatName("jpg").next();
        ImageWriteParam p = w.getDefaultWriteParam();
        p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        p.setCompressionQuality(quality);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            w.setOutput(out);
            w.write(null, new IIOImage(image, null, null), p);
        } finally {
            w.dispose();
        }
    }
}
