/*
 * Builds a panel that lists entities in an outline with check boxes, so a user can pick which ones
 * to keep before an automation continues. The constructor first lays out a header (icon, heading
 * and wrapped description) and a footer (a remove check box and a proceed button). It then puts
 * the outline between them and flashes the header. The select-all and deselect-all toolbar actions
 * walk the rows the outline currently shows and set each checkable node. The proceed button only
 * forwards its event to the listener given through setActionListener, and selection changes in the
 * explorer manager are passed on to EntityNodeHelper.
 */
package com.dalnono.elnero.automation.actions.userfilter;

import com.dalnono.elnero.util.ui.ComponentFlasher;
import com.dalnono.elnero.util.ui.fonts.FontUtils;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;
import com.dalnono.elnero.util.ui.outline.OutlineViewPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.UIDefaults;
import javax.swing.table.TableColumnModel;

import org.netbeans.swing.outline.Outline;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.view.CheckableNode;
import org.openide.explorer.view.OutlineView;
import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * Acts as the ExplorerManager.Provider for the outline view it contains, which finds _explorer by
 * searching its ancestors, and also listens to that manager's property changes.
 */
public class UserFilterControl extends JPanel implements ExplorerManager.Provider, PropertyChangeListener {

    /**
     * The outline panel holding the entity rows. It is created after initComponents so it can go
     * into the centre of the BorderLayout installed there.
     */
    private final OutlineViewPanel _entities;
    private final ExplorerManager _explorer = new ExplorerManager();
    /**
     * Stays null until setActionListener is called, and while it is null the proceed button does
     * nothing.
     */
    private ActionListener _continueListener;
    /**
     * Shared by all instances and read once when the class loads. The colour fields below take
     * their values from it by key.
     */
    private static final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();

    // Key look and feel attributes
    private final Color backgroundColor = LAF.getColor("machine-user-filter-bg");
    private final Color headerPanelBackground = LAF.getColor("machine-user-filter-header-panel-bg");
    private final Color headingForeground = LAF.getColor("machine-user-filter-heading-fg");
    private final Color descriptionForeground = LAF.getColor("machine-user-filter-description-fg");
    /**
     * Read only by flashHeader, which runs once from the constructor.
     */
    private final Color flashColour = LAF.getColor("machine-user-filter-flash-colour");

    // Components
    private JCheckBox _deleteCheckbox;
    private JTextArea _description;
    private JPanel _footerPanel;
    private JPanel _headerPanel;
    private JLabel _heading;
    private JLabel _icon;
    private JButton _proceedButton;

    /**
     * columnHeading titles the outline's tree column. showIncoming and showOutgoing each add one
     * link-count column after Type, so the table has two to four columns. initComponents must run
     * first because it installs the BorderLayout that the add call below relies on.
     */
    public UserFilterControl(String columnHeading, boolean showIncoming, boolean showOutgoing, boolean showTransformName) {
        initComponents();
        _entities = new OutlineViewPanel(columnHeading);

        OutlineView outline = _entities.getView();
        outline.addPropertyColumn("elnero.fixed.type", "Type", "The type of entity");
        if(showIncoming) {
            outline.addPropertyColumn("elnero.fixed.incominglinks", "In", "The number of incoming links");
        }
        if(showOutgoing) {
            outline.addPropertyColumn("elnero.fixed.outgoinglinks", "Out", "The number of outgoing links");
        }

        // Set the sizes of each column to their proportions of the table
        outline.getOutline().setAutoResizeMode(Outline.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        // Column 0 is the tree column and column 1 is Type. Index 2 is In when showIncoming is set
        // and Out otherwise, and index 3 exists only when both link columns are shown. For
        // example, with only showOutgoing set there are three columns with preferred widths 150,
        // 50 and 15. When one column is dragged, the columns after it absorb the change.
        TableColumnModel columns = outline.getOutline().getColumnModel();
        columns.getColumn(0).setPreferredWidth(150);
        columns.getColumn(1).setPreferredWidth(50);
        if (columns.getColumnCount() > 2) {
            columns.getColumn(2).setPreferredWidth(15);
        }

        if (columns.getColumnCount() > 3) {
            columns.getColumn(3).setPreferredWidth(15);
        }

        // Hides the root so that its children appear as the top-level rows.
        outline.getOutline().setRootVisible(false);

        _entities.addToToolbarLeft(createSelectAllAction());
        _entities.addToToolbarLeft(createSelectNoneAction());

        add(_entities, BorderLayout.CENTER);

        // Registering here lets propertyChange mirror each outline selection change.
        _explorer.addPropertyChangeListener(this);

        // Runs once per construction, right after the header panel exists.
        flashHeader();
    }

    public String getDescription() {
        return _description.getText();
    }

    public void setDescription(String description) {
        _description.setText(description);
    }

    public String getHeading() {
        return _heading.getText();
    }

    public void setHeading(String heading) {
        _heading.setText(heading);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        _footerPanel = new JPanel();
        _proceedButton = new JButton();
        _deleteCheckbox = new JCheckBox();
        _headerPanel = new JPanel();
        _heading = new JLabel();
        _icon = new JLabel();
        _description = new JTextArea();

        setBackground(backgroundColor);
        setLayout(new BorderLayout(1, 1));

        _footerPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        _proceedButton.setText(NbBundle.getMessage(UserFilterControl.class, "UserFilterControl._proceedButton.text")); // NOI18N
        _proceedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _proceedButtonActionPerformed(evt);
            }
        });

        // The remove prompt starts checked, so deleteUnselected returns true until the user or
        // setRemovePromptChecked clears it.
        _deleteCheckbox.setSelected(true);
        _deleteCheckbox.setText(NbBundle.getMessage(UserFilterControl.class, "UserFilterControl._deleteCheckbox.text")); // NOI18N

        GroupLayout _footerPanelLayout = new GroupLayout(_footerPanel);
        _footerPanel.setLayout(_footerPanelLayout);
        // Puts the check box on the left and pushes the button to the right with a gap that
        // prefers 70 pixels and can grow without limit.
        _footerPanelLayout.setHorizontalGroup(
            _footerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, _footerPanelLayout.createSequentialGroup()
                .addComponent(_deleteCheckbox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 70, Short.MAX_VALUE)
                .addComponent(_proceedButton))
        );
        _footerPanelLayout.setVerticalGroup(
            _footerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(_footerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(_proceedButton)
                .addComponent(_deleteCheckbox))
        );

        add(_footerPanel, BorderLayout.SOUTH);

        _headerPanel.setBackground(headerPanelBackground);
        _headerPanel.setBorder(BorderFactory.createEmptyBorder(5, 3, 3, 3));

        _heading.setFont(FontUtils.defaultStyledScaled(Font.BOLD, 1.0F));
        _heading.setForeground(headingForeground);
        _heading.setText(NbBundle.getMessage(UserFilterControl.class, "UserFilterControl._heading.text")); // NOI18N

        // getResource resolves the icon against the class path. This icon and the bundle texts
        // around it are only defaults, which the public setters replace.
        _icon.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/automation/resources/RobotFilter24.png"))); // NOI18N
        _icon.setText(NbBundle.getMessage(UserFilterControl.class, "UserFilterControl._icon.text")); // NOI18N

        // Made read-only, unfocusable, borderless and transparent so that the text area behaves
        // like a wrapping label on the header colour.
        _description.setEditable(false);
        _description.setColumns(20);
        _description.setForeground(descriptionForeground);
        _description.setLineWrap(true);
        _description.setRows(2);
        _description.setText(NbBundle.getMessage(UserFilterControl.class, "UserFilterControl._description.text")); // NOI18N
        _description.setWrapStyleWord(true);
        _description.setBorder(null);
        _description.setFocusable(false);
        _description.setOpaque(false);

        GroupLayout _headerPanelLayout = new GroupLayout(_headerPanel);
        _headerPanel.setLayout(_headerPanelLayout);
        // Places the icon on the left, with the heading and description stacked to its right. The
        // description's minimum width of 0 lets it shrink and rewrap instead of forcing the panel
        // wider.
        _headerPanelLayout.setHorizontalGroup(
            _headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(_headerPanelLayout.createSequentialGroup()
                .addComponent(_icon)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(_headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(_heading, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(_headerPanelLayout.createSequentialGroup()
                        .addComponent(_description, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addContainerGap())))
        );
        _headerPanelLayout.setVerticalGroup(
            _headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(_headerPanelLayout.createSequentialGroup()
                .addComponent(_icon)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(_headerPanelLayout.createSequentialGroup()
                .addComponent(_heading)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_description))
        );

        add(_headerPanel, BorderLayout.NORTH);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Passes the button's event unchanged to the continue listener, if one is set.
     */
    private void _proceedButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__proceedButtonActionPerformed
        if (_continueListener != null) {
            _continueListener.actionPerformed(evt);
        }
    }//GEN-LAST:event__proceedButtonActionPerformed

    /**
     * Returns the same manager for the life of the panel. The constructor registered this panel as
     * a listener on it.
     */
    public ExplorerManager getExplorerManager() {
        return _explorer;
    }

    private void selectAll() {
        applySelection(true);
    }

    private void selectNone() {
        applySelection(false);
    }

    /**
     * Only rows currently in the outline are touched, so children of collapsed nodes are skipped.
     * Nodes without a CheckableNode in their lookup are left unchanged.
     */
    private void applySelection(boolean value) {
        List<Node> nodes = getFilteredNodes();
        for (Node node : nodes) {
            CheckableNode checkable = node.getLookup().lookup(CheckableNode.class);
            if (checkable != null) {
                checkable.setSelected(value);
            }
        }
    }

    /**
     * Each outline row holds a visualizer object in column 0, and Visualizer.findNode maps it back
     * to its Node. The list follows row order with one entry per row, and it is empty when the
     * outline has no rows.
     */
    private List<Node> getFilteredNodes() {
        List<Node> filteredNodes = new ArrayList<Node>();

        Outline outline = _entities.getView().getOutline();
        int numRows = outline.getRowCount();

        for (int i = 0; i < numRows; i++) {
            Object itemInZerothColumn = outline.getValueAt(i, 0);
            Node aNodeShownInFilter = Visualizer.findNode(itemInZerothColumn);

            filteredNodes.add(aNodeShownInFilter);
        }

        return filteredNodes;
    }

    /**
     * Replaces any earlier listener. Passing null makes the proceed button do nothing.
     */
    public void setActionListener(ActionListener listener) {
        _continueListener = listener;
    }

    public ActionListener getContinueListener() {
        return _continueListener;
    }

    /**
     * An icon-only action: its name is empty, so the tooltip comes from SHORT_DESCRIPTION.
     */
    private Action createSelectAllAction() {
        AbstractAction selectAll = new AbstractAction("",
                new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/automation/resources/Check.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                UserFilterControl.this.selectAll();
            }
        };

        selectAll.putValue(Action.SHORT_DESCRIPTION, "Select All");
        return selectAll;
    }

    /**
     * Mirrors createSelectAllAction but clears every checkable row instead of checking it.
     */
    private Action createSelectNoneAction() {
        AbstractAction selectNone = new AbstractAction("",
                new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/automation/resources/Uncheck.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                UserFilterControl.this.selectNone();
            }
        };

        selectNone.putValue(Action.SHORT_DESCRIPTION, "Deselect All");
        return selectNone;
    }

    /**
     * Reports the same check box state as getRemovePromptChecked.
     */
    public boolean deleteUnselected() {
        return _deleteCheckbox.isSelected();
    }

    public void setButtonText(String buttonText) {
        _proceedButton.setText(buttonText);
    }

    public String getButtonText() {
        return _proceedButton.getText();
    }

    public Icon getIcon() {
        return _icon.getIcon();
    }

    public void setIcon(Icon icon) {
        _icon.setIcon(icon);
    }

    /**
     * Replaces the bundle default label of the remove check box.
     */
    public void setRemovePromptText(String text) {
        _deleteCheckbox.setText(text);
    }

    public String getRemovePromptText() {
        return _deleteCheckbox.getText();
    }

    public void setRemovePromptChecked(boolean checked) {
        _deleteCheckbox.setSelected(checked);
    }

    public boolean getRemovePromptChecked() {
        return _deleteCheckbox.isSelected();
    }

    /**
     * Acts only on the manager's selectedNodes property, and passes the whole current selection
     * array to EntityNodeHelper each time.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("selectedNodes".equals(evt.getPropertyName())) {
            EntityNodeHelper.selectOnView(getExplorerManager().getSelectedNodes());
        }
    }

    /**
     * ComponentFlasher receives the header panel and the flash colour read from the look and feel.
     */
    private void flashHeader() {
        ComponentFlasher.flash(_headerPanel, flashColour);
    }

    /**
     * true checks and false unchecks every checkable row currently shown, through selectAll or
     * selectNone.
     */
    public void setSelectionState(boolean selected) {
        if (selected) {
            this.selectAll();
        } else {
            this.selectNone();
        }
    }
}
