package com.dalnono.elnero.treelist.lazy.filter;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Filter text field shown below a lazy outline. Every edit fires a "filterText" property change
 * with the new text.
 */
public class LazyOutlineFilterPanel extends JPanel {
    public static final String PROP_FILTER_TEXT = "filterText";

    private final JTextField _textField;
    /**
     * The last text reported, used as the old value of the next event. It starts empty to match
     * the empty field.
     */
    private String _text = "";

    public LazyOutlineFilterPanel() {
        super(new BorderLayout());
        _textField = new JTextField();
        add(_textField, BorderLayout.CENTER);
        _textField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                onTextChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                onTextChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                // Attribute changes also land here. When old and new text are equal, property
                // change support sends no event.
                onTextChanged();
            }
        });
    }

    public String getText() {
        return _textField.getText();
    }

    public void setText(String text) {
        // This fires through the document listener as well. A replacing setText can arrive as a
        // removal then an insertion, so listeners may first see an intermediate text.
        _textField.setText(text);
    }

    private void onTextChanged() {
        String old = _text;
        _text = _textField.getText();
        firePropertyChange(PROP_FILTER_TEXT, old, _text);
    }
}
