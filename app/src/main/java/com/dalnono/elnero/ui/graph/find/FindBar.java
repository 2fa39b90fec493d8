/*
 * A find toolbar made of a search field, an Entities/Links selector, an entity-type combo, a Find
 * button, option checkboxes and an icon-only close button. It is only a view of its inputs:
 * pressing the Find button or Enter in the field runs the find Action passed in, and the close
 * button or Escape runs the close Action. The owner reads and writes the widget state through the
 * getters and setters, filling the type combo with setOptions and restoring or saving the checkbox
 * states. When the bar is added to a visible hierarchy, the field takes focus, and flash
 * highlights it.
 */
package com.dalnono.elnero.ui.graph.find;

import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ui.ComponentFlasher;
import com.dalnono.elnero.util.ui.components.LabelWithBackground;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.plaf.basic.BasicButtonUI;

import org.openide.util.ImageUtilities;

/**
 * Listens to its own buttons, field and ancestor changes, so all events are routed through the
 * methods below.
 */
class FindBar extends JToolBar implements ActionListener, KeyListener, AncestorListener {
    /**
     * These labels are also the values that isFindEntities and setFindEntities compare, so
     * changing one changes both the display and the mapping.
     */
    private static final String ENTITIES = "Entities";
    private static final String LINKS = "Links";

    private final JTextField _field;
    private final JCheckBox _includeNotes;
    private final JCheckBox _includeInfo;
    private final JCheckBox _includeFields;
    private final JCheckBox _bookmark;
    private final JCheckBox _zoomToResult;
    /**
     * Holds mixed items, such as a plain label followed by spec objects, as supplied through
     * setOptions.
     */
    private final JComboBox<Object> _types;
    private final JComboBox<String> _parts;

    /**
     * Both Actions belong to the owner; this bar only forwards events to them.
     */
    private final Action _closeAction;
    private final Action _findAction;

    public FindBar(Action findAction, Action closeAction) {
        this._field = new JTextField(20);
        this._includeNotes = new JCheckBox("Notes");
        this._includeInfo = new JCheckBox("Display info");
        this._includeFields = new JCheckBox("Properties");
        this._bookmark = new JCheckBox("Bookmark results");
        this._zoomToResult = new JCheckBox("Zoom");
        this._closeAction = closeAction;
        this._findAction = findAction;

        setLayout(new BorderLayout());
        setAutoscrolls(true);
        setRollover(true);

        // Overriding updateUI keeps BasicButtonUI even after a look-and-feel change, so the
        // icon-only button is never restyled with a theme border or background.
        JButton closeButton = new JButton(
                new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/ui/graph/find/Close2.png"))) {
            @Override
            public void updateUI() {
                setUI(new BasicButtonUI());
            }
        };
        closeButton.setRolloverIcon(new ImageIcon(
                ImageUtilities.loadImage("com/dalnono/elnero/ui/graph/find/Close_rollover.png")));
        closeButton.setPressedIcon(
                new ImageIcon(
                        ImageUtilities.loadImage("com/dalnono/elnero/ui/graph/find/Close_pressed.png")
                ));
        closeButton.addActionListener(this);
        closeButton.setActionCommand("close");
        int iconSize = IconSize.TINY.getSize();
        // The button is the icon size plus 4 px in width and 8 px in height; a 16 px icon would
        // give 20x24.
        Dimension closeButtonDimension = new Dimension(4 + iconSize, 8 + iconSize);
        closeButton.setMaximumSize(closeButtonDimension);
        closeButton.setPreferredSize(closeButtonDimension);
        closeButton.setOpaque(false);
        closeButton.setFocusPainted(false);
        closeButton.setBorderPainted(false);
        closeButton.setContentAreaFilled(false);
        closeButton.setAlignmentX(javax.swing.JComponent.CENTER_ALIGNMENT);
        closeButton.setAlignmentY(javax.swing.JComponent.CENTER_ALIGNMENT);
        setBorder(BorderFactory.createEmptyBorder(2, 0, 1, 0));

        JButton findButton = new JButton("Find");
        findButton.addActionListener(this);
        findButton.setActionCommand("find");

        _types = new JComboBox<>();

        _parts = new JComboBox<>(new String[]{ENTITIES, LINKS});
        _parts.setEditable(false);
        // The type combo only applies to entity searches, so it is disabled while Links is
        // selected. Because this listener fires on programmatic selection as well, setFindEntities
        // keeps it in sync too.
        _parts.addActionListener((ActionEvent e) -> {
             _types.setEnabled(isFindEntities());
        });

        // Enter in the field reaches actionPerformed, and the key listener watches for Escape.
        _field.addActionListener(this);
        _field.addKeyListener(this);

        _includeFields.setToolTipText("Search all properties");
        _includeNotes.setToolTipText("Search notes");
        _includeInfo.setToolTipText("Search display information");
        _zoomToResult.setToolTipText("Zoom to results");

        //centre panel
        GridBagLayout layout = new GridBagLayout();
        JPanel panelCentre = new JPanel(layout);
        JLabel label = new LabelWithBackground("Find:");
        label.setHorizontalAlignment(SwingConstants.LEFT);
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(1, 6, 1, 0), 0, 0);
        panelCentre.add(label, gbc);
        // Only the field has weight 1.0, so it takes all extra width while the other columns keep
        // their preferred size.
        gbc = new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(1, 0, 1, 5), 0, 0);
        panelCentre.add(_field, gbc);
        // An ipadx of 5 widens each combo 5 px beyond its preferred width.
        gbc = new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(1, 0, 1, 5), 5, 0);

        panelCentre.add(_parts, gbc);
        gbc = new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(1, 0, 1, 5), 5, 0);
        panelCentre.add(_types, gbc);
        gbc = new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(1, 0, 1, 5), 0, 0);
        panelCentre.add(findButton, gbc);
        // Column 5 is left empty, and GridBagLayout gives an empty column no width, so the
        // checkboxes follow the Find button with just their left inset.
        gbc = new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(1, 6, 1, 5), 0, 0);
        panelCentre.add(_includeFields, gbc);
        gbc = new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(1, 6, 1, 5), 0, 0);
        panelCentre.add(_includeNotes, gbc);
        gbc = new GridBagConstraints(8, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(1, 6, 1, 5), 0, 0);
        panelCentre.add(_includeInfo, gbc);
        gbc = new GridBagConstraints(9, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(1, 6, 1, 5), 0, 0);
        panelCentre.add(_zoomToResult, gbc);

        BorderLayout closeLayout = new BorderLayout(0, 0);
        JPanel closePanel = new JPanel(closeLayout);
        closePanel.add(closeButton);

        add(panelCentre, BorderLayout.CENTER);
        add(closePanel, BorderLayout.EAST);

        // Lets ancestorAdded move focus to the field whenever the bar is placed into a hierarchy.
        addAncestorListener(this);
    }

    public void setText(String text) {
        _field.setText(text);
    }

    public boolean isIncludeNotes() {
        return _includeNotes.isSelected();
    }

    public void setIncludeNotes(boolean v) {
        _includeNotes.setSelected(v);
    }

    public boolean isBookmarkResults() {
        return _bookmark.isSelected();
    }

    public void setBookmarkResults(boolean v) {
        _bookmark.setSelected(v);
    }

    public boolean isIncludeFields() {
        return _includeFields.isSelected();
    }

    public void setIncludeFields(boolean v) {
        _includeFields.setSelected(v);
    }

    public boolean isIncludeDisplayInfo() {
        return _includeInfo.isSelected();
    }

    public void setIncludeDisplayInfo(boolean v) {
        _includeInfo.setSelected(v);
    }

    public boolean isZoomToResult() {
        return _zoomToResult.isSelected();
    }

    public void setZoomToResult(boolean v) {
        _zoomToResult.setSelected(v);
    }

    /**
     * Copies the current combo items, in order, into a new array.
     */
    public Object[] getOptions() {
        Object[] arr = new Object[_types.getItemCount()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = _types.getItemAt(i);
        }
        return arr;
    }

    /**
     * Replaces all items and selects the first one when there are any. An empty array leaves the
     * combo empty with no selection.
     */
    public void setOptions(Object[] types) {
        _types.removeAllItems();
        for (Object type : types) {
            _types.addItem(type);
        }
        if (types.length > 0) {
            _types.setSelectedIndex(0);
        }
    }

    public void setSearchText(String text) {
        _field.setText(text);
    }

    public String getSearchText() {
        return _field.getText();
    }

    public Object getSelectedOption() {
        return _types.getSelectedItem();
    }

    public void setSelectedOption(Object option) {
        _types.setSelectedItem(option);
    }

    /**
     * Returns false when Links is selected and also when nothing is selected.
     */
    public boolean isFindEntities() {
        Object selectedItem = _parts.getSelectedItem();
        return ENTITIES.equals(selectedItem);
    }

    public void setFindEntities(boolean entities) {
        _parts.setSelectedItem(entities ? ENTITIES : LINKS);
    }

    /**
     * Any command other than "close" runs the find action, including the event that Enter produces
     * in the field.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("close"))
            _closeAction.actionPerformed(e);
        else
            _findAction.actionPerformed(e);
    }

    /**
     * Builds a synthetic event whose source is this bar, so the close action runs the same way as
     * with a button click.
     */
    private void close() {
        _closeAction.actionPerformed(new ActionEvent(this, 0, "close"));
    }

    public void keyTyped(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            close();
        }
    }

    /**
     * Escape pressed while the field has focus closes the bar through the owner's close action.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            close();
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
        // The focus request is deferred to a later event-queue pass, so it runs after the current
        // hierarchy change has finished.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                _field.requestFocusInWindow();
            }
        });
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
    }

    /**
     * Selecting all text first means the next keystroke replaces the old query; the field is then
     * flashed in the look-and-feel flasher colour.
     */
    public void flash() {
        _field.selectAll();
        ComponentFlasher.flash(_field, UIManager.getLookAndFeelDefaults().getColor("component-flasher-background-color"), 250, 4);
    }
}
