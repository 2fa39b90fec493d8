/*
 * Builds a Swing panel that lays out a rotated side label, a column title, a hint text area and a
 * scroll pane holding a check box table. setTabularGraph builds a new table model and renderer
 * from a graph, and fits the scroll pane width to the table. It also attaches an editor listener
 * that turns tab index 3 of a given tabbed pane on or off after each finished edit. Callers then
 * run commitFinalEdit and read the pending added and removed links from the current model. The
 * scroll pane width is recomputed when a graph is set and when a panel resize shows or hides a
 * scroll bar.
 */
package com.dalnono.elnero.graph.table.ui.table;

import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraphLink;
import com.dalnono.elnero.graph.table.ui.wizard.SampleHeaderRendererRotated;
import com.dalnono.elnero.util.ui.RotatedLabel;
import com.dalnono.elnero.util.ui.components.MatteBorderLeft;
import com.dalnono.elnero.util.ui.editors.CenteredCheckBoxEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumnModel;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

/**
 * Panel for displaying a check box grid with each intersection representing a possible link
 * between two entities. The table model for this panel is the <code>ConnectivityTableModel</code>
 * object.
 *
 * @see ConnectivityTableModel
 * @see ConnectivityTableController
 */
public final class ConnectivityTablePanel extends javax.swing.JPanel {
    /**
     * One editor instance is made in the constructor and kept for every graph; only its listener
     * is swapped in setTabularGraph.
     */
    private final CenteredCheckBoxEditor checkBoxEditor;
    /**
     * Null until setTabularGraph runs, then replaced on each call; the link getters and
     * shouldActivateTab always read the current instance.
     */
    private ConnectivityTableModel connectivityTableModel;
    /**
     * Kept so that the next setTabularGraph call can detach it from the shared editor.
     */
    private CheckBoxCellEditorListener editorListener;
    private JPanel connectivityPanel;
    private JScrollPane connectivityScrollPane;
    private JTable connectivityTable;
    private JPanel jPanel4;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JTextArea txHint;
    /**
     * Created as a RotatedLabel in initComponents; the constructor casts it to RotatedLabel, so
     * assigning another component type here would throw ClassCastException.
     */
    public JComponent fromEntityPanel;

    public ConnectivityTablePanel() {
        // Must run first, because it creates every component that the following lines configure.
        initComponents();
        ((RotatedLabel)fromEntityPanel).setDirection(RotatedLabel.Direction.VERTICAL_UP);
        ((RotatedLabel)fromEntityPanel).setForeground(UIManager.getLookAndFeelDefaults().getColor("connectivity-table-rotated-fg"));
        // Bold and 3 points larger, the same styling that initComponents gives jLabel2.
        fromEntityPanel.setFont(fromEntityPanel.getFont().deriveFont(Font.BOLD, fromEntityPanel.getFont().getSize() + 3));

        checkBoxEditor = new CenteredCheckBoxEditor();
        // JTable picks editors by column class, so every column whose class resolves to Object
        // gets the check box editor.
        connectivityTable.setDefaultEditor(Object.class, checkBoxEditor);
        
        SampleHeaderRendererRotated sampleHeaderRotatedRenderer = new SampleHeaderRendererRotated();
        sampleHeaderRotatedRenderer.setDirection(SampleHeaderRendererRotated.LabelDirection.VERTICAL_UP);
        // Set once on the table header, so it stays in place when setTabularGraph swaps the model.
        connectivityTable.getTableHeader().setDefaultRenderer(sampleHeaderRotatedRenderer);

        // Registered on the panel rather than the scroll pane; scroll bar visibility is rechecked
        // on every panel resize.
        this.addComponentListener(new PanelResizeListener());
    }
    
    /**
     * Replaces model and renderer on each call; the old editor listener is removed first so edits
     * do not notify a stale graph and tab pane.
     */
    public void setTabularGraph(TabularGraph tg, JTabbedPane mcTabbedPane) {
        connectivityTableModel = new ConnectivityTableModel(connectivityTable, tg);
        connectivityTable.setModel(connectivityTableModel);
        // The renderer is bound to the new model, so it is rebuilt together with the model on each
        // call.
        connectivityTable.setDefaultRenderer(Object.class, new HeaderColumnRenderer(connectivityTable, connectivityTableModel));

        // Runs after setModel so that getTableWidth counts the columns present for the new model.
        updateTableLayout();
        
        // On the first call there is no earlier listener, so nothing is removed.
        if (editorListener != null)
            checkBoxEditor.removeCellEditorListener(editorListener);
        
        editorListener = new CheckBoxCellEditorListener(tg, mcTabbedPane);
        checkBoxEditor.addCellEditorListener(editorListener);
    }
    
    /**
     * Commits a pending check box edit so setValueAt has run before the link lists are read.
     */
    public void commitFinalEdit() {
        checkBoxEditor.stopCellEditing();
    }
    
    /**
     * Both getters delegate to the current model; calling them before setTabularGraph throws
     * NullPointerException because the field is still null.
     */
    public java.util.List<DefaultTabularGraphLink> getRemovedLinks() {
        return connectivityTableModel.getRemovedLinks();
    }
    
    public java.util.List<DefaultTabularGraphLink> getAddedLinks() {
        return connectivityTableModel.getAddedLinks();
    }
    
    /**
     * Grid cells: (0,0) jLabel1 corner, (1,0) jLabel2 column title, (0,1) jPanel4 holding the
     * rotated label, (1,1) the table panel, and row 2 the hint, spanning both columns.
     */
    private void initComponents() {
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jPanel1 = new JPanel();
        txHint = new JTextArea();
        connectivityPanel = new JPanel();
        connectivityScrollPane = new JScrollPane();
        connectivityTable = new JTable();
        jPanel4 = new JPanel();
        // The label text is a fixed string here, unlike the other labels, which come from the
        // resource bundle.
        fromEntityPanel = new RotatedLabel("From Entity");
        setLayout(new GridBagLayout());
        Mnemonics.setLocalizedText(jLabel1, NbBundle.getMessage(ConnectivityTablePanel.class, "ConnectivityTablePanel.jLabel1.text"));
        jLabel1.setMinimumSize(new Dimension(30, 30));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(jLabel1, gridBagConstraints);

        jLabel2.setFont(jLabel2.getFont().deriveFont(Font.BOLD, jLabel2.getFont().getSize() + 3));
        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        Mnemonics.setLocalizedText(jLabel2, NbBundle.getMessage(ConnectivityTablePanel.class, "ConnectivityTablePanel.jLabel2.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // ipady 13 adds 13 pixels to the title label's height.
        gridBagConstraints.ipady = 13;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 6, 0, 10);
        add(jLabel2, gridBagConstraints);

        // The titled border draws only a left matte line; its width and colour are read from
        // look-and-feel defaults.
        jPanel1.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(
            UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"),
            UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")
        ), NbBundle.getMessage(ConnectivityTablePanel.class, "ConnectivityTablePanel.jPanel1.border.title")));
        jPanel1.setLayout(new BorderLayout());

        txHint.setEditable(false);
        txHint.setLineWrap(true);
        txHint.setText(NbBundle.getMessage(ConnectivityTablePanel.class, "ConnectivityTablePanel.txHint.text"));
        txHint.setWrapStyleWord(true);
        // Not opaque, so the panel background shows behind the read-only, word-wrapped hint.
        txHint.setOpaque(false);
        jPanel1.add(txHint, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // weightx 1 and no weighty: the hint row takes extra width but never extra height.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 0, 0, 10);
        add(jPanel1, gridBagConstraints);
        connectivityScrollPane.setPreferredSize(new Dimension(453, 402));
        // With this off, setModel leaves the column model as it is, and JTable creates no columns
        // from the model.
        connectivityTable.setAutoCreateColumnsFromModel(false);
        // Columns keep their set widths instead of stretching, so the sum that updateTableLayout
        // computes matches what is drawn.
        connectivityTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        connectivityTable.setRowSelectionAllowed(false);
        // Blocking resize and reorder keeps column widths and order as getTableWidth assumes them.
        connectivityTable.getTableHeader().setResizingAllowed(false);
        connectivityTable.getTableHeader().setReorderingAllowed(false);
        connectivityScrollPane.setViewportView(connectivityTable);
        GroupLayout connectivityPanelLayout = new GroupLayout(connectivityPanel);
        connectivityPanel.setLayout(connectivityPanelLayout);
        // Starting layout with preferred width 423; updateTableLayout replaces this horizontal
        // group.
        connectivityPanelLayout.setHorizontalGroup(connectivityPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(connectivityScrollPane, GroupLayout.DEFAULT_SIZE, 423, Short.MAX_VALUE));
        connectivityPanelLayout.setVerticalGroup(connectivityPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(connectivityScrollPane, GroupLayout.DEFAULT_SIZE, 239, Short.MAX_VALUE));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        // Both weights are 1, so the table cell receives all spare space in the panel.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(6, 6, 6, 10);
        add(connectivityPanel, gridBagConstraints);
        GroupLayout fromEntityPanelLayout = new GroupLayout(fromEntityPanel);
        fromEntityPanel.setLayout(fromEntityPanelLayout);
        // Preferred 29 by 189 pixels for the rotated label's own GroupLayout, with no child
        // components.
        fromEntityPanelLayout.setHorizontalGroup(fromEntityPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 29, Short.MAX_VALUE));
        fromEntityPanelLayout.setVerticalGroup(fromEntityPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 189, Short.MAX_VALUE));
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addComponent(fromEntityPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(1, 1, 1)));
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap(31, Short.MAX_VALUE)
                .addComponent(fromEntityPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(31, Short.MAX_VALUE)));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // No weights, so column 0 is only as wide as the rotated label needs.
        add(jPanel4, gridBagConstraints);
    }

    /**
     * Relays out only when a scroll bar appears or disappears, since its width changes how wide
     * the scroll pane must be.
     */
    private class PanelResizeListener implements ComponentListener {
        /**
         * Visibility seen at the last check; seeded in the constructor so the first resize
         * compares against real state.
         */
        private boolean verticalVisible;
        private boolean horizontalVisible;
        
        public PanelResizeListener() {
            this.verticalVisible = connectivityScrollPane.getVerticalScrollBar().isVisible();
            this.horizontalVisible = connectivityScrollPane.getHorizontalScrollBar().isVisible();
        }
        
        @Override
        public synchronized void componentResized(ComponentEvent e) {
            boolean vertiVisible = connectivityScrollPane.getVerticalScrollBar().isVisible();
            boolean horiVisible = connectivityScrollPane.getHorizontalScrollBar().isVisible();
            // Example: rows grow past the viewport, the vertical bar appears, the flag flips from
            // false to true and the width is recomputed; resizes that leave both bars unchanged do
            // nothing.
            if (this.verticalVisible != vertiVisible || this.horizontalVisible != horiVisible) {
                this.verticalVisible = vertiVisible;
                this.horizontalVisible = horiVisible;
                updateTableLayout();
            }
        }

        @Override
        public void componentMoved(ComponentEvent e) {
        }

        @Override
        public void componentShown(ComponentEvent e) {
        }

        @Override
        public void componentHidden(ComponentEvent e) {
        }
    }

    /**
     * Fixes the scroll pane width to the table width, adding the vertical scroll bar width when it
     * is shown so no horizontal scroll bar is needed.
     */
    private synchronized void updateTableLayout() {
        int tableWidth = getTableWidth();
        // The bar's current pixel width is added only while it is shown.
        if (connectivityScrollPane.getVerticalScrollBar().isVisible())
            tableWidth += connectivityScrollPane.getVerticalScrollBar().getWidth();

        GroupLayout layout = (GroupLayout) connectivityPanel.getLayout();
        // Preferred and maximum are both tableWidth, so the scroll pane never grows wider than the
        // table even though its grid cell has weightx 1; for example, table 300 plus bar 15 gives
        // 315.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(connectivityScrollPane, GroupLayout.DEFAULT_SIZE, tableWidth, tableWidth));
    }

    /**
     * Header column width plus one rowHeight per check box column, matching the widths set in
     * createColumns; four columns give 160 + 3 * rowHeight.
     */
    private int getTableWidth() {
        int width = ConnectivityTableModel.PREFERRED_ROW_WIDTH;
        TableColumnModel model = connectivityTable.getColumnModel();
        // Starts at 1 because column 0, the header column, is already counted by
        // PREFERRED_ROW_WIDTH; with zero or one column the width is that constant alone.
        for (int i = 1; i < model.getColumnCount(); i++)
            width += connectivityTableModel.getRowHeight();
        return width;
    }
    
    private class CheckBoxCellEditorListener implements CellEditorListener {
        /**
         * Graph and tab pane are captured per setTabularGraph call, which is why the listener is
         * replaced along with the model.
         */
        final TabularGraph tg;
        final JTabbedPane mcTabbedPane;
        
        public CheckBoxCellEditorListener(TabularGraph tg, JTabbedPane mcTabbedPane) {
            this.tg = tg;
            this.mcTabbedPane = mcTabbedPane;
        }
        
        /**
         * Enables tab 3 of the tab pane only when the graph would still hold at least one link
         * after pending changes.
         */
        public void editingStopped(ChangeEvent e) {
            // Tab index 3 exists only with at least four tabs; with fewer, the tab state is left
            // unchanged.
            if (mcTabbedPane.getTabCount() >= 4) {
                mcTabbedPane.setEnabledAt(3, shouldActivateTab());
            }
        }

        /**
         * JTable writes a value to the model only when an edit stops, so a cancelled edit changes
         * no counts.
         */
        public void editingCanceled(ChangeEvent e) {
            // Do nothing.
        }
        
        private boolean shouldActivateTab() {
            // The graph's own links, without the pending edits that the model tracks separately.
            List testList = tg.getLinks();
            List addedLinks = connectivityTableModel.getAddedLinks();
            // If there are no links in the graph and addedLinks is not empty, we add the tab.
            if (testList.isEmpty() && !addedLinks.isEmpty())
                return true;
            // Don't add the tab if we will have no links.
            List removedLinks = connectivityTableModel.getRemovedLinks();
            // Counts graph links plus pending additions minus pending removals; with 2 links, 0
            // added and 2 removed the result is 0 and the tab is disabled.
            return ((testList.size() + addedLinks.size()) - removedLinks.size() != 0);
        }
    }
}
