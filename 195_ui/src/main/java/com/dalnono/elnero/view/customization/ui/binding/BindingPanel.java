/*
 * Swing panel for editing the script of a binding for one selected Customizable. A combo box picks
 * the customizable, and a read-only area shows its description. Below them, a JavaScript editor
 * holds the script and a table lists names that can be inserted into it. Choosing an item in the
 * combo box, or calling setSelectedCustomizable, refreshes the description and the table;
 * double-clicking a table row inserts that row's name at the editor selection. The test button
 * builds a binding from the current selection and script, then shows the results for the topmost
 * open graph editor in a TestPanel dialog.
 */
package com.dalnono.elnero.view.customization.ui.binding;

import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.util.ui.WindowUtil;
import com.dalnono.elnero.view.customization.api.Binding;
import com.dalnono.elnero.view.customization.api.Customizable;
import com.dalnono.elnero.view.customization.ui.script.BindingScriptImpl;
import com.dalnono.elnero.view.customization.ui.script.NodeScriptBindingProvider;
import com.dalnono.elnero.view.customization.ui.script.NodeScriptFunctionProvider;
import com.dalnono.elnero.view.customization.ui.script.ScriptAugmentDescriptor;
import com.dalnono.elnero.view.customization.ui.script.ScriptBindingTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;

import org.netbeans.api.editor.mimelookup.MimeLookup;
import org.netbeans.api.editor.mimelookup.MimePath;
import org.netbeans.swing.etable.ETable;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.text.CloneableEditorSupport;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

import dalrarel.A.I.S;

/**
 * Callers first fill the combo with setCustomizables, then set the selection and script.
 * getSelectedCustomizable and getScript read back what the user edited.
 */
public class BindingPanel extends JPanel {
    /**
     * Row source for _table. It is created in the constructor and replaces the placeholder model
     * that initComponents installs.
     */
    private ScriptBindingTableModel _tableModel;
   
    /** Creates new form BindingPanel */
    public BindingPanel(){
        // Must run first, because every later constructor step uses fields that it assigns and
        // that are null until then.
        initComponents();
        
        // Sets the completion-auto-popup preference to false in the Preferences found through the
        // lookup for the empty mime path.
        Lookup lookup = MimeLookup.getLookup(MimePath.EMPTY);
        Preferences preferences = lookup.lookup(Preferences.class);
        preferences.putBoolean("completion-auto-popup", false);
        // Uses the editor kit for text/javascript, the same language name the test handler gives
        // BindingScriptImpl.
        EditorKit editorKit = CloneableEditorSupport.getEditorKit("text/javascript");
        _scriptEditorPane.setEditorKit(editorKit);

        _tableModel = new ScriptBindingTableModel();
        _table.setModel(_tableModel);
        // Once this is false, the columns built by the setModel call above are not rebuilt on a
        // later model structure change, so the widths set below stay in place.
        _table.setAutoCreateColumnsFromModel(false);
        
        // Assumes the model has at least three columns; 120, 60 and 320 set their starting widths.
        TableColumnModel colModel = _table.getColumnModel();
        colModel.getColumn(0).setPreferredWidth(120);
        colModel.getColumn(1).setPreferredWidth(60);
        colModel.getColumn(2).setPreferredWidth(320);
    }
    
    /**
     * Replaces every combo entry with the given list, in its order. With the default combo model,
     * adding the first item into the emptied combo selects it, and that selection runs the action
     * handler for it.
     */
    public void setCustomizables(List<Customizable> customizables){
        _customizablesComboBox.removeAllItems();
        for (Customizable customizable : customizables) {
            _customizablesComboBox.addItem(customizable);
        }
    }

    /**
     * The description and table follow the argument itself, not the combo's resulting selection.
     * The argument must be non-null, because updateDescription calls a method on it.
     */
    public void setSelectedCustomizable(Customizable customizable){
        _customizablesComboBox.setSelectedItem(customizable);
        updateDescription(customizable);
        updateTable(customizable);
    }

    /**
     * Returns null when the combo is empty. setCustomizables must be called first: until then the
     * combo still holds the placeholder strings from initComponents, and the cast would fail on
     * them.
     */
    public Customizable getSelectedCustomizable(){
        return (Customizable) _customizablesComboBox.getSelectedItem();
    }
    
    /**
     * Putting the caret at 0 keeps the view at the start of the newly loaded script.
     */
    public void setScript(String script){
        _scriptEditorPane.setText(script);
        _scriptEditorPane.setCaretPosition(0);
    }

    public String getScript(){
        return _scriptEditorPane.getText();
    }

    /**
     * Read-only mode disables the combo, makes the editor non-editable and hides the insert hint.
     * Double-click insertion checks isEditable, so it stops as well. The test button stays
     * enabled.
     */
    public void setReadonly(boolean readonly){
        _customizablesComboBox.setEnabled(!readonly);
        _scriptEditorPane.setEditable(!readonly);
        if(readonly){
            _scriptEditorPane.setBackground(SystemColor.control);
        }
       _builtInInsertLabel.setVisible(!readonly);
    }
    
    private void updateDescription(Customizable customizable){
        _descriptionTextArea.setText(customizable.getDescription());
    }

    /**
     * Only Customizable.Nodes fills the table, with function descriptors first and then binding
     * descriptors, which sets the model's row order. Any other kind leaves the rows already shown
     * in place.
     */
    private void updateTable(Customizable customizable) {
        if (customizable instanceof Customizable.Nodes) {
            List<ScriptAugmentDescriptor> descriptors = new ArrayList<ScriptAugmentDescriptor>();
            descriptors.addAll(NodeScriptFunctionProvider.instance().getDescriptors());
            descriptors.addAll(NodeScriptBindingProvider.instance().getDescriptors());
            _tableModel.setRows(descriptors);
        }
    }
    
    /**
     * Follows the topmost graph editor, then its GraphViewCookie, then the graph view's control,
     * and returns that control only if it is an S. A missing editor or cookie, or a control of
     * another type, yields null.
     */
    private S getTopGraph2DView(){
        TopComponent topmost = GraphEditorRegistry.getDefault().getTopmost();
        if(topmost != null){
            GraphViewCookie viewCookie = topmost.getLookup().lookup(GraphViewCookie.class);
            if(viewCookie != null){
                JComponent viewControl = viewCookie.getGraphView().getViewControl();
                if(viewControl instanceof S){
                    S view = (S) viewControl;
                    return view;
                }
            }
        }
        return null;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Laid out below on a GridBagLayout: the label and combo in row 0, the description label
        // and area in row 2, and the script and table group in row 5 across four columns.
        jLabel1 = new JLabel();
        _customizablesComboBox = new JComboBox();
        jPanel2 = new JPanel();
        jSplitPane1 = new JSplitPane();
        jScrollPane2 = new JScrollPane();
        _scriptEditorPane = new JEditorPane();
        _builtInPanel = new JPanel();
        jScrollPane4 = new JScrollPane();
        _table = new ETable();
        jPanel3 = new JPanel();
        jLabel3 = new JLabel();
        _builtInInsertLabel = new JLabel();
        jPanel1 = new JPanel();
        _testButton = new JButton();
        jLabel2 = new JLabel();
        jScrollPane1 = new JScrollPane();
        _descriptionTextArea = new JTextArea();

        setPreferredSize(new Dimension(700, 600));
        setLayout(new GridBagLayout());

        jLabel1.setText(NbBundle.getMessage(BindingPanel.class, "BindingPanel.jLabel1.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(14, 10, 0, 0);
        add(jLabel1, gridBagConstraints);

        // Placeholder entries; setCustomizables removes them.
        _customizablesComboBox.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        _customizablesComboBox.setMinimumSize(new Dimension(56, 22));
        _customizablesComboBox.setPreferredSize(new Dimension(56, 22));
        _customizablesComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _customizablesComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.ipadx = 99;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(11, 4, 0, 0);
        add(_customizablesComboBox, gridBagConstraints);

        jPanel2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(BindingPanel.class, "BindingPanel.jPanel2.border.outsideBorder.title")), BorderFactory.createEmptyBorder(10, 10, 10, 10))); // NOI18N
        jPanel2.setLayout(new BorderLayout());

        // Script editor on top, built-in names table below. The resize weight 0.8 gives the editor
        // 80% of any extra height, starting from a divider 190 pixels down.
        jSplitPane1.setDividerLocation(190);
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane1.setResizeWeight(0.8);
        jScrollPane2.setViewportView(_scriptEditorPane);
        jSplitPane1.setLeftComponent(jScrollPane2);

        _builtInPanel.setLayout(new BorderLayout());

        // Placeholder model; the constructor replaces it with the ScriptBindingTableModel.
        _table.setModel(new DefaultTableModel(
            new Object[][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        _table.setFillsViewportHeight(true);
        _table.setGridColor(SystemColor.control);
        _table.setPreferredScrollableViewportSize(new Dimension(250, 300));
        // Double-clicks here insert a row's name into the script, as handled in
        // _tableMouseClicked.
        _table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                _tableMouseClicked(evt);
            }
        });
        jScrollPane4.setViewportView(_table);

        _builtInPanel.add(jScrollPane4, BorderLayout.CENTER);

        jPanel3.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel3.setText(NbBundle.getMessage(BindingPanel.class, "BindingPanel.jLabel3.text")); // NOI18N
        jPanel3.add(jLabel3);

        _builtInInsertLabel.setText(NbBundle.getMessage(BindingPanel.class, "BindingPanel._builtInInsertLabel.text")); // NOI18N
        jPanel3.add(_builtInInsertLabel);

        _builtInPanel.add(jPanel3, BorderLayout.NORTH);

        jSplitPane1.setRightComponent(_builtInPanel);

        jPanel2.add(jSplitPane1, BorderLayout.CENTER);

        jPanel1.setLayout(new FlowLayout(FlowLayout.RIGHT));

        _testButton.setText(NbBundle.getMessage(BindingPanel.class, "BindingPanel._testButton.text")); // NOI18N
        _testButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _testButtonActionPerformed(evt);
            }
        });
        jPanel1.add(_testButton);

        jPanel2.add(jPanel1, BorderLayout.SOUTH);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.5;
        // This is the only cell with a weighty, so the script and table group takes all extra
        // vertical height.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(6, 10, 0, 10);
        add(jPanel2, gridBagConstraints);

        jLabel2.setText(NbBundle.getMessage(BindingPanel.class, "BindingPanel.jLabel2.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(11, 10, 0, 0);
        add(jLabel2, gridBagConstraints);

        jScrollPane1.setBorder(BorderFactory.createLineBorder(SystemColor.controlShadow));
        jScrollPane1.setMinimumSize(new Dimension(23, 34));

        _descriptionTextArea.setBackground(SystemColor.control);
        _descriptionTextArea.setColumns(20);
        _descriptionTextArea.setEditable(false);
        _descriptionTextArea.setLineWrap(true);
        _descriptionTextArea.setRows(2);
        _descriptionTextArea.setWrapStyleWord(true);
        jScrollPane1.setViewportView(_descriptionTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(11, 4, 0, 10);
        add(jScrollPane1, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs on combo action events. A null selection, as with an empty combo, is skipped because
     * both updates read from the customizable.
     */
    private void _customizablesComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event__customizablesComboBoxActionPerformed
        Customizable customizable = getSelectedCustomizable();
        if(customizable != null){
            updateDescription(customizable);
            updateTable(customizable);
        }
    }//GEN-LAST:event__customizablesComboBoxActionPerformed

    private void _tableMouseClicked(MouseEvent evt) {//GEN-FIRST:event__tableMouseClicked
        // Acts only on a double click and only while the editor is editable, so read-only mode
        // blocks insertion.
        if(evt.getClickCount() == 2 && _scriptEditorPane.isEditable()){
            int row = _table.getSelectedRow();
            if(row < 0){
                return;
            }
            // ETable can sort the rows, so the selected view index is converted to a model index
            // before the model is read.
            int modelRow = _table.convertRowIndexToModel(row);
            ScriptAugmentDescriptor descriptor = (ScriptAugmentDescriptor) _tableModel.getRow(modelRow);
            // A selection is replaced by the name. For example, selection 5 to 9 removes 4
            // characters at offset 5 and inserts the name at 5. With no selection, start equals
            // end, nothing is removed, and the name goes in at the caret.
            int startPos = _scriptEditorPane.getSelectionStart();
            int endPos = _scriptEditorPane.getSelectionEnd();
            Document doc = _scriptEditorPane.getDocument();
            try {
                if(endPos > startPos){
                    doc.remove(startPos, endPos - startPos);
                }
                doc.insertString(startPos, descriptor.getName(), null);
            } catch (BadLocationException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }//GEN-LAST:event__tableMouseClicked

    /**
     * The checks run in order: first an open S view, then graph.H().ä() above zero. If either
     * fails, a warning is shown and the method returns before any script runs.
     */
    private void _testButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__testButtonActionPerformed
        S graph = getTopGraph2DView();
        if(graph == null){
            NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Could not find an open graph to test the binding on.");
            msg.setTitle("No Open Graph");
            msg.setMessageType(NotifyDescriptor.WARNING_MESSAGE);
            DialogDisplayer.getDefault().notify(msg);
            return;
        }
        
        if(graph.H().ä() <= 0){
            NotifyDescriptor.Message msg = new NotifyDescriptor.Message("There are no entities in the current graph to test the binding on.");
            msg.setTitle("No Entities");
            msg.setMessageType(NotifyDescriptor.WARNING_MESSAGE);
            DialogDisplayer.getDefault().notify(msg);
            return;
        }
        
        // Builds a binding used only for this test, from the combo selection and the current
        // editor text, with the language name JavaScript.
        Binding binding = new BindingImpl();
        binding.setCustomizable(getSelectedCustomizable());
        binding.setScript(new BindingScriptImpl("JavaScript", getScript()));
        
        TestPanel panel;
        // The wait cursor covers TestPanel construction, which evaluates the script. The finally
        // block restores the cursor even if construction throws.
        try{
            WindowUtil.showWaitCursor(this);
            panel = new TestPanel(graph, binding);
        }
        finally{
            WindowUtil.hideWaitCursor(this);
        }
        DialogDescriptor dd = new DialogDescriptor(panel, "Binding Test");
        DialogDisplayer.getDefault().notify(dd);
    }//GEN-LAST:event__testButtonActionPerformed


    // Variables declaration//GEN-BEGIN:variables
    private JLabel _builtInInsertLabel;
    private JPanel _builtInPanel;
    private JComboBox _customizablesComboBox;
    private JTextArea _descriptionTextArea;
    private JEditorPane _scriptEditorPane;
    private ETable _table;
    private JButton _testButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane4;
    private JSplitPane jSplitPane1;
    // End of variables declaration//GEN-END:variables
}
