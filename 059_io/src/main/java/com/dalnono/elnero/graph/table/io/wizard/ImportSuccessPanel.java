/*
 * Shows the result of a tabular graph conversion. A read-only summary reports the row totals, a
 * red error list appears only when there are errors, and two radio buttons choose between a new
 * graph and the current one. The constructor builds the Swing tree once. setResult must run before
 * the summary holds real numbers; until then the text areas show their bundle texts. setNewGraph
 * and setShowMergeOption set the radio state, and getNewGraph reads it back.
 */
package com.dalnono.elnero.graph.table.io.wizard;

import com.dalnono.elnero.graph.table.io.convert.TabularGraphConvertResult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.openide.util.NbBundle;

public class ImportSuccessPanel extends JPanel
{
	/**
	 * Makes the two radio buttons mutually exclusive, so selecting one clears the other.
	 */
	private ButtonGroup buttonGroup1;
	private JLabel _errorsLabel;
	private JTextArea _errorsTextArea;
	private JScrollPane _errorsScrollPane;
	private JRadioButton _newGraphRadioButton;
	private JRadioButton _currentGraphRadioButton;
	private JPanel _addToPanel;

	/**
	 * Set only by setResult. getOverviewText dereferences it, so building the summary before a
	 * result is set throws NullPointerException.
	 */
	private TabularGraphConvertResult _result;
	private JTextArea _overviewTextArea;

	public ImportSuccessPanel()
	{
		initComponents();
	}
	
	/**
	 * Replaces the summary text, then handles errors. An empty error list hides the three error
	 * widgets; otherwise the area gets one error per line. Only the empty case changes visibility,
	 * and the widgets start out visible.
	 */
	public void setResult(TabularGraphConvertResult result)
	{
		_result = result;
		_overviewTextArea.setText(getOverviewText());
		// Errors must not be null, or this throws before the error widgets are touched.
		if(_result.Errors.isEmpty())
		{
			_errorsLabel.setVisible(false);
			_errorsScrollPane.setVisible(false);
			_errorsTextArea.setVisible(false);
		}
		else
		{
			// Each error is followed by a newline: errors "a" and "b" become "a\nb\n", so the text
			// ends with an empty line.
			StringBuilder sb = new StringBuilder();
			for (String e : _result.Errors)
			{
				sb.append(e);
				sb.append("\n");
			}
			_errorsTextArea.setText(sb.toString());
		}
	}
	
	/**
	 * Disables the buttons rather than hiding them. Their selection stays readable through
	 * getNewGraph.
	 */
	public void setShowMergeOption(boolean show)
	{
		_newGraphRadioButton.setEnabled(show);
		_currentGraphRadioButton.setEnabled(show);
	}
	
	/**
	 * Both buttons are set explicitly, so the pair stays consistent even before the button group
	 * would enforce it.
	 */
	public void setNewGraph(boolean newGraph)
	{
		_newGraphRadioButton.setSelected(newGraph);
		_currentGraphRadioButton.setSelected(!newGraph);
	}
	
	/**
	 * Returns false when neither button has been selected yet, as well as when the current graph
	 * is chosen.
	 */
	public boolean getNewGraph()
	{
		return _newGraphRadioButton.isSelected();
	}

	private String getOverviewText()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Imported items:\n");
		// The total is succeeded plus failed, right-aligned to six characters. For example, 40 and
		// 2 print "    42 Rows imported (40 succeeded - 2 failed)". Wider numbers are not
		// truncated; they only lose the alignment.
		sb.append(String.format("%6d",_result.RowsSucceeded + _result.RowsFailed));
		sb.append(" Rows imported (");
		sb.append(_result.RowsSucceeded);
		sb.append(" succeeded - ");
		sb.append(_result.RowsFailed);
		sb.append(" failed)\n");
		// node and edge counts of the (obfuscated library) graph
		sb.append(String.format("%6d", _result.Graph.á()));
		sb.append(" Entities created\n");
		sb.append(String.format("%6d", _result.Graph.Ú()));
		sb.append(" Links created\n\n");
		sb.append("Click Finish to open the graph in a new window.\n");
		sb.append("Click Cancel to discard the graph.");
		return sb.toString();
	}


    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        JPanel jPanel1 = new JPanel();
        JScrollPane jScrollPane1 = new JScrollPane();
        _overviewTextArea = new JTextArea();
        JLabel jLabel1 = new JLabel();
        _addToPanel = new JPanel();
        _newGraphRadioButton = new JRadioButton();
        _currentGraphRadioButton = new JRadioButton();
        JPanel jPanel2 = new JPanel();
        _errorsLabel = new JLabel();
        _errorsScrollPane = new JScrollPane();
        _errorsTextArea = new JTextArea();

        // The title, summary and radio block sit at NORTH and the error area at CENTER, so only
        // the error list grows when the dialog is enlarged.
        setLayout(new BorderLayout(5, 5));

        jPanel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel1.setLayout(new BorderLayout(10, 10));

        jScrollPane1.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(ImportSuccessPanel.class, "ImportSuccessPanel.jScrollPane1.border.title"))); // NOI18N

        // Word-wrapped to seven rows and non-opaque, so the panel background shows through the
        // summary.
        _overviewTextArea.setColumns(20);
        _overviewTextArea.setEditable(false);
        _overviewTextArea.setFont(new Font("Tahoma", 0, 11));
        _overviewTextArea.setLineWrap(true);
        _overviewTextArea.setRows(7);
        // This bundle text stays visible only until setResult overwrites it.
        _overviewTextArea.setText(NbBundle.getMessage(ImportSuccessPanel.class, "ImportSuccessPanel._overviewTextArea.text")); // NOI18N
        _overviewTextArea.setWrapStyleWord(true);
        _overviewTextArea.setOpaque(false);
        jScrollPane1.setViewportView(_overviewTextArea);

        // Inside jPanel1, the bold title is NORTH, the add-to radio block is CENTER and the
        // summary is SOUTH.
        jPanel1.add(jScrollPane1, BorderLayout.SOUTH);

        jLabel1.setFont(new Font("Tahoma", 1, 12));
        jLabel1.setText(NbBundle.getMessage(ImportSuccessPanel.class, "ImportSuccessPanel.jLabel1.text")); // NOI18N
        jPanel1.add(jLabel1, BorderLayout.NORTH);

        _addToPanel.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(ImportSuccessPanel.class, "ImportSuccessPanel._addToPanel.border.title"))); // NOI18N
        _addToPanel.setLayout(new BoxLayout(_addToPanel, BoxLayout.Y_AXIS));

        buttonGroup1.add(_newGraphRadioButton);
        _newGraphRadioButton.setText(NbBundle.getMessage(ImportSuccessPanel.class, "ImportSuccessPanel._newGraphRadioButton.text")); // NOI18N
        _addToPanel.add(_newGraphRadioButton);

        buttonGroup1.add(_currentGraphRadioButton);
        _currentGraphRadioButton.setText(NbBundle.getMessage(ImportSuccessPanel.class, "ImportSuccessPanel._currentGraphRadioButton.text")); // NOI18N
        _addToPanel.add(_currentGraphRadioButton);

        jPanel1.add(_addToPanel, BorderLayout.CENTER);

        add(jPanel1, BorderLayout.NORTH);

        jPanel2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel2.setLayout(new BorderLayout(5, 5));

        _errorsLabel.setFont(new Font("Tahoma", 1, 11));
        _errorsLabel.setForeground(new Color(100, 0, 0));
        _errorsLabel.setText(NbBundle.getMessage(ImportSuccessPanel.class, "ImportSuccessPanel._errorsLabel.text")); // NOI18N
        jPanel2.add(_errorsLabel, BorderLayout.NORTH);

        // Line wrap is left off for the errors, so a long error line extends sideways inside its
        // scroll pane.
        _errorsTextArea.setEditable(false);
        _errorsTextArea.setFont(new Font("Tahoma", 0, 11));
        _errorsTextArea.setForeground(new Color(100, 0, 0));
        _errorsTextArea.setText(NbBundle.getMessage(ImportSuccessPanel.class, "ImportSuccessPanel._errorsTextArea.text")); // NOI18N
        _errorsTextArea.setWrapStyleWord(true);
        _errorsTextArea.setOpaque(false);
        _errorsScrollPane.setViewportView(_errorsTextArea);

        jPanel2.add(_errorsScrollPane, BorderLayout.CENTER);

        add(jPanel2, BorderLayout.CENTER);
    }

}
