package com.dalnono.elnero.transform.finder.wizard;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;

import java.awt.BorderLayout;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Lists, per hub item, the transforms that another installed hub item provides too.
 */
public class DuplicateTransformsInstalledPanel extends JPanel {
    private final JTextArea _text = new JTextArea();

    public DuplicateTransformsInstalledPanel() {
        super(new BorderLayout());
        // Read-only text that wraps at word boundaries.
        _text.setEditable(false);
        _text.setLineWrap(true);
        _text.setWrapStyleWord(true);
        add(new JScrollPane(_text));
    }

    public void setDuplicateTransforms(Map<HubSeedDescriptor, Set<TransformDescriptor>> duplicates) {
        StringBuilder sb = new StringBuilder("These transforms are also installed by other hub items:\n");
        // Hub items appear in the map's iteration order; an empty map shows only the heading.
        for (Map.Entry<HubSeedDescriptor, Set<TransformDescriptor>> entry : duplicates.entrySet()) {
            sb.append('\n').append(entry.getKey().getDisplayName()).append(":\n");
            for (TransformDescriptor transform : entry.getValue()) {
                sb.append("   ").append(transform.getDisplayName()).append('\n');
            }
        }
        _text.setText(sb.toString());
        // Moves the caret to the start, so the view opens at the top and not at the end of the
        // text.
        _text.setCaretPosition(0);
    }
}
