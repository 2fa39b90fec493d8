package com.dalnono.elnero.util.ui.search;

import com.dalnono.elnero.util.ui.outline.TextQuickFilter;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A search field that passes its text to the filter as the user types, then refreshes the
 * component that shows the filtered content.
 */
public class SearchPanel extends JPanel {

    private final Component _owner;
    private final TextQuickFilter _filter;
    private final JTextField _text = new JTextField();

    public SearchPanel(Component owner, TextQuickFilter filter) {
        super(new BorderLayout());
        _owner = owner;
        _filter = filter;
        // A look-and-feel hint for a search-style field. Looks that don't know the key ignore it.
        _text.putClientProperty("JTextField.variant", "search");
        add(_text, BorderLayout.CENTER);
        // Every edit, including paste and clear(), sends the whole current text to the filter.
        _text.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                update();
            }
        });
    }

    /**
     * Filter and owner may be null. The owner is revalidated and repainted because the filter
     * changes what it shows.
     */
    private void update() {
        if (_filter != null) {
            _filter.setText(_text.getText());
        }
        if (_owner != null) {
            _owner.revalidate();
            _owner.repaint();
        }
    }

    /**
     * Goes through the document listener, so the filter is reset to empty text. On a field that is
     * already empty, no event fires.
     */
    public void clear() {
        _text.setText("");
    }
}
