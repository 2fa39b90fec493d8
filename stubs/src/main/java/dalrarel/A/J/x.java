// Stand-in for the graph library: the view's in-place label editor layer (lies over the canvas).
package dalrarel.A.J;

import java.awt.Component;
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
        setOpaque(false);
        setLayout(null);
    }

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
        add(field);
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

    /** Editor components go onto the view's canvas, above this layer. */
    protected void addImpl(Component comp, Object constraints, int index) {
        if (getParent() != null) getParent().add(comp, 0); else super.addImpl(comp, constraints, index);
    }

    private boolean validatingParent;

    /** Also lays out the canvas that holds the editor components (once: the canvas validates this layer in turn). */
    public void validate() {
        super.validate();
        if (getParent() != null && !validatingParent) {
            validatingParent = true;
            try {
                getParent().validate();
            } finally {
                validatingParent = false;
            }
        }
    }

    public void remove(Component comp) {
        if (comp.getParent() != null && comp.getParent() != this) comp.getParent().remove(comp); else super.remove(comp);
    }
}
