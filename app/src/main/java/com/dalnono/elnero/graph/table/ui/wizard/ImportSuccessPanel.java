/*
 * Shows the result of a tabular graph import. It has a bold heading and a read-only summary of row
 * counts, plus entity and link counts read back from the graph store. A second area lists
 * conversion errors, but only when the conversion reported any. The constructor reads a
 * look-and-feel colour before it builds the Swing components, because the error label and error
 * text are painted with that colour. setResult fills the panel and may be called again. Until it
 * is first called, the text areas show their bundle defaults and the errors panel is still
 * visible.
 */
package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphConvertResult;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphImportResult;
import com.dalnono.elnero.util.ui.components.MatteBorderLeft;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class ImportSuccessPanel extends JPanel {
    /**
     * Set by setResult and read by getOverviewText, so it is null until setResult runs and the
     * overview cannot be built before then.
     */
    private TabularGraphImportResult _result;
    private final Color _errorDarkColor;

    public ImportSuccessPanel() {
        // Must be assigned before initComponents, which uses this colour as the foreground of both
        // the error label and the error text.
        _errorDarkColor = UIManager.getLookAndFeelDefaults().getColor("7-dark-red");
        initComponents();
    }

    public void setResult(TabularGraphImportResult result) {
        _result = result;
        // The summary is computed first; it depends only on the result and the graph store, not on
        // the error list.
        _overviewTextArea.setText(getOverviewText());
        
        // Hide every error widget up front so that a later result with no errors does not leave an
        // earlier error list on screen.
        _errorsPanel.setVisible(false);
        _errorsLabel.setVisible(false);
        _errorsScrollPane.setVisible(false);
        _errorsTextArea.setVisible(false);
        
        TabularGraphConvertResult convertResult = result.getConvertResult();
        if(!convertResult.getErrors().isEmpty()){
            _errorsPanel.setVisible(true);
            _errorsLabel.setVisible(true);
            _errorsScrollPane.setVisible(true);
            _errorsTextArea.setVisible(true);
            
            // Each error is followed by a newline, including the last one; errors "a" and "b" give
            // "a\nb\n".
            StringBuilder errorText = new StringBuilder();
            for (String error : convertResult.getErrors()) {
                errorText.append(error);
                errorText.append("\n");
            }
            _errorsTextArea.setText(errorText.toString());
        }
    }
    
    /**
     * Looks up the graph store for the converted graph's ID and reads its entity and link counts.
     * If the store throws GraphStoreException, the trace is printed and both counts stay 0, so the
     * summary is still built, just with zeros.
     */
    private String getOverviewText(){
        TabularGraphConvertResult result = _result.getConvertResult();
        int entityCount = 0;
        int linkCount = 0;
        try {
            GraphID graphID = result.getGraphID();
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
            entityCount = structureReader.getEntityCount();
            linkCount = structureReader.getLinkCount();
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        
        StringBuilder statsText = new StringBuilder();
        statsText.append("Imported items:\n");
        // Total rows is succeeded plus failed, right-aligned in six characters; 120 succeeded and
        // 3 failed gives "   123 Rows imported (120 succeeded - 3 failed)".
        statsText.append(String.format("%6d", result.getRowsSucceeded() + result.getRowsFailed()));
        statsText.append(" Rows imported (");
        statsText.append(result.getRowsSucceeded());
        statsText.append(" succeeded - ");
        statsText.append(result.getRowsFailed());
        statsText.append(" failed)\n");
        // Entity and link counts come from the graph's structure store, not from the convert
        // result, so they are totals for the whole graph.
        statsText.append(String.format("%6d", entityCount));
        statsText.append(" Entities created\n");
        statsText.append(String.format("%6d", linkCount));
        statsText.append(" Links created\n\n");
        statsText.append("Click Finish to open the graph in a new window.\n");
        statsText.append("Click Cancel to discard the graph.");
        
        return statsText.toString();
    }

    /**
     * Two rows in a GridBagLayout: the overview block, then the errors block in row 1. Both have
     * weight 1.0 in each direction, so they share extra space equally.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        _overviewTextArea = new JTextArea();
        _errorsPanel = new JPanel();
        _errorsLabel = new JLabel();
        _errorsScrollPane = new JScrollPane();
        _errorsTextArea = new JTextArea();

        setLayout(new GridBagLayout());

        jPanel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel1.setLayout(new BorderLayout(10, 10));

        jLabel1.setFont(jLabel1.getFont().deriveFont(Font.BOLD, jLabel1.getFont().getSize()+1));
        jLabel1.setText(NbBundle.getMessage(ImportSuccessPanel.class, "ImportSuccessPanel.jLabel1.text")); // NOI18N
        jPanel1.add(jLabel1, BorderLayout.NORTH);

        jScrollPane1.setBackground(jPanel1.getBackground());
        // Titled border drawn over a left-side matte line whose width and colour come from
        // look-and-feel keys.
        jScrollPane1.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), NbBundle.getMessage(ImportSuccessPanel.class, "ImportSuccessPanel.jScrollPane1.border.title"))); // NOI18N

        _overviewTextArea.setEditable(false);
        // Matching the panel background and turning off opacity makes the read-only text area
        // blend into the panel instead of looking like an input field.
        _overviewTextArea.setBackground(getBackground());
        _overviewTextArea.setColumns(20);
        _overviewTextArea.setLineWrap(true);
        _overviewTextArea.setRows(7);
        // Placeholder text only; setResult replaces it with the computed summary.
        _overviewTextArea.setText(NbBundle.getMessage(ImportSuccessPanel.class, "ImportSuccessPanel._overviewTextArea.text")); // NOI18N
        _overviewTextArea.setWrapStyleWord(true);
        _overviewTextArea.setOpaque(false);
        jScrollPane1.setViewportView(_overviewTextArea);

        jPanel1.add(jScrollPane1, BorderLayout.CENTER);

        // No gridx or gridy is set, so both stay RELATIVE and this first component lands in the
        // top-left cell.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanel1, gridBagConstraints);

        _errorsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        _errorsPanel.setLayout(new BorderLayout(5, 5));

        _errorsLabel.setFont(_errorsLabel.getFont().deriveFont(Font.BOLD));
        _errorsLabel.setForeground(_errorDarkColor);
        _errorsLabel.setText(NbBundle.getMessage(ImportSuccessPanel.class, "ImportSuccessPanel._errorsLabel.text")); // NOI18N
        _errorsPanel.add(_errorsLabel, BorderLayout.NORTH);

        _errorsTextArea.setEditable(false);
        _errorsTextArea.setForeground(_errorDarkColor);
        // Placeholder text only; setResult overwrites it when errors exist and hides it otherwise.
        _errorsTextArea.setText(NbBundle.getMessage(ImportSuccessPanel.class, "ImportSuccessPanel._errorsTextArea.text")); // NOI18N
        _errorsTextArea.setWrapStyleWord(true);
        _errorsScrollPane.setViewportView(_errorsTextArea);

        _errorsPanel.add(_errorsScrollPane, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(_errorsPanel, gridBagConstraints);
    }


    // Variables declaration - do not modify
    private JLabel _errorsLabel;
    private JPanel _errorsPanel;
    private JScrollPane _errorsScrollPane;
    private JTextArea _errorsTextArea;
    private JTextArea _overviewTextArea;
    private ButtonGroup buttonGroup1;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    // End of variables declaration
}
