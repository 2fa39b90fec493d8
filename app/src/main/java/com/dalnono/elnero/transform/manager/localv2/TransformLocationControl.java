package com.dalnono.elnero.transform.manager.localv2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

/**
 * Wizard page form for the command a local transform runs, its parameters and its working
 * directory; edits to the command fire ChangeEvents so the page can revalidate.
 */
class TransformLocationControl extends JPanel {
    private final EventListenerList _listeners = new EventListenerList();
    private final JTextField _command = new JTextField();
    private final JTextField _parameters = new JTextField();
    private final JTextField _workingDirectory = new JTextField();
    private String _defaultBrowseDir;

    public TransformLocationControl() {
        setName("Command line");
        setLayout(new GridBagLayout());
        // Rows 0 to 2 each hold a label, a field and, except for parameters, a browse button.
        addRow(0, "Command", _command, browseButton(_command, JFileChooser.FILES_ONLY));
        addRow(1, "Parameters", _parameters, null);
        addRow(2, "Working directory", _workingDirectory, browseButton(_workingDirectory, JFileChooser.DIRECTORIES_ONLY));
        GridBagConstraints filler = new GridBagConstraints();
        // An empty label in row 3 takes all extra height, keeping the three rows at the top.
        filler.gridy = 3;
        filler.weighty = 1;
        add(new JLabel(), filler);
        // Only command edits fire changes; the parameters and working directory fields never
        // notify listeners.
        _command.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                fireChange();
            }

            public void removeUpdate(DocumentEvent e) {
                fireChange();
            }

            public void changedUpdate(DocumentEvent e) {
                fireChange();
            }
        });
    }

    private void addRow(int row, String label, JTextField field, JButton button) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(5, 5, 5, 5);
        // The label sits against its field; only the field stretches, since the button's fill and
        // weight are reset below.
        c.anchor = GridBagConstraints.LINE_END;
        add(new JLabel(label), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        add(field, c);
        if (button != null) {
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            add(button, c);
        }
    }

    /**
     * The chooser starts in the default browse directory, which then becomes the chosen file's
     * folder.
     */
    private JButton browseButton(final JTextField field, final int mode) {
        JButton b = new JButton("Browse...");
        b.addActionListener(e -> {
            // A null start directory opens the chooser in the user's default directory.
            JFileChooser chooser = new JFileChooser(_defaultBrowseDir);
            chooser.setFileSelectionMode(mode);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                File f = chooser.getSelectedFile();
                field.setText(f.getAbsolutePath());
                // Shared by both browse buttons: picking a command file makes its folder the start
                // for the working-directory chooser too.
                _defaultBrowseDir = f.isDirectory() ? f.getAbsolutePath() : f.getParent();
            }
        });
        return b;
    }

    private void fireChange() {
        ChangeEvent evt = new ChangeEvent(this);
        for (ChangeListener l : _listeners.getListeners(ChangeListener.class)) {
            l.stateChanged(evt);
        }
    }

    public void addChangeListener(ChangeListener listener) {
        _listeners.add(ChangeListener.class, listener);
    }

    public String getCommand() {
        return _command.getText();
    }

    public String getParameters() {
        return _parameters.getText();
    }

    public String getWorkingDirectory() {
        return _workingDirectory.getText();
    }

    public void setWorkingDirectory(String dir) {
        // This field has no document listener, so setting it fires no change.
        _workingDirectory.setText(dir);
    }

    public String getDefaultBrowseDir() {
        return _defaultBrowseDir;
    }

    public void setDefaultBrowseDir(String dir) {
        _defaultBrowseDir = dir;
    }
}
