// Stand-in for the graph library: the view's canvas (child of the view: paints the graph, takes the mouse and keys,
// holds the glass pane and the in-place label editor).
package dalrarel.A.J;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class x extends JComponent {
    private final U view;
    /** Editor state: 666 while editing, 0 otherwise. */
    private int mb;
    /** The view's zoom, kept up to date by the view. */
    double sb = 1.0;
    /** Scratch transform for scaling the editor font. */
    protected final AffineTransform B = new AffineTransform();
    private JTextField field;
    private X label;
    private PropertyChangeListener listener;
    private boolean commitAlways;

    public x(U view) {
        this.view = view;
        setLayout(null);
        setOpaque(true);
        setBackground(Color.white);
        setFocusable(true);
    }

    /** The glass pane covers the canvas; editor components sit where their client property puts them. */
    public void doLayout() {
        view.getGlassPane().setBounds(0, 0, getWidth(), getHeight());
        for (Component c : getComponents()) {
            Object p = c instanceof JComponent ? ((JComponent) c).getClientProperty(BB.B) : null;
            if (p instanceof Point) {
                Dimension d = c.getPreferredSize();
                c.setBounds(((Point) p).x, ((Point) p).y, Math.max(d.width, 40), d.height);
            }
        }
    }

    protected void paintComponent(Graphics g) { view.paintCanvas(g, this); }

    /** The view modes of the view. */
    public List A() { return new ArrayList<>(view.viewModes); }

    /** Removes a view mode from the view. */
    public void A(mB mode) { view.removeViewMode(mode); }

    /** Adds a view mode to the view. */
    public void B(mB mode) { view.addViewMode(mode); }

    /** World point to view point. */
    public Point A(Point2D world, Object unused) { return new Point(view.toViewCoordX(world.getX()), view.toViewCoordY(world.getY())); }

    /** Refreshes the view. */
    public void F() { view.updateView(); }

    /** Opens the editor for a label at the given world point. */
    public void A(X label, double wx, double wy, PropertyChangeListener pcl, boolean multiline, boolean highlight, boolean commitAlways) {
        if (mb == 666) return;
        this.label = label;
        this.listener = pcl;
        this.commitAlways = commitAlways;
        field = new JTextField(label.getText());
        field.setFont(label.getFont().deriveFont((float) (label.getFont().getSize2D() * sb)));
        field.putClientProperty(BB.B, A(new Point2D.Double(wx, wy), null));
        field.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) D(true);
                else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) D(false);
            }
        });
        mb = 666;
        add(field, 0);
        validate();
        field.selectAll();
        field.requestFocus();
    }

    /** Closes the editor, reporting the new text when accepted. */
    void D(boolean accept) {
        if (mb != 666) return;
        mb = 0;
        JTextField f = field;
        field = null;
        remove(f);
        String old = label.getText();
        if (accept && !f.getText().equals(old)) {
            if (commitAlways) label.setText(f.getText());
            if (listener != null) listener.propertyChange(new PropertyChangeEvent(label, "text", old, f.getText()));
        }
        validate();
        F();
        view.requestFocus();
    }
}
