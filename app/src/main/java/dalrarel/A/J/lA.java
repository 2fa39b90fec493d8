/*
 * Swaps a private label component of the base class for a subclass that opens an editable text
 * area over a label and can write the edited text back. The constructor uses FieldUtils reflection
 * to read the private fields "ic" and "jc". It moves the mouse listener from the old component to
 * the new one and stores the new one in "ic". In the subclass, A(...) builds the text area, keeps
 * the label, listener, original text and the gathered mB entries as client properties, and sets
 * the private field "mb" to 666. D(...) acts only while "mb" is 666: it resets it to 0, removes
 * the area, hands the stored entries back, and may report the new text as a "text" property
 * change.
 */
package dalrarel.A.J;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.event.MouseInputListener;
import javax.swing.text.BadLocationException;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.openide.util.Exceptions;

/**
 * Patches the label editor of the yED view. The required fields are not accessible, so they are read and written via reflection.
 * The editor text area is only painted while its font has a positive height.
 */
public class lA extends U {
    private static final Logger LOG = Logger.getLogger(lA.class.getName());

    /** just intercept the label component. */
    public lA() {
        // Both field names must exist with these types on this object's class chain, or FieldUtils
        // throws an unchecked exception that the catch below does not handle.
        try {
            final x lc = (x) FieldUtils.readField(this,"ic",true);
            final MouseInputListener jc = (MouseInputListener) FieldUtils.readField(this,"jc",true);
            // Detaching jc here leaves it registered only on the component that ends up stored in
            // "ic".
            lc.removeMouseListener(jc);
            lc.removeMouseMotionListener(jc);
            final x replimpl = new _A(this);
            replimpl.addMouseListener(jc);
            replimpl.addMouseMotionListener(jc);
            // The swap takes effect only once "ic" is written back; later reads of that field in
            // the base class get the replacement.
            FieldUtils.writeField(this,"ic", replimpl,true);
        } catch (IllegalAccessException e) {
            Exceptions.printStackTrace(e);
        }
    }

    private static class _A extends x
    {
        /**
         * Kept so the closing step can return focus to it and so the mB created while editing is
         * built on it.
         */
        private final U owner;
        /**
         * Non-null only between a successful open in A and the matching close in D.
         */
        private JTextArea editor;

        public _A(U owner) {
            super(owner);
            this.owner = owner;
        }

        /**
         * The value is unboxed when compared with 666, so a null "mb" throws a
         * NullPointerException, which the callers' catch blocks log.
         */
        private Integer getState() throws IllegalAccessException {
            return (Integer) FieldUtils.readField(this,"mb",true);
        }

        private void setState(int stopEditing) throws IllegalAccessException {
            FieldUtils.writeField(this,"mb", stopEditing,true);
        }

        public void A(final X nl, double localX, double localY, final PropertyChangeListener pcl, final boolean multiline, final boolean highlight, final boolean committe_always) {
            try {
                // state 666 marks an open editor
                if (getState() == 666) {
                    return; // already editing
                }

                final String labelText = nl.getText();
                final JTextArea ta = new JTextArea(labelText) {
                    // Widens the area so the caret stays visible: with the caret at x=120 and
                    // width 1 and a preferred width of 110, 123 > 110 gives a width of 124.
                    public Dimension getPreferredSize() {
                        Dimension size = super.getPreferredSize();
                        if (isEditable()) {
                            Rectangle modelToView = null;
                            try {
                                modelToView = modelToView(getCaretPosition());
                                if (modelToView != null && size != null && modelToView.x + 3 > size.width) {
                                    size.width = modelToView.x + Math.max(0, modelToView.width) + 3;
                                }
                            } catch (BadLocationException e) {
                                // do nothing
                            }
                        }
                        return size;
                    }

                    protected void paintComponent(Graphics graphics) {
                        if (graphics.getFontMetrics().getHeight() > 0) {
                            super.paintComponent(graphics);
                        }
                    }
                };

                ta.setFont(nl.getFont());
                ta.setEditable(true);
                ta.setBorder(BorderFactory.createLineBorder(Color.red));

                final Double zoom = (Double)FieldUtils.readField(this,"sb",true);

                B.setTransform(zoom, 0, 0, zoom, 0, 0);
                ta.setFont(ta.getFont().deriveFont(B));

                if (zA.A()) {
                    Font f = nl.getFont();
                    // Rebuilds the font at the zoomed size, rounded up: size 11 at zoom 1.5 gives
                    // 16.5, which becomes 17.
                    ta.setFont(new Font(f.getFontName(), f.getStyle(),(int) Math.ceil(zoom * f.getSize())));
                }

                ta.setCaretPosition(ta.getText().length());
                // The caret is placed at the end first, and then all text is selected, so the
                // first typed key replaces the whole label.
                ta.selectAll();

                // D reads these exact keys to finish the edit, so the names on both sides must
                // match.
                ta.putClientProperty("ylabel", nl);
                ta.putClientProperty("pcl", pcl);
                ta.putClientProperty("oldLabelText", labelText);
                ta.putClientProperty("commitValue", committe_always ? Boolean.TRUE : Boolean.FALSE);

                ta.addKeyListener(new KeyAdapter() {
                    public void keyPressed(final KeyEvent e)
                    {
                        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                            // In multiline mode a plain Enter commits and Ctrl or Shift plus Enter
                            // inserts a newline. In single-line mode only Ctrl or Shift plus Enter
                            // commits, and the unconsumed plain Enter is left to the area's own
                            // handling.
                            if (multiline) {
                                if (e.isControlDown() || e.isShiftDown()) {
                                    ta.insert("\n", ta.getCaretPosition());
                                } else {
                                    D(true);
                                }
                            } else {
                                if (e.isControlDown() || e.isShiftDown()) {
                                    D(true);
                                }
                            }
                        } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            // Escape closes without applying the edit.
                            D(false);
                        }
                    }
                });
                // Revalidating on every caret move makes the layout call getPreferredSize again,
                // so the area grows as the caret moves past its right edge.
                ta.addCaretListener(event -> ta.revalidate());

                final mB yvl = new mB(owner)
                {
                    // Releasing the mouse over the view while editing commits the edit.
                    public void mouseReleased(final MouseEvent e) {
                        _A.this.D(true);
                    }

                    public void mouseEntered(MouseEvent event) {}
                };

                // The loop walks a copy of what A() returns and records each entry, so D can pass
                // every one of them back to B after closing.
                final List origVmodes = new ArrayList(A());
                final List disabledViewModes = new ArrayList();
                ta.putClientProperty("disabledViewModes", disabledViewModes);
                for (final Object o : origVmodes) {
                    final mB vmode = (mB) o;
                    A(vmode);
                    disabledViewModes.add(vmode);
                }

                // yvl goes to B now and is stored as "activeViewMode", which D later passes to A,
                // the reverse of this step.
                B(yvl);
                ta.putClientProperty("activeViewMode", yvl);
                ta.putClientProperty("yvl", yvl);

                final Point point = A(new Point2D.Double(localX, localY), null );

                ta.putClientProperty(BB.C, highlight ? Boolean.TRUE : Boolean.FALSE);
                // Without highlight the point moves up 2 pixels, so (40,30) becomes (40,28).
                ta.putClientProperty(BB.B, highlight ? point : new Point(point.x, point.y - 2));
                ta.putClientProperty(BB.A, null);

                // This is set only after setup, so if an earlier step throws, "mb" stays as it was
                // and D will not close an editor that was never fully built.
                setState(666);
                System.out.println("Editor opened");
                editor = ta;
                add(ta);
                validate();
                // Focus is requested only after the area has been added and validated.
                ta.requestFocus();
            } catch (Exception e) {
                Exceptions.printStackTrace(e);
            }
        }

        void D(final boolean acceptResult) {
            try {
                if (getState() == 666) {
                    // Resetting the state first makes any nested call during closing, such as one
                    // from a key or mouse handler, return early.
                    setState(0);
                    final JTextArea editor = this.editor;
                    if (editor != null) {
                        final X nl = (X) editor.getClientProperty("ylabel");
                        final PropertyChangeListener pcl = (PropertyChangeListener) editor.getClientProperty("pcl");
                        final boolean commit_always = Boolean.TRUE.equals(editor.getClientProperty("commitValue"));
                        System.out.println("Editor closed");
                        remove(editor);
                        this.editor = null;
                        final mB viewMode = (mB) editor.getClientProperty("activeViewMode");
                        final List disabledViewModes = (List) editor.getClientProperty("disabledViewModes");
                        if (viewMode != null) {
                            A(viewMode);
                        }
                        if (disabledViewModes != null) {
                            for (final Object disabledViewMode : disabledViewModes) {
                                final mB vmode = (mB) disabledViewMode;
                                B(vmode);
                            }
                        }
                        if (acceptResult) {
                            final String oldLabelText = (String) editor.getClientProperty("oldLabelText");
                            final String defaultLabelText = nl.getText();
                            final String newLabeLText = editor.getText();
                            // The edit is reported only if the label still holds the text it had
                            // when editing began and the new text differs from it. For example,
                            // "A" edited to "B" fires, but "A" left as "A" does nothing.
                            if (defaultLabelText.equals(oldLabelText) && !newLabeLText.equals(defaultLabelText)) {
                                // With commit_always the label is updated here and the event
                                // carries the label's text after setText. Otherwise the label is
                                // left as it is and only the listener receives the new text.
                                if (commit_always) {
                                    nl.setText(newLabeLText);
                                    firePropertyChange(pcl, nl, defaultLabelText, nl.getText());
                                } else {
                                    firePropertyChange(pcl, nl, defaultLabelText, newLabeLText);
                                }
                            }
                        }
                        validate();
                        F();
                    }
                    // Focus goes back to the owner whenever an open editor is closed, even if the
                    // editor field was already null.
                    owner.requestFocus();
                }
            } catch (Exception e) {
                Exceptions.printStackTrace(e);
            }
        }

        /**
         * The event's source is the label and its property name is "text"; a null listener means
         * no event is sent.
         */
        private static void firePropertyChange(final PropertyChangeListener _pcl, final X _nl, String oldText, String newText) {
            if (_pcl != null)
                _pcl.propertyChange(new PropertyChangeEvent(_nl, "text", oldText, newText));
        }

    }

}
