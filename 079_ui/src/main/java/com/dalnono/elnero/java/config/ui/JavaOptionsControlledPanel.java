/*
 * Extends the options panel so that every insert, removal or attribute change in the max heap size
 * field's document calls changed() on the controller passed to the constructor.
 */
package com.dalnono.elnero.java.config.ui;

import com.dalnono.elnero.java.config.JavaOptionsPanel;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class JavaOptionsControlledPanel extends JavaOptionsPanel {

    private final JavaOptionsOptionsPanelController _controller;

    /**
     * The listener is added in the constructor, so edits are reported from the moment the panel
     * exists.
     */
    JavaOptionsControlledPanel(JavaOptionsOptionsPanelController controller) {
        _controller = controller;

        // handle changed events:
        _maxHeapSize.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                _controller.changed();
            }

            public void removeUpdate(DocumentEvent e) {
                _controller.changed();
            }

            // Attribute changes are reported too, so changed() can fire without the text changing.
            public void changedUpdate(DocumentEvent e) {
                _controller.changed();
            }
        });



    }
}
