/*
 * Shows a list of backups as rows of a read-only outline view, each with a "Last Backup Time"
 * column, beneath a header icon, a title and a message. The constructor builds the form,
 * configures the outline, registers a weak listener on each backup, and then sets the backups'
 * nodes as the root context of the explorer manager. Any property change from a backup repaints
 * the outline on the Swing event thread. Sorting, selection, column moving, column hiding and the
 * table header are all turned off, so the list can only be viewed.
 */
package com.elnero.recovery.ui.prompt;

import com.elnero.recovery.ui.BackupMetadata;
import com.dalnono.elnero.util.ui.components.PanelWithMatteBorderAllSides;
import com.dalnono.elnero.util.ui.outline.OutlineViewPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import org.netbeans.swing.etable.ETableColumnModel;
import org.netbeans.swing.outline.DefaultOutlineCellRenderer;
import org.netbeans.swing.outline.Outline;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.view.OutlineView;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;
import org.openide.util.WeakListeners;

public class RecoveryPromptPanel extends javax.swing.JPanel implements ExplorerManager.Provider, PropertyChangeListener
{
    private final OutlineViewPanel outlineViewPanel = new OutlineViewPanel("Recovered Graphs");
    /**
     * Holds the root node built in the constructor; it is returned through getExplorerManager,
     * which is how the NetBeans OutlineView finds its manager by searching its ancestors for an
     * ExplorerManager.Provider.
     */
    private final ExplorerManager explorerManager = new ExplorerManager();

    public RecoveryPromptPanel()
    {
        // With the empty list no listeners are added and the root node gets no backup children, so
        // the outline shows no rows.
        this(Collections.EMPTY_LIST);
    }
    
    public RecoveryPromptPanel(List<BackupMetadata> backups)
    {
        // initComponents must run first because it creates recoveryScrollPane, which is used at
        // the end of this constructor.
        initComponents();
        configureOutlineView();

        for(BackupMetadata nextBackup : backups){
            // A weak listener lets each backup drop its reference to this panel once the panel is
            // garbage collected, so long-lived backups don't keep the dialog in memory; passing
            // the backup as the source lets the wrapper remove itself from it.
            nextBackup.addPropertyChangeListener(WeakListeners.propertyChange(this, nextBackup));
        }
                
        // The children wrap the same list the listeners were added to, so each displayed row
        // belongs to a backup whose changes trigger a repaint.
        BackupMetadataChildren children = new BackupMetadataChildren(backups);
        AbstractNode root = new AbstractNode(children);

        explorerManager.setRootContext(root);
        JPanel outerPanel = new PanelWithMatteBorderAllSides(new BorderLayout());
        outerPanel.add(outlineViewPanel, BorderLayout.CENTER);        
        // The preferred size is copied from the scroll pane's size at this point in construction,
        // not tracked afterwards.
        outerPanel.setPreferredSize(recoveryScrollPane.getSize());
        recoveryScrollPane.setViewportView(outerPanel);
    }
    
    public ExplorerManager getExplorerManager() 
    {
        return explorerManager;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Events may arrive on any thread, so the repaint is posted to the event thread; the whole
        // view is repainted rather than one row, which redraws every changed cell value.
        SwingUtilities.invokeLater(new Runnable() 
        {
            @Override
            public void run()
            {
                outlineViewPanel.getView().repaint();                
            }
        });
    }
    
    /**
     * Registered only for Node.Property cells (see configureOutlineView), so the cast below always
     * receives a property; it shows the HTML display name as the text and the short description as
     * the tooltip.
     */
    private class RecoveryCellRenderer extends DefaultOutlineCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The superclass call keeps the default colours and borders; the cast works because
            // the default outline renderer is a label-based table renderer.
            JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            Node.Property property = (Node.Property)value;
            cell.setText(property.getHtmlDisplayName());
            cell.setToolTipText(property.getShortDescription());
            return cell;
        }
    }

    private void configureOutlineView()
    {
        outlineViewPanel.setSearchable(false);
        
        OutlineView outlineView = outlineViewPanel.getView();
        Outline outline = outlineView.getOutline();

        outline.setColumnHidingAllowed(false);
        // Overriding moveColumn with an empty body stops columns from being reordered by dragging.
        outline.setColumnModel(new ETableColumnModel()
        {            
            @Override
            public void moveColumn(int columnIndex, int newIndex){};            
        });

        // Arguments come in pairs of property name and column title, so this adds one property
        // column next to the tree column.
        outlineView.setPropertyColumns(
                "last_backup", "Last Backup Time"
        );
        
        outlineView.setPropertyColumnDescription("last_backup", "Last Backup Time");

        // With this mode, widening the tree column takes space from the columns to its right
        // instead of growing the table.
        outline.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        
        // no headers required
        outline.setTableHeader(null);
        
        outline.setDefaultRenderer(Node.Property.class, new RecoveryCellRenderer());
        
        TableColumnModel columns = outline.getColumnModel();
        // Column 0 is the node (tree) column; it asks for 150 pixels and the property column takes
        // the rest of the width.
        columns.getColumn(0).setPreferredWidth(150);
        
        outline.setRowSorter(null);            // disable sorting
        // 40-pixel rows leave room for the HTML display names.
        outline.setRowHeight(40);
        outline.setShowHorizontalLines(false);
        outline.setShowVerticalLines(false);
        outline.setRowSelectionAllowed(false);
        
        // Ignoring setSelectionInterval, together with setRowSelectionAllowed(false), keeps a
        // click from highlighting a row.
        outline.setSelectionModel(new DefaultListSelectionModel()
        {
            @Override
            public void setSelectionInterval(int index0, int index1){
                // noop so that you can't select a row
            }
        });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The left and right fillers keep fixed 20-pixel margins; the center and bottom fillers
        // add 20-pixel vertical gaps and stretch only horizontally.
        leftFiller = new Box.Filler(new Dimension(20, 0), new Dimension(20, 0), new Dimension(20, 32767));
        headerPanel = new JPanel();
        iconLabel = new JLabel();
        headerLabel = new JLabel();
        centerFiller = new Box.Filler(new Dimension(0, 20), new Dimension(0, 20), new Dimension(32767, 20));
        messageScrollPane = new JScrollPane();
        messageTextArea = new JTextArea();
        recoveryPanel = new JPanel();
        recoveryScrollPane = new JScrollPane();
        bottomFiller = new Box.Filler(new Dimension(0, 20), new Dimension(0, 20), new Dimension(32767, 20));
        rightFiller = new Box.Filler(new Dimension(20, 0), new Dimension(20, 0), new Dimension(20, 32767));

        // The icon is loaded from the classpath next to this class.
        iconLabel.setIcon(new ImageIcon(getClass().getResource("/com/elnero/recovery/ui/prompt/alert-triangle.png"))); // NOI18N

        headerLabel.setText(NbBundle.getMessage(RecoveryPromptPanel.class, "RecoveryPromptPanel.headerLabel.text", new Object[0])); // NOI18N

        GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
        headerPanel.setLayout(headerPanelLayout);
        headerPanelLayout.setHorizontalGroup(
            headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(headerPanelLayout.createSequentialGroup()
                .addComponent(iconLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(headerLabel)
                .addContainerGap(228, Short.MAX_VALUE))
        );
        headerPanelLayout.setVerticalGroup(
            headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(iconLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(headerLabel, GroupLayout.DEFAULT_SIZE, 24, Short.MAX_VALUE)
        );

        messageScrollPane.setBorder(null);

        messageTextArea.setEditable(false);
        messageTextArea.setColumns(20);
        // The message font is the current font enlarged by 2 points.
        messageTextArea.setFont(messageTextArea.getFont().deriveFont(messageTextArea.getFont().getSize()+2f));
        messageTextArea.setLineWrap(true);
        messageTextArea.setRows(2);
        messageTextArea.setText(NbBundle.getMessage(RecoveryPromptPanel.class, "RecoveryPromptPanel.messageTextArea.text")); // NOI18N
        messageTextArea.setWrapStyleWord(true);
        messageTextArea.setBorder(null);
        // Disabling the text area keeps it from taking focus or showing a caret, so the message
        // reads like a label; its text then uses this disabled colour (white).
        messageTextArea.setDisabledTextColor(new Color(255, 255, 255));
        messageTextArea.setEnabled(false);
        messageScrollPane.setViewportView(messageTextArea);

        recoveryPanel.setLayout(new BorderLayout());
        recoveryPanel.add(recoveryScrollPane, BorderLayout.CENTER);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Header, gaps, message and recovery list share one column between the 20-pixel side
        // fillers and stretch to the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(leftFiller, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(bottomFiller, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(headerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(centerFiller, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(recoveryPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(messageScrollPane))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(rightFiller, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        // Only recoveryPanel grows vertically (preferred height 328), so extra height goes to the
        // backup list and the header and message keep their preferred heights.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(headerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(centerFiller, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(messageScrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(recoveryPanel, GroupLayout.DEFAULT_SIZE, 328, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bottomFiller, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addComponent(leftFiller, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(rightFiller, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private Box.Filler bottomFiller;
    private Box.Filler centerFiller;
    private JLabel headerLabel;
    private JPanel headerPanel;
    private JLabel iconLabel;
    private Box.Filler leftFiller;
    private JScrollPane messageScrollPane;
    private JTextArea messageTextArea;
    private JPanel recoveryPanel;
    /**
     * Its viewport is replaced in the constructor by the bordered panel that holds the outline
     * view.
     */
    private JScrollPane recoveryScrollPane;
    private Box.Filler rightFiller;
    // End of variables declaration//GEN-END:variables
}
