// Stand-in for the graph library: GIF image output handler.
package dalrarel.A.H;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

public class C extends J {
    public C() { }

    protected void write(BufferedImage image, File file) throws IOException { ImageIO.write(image, "gif", file); }
}
