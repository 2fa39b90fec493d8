/*
 * Lets the user pick a Java runtime directory and shows that runtime's details. load() fills
 * _javaRuntimes from detection plus the stored path, refills the combo with its sorted keys and
 * selects the stored path; store() writes the combo's current item back to the options. Both
 * load() and the Browse handler put a path into the map before adding it to the combo, so update()
 * can look up whatever is selected. Selection changes go through JavaRuntimeListener, which
 * refreshes the read-only fields and calls the change listener. load() must run before update() or
 * Browse, since the map is null until then.
 */
package com.dalnono.elnero.java.config;

import com.dalnono.elnero.java.config.jre.JavaInfo;
import com.dalnono.elnero.java.config.jre.JavaUtils;
import com.dalnono.elnero.util.ui.components.MatteBorderLeft;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;

/**
 * Panel for choosing the Java runtime; it lists detected runtimes plus any the user browses to,
 * and shows the selected one's version, architecture and vendor.
 */
public class JrePanel extends JPanel {
    /**
     * Keys are runtime directory paths and are the same strings shown as combo items; the value
     * supplies the version, architecture and vendor shown below.
     */
    private Map<String, JavaInfo> _javaRuntimes;
    /**
     * Holds one listener; setChangeListener replaces it, and null means no one is notified.
     */
    private ChangeListener _changeListener;
    private JButton _addButton;
    private JTextField _archTextField;
    private JComboBox _javaComboBox;
    private JTextField _vendorTextField;
    private JTextField _versionTextField;
    /**
     * Empty panel in the bottom grid row that takes the spare space so the fields stay packed at
     * the top.
     */
    private JPanel dummy;
    

    public JrePanel() {
        initComponents();
        // Registered only after initComponents, so installing the placeholder model does not call
        // update() while the map is still null.
        _javaComboBox.addActionListener(new JavaRuntimeListener());
    }

    public void load(final ConfigOptions options) {
        // Assigned before the combo is refilled, because each removal or addition below can fire
        // JavaRuntimeListener, which reads this map.
        _javaRuntimes = JavaUtils.detectJavas();

        String selected = options.getJavaRuntime();
        // add selected java to combos
        if (selected != null && selected.length() > 0 && !_javaRuntimes.containsKey(selected)) {
            JavaInfo selectedJava = JavaUtils.getInfo(new File(selected));
            if (selectedJava != null) {
                _javaRuntimes.put(selected, selectedJava);
            }
        }
        
        // Copied into a list so the keys can be sorted without touching the map.
        List<String> paths = new ArrayList<>(_javaRuntimes.keySet());
        // Paths are sorted so the list order does not depend on the map's iteration order.
        Collections.sort(paths);
        // Adding the first item to the emptied combo selects it and fires the listener, so the
        // fields are briefly filled for that path.
        _javaComboBox.removeAllItems();
        for (String path : paths) {
            _javaComboBox.addItem(path);
        }
        // If the stored runtime is not in the list, the combo keeps whatever the list changes left
        // selected, usually the first path.
        if (paths.contains(selected)) {
            _javaComboBox.setSelectedItem(selected);
        }
        
        // Refreshes the fields for the final selection even when setSelectedItem was skipped.
        update();
    }

    public void store(ConfigOptions options) {
        // Null when the combo is empty, and then stored as null.
        String selected = getSelected();
        options.setJavaRuntime(selected);
    }

    /**
     * Callers get a read-only view; the panel alone adds entries.
     */
    public Map<String, JavaInfo> getJavaRuntimes() {
        return Collections.unmodifiableMap(_javaRuntimes);
    }
    
    public boolean valid() {
        // Always returns true; any selection, including none, is accepted.
        return true;
    }

    /**
     * Does nothing when the combo is empty; otherwise the selected path is expected to be a key of
     * _javaRuntimes.
     */
    private void update() {
        String selected = getSelected();
        if (selected != null) {
            JavaInfo javaInfo = _javaRuntimes.get(selected);
            updateInfo(javaInfo);
        }
    }
    
    private void updateInfo(JavaInfo javaInfo) {
        // javaInfo must be non-null; update() passes the map entry for the selected path.
        _versionTextField.setText(javaInfo.getVersion().toJdkStyle());
        _archTextField.setText(javaInfo.getArch());
        _vendorTextField.setText(javaInfo.getVendor());
    }

    private void initComponents()
    {
        JLabel jLabel4 = new JLabel();
        _vendorTextField = new JTextField();
        _javaComboBox = new JComboBox<>();
        _addButton = new JButton();
        JLabel jLabel2 = new JLabel();
        _versionTextField = new JTextField();
        JLabel jLabel3 = new JLabel();
        _archTextField = new JTextField();
        dummy = new JPanel();
        JLabel jLabel5 = new JLabel();

        // The outer titled border draws a left matte line whose width and color come from
        // look-and-feel defaults; the inner empty border adds 6 px top and bottom and 10 px left
        // and right.
        setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(new MatteBorderLeft(
                UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"),
                UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")),
                "Java Runtime"),

            BorderFactory.createEmptyBorder(6, 10, 6, 10)));

        setLayout(new GridBagLayout());
        jLabel4.setText("Vendor");

        // The grid puts labels in column 0, fields in columns 1 and 2, and Browse in column 3;
        // rows 0 to 3 hold path, version, architecture and vendor.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(3, 3, 0, 3);

        add(jLabel4, gridBagConstraints);

        _vendorTextField.setEditable(false);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the field spans to the end of its
        // row.
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 0, 3);

        add(_vendorTextField, gridBagConstraints);

        // These placeholder items are cleared by load() before the panel is used.
        _javaComboBox.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);

        add(_javaComboBox, gridBagConstraints);

        _addButton.setText("Browse");
        _addButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                _addButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);

        add(_addButton, gridBagConstraints);

        jLabel2.setText("Version");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);

        add(jLabel2, gridBagConstraints);

        _versionTextField.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);

        add(_versionTextField, gridBagConstraints);

        jLabel3.setText("Architecture");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);

        add(jLabel3, gridBagConstraints);

        _archTextField.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);

        add(_archTextField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 10 sits below every other row; with weighty 1.0 only this panel absorbs extra
        // height.
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;

        add(dummy, gridBagConstraints);

        jLabel5.setText("Path");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);

        add(jLabel5, gridBagConstraints);

    }

    /**
     * A folder becomes a choice only when it holds an inspectable runtime of a supported version;
     * a folder already listed is just selected again without a check.
     */
    private void _addButtonActionPerformed(ActionEvent evt) {
        String selected = getSelected();

        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The chooser opens at the current runtime's folder when one is selected.
        if (selected != null) {
            fc.setCurrentDirectory(new File(selected));
        }

        // Canceling the dialog leaves the selection and fields as they were.
        final int result = fc.showDialog(this, "OK");
        if (result == JFileChooser.APPROVE_OPTION) {
            File folder = fc.getSelectedFile();
            // This absolute path is the key checked against the map, so picking a listed folder
            // again only reselects it.
            String path = folder.getAbsolutePath();
            
            String select = null;
            if (!_javaRuntimes.containsKey(path)) {
                JavaInfo info = JavaUtils.getInfo(new File(path));
                if (info != null) {
                    // A runtime that getInfo can read but isValidVersion rejects is neither stored
                    // nor listed; the user only gets the warning.
                    if (JavaUtils.isValidVersion(info.getVersion())) {
                        _javaRuntimes.put(path, info);
                        _javaComboBox.addItem(path);
                        select = path;
                    } else {
                        String msg = "The selected Java version (" + info.getVersion().toJdkStyle() + ") is not supported. Elnero only supports Java 8, 11 and 17.";
                        JOptionPane.showMessageDialog(this, msg, "Version Not Supported", JOptionPane.WARNING_MESSAGE);
                    }
                }
                else {
                    final String msg = "Not a valid Java runtime directory. It should contain a \"bin\" directory with a java executable file.";
                    JOptionPane.showMessageDialog(this, msg, "Java Not Found", JOptionPane.WARNING_MESSAGE);
                }
            } 
            else {
                select = path;
            }
            if (select != null) {
                // Selecting the item fires JavaRuntimeListener, which also updates the fields and
                // notifies the change listener.
                _javaComboBox.setSelectedItem(select);    
            }
            // Runs even when nothing was added or selected, refreshing the fields for the current
            // item.
            update();
        }
    }

    void setChangeListener(ChangeListener listener) {
        _changeListener = listener;
    }

    public String getSelected() {
        // The cast holds because the combo only ever receives String paths.
        return (String) _javaComboBox.getSelectedItem();
    }

    private class JavaRuntimeListener implements ActionListener {

        /**
         * Fires on every combo selection change, including those made by load() and the Browse
         * handler, not only on user clicks.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            update();
            if (_changeListener != null) {
                // The listener receives no event object, so it must not read the argument.
                _changeListener.stateChanged(null);
            }
        }
    }
}
