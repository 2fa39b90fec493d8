package com.dalnono.elnero.util.ui.laf.debug;

import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.regex.PatternSyntaxException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;

/**
 * Lists the look and feel keys (filtered by a regular expression) with their values and colour
 * samples; the stored values can be saved, reset or shown as properties text.
 */
public class ElneroLAFDebugPanel extends JPanel {

    private final ElneroLAFTableModel _model = new ElneroLAFTableModel();
    private final JTable _table = new JTable(_model);
    private final JTextField _filter = new JTextField();

    public ElneroLAFDebugPanel() {
        super(new BorderLayout(5, 5));
        setPreferredSize(new Dimension(800, 600));
        // Color columns show a swatch; other columns keep the default renderers.
        _table.setDefaultRenderer(Color.class, new ColorRenderer());
        // The sorter only orders rows; filtering happens in the model.
        _table.setAutoCreateRowSorter(true);
        // Refilters on every edit of the field, including half-typed expressions.
        _filter.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateFilter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateFilter();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateFilter();
            }
        });

        JButton save = new JButton("Save");
        save.addActionListener(e -> ElneroLAFDebug.save());
        JButton reset = new JButton("Reset");
        reset.addActionListener(e -> {
            ElneroLAFDebug.reset();
            // Reset values show only once the table is told the data changed.
            _model.fireTableDataChanged();
        });
        JButton generate = new JButton("Generate properties");
        generate.addActionListener(e -> showProperties());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(save);
        buttons.add(reset);
        buttons.add(generate);

        add(_filter, BorderLayout.NORTH);
        add(new JScrollPane(_table), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    private void updateFilter() {
        try {
            _model.setFilter(_filter.getText());
            // Reached only when the expression compiled.
            _model.fireTableDataChanged();
        } catch (PatternSyntaxException ex) {
            // An unfinished expression keeps the last valid filter.
        }
    }

    private void showProperties() {
        ElneroLAF laf = ElneroLAF.getDefault();
        StringBuilder sb = new StringBuilder();
        for (String key : _model.getFilteredKeys()) {
            // Only keys passing the current filter, with their raw stored strings.
            sb.append(key).append('=').append(laf.getRawString(key)).append('\n');
        }
        DialogDescriptor dd = new DialogDescriptor(new GeneratedPropertiesPanel(sb.toString()), "Generated properties");
        // Non-modal so the table stays usable beside the generated text.
        dd.setModal(false);
        DialogDisplayer.getDefault().notify(dd);
    }

    private static class ColorRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The cell text is blanked; only the background shows the colour.
            super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
            Color c = (Color) value;
            // Null or fully transparent values show as red instead of the cell colour.
            setBackground(c == null || c.getAlpha() == 0 ? Color.RED : c);
            return this;
        }
    }
}
