/*
 * Shows in a table the result of running a binding's script on the nodes of a view graph. The
 * constructor builds placeholder components and times calculateResults, which evaluates the script
 * node by node. It then writes a count-and-seconds status line and installs a
 * TestResultsTableModel with renderers and column widths. ResultRenderer paints failed results
 * red, and TableEditListener opens a dialog with the full result text of the chosen row.
 */
package com.dalnono.elnero.view.customization.ui.binding;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.netbeans.swing.etable.ETable;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.NbBundle;

import dalrarel.A.A.D;
import dalrarel.A.A.E;
import dalrarel.A.A.Y;
import dalrarel.A.J.U;

public class TestPanel extends JPanel {
    private final TestResultsTableModel _tableModel;
    private JLabel _statusLabel;
    private ETable _table;
    private JPanel jPanel1;
    private JScrollPane jScrollPane4;

    TestPanel(U view, Binding binding) {
        initComponents();
        // Only the evaluation is timed. The "0.###" format drops trailing zeros, so 1500 ms shows
        // as "1.5" and 1234 ms as "1.234", giving a line such as "42 Entities (1.5 seconds)".
        long time = System.currentTimeMillis();
        List<TestResult> results = calculateResults(view, binding);
        time = System.currentTimeMillis()-time;
        StringBuilder sb = new StringBuilder();
        sb.append(results.size());
        sb.append(" Entities (");
        sb.append(new DecimalFormat("0.###").format(time/(double)1000));
        sb.append(" seconds)");
        _statusLabel.setText(sb.toString());

        _tableModel = new TestResultsTableModel();
        _tableModel.setRows(results);
        // This replaces the placeholder model from initComponents. The two default renderers are
        // chosen by the column classes the model reports: Image for column 0, String for the
        // others.
        _table.setModel(_tableModel);
        _table.setDefaultRenderer(String.class, new PaddedTableCellRenderer());
        _table.setDefaultRenderer(Image.class, new ImageTableCellRenderer());

        EditableTableDecorator decorator = new EditableTableDecorator();
        // ResultRenderer later casts the table's model to TableModelDecorator and unwraps it to
        // reach this model.
        decorator.addEdit(_table, new TableEditListener());

        // Column 3 holds the result text and gets the colouring renderer; these settings come
        // after setModel so the four columns exist, and column 0, the icon, is held at 20 pixels.
        _table.getColumnModel().getColumn(3).setCellRenderer(new ResultRenderer());
        TableColumnModel columns = _table.getColumnModel();
        columns.getColumn(0).setPreferredWidth(20);
        columns.getColumn(0).setMaxWidth(20);
        columns.getColumn(1).setPreferredWidth(200);
        columns.getColumn(2).setPreferredWidth(100);
        columns.getColumn(3).setPreferredWidth(300);
    }

    private List<TestResult> calculateResults(U view, Binding binding) {
        List<TestResult> results = new ArrayList<>();
        GraphID graphID = GraphIDProvider.forGraph(view.getGraph2D());
        // Caps the rows gathered from large graphs; see the size check at the end of the loop.
        int limit = 1000;

        E nc = view.getGraph2D().¤();
        while(nc.ok()) {
            Y n = nc.B();
            D graph = n.H();
            // Each node's own graph supplies the wrapper that maps the node to its entity ID.
            GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph);

            
            BindingScript script = binding.getScript();
            Object result;
            try {
                // Any exception from the script becomes the row's result, so a failing node still
                // gets a row, and ResultRenderer shows that row in red.
                result = script.evaluate(n);
            } catch (Exception ex) {
                result = ex;
            }
            
            EntityID entityID = wrapper.entityID(n);
            TestResult testResult = new TestResult(graphID, entityID, result);
            results.add(testResult);
            // The check runs after the row is added, so the loop stops with 1001 rows when the
            // limit is 1000.
            if(results.size() > limit){
                break;
            }
            
            nc.next();
        }
        
        return results;
    }

    private void initComponents() {

        jScrollPane4 = new JScrollPane();
        _table = new ETable();
        jPanel1 = new JPanel();
        _statusLabel = new JLabel();

        setPreferredSize(new Dimension(600, 300));
        setLayout(new BorderLayout());

        // Placeholder 4x4 model; the constructor replaces it with TestResultsTableModel.
        _table.setModel(new DefaultTableModel(
            new Object [][] {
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
        _table.setPreferredScrollableViewportSize(new Dimension(250, 300));
        _table.setRowHeight(20);
        jScrollPane4.setViewportView(_table);

        add(jScrollPane4, BorderLayout.CENTER);

        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

        // The bundle text shows only until the constructor overwrites it with the timing line.
        _statusLabel.setText(NbBundle.getMessage(TestPanel.class, "TestPanel._statusLabel.text")); // NOI18N
        jPanel1.add(_statusLabel);

        add(jPanel1, BorderLayout.SOUTH);
    }

    private static class ResultRenderer extends PaddedTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table,  Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

            TableModelDecorator decoratorModel = (TableModelDecorator)table.getModel();
            TestResultsTableModel model = (TestResultsTableModel)decoratorModel.getDelegate();
            // The view row is converted to a model index because the ETable view order can differ
            // from the model's row order.
            TestResult testResult = model.getRow(table.convertRowIndexToModel(row));
            // The foreground is set in both branches because the same label can be reused for
            // other cells.
            if(testResult.getResult() instanceof Exception){
                label.setForeground(Color.RED);
            }
            else{
                label.setForeground(Color.BLACK);
            }

            return label;
        }
    }

    private class TableEditListener implements TableButtonListener {
        public TableEditListener() {
        }

        @Override
        public void actionPerformed(TableButtonEvent evt) {
            // Only the first selected row is used, and its view index is converted to a model
            // index before lookup.
            int index = _table.convertRowIndexToModel(evt.getSelectedRows()[0]);
            TestResult testResult = _tableModel.getRow(index);
            // The dialog shows the cleaned text from getResultText, not the raw result object.
            StringPanel panel = new StringPanel(testResult.getResultText());
            DialogDescriptor dd = new DialogDescriptor(panel, "Result");
            DialogDisplayer.getDefault().notify(dd);
        }
    }
}
