// Stand-in for the graph library: print preview panel (page previews plus a control bar).
package dalrarel.A.J;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class iA extends JPanel {
    private final PrinterJob job;
    private final Printable printable;
    private PageFormat format;
    private int first, columns, count;
    private double zoom = 0.5;
    private final JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final JComponent pages = new JComponent() {
        protected void paintComponent(Graphics g) { paintPages((Graphics2D) g); }
    };

    public iA(PrinterJob job, Printable printable, int columns, int count, PageFormat format) {
        super(new BorderLayout());
        this.job = job;
        this.printable = printable;
        this.format = format;
        add(new JScrollPane(pages), BorderLayout.CENTER);
        add(controls, BorderLayout.NORTH);
        JButton fit = new JButton("Fit");
        fit.addActionListener(e -> zoomToFit());
        JButton setup = new JButton("Page Setup...");
        setup.addActionListener(e -> { this.format = job.pageDialog(this.format); pages.repaint(); });
        controls.add(fit);
        controls.add(setup);
        setPages(0, columns, count);
    }

    public PageFormat getPageFormat() { return format; }
    public void setPageFormat(PageFormat f) { format = f; pages.repaint(); }
    public void addControlComponent(JComponent c) { controls.add(c); controls.revalidate(); }

    public void setPages(int first, int columns, int count) {
        this.first = first; this.columns = Math.max(1, columns); this.count = count;
        updateSize();
    }

    public void zoomToFit() {
        int rows = (count + columns - 1) / columns;
        double w = columns * (format.getWidth() + 10), h = rows * (format.getHeight() + 10);
        Dimension d = getSize();
        if (d.width > 0 && d.height > 0) zoom = Math.min(d.width / w, (d.height - controls.getHeight()) / h);
        updateSize();
    }

    private void updateSize() {
        int rows = (count + columns - 1) / columns;
        pages.setPreferredSize(new Dimension((int) (columns * (format.getWidth() + 10) * zoom), (int) (rows * (format.getHeight() + 10) * zoom)));
        pages.revalidate();
        pages.repaint();
    }

    private void paintPages(Graphics2D g) {
        for (int i = 0; i < count; i++) {
            Graphics2D pg = (Graphics2D) g.create();
            pg.scale(zoom, zoom);
            pg.translate((i % columns) * (format.getWidth() + 10), (i / columns) * (format.getHeight() + 10));
            pg.setColor(Color.white);
            pg.fillRect(0, 0, (int) format.getWidth(), (int) format.getHeight());
            pg.setColor(Color.gray);
            pg.drawRect(0, 0, (int) format.getWidth(), (int) format.getHeight());
            try { printable.print(pg, format, first + i); } catch (Exception e) { /* page left blank */ }
            pg.dispose();
        }
    }
}
