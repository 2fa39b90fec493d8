package com.dalnono.elnero.transform.finder.wizard;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;

/**
 * Shows a discovery step's summary text, and a button that lists the transforms other hub items
 * installed already when there are any.
 */
class UpdateFetchPanel extends JPanel {
    private final JTextArea _text = new JTextArea();
    private final JButton _duplicatesButton = new JButton("Duplicate Transforms...");
    private Map<HubSeedDescriptor, Set<TransformDescriptor>> _duplicates;

    UpdateFetchPanel() {
        super(new BorderLayout());
        _text.setEditable(false);
        // Lets the panel's background show behind the summary text.
        _text.setOpaque(false);
        add(new JScrollPane(_text));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(_duplicatesButton);
        add(buttons, BorderLayout.SOUTH);
        // Hidden until setDuplicateTransforms gets a non-empty map.
        _duplicatesButton.setVisible(false);
        _duplicatesButton.addActionListener(e -> {
            DuplicateTransformsInstalledPanel panel = new DuplicateTransformsInstalledPanel();
            // The dialog shows the map last passed to setDuplicateTransforms, read when the button
            // is clicked.
            panel.setDuplicateTransforms(_duplicates);
            DialogDisplayer.getDefault().notify(new DialogDescriptor(panel, "Duplicate Transforms Installed"));
        });
    }

    public void setText(String text) {
        _text.setText(text);
    }

    public void setDuplicateTransforms(Map<HubSeedDescriptor, Set<TransformDescriptor>> duplicates) {
        _duplicates = duplicates;
        // duplicates must not be null; whether it is empty decides if the button shows.
        _duplicatesButton.setVisible(!duplicates.isEmpty());
    }
}
