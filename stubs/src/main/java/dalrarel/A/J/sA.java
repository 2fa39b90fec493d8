// Stand-in for the graph library: poster printer for a view's graph (rows x columns pages, optional title and footer).
package dalrarel.A.J;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

public class sA implements Printable {
    private final U view;
    private int rows = 1, columns = 1;
    private boolean posterCoords;
    private byte clip = 1;
    private _C footer;
    private _I title;

    /** Title or footer: a painted page decoration. */
    public interface _I {
        void setContext(_G context);
        void paint(Graphics2D g);
        Rectangle getBounds();
    }

    /** Footer decoration. */
    public interface _C extends _I { }

    /** What a decoration knows about the page being printed. */
    public static class _G {
        private final Graphics2D g;
        private final PageFormat format;
        private final int page, rows, columns;

        _G(Graphics2D g, PageFormat format, int page, int rows, int columns) {
            this.g = g; this.format = format; this.page = page; this.rows = rows; this.columns = columns;
        }

        public Graphics2D F() { return g; }
        public PageFormat G() { return format; }
        /** Page index. */
        public int B() { return page; }
        /** Row count. */
        public int A() { return rows; }
        /** Column count. */
        public int D() { return columns; }
    }

    /** Title bar decoration. */
    public static class _J implements _I {
        private String text = "";
        private Font font = new Font("Dialog", Font.BOLD, 14);
        private Color background = Color.lightGray;
        private Rectangle bounds = new Rectangle();

        public void A(String text) { this.text = text; }
        public void A(Font font) { this.font = font; }
        /** Background colour (null for none). */
        public void F(Color c) { background = c; }

        public void setContext(_G c) {
            c.F().setFont(font);
            int h = c.F().getFontMetrics().getHeight() + 4;
            bounds = new Rectangle((int) c.G().getImageableX(), (int) c.G().getImageableY(), (int) c.G().getImageableWidth(), h);
        }

        public void paint(Graphics2D g) {
            if (background != null) { g.setColor(background); g.fill(bounds); }
            g.setColor(Color.black);
            g.setFont(font);
            g.drawString(text, bounds.x + 4, bounds.y + bounds.height - g.getFontMetrics().getDescent() - 2);
        }

        public Rectangle getBounds() { return bounds; }
    }

    public sA(U view) { this.view = view; }

    /** Column count. */
    public int J() { return columns; }
    /** Row count. */
    public int H() { return rows; }
    public void B(int rows) { this.rows = Math.max(1, rows); }
    public void A(int columns) { this.columns = Math.max(1, columns); }
    public void A(boolean posterCoords) { this.posterCoords = posterCoords; }
    /** What to print: 0 the visible area, 1 the whole graph. */
    public void B(byte clip) { this.clip = clip; }
    public void A(_C footer) { this.footer = footer; }
    public void A(_I title) { this.title = title; }

    public int print(Graphics graphics, PageFormat pf, int pageIndex) {
        if (pageIndex >= rows * columns) return NO_SUCH_PAGE;
        Graphics2D g = (Graphics2D) graphics.create();
        Rectangle2D world = clip == 0 ? view.getVisibleRect2D() : view.getWorldRect();
        double tw = Math.max(1, world.getWidth()) / columns, th = Math.max(1, world.getHeight()) / rows;
        int col = pageIndex % columns, row = pageIndex / columns;
        double top = 0;
        if (title != null && row == 0) { title.setContext(new _G(g, pf, pageIndex, rows, columns)); title.paint(g); top = title.getBounds().height; }
        double scale = Math.min(pf.getImageableWidth() / tw, (pf.getImageableHeight() - top) / th);
        Graphics2D gg = (Graphics2D) g.create();
        gg.translate(pf.getImageableX(), pf.getImageableY() + top);
        gg.scale(scale, scale);
        gg.translate(-(world.getX() + col * tw), -(world.getY() + row * th));
        gg.clip(new Rectangle2D.Double(world.getX() + col * tw, world.getY() + row * th, tw, th));
        if (view.getGraph2DRenderer() != null) view.getGraph2DRenderer().paint(gg, view.getGraph2D());
        gg.dispose();
        if (posterCoords) { g.setColor(Color.gray); g.drawString((row + 1) + "/" + (col + 1), (float) pf.getImageableX() + 2, (float) (pf.getImageableY() + pf.getImageableHeight() - 2)); }
        if (footer != null) { footer.setContext(new _G(g, pf, pageIndex, rows, columns)); footer.paint(g); }
        g.dispose();
        return PAGE_EXISTS;
    }
}
