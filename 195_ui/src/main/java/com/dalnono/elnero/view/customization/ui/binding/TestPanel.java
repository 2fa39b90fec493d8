/*
 * Dialog content that runs a binding's script once per node of a graph and shows one table row per
 * result. The constructor evaluates first and times that pass for the status line. It then loads
 * the results into a TestResultsTableModel. An EditableTableDecorator adds an edit action that
 * opens the full result text, and ResultRenderer colours column 3 red when the result is an
 * exception. All evaluation happens inside the constructor on the calling thread.
 */
package com.dalnono.elnero.view.customization.ui.binding;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.ElneroGraphManager;
import com.dalnono.elnero.util.ui.table.EditableTableDecorator;
import com.dalnono.elnero.util.ui.table.ImageTableCellRenderer;
import com.dalnono.elnero.util.ui.table.PaddedTableCellRenderer;
import com.dalnono.elnero.util.ui.table.TableButtonEvent;
import com.dalnono.elnero.util.ui.table.TableButtonListener;
import com.dalnono.elnero.util.ui.table.TableModelDecorator;
import com.dalnono.elnero.view.customization.api.Binding;
import com.dalnono.elnero.view.customization.api.BindingScript;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.SystemColor;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.netbeans.swing.etable.ETable;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.NbBundle;

import dalrarel.A.A.E;
import dalrarel.A.A.Y;
import dalrarel.A.I.S;

public class TestPanel extends JPanel {
    private TestResultsTableModel _tableModel;

    /** Creates new form TestPanel */
    TestPanel(S graph, Binding binding) {
        initComponents();
        
        // Wall-clock time around calculateResults only. The format 0.### prints up to three
        // decimals and drops trailing zeros: 1234 ms gives 1.234, 1500 gives 1.5 and 2000 gives 2.
        // The label then reads, for example, "12 Entities (1.5 seconds)", where the count comes
        // from graph.H().ä().
        long start = System.currentTimeMillis();
        List<TestResult> testResults = calculateResults(graph, binding);
        long end = System.currentTimeMillis();

        long diff = end - start;
        
        StringBuilder msg = new StringBuilder();
        msg.append(graph.H().ä()).append(" Entities (");
        msg.append(new DecimalFormat("0.###").format(diff/1000.0)).append(" seconds)");
        _statusLabel.setText(msg.toString());
        _tableModel = new TestResultsTableModel(graph.H());
        _tableModel.setRows(testResults);
        _table.setModel(_tableModel);

        TableCellRenderer renderer = new PaddedTableCellRenderer();
        _table.setDefaultRenderer(String.class, renderer);
        _table.setDefaultRenderer(Image.class, new ImageTableCellRenderer());
        
        // ResultRenderer casts table.getModel() to TableModelDecorator and reads this
        // TestResultsTableModel through getDelegate. The model in place when rows render must
        // therefore be such a decorator around it.
        EditableTableDecorator decorator = new EditableTableDecorator();
        decorator.addEdit(_table, new TableEditListener());
        _table.getColumnModel().getColumn(3).setCellRenderer(new ResultRenderer());

        TableColumnModel colModel = _table.getColumnModel();
        // Column 0 is capped at 20 pixels; the other widths are starting sizes.
        colModel.getColumn(0).setPreferredWidth(20);
        colModel.getColumn(0).setMaxWidth(20);
        colModel.getColumn(1).setPreferredWidth(200);
        colModel.getColumn(2).setPreferredWidth(100);
        colModel.getColumn(3).setPreferredWidth(300);
    }

    /**
     * Builds one TestResult per step of the E cursor from graph.H().Ô(), in cursor order, and
     * reads the binding's script again on each step.
     */
    private List<TestResult> calculateResults(S graph, Binding binding) {
        List<TestResult> testResults = new ArrayList<TestResult>();
        for(E i = graph.H().Ô(); i.ok(); i.next()){
            Y y = i.node();
            // Pairs the node with its entity from the graph's wrapper, for display in the row.
            ElneroEntity entity = ElneroGraphManager.getWrapper(y.H()).entity(y);

            Object res = null;
            BindingScript script = binding.getScript();
            try{
                // An exception from evaluate becomes the stored result instead of ending the loop,
                // so the remaining nodes are still evaluated.
                res = script.evaluate(y);
            }
            catch(Exception ex){
                // the exception itself is shown as the result
                res = ex;
            }
            
            TestResult testRes = new TestResult(entity, res);
            testResults.add(testRes);
        }
        return testResults;
    }
    
    private class TableEditListener implements TableButtonListener{
        @Override
        public void actionPerformed(TableButtonEvent e) {
            // Uses only the first selected row. The view index is converted because ETable sorting
            // can reorder rows.
            int row = e.getSelectedRows()[0];
            int modelRow = _table.convertRowIndexToModel(row);
            TestResult res = (TestResult) _tableModel.getRow(modelRow);
            StringPanel panel = new StringPanel(res.getResultText());
            DialogDescriptor dd = new DialogDescriptor(panel, "Result");
            DialogDisplayer.getDefault().notify(dd);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane4 = new JScrollPane();
        _table = new ETable();
        jPanel1 = new JPanel();
        _statusLabel = new JLabel();

        setPreferredSize(new Dimension(600, 300));
        setLayout(new BorderLayout());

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
        // A fixed 20-pixel row height for every result row.
        _table.setRowHeight(20);
        jScrollPane4.setViewportView(_table);

        add(jScrollPane4, BorderLayout.CENTER);

        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

        _statusLabel.setText(NbBundle.getMessage(TestPanel.class, "TestPanel._statusLabel.text")); // NOI18N
        jPanel1.add(_statusLabel);

        add(jPanel1, BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration//GEN-BEGIN:variables
    private JLabel _statusLabel;
    private ETable _table;
    private JPanel jPanel1;
    private JScrollPane jScrollPane4;
    // End of variables declaration//GEN-END:variables

    private static class ResultRenderer extends PaddedTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel l = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            
            int modelRow = table.convertRowIndexToModel(row);
            TestResultsTableModel tableModel = ((TestResultsTableModel)((TableModelDecorator) table.getModel()).getDelegate());
            TestResult res = (TestResult) tableModel.getRow(modelRow);
            if(res.getResult() instanceof Exception){
                l.setForeground(Color.RED);
            }
            else{
                l.setForeground(Color.BLACK);
            }
                

            return l;
        }

    }

}
