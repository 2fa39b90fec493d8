// Stand-in for the graph library: default background renderer (colour and optional image).
package dalrarel.A.J;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

public class uB implements NA {
    protected U view;
    private Image image;
    private byte mode;
    private Color color = Color.white;
    private AffineTransform saved;

    public uB(U view) { this.view = view; }

    public U getView() { return view; }
    public void setImage(Image image) { this.image = image; }
    public Image getImage() { return image; }
    public void setMode(byte mode) { this.mode = mode; }
    public byte getMode() { return mode; }
    public void setColor(Color color) { this.color = color; }
    public Color getColor() { return color; }

    /** Switches the graphics to view coordinates. */
    public void undoWorldTransform(Graphics2D g) { saved = g.getTransform(); g.setTransform(view.viewTransformBase); }

    /** Switches the graphics back to world coordinates. */
    public void redoWorldTransform(Graphics2D g) { if (saved != null) g.setTransform(saved); }

    public void paint(Graphics2D g, int x, int y, int w, int h) {
        undoWorldTransform(g);
        if (color != null) { g.setColor(color); g.fillRect(0, 0, view.getCanvasComponent().getWidth(), view.getCanvasComponent().getHeight()); }
        if (image != null) g.drawImage(image, 0, 0, null);
        redoWorldTransform(g);
    }
}
