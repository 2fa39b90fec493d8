/*
 * Swing form for editing one binding. A combo chooses the customizable, a JavaScript editor holds
 * the script, a table lists built-in names a script can use, and a test button runs the current
 * script against the topmost open graph. Callers fill it with setCustomizables, then
 * setSelectedCustomizable, setScript and setReadonly, and read it back with
 * getSelectedCustomizable and getScript. Changing the selection refreshes the description and the
 * table. Double-clicking a table row inserts that name into the editor at the selection.
 * initComponents builds the layout, and the constructor and setters replace its placeholder
 * models.
 */
package com.dalnono.elnero.view.customization.ui.binding;

import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.util.ui.WindowUtil;
import com.dalnono.elnero.util.ui.components.LabelWithBackground;
import com.dalnono.elnero.util.ui.components.MatteBorderLeft;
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
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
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
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

import dalrarel.A.J.U;

public class BindingPanel extends JPanel
{
    /**
     * Shared by updateTable, which fills it, and by the double-click handler, which maps a clicked
     * row back to its descriptor.
     */
    private ScriptBindingTableModel _tableModel;

    /**
     * Creates new form BindingPanel
     */
    public BindingPanel()
    {
        initComponents();

        // The Preferences node comes from the empty mime path, so turning off completion auto
        // popup changes the editor settings stored there, not only this pane.
        Preferences prefs = MimeLookup.getLookup(MimePath.EMPTY).lookup(Preferences.class);
        prefs.putBoolean("completion-auto-popup", false);
        // The editor kit registered for text/javascript can only be set after initComponents has
        // created the pane.
        EditorKit kit = CloneableEditorSupport.getEditorKit("text/javascript");
        _scriptEditorPane.setEditorKit(kit);

        _tableModel = new ScriptBindingTableModel();
        _table.setModel(_tableModel);
        // Called after setModel has already built columns from the new model. With auto creation
        // off, later structure changes keep the widths below instead of rebuilding columns. The
        // model must supply at least three columns for these calls to work.
        _table.setAutoCreateColumnsFromModel(false);
        TableColumnModel columns = _table.getColumnModel();
        columns.getColumn(0).setPreferredWidth(120);
        columns.getColumn(1).setPreferredWidth(60);
        columns.getColumn(2).setPreferredWidth(320);
    }

    public void setCustomizables(List<Customizable> customizables)
    {
        // Clears the placeholder items from initComponents as well as any earlier list. The items
        // added are the Customizable objects themselves, so getSelectedCustomizable can cast them
        // back.
        _customizablesComboBox.removeAllItems();
        for(Customizable c : customizables)
        {
            _customizablesComboBox.addItem(c);
        }
    }

    public void setSelectedCustomizable(Customizable customizable)
    {
        // The description and table are also refreshed directly here, so they follow the given
        // item whether or not the combo's action event runs. The argument must be non-null, since
        // updateDescription reads its description.
        _customizablesComboBox.setSelectedItem(customizable);
        updateDescription(customizable);
        updateTable(customizable);
    }
    
    public Customizable getSelectedCustomizable()
    {
        return (Customizable) _customizablesComboBox.getSelectedItem();
    }

    public void setScript(String script)
    {
        _scriptEditorPane.setText(script);
        // Moves the caret to the start so the view opens at the top of the script rather than at
        // its end.
        _scriptEditorPane.setCaretPosition(0);
    }
    
    public String getScript()
    {
        return _scriptEditorPane.getText();
    }

    public void setReadonly(boolean readonly)
    {
        _customizablesComboBox.setEnabled(!readonly);
        _scriptEditorPane.setEditable(!readonly);
        if(readonly)
        {
            // A read-only editor takes the default background of a plain panel so it looks
            // inactive.
            _scriptEditorPane.setBackground(new JPanel().getBackground());
        }
        // Hidden because double-click insertion only works while the editor is editable.
        _builtInInsertLabel.setVisible(!readonly);
    }

    private void updateDescription(Customizable c)
    {
        _descriptionTextArea.setText(c.getDescription());
    }

    private void updateTable(Customizable c)
    {
        // Only node customizables fill the table, with function descriptors first and binding
        // descriptors after them. Other kinds leave the current rows as they are.
        if(c instanceof Customizable.Nodes)
        {
            List rows = new ArrayList();
            rows.addAll(NodeScriptFunctionProvider.instance().getDescriptors());
            rows.addAll(NodeScriptBindingProvider.instance().getDescriptors());
            _tableModel.setRows(rows);
        }
    }

    /**
     * Walks from the topmost graph editor to its GraphViewCookie and then to that view's control.
     * Returns null if any step is missing or the control is not a U.
     */
    private U getTopGraph2DView() {
        TopComponent tc = GraphEditorRegistry.getDefault().getTopmost();
        if(tc != null) {
            GraphViewCookie viewCookie = tc.getLookup().lookup(GraphViewCookie.class);
            if(viewCookie != null) {
                Object viewControl = viewCookie.getGraphView().getViewControl();
                if(viewControl instanceof U)
                    return (U)viewControl;
            }
        }
        return null;
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        JLabel jLabel1 = new LabelWithBackground();
        _customizablesComboBox = new JComboBox<Customizable>();
        JPanel jPanel2 = new JPanel();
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
        jLabel2 = new LabelWithBackground();
        jScrollPane1 = new JScrollPane();
        _descriptionTextArea = new JTextArea();

        // A preferred size of 700 by 600 pixels gives the dialog its initial size.
        setPreferredSize(new Dimension(700, 600));
        setLayout(new GridBagLayout());

        jLabel1.setText(NbBundle.getMessage(BindingPanel.class, "BindingPanel.jLabel1.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(11, 10, 6, 0);
        add(jLabel1, gridBagConstraints);

        // Placeholder strings only; setCustomizables removes them before real use.
        _customizablesComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        _customizablesComboBox.setMinimumSize(new Dimension(56, 22));
        _customizablesComboBox.setPreferredSize(new Dimension(56, 22));
        _customizablesComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                _customizablesComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 99;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(11, 0, 6, 0);
        add(_customizablesComboBox, gridBagConstraints);

        // Titled border whose left matte line takes its width and color from look-and-feel
        // defaults, wrapped around 10 pixels of inner padding on each side.
        jPanel2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), NbBundle.getMessage(BindingPanel.class, "BindingPanel.jPanel2.border.outsideBorder.title")), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        jPanel2.setLayout(new BorderLayout());

        // The editor sits above the built-in table, and the divider starts 190 pixels down. A
        // resize weight of 0.8 gives the editor 80 percent of any extra height; for example, 100
        // more pixels makes it 80 taller and the table 20 taller.
        jSplitPane1.setDividerLocation(190);
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane1.setResizeWeight(0.8);

        jScrollPane2.setViewportView(_scriptEditorPane);

        jSplitPane1.setLeftComponent(jScrollPane2);

        _builtInPanel.setLayout(new BorderLayout());

        // Placeholder four-column model; the constructor swaps in the script binding model and
        // sets the column widths.
        _table.setModel(new DefaultTableModel(
            new Object [][]
            {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String []
            {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        _table.setFillsViewportHeight(true);
        _table.setPreferredScrollableViewportSize(new Dimension(250, 300));
        _table.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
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

        jPanel1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jPanel1.setLayout(new FlowLayout(FlowLayout.RIGHT));

        _testButton.setText(NbBundle.getMessage(BindingPanel.class, "BindingPanel._testButton.text")); // NOI18N
        _testButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                _testButtonActionPerformed(evt);
            }
        });
        jPanel1.add(_testButton);

        jPanel2.add(jPanel1, BorderLayout.SOUTH);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 4 with weighty 1.0 is the only cell that takes extra vertical space, so the script
        // area grows with the dialog while the header rows keep their height.
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(6, 10, 0, 10);
        add(jPanel2, gridBagConstraints);

        jLabel2.setText(NbBundle.getMessage(BindingPanel.class, "BindingPanel.jLabel2.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipady = 10;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 10, 0, 0);
        add(jLabel2, gridBagConstraints);

        jScrollPane1.setMinimumSize(new Dimension(23, 34));

        _descriptionTextArea.setEditable(false);
        // Copies a text field's background so the read-only description still looks like an input
        // field.
        _descriptionTextArea.setBackground(new JTextField().getBackground());
        _descriptionTextArea.setColumns(20);
        _descriptionTextArea.setLineWrap(true);
        _descriptionTextArea.setRows(2);
        _descriptionTextArea.setWrapStyleWord(true);
        jScrollPane1.setViewportView(_descriptionTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        // Spans rows 1 and 2 beside the header labels and fills only horizontally.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(3, 0, 0, 10);
        add(jScrollPane1, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs on every combo action. The selection is null when the combo holds no items, and the
     * updates are skipped in that case.
     */
    private void _customizablesComboBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event__customizablesComboBoxActionPerformed
    {//GEN-HEADEREND:event__customizablesComboBoxActionPerformed
        Customizable c = getSelectedCustomizable();

        if(c != null)
        {
            updateDescription(c);
            updateTable(c);
        }
    }//GEN-LAST:event__customizablesComboBoxActionPerformed

    private void _tableMouseClicked(MouseEvent evt)//GEN-FIRST:event__tableMouseClicked
    {//GEN-HEADEREND:event__tableMouseClicked
        // Acts on double clicks only, and only while the editor accepts edits.
        if(evt.getClickCount() == 2)
        {
            if(_scriptEditorPane.isEditable())
            {
                // ETable can sort or filter rows, so the view index is converted to a model index
                // before the descriptor is looked up.
                int row = _table.convertRowIndexToModel(_table.getSelectedRow());
                ScriptAugmentDescriptor desc = _tableModel.getRow(row);
                // With text selected from 5 to 9, four characters are removed and the name goes in
                // at 5. With no selection, start equals end, so the name is simply inserted at the
                // caret.
                int s = _scriptEditorPane.getSelectionStart();
                int e = _scriptEditorPane.getSelectionEnd();
                
                Document d = _scriptEditorPane.getDocument();
                try
                {
                    // replace the selected text with the chosen name
                    if(e > s)
                    {
                        d.remove(s, e-s);
                    }
                    d.insertString(s, desc.getName(), null);
                }
                catch (BadLocationException ex)
                {
                    // A bad offset is reported through the platform's exception handler. The
                    // document keeps whatever removal already happened.
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }//GEN-LAST:event__tableMouseClicked

    /**
     * Tests the panel's current, unsaved selection and script rather than the binding being
     * edited, so running a test changes nothing in that binding.
     */
    private void _testButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event__testButtonActionPerformed
    {//GEN-HEADEREND:event__testButtonActionPerformed
        U view = getTopGraph2DView();
        // Each failed check shows a warning and returns without opening the test dialog.
        if(view == null)
        {
            NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Could not find an open graph to test the binding on.");
            msg.setTitle("No Open Graph");
            msg.setMessageType(NotifyDescriptor.WARNING_MESSAGE);
            DialogDisplayer.getDefault().notify(msg);
            return;
        }
        if(view.getGraph2D().Ê() <= 0)
        {
            NotifyDescriptor.Message msg = new NotifyDescriptor.Message("There are no entities in the current graph to test the binding on.");
            msg.setTitle("No Entities");
            msg.setMessageType(NotifyDescriptor.WARNING_MESSAGE);
            DialogDisplayer.getDefault().notify(msg);
            return;
        }
        
        // A throwaway BindingImpl wraps the script text in a BindingScriptImpl tagged JavaScript.
        Binding binding = new BindingImpl();
        binding.setCustomizable(getSelectedCustomizable());
        binding.setScript(new BindingScriptImpl("JavaScript", getScript()));
        TestPanel testPanel;
        try
        {
            // The work happens in the TestPanel constructor, so the wait cursor covers it. The
            // finally block restores the cursor even if construction throws, and the dialog opens
            // only afterwards.
            WindowUtil.showWaitCursor(this);
            testPanel = new TestPanel(view, binding);
        }
        finally
        {
            WindowUtil.hideWaitCursor(this);
        }
        DialogDescriptor dd = new DialogDescriptor(testPanel, "Binding Test");
        DialogDisplayer.getDefault().notify(dd);
    }//GEN-LAST:event__testButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel _builtInInsertLabel;
    private JPanel _builtInPanel;
    /**
     * Raw type; after setCustomizables it holds Customizable objects.
     */
    private JComboBox _customizablesComboBox;
    private JTextArea _descriptionTextArea;
    private JEditorPane _scriptEditorPane;
    private ETable _table;
    private JButton _testButton;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane4;
    private JSplitPane jSplitPane1;
    // End of variables declaration//GEN-END:variables
}
