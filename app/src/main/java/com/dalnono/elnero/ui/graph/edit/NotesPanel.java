/*
 * Shows a part's notes in a plain-text editor pane and keeps the text and the part in step in both
 * directions. Typing fires document events, which NotesDocumentListener turns into setNotes calls.
 * A notes property listener on the part copies outside changes back into the pane. Both paths
 * share the _updatingNotes flag, so one update cannot trigger the other and loop. initComponents
 * builds the layout, and the constructor then loads the text, wires the listeners and applies
 * look-and-feel colours.
 */
package com.dalnono.elnero.ui.graph.edit;

import com.dalnono.elnero.core.ElneroPart;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.EditorKit;

import org.openide.text.CloneableEditorSupport;
import org.openide.util.NbBundle;
import org.openide.util.WeakListeners;

/**
 * Panel with the notes for an entity or link.
 * 
 */
public class NotesPanel extends JPanel {
    private ElneroPart _part;

    /**
     * Kept in a field because the part holds it only through a weak listener; without this strong
     * reference it could be garbage collected while the panel is still shown.
     */
    private PropertyChangeListener _notesListener;
    /**
     * True while either sync direction is writing, so the echo event from the other side is
     * ignored. For example, setNotes fires the notes listener, which sees the flag set and leaves
     * the pane alone.
     */
    private boolean _updatingNotes = false;
    private JLabel _hintLabel;
    private JEditorPane _notesEditorPane;
    private JPanel _notesInnerPanel;
    private JLabel _notesLabel;
    private JPanel _notesOuterPanel;
    private JScrollPane _notesScrollPane;
    private JPanel _notesTitlePanel;

    public NotesPanel(ElneroPart part) {
        _part = part;

        initComponents();

        EditorKit editorKit = CloneableEditorSupport.getEditorKit("text/plain");
        _notesEditorPane.setEditorKit(editorKit);
        // The text is loaded before the document listener is attached, so filling the pane does
        // not write the same notes back to the part.
        _notesEditorPane.setText(part.getNotes());

        _notesEditorPane.getDocument().addDocumentListener(new NotesDocumentListener());
        
        _notesListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (!_updatingNotes) {
                    _updatingNotes = true;
                    _notesEditorPane.setText(_part.getNotes());
                    _updatingNotes = false;
                }
            }
        };
        // WeakListeners lets the part drop this listener once the panel is no longer referenced
        // elsewhere, instead of the part keeping the panel alive.
        _part.addNotesListener(WeakListeners.propertyChange(_notesListener, _part));

        // Colours come from custom look-and-feel keys; a key that holds no Color yields null for
        // that colour.
        UIDefaults laf = UIManager.getLookAndFeelDefaults();
        this.setBackground(laf.getColor("summary-view-panel-bg"));
        DetailedEditPanel.setPanelColor(_notesOuterPanel, laf.getColor("summary-view-notes-panels-bg"));
        _notesScrollPane.setBackground(laf.getColor("summary-view-notes-panels-bg"));
        _notesEditorPane.setForeground(laf.getColor("summary-view-notes-panels-fg"));
        _notesEditorPane.setBackground(laf.getColor("summary-view-notes-editor-bg"));
        _notesLabel.setForeground(laf.getColor("summary-view-notes-panels-fg"));
        _hintLabel.setForeground(laf.getColor("summary-view-text-fg"));
    }

    private void initComponents() {
        _hintLabel = new JLabel();
        _notesOuterPanel = new JPanel();
        _notesScrollPane = new JScrollPane();
        _notesInnerPanel = new JPanel();
        _notesEditorPane = new JEditorPane();
        _notesTitlePanel = new JPanel();
        _notesLabel = new JLabel();

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setLayout(new BorderLayout());

        // Makes the hint one point smaller than the label's default font.
        _hintLabel.setFont(_hintLabel.getFont().deriveFont(_hintLabel.getFont().getSize() - 1.0f));
        _hintLabel.setText(NbBundle.getMessage(NotesPanel.class, "NotesPanel._hintLabel.text")); // NOI18N
        _hintLabel.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 0));
        add(_hintLabel, BorderLayout.SOUTH);

        _notesOuterPanel.setBorder(BorderFactory.createLineBorder(UIManager.getLookAndFeelDefaults().getColor("darculaMod.borderColor")));
        
        _notesOuterPanel.setLayout(new BorderLayout());

        // Removes the scroll pane's own border, leaving the outer panel's line border as the only
        // frame.
        _notesScrollPane.setBorder(null);

        _notesInnerPanel.setLayout(new BorderLayout());
        _notesInnerPanel.add(_notesEditorPane, BorderLayout.CENTER);

        _notesScrollPane.setViewportView(_notesInnerPanel);

        _notesOuterPanel.add(_notesScrollPane, BorderLayout.CENTER);

        _notesLabel.setFont(UIManager.getLookAndFeelDefaults().getFont("summary-view-notes-font"));
        _notesLabel.setText(NbBundle.getMessage(NotesPanel.class, "NotesPanel._notesLabel.text")); // NOI18N
        _notesTitlePanel.add(_notesLabel);

        _notesOuterPanel.add(_notesTitlePanel, BorderLayout.NORTH);

        add(_notesOuterPanel, BorderLayout.CENTER);
    }

    /**
     * Every kind of document change, including attribute-only changedUpdate, pushes the full pane
     * text into the part.
     */
    private class NotesDocumentListener implements DocumentListener {
        @Override
        public void insertUpdate(DocumentEvent e) {
            updatePart();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            updatePart();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            updatePart();
        }

        private void updatePart() {
            if (!_updatingNotes) {
                _updatingNotes = true;
                _part.setNotes(_notesEditorPane.getText());
                _updatingNotes = false;
            }
        }
    }
}
