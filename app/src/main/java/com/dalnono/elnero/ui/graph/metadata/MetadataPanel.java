package com.dalnono.elnero.ui.graph.metadata;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The graph metadata form: an editable author and the created and modified dates, shown only.
 */
class MetadataPanel extends JPanel {
    private final JTextField _author = new JTextField(25);
    /**
     * Created and modified are labels, so only the author can be edited.
     */
    private final JLabel _created = new JLabel();
    private final JLabel _modified = new JLabel();

    public MetadataPanel() {
        // Three label and value rows with 6-pixel gaps, filled in add order, so the add calls
        // below set the layout.
        super(new GridLayout(3, 2, 6, 6));
        setName("Graph Metadata");
        add(new JLabel("Author:"));
        add(_author);
        add(new JLabel("Created:"));
        add(_created);
        add(new JLabel("Modified:"));
        add(_modified);
    }

    public String getAuthor() {
        return _author.getText();
    }

    public void setAuthor(String author) {
        _author.setText(author);
    }

    public void setCreated(String created) {
        _created.setText(created);
    }

    public void setModified(String modified) {
        _modified.setText(modified);
    }
}
