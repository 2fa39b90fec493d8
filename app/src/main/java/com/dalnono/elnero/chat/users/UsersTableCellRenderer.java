/*
 * Draws one user row of the users table as a panel, with name, presence icon and status on top,
 * and client version and last-seen time shown only for the hovered row.
 * getTableCellRendererComponent fills the labels from the ChatRoom given through setChatRoom and
 * records the row and hover state, which paintComponent then reads to choose gradient colors from
 * look-and-feel keys. Row heights for the table come from measuring the preferred size with the
 * extra labels hidden or shown. setChatRoom has to be called before any painting, because
 * paintComponent reads the room's user count.
 */
package com.dalnono.elnero.chat.users;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.user.User;
import com.dalnono.elnero.chatapi.user.UserPresence;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;
import com.dalnono.elnero.util.ui.table.RowHeightProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIDefaults;
import javax.swing.table.TableCellRenderer;

import org.openide.util.NbBundle;

/**
 * One instance serves every cell, so per-row state is held in fields set by each
 * getTableCellRendererComponent call and read back by the next paintComponent.
 */
class UsersTableCellRenderer extends JPanel implements TableCellRenderer, RowHeightProvider {
    /**
     * Defaults are fetched once; the string constants below are keys into this table.
     */
    private static final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    /**
     * Background gradient pairs come from these keys: one pair for the first row, one for the
     * hovered row, one for other rows, plus the border color.
     */
    private static final String CTL_FirstRow1 = "collaboration-user-table-first-row1";
    private static final String CTL_FirstRow2 = "collaboration-user-table-first-row2";
    private static final String CTL_NoHover1 = "collaboration-user-table-ctl-no-hover1";
    private static final String CTL_NoHover2 = "collaboration-user-table-ctl-no-hover2";
    private static final String CTL_Hover1 = "collaboration-user-table-ctl-hover1";
    private static final String CTL_Hover2 = "collaboration-user-table-ctl-hover2";
    private static final String CTL_Border = "collaboration-user-table-ctl-border";
    /**
     * These keys give the foreground colors of the secondary labels and are applied at paint time.
     */
    private static final String statusLabelForeground = "collaboration-user-table-status-label-fg";
    private static final String versionLabelForeground = "collaboration-user-table-version-label-fg";
    private static final String lastseenLabelForeground = "collaboration-user-table-lastseen-label-fg";
    private ChatRoom _chatRoom;
    /**
     * Set from outside through setHoverRow; -1 matches no row, because table rows start at 0.
     */
    private int _hoverRow = -1;
    /**
     * Hover flag and row index of the cell rendered last, kept for paintComponent.
     */
    private boolean _hover = false;
    private int _row = -1;
    private JLabel _iconLabel;
    private JLabel _lastSeenLabel;
    private JLabel _nameLabel;
    private JLabel _statusLabel;
    private JLabel _versionLabel;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;

    public UsersTableCellRenderer() {
        initComponents();

        // Rows start collapsed; isExpanded reads only the version label's visibility, so both
        // labels must start hidden together.
        _versionLabel.setVisible(false);
        _lastSeenLabel.setVisible(false);

        // Clears the bundle text so the icon label shows just the presence icon.
        _iconLabel.setText("");
    }

    public void setChatRoom(ChatRoom chatRoom) {
        _chatRoom = chatRoom;
    }

    public int getHoverRow() {
        return _hoverRow;
    }

    public void setHoverRow(int row) {
        _hoverRow = row;
    }

    @Override
    public int getCollapsedHeight(int row) {
        return getHeight(row, false);
    }

    @Override
    public int getExpandedHeight(int row) {
        return getHeight(row, true);
    }

    /**
     * Temporarily switches expansion, measures the preferred height and restores the previous
     * state, so measuring does not change what the shared renderer shows. The row argument does
     * not affect the result.
     */
    private int getHeight(int row, boolean expanded) {
        final boolean savedExpanded = isExpanded();
        setExpanded(expanded);
        int height = getPreferredSize().height;
        setExpanded(savedExpanded);
        return height;
    }

    private boolean isExpanded() {
        return _versionLabel.isVisible();
    }

    private void setExpanded(boolean expanded) {
        // Layout is redone only when the state actually changes; both labels are toggled together
        // to keep isExpanded consistent.
        if (expanded != isExpanded()) {
            _versionLabel.setVisible(expanded);
            _lastSeenLabel.setVisible(expanded);

            doLayout();
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The panel is sized to the cell before any relayout, so doLayout in setExpanded and the
        // later painting both use the real cell bounds.
        Rectangle cellRect = table.getCellRect(row, column, false);
        setSize(cellRect.width, cellRect.height);

        // Labels are filled only when a room is set and the value is a User; otherwise they keep
        // their current text.
        if (_chatRoom != null && value instanceof User) {
            User user = (User) value;
            String name = _chatRoom.getAlias(user);
            _nameLabel.setText(name);

            UserPresence presence = _chatRoom.getPresence(user);
            Icon icon = UserPresenceIconFactory.getIcon(presence);
            _iconLabel.setIcon(icon);

            String statusText = user.getStatusText();
            // The first row gets a prompt when its status is null or empty; every other row shows
            // an empty status instead.
            if(row == 0 && StringUtilities.isNullOrEmpty(statusText)){
                statusText = "(click to set status)";
            }
            _statusLabel.setText(statusText != null ? statusText : "");

            String version = user.getClientVersion();
            _versionLabel.setText(version);

            Date lastSeen = user.getLastSeen();
            // The pattern gives day, abbreviated month and 12-hour time with an AM/PM marker in
            // the default locale; a null date leaves the label empty.
            _lastSeenLabel.setText(lastSeen != null ? "last seen " + new SimpleDateFormat("dd MMM h:mm a").format(lastSeen) : "");
        }

        _nameLabel.setForeground(Color.BLACK);

        // Only the hovered row is expanded; every other row is collapsed.
        _hover = row == _hoverRow;
        _row = row;
        setExpanded(_hover);

        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Foregrounds are reapplied on every paint, so they follow the current look-and-feel
        // values.
        _statusLabel.setForeground(LAF.getColor(statusLabelForeground));

        _versionLabel.setForeground(LAF.getColor(versionLabelForeground));
        _lastSeenLabel.setForeground(LAF.getColor(lastseenLabelForeground));

        Graphics2D g2D = (Graphics2D)g;
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Color nextColor1 = LAF.getColor(_hover ? CTL_Hover1 : CTL_NoHover1);
        Color nextColor2 = LAF.getColor(_hover ? CTL_Hover2 : CTL_NoHover2);

        // The first row always uses its own gradient, whether or not it is hovered.
        Color color1 = _row == 0 ? LAF.getColor(CTL_FirstRow1) : nextColor1;
        Color color2 = _row == 0 ? LAF.getColor(CTL_FirstRow2) : nextColor2;
        Color borderColor = LAF.getColor(CTL_Border);

        // Row indexes run from 0 to size minus 1, so this is false only for the last row.
        boolean isNotLastRow = _row < _chatRoom.getUsers().size() - 1;

        // With a 200 by 40 cell: x = 4, y = -10, width = 192, height = 50. The box therefore runs
        // from 10 px above the panel down to its bottom edge at 40, and the top part is clipped
        // away.
        int x = 4;
        int y = -(2 * 5);
        int width = getWidth() - 2 * x;
        int height = getHeight() - y;
        int borderSize = 1;

        if(isNotLastRow) {
            g2D.setColor(borderColor);
            g2D.drawLine(x, y, x, y + height);
            g2D.drawLine(x + width - 1, y, x + width - 1, y + height);

            g2D.setPaint(new GradientPaint(0, 0, nextColor1, getWidth(), 0, nextColor2));
            g2D.fillRect(x + 1, y + 1, width - 2, height - 1);
        }

        // The whole box is filled with the border color, and the gradient below is inset to leave
        // a 1 px edge.
        g2D.setColor(borderColor);
        g2D.fillRect(x, y, width, height);

        // The gradient spans 1 to width minus 2 horizontally (192 gives 190), leaving 1 px border
        // columns on both sides and a 1 px border row at the bottom. It runs horizontally from
        // color1 at the left to color2 at the panel's full width.
        g2D.setPaint(new GradientPaint(0, 0, color1, getWidth(), 0, color2));
        g2D.fillRect(x + 1, y + 1, width - borderSize - 1, height - borderSize - 1);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new JPanel();
        _iconLabel = new JLabel();
        jPanel3 = new JPanel();
        _nameLabel = new JLabel();
        _statusLabel = new JLabel();
        jPanel2 = new JPanel();
        _versionLabel = new JLabel();
        _lastSeenLabel = new JLabel();

        // Children are inset by 4 px on each side, the same horizontal inset paintComponent uses
        // for the painted box.
        setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        setLayout(new BorderLayout());

        jPanel1.setOpaque(false);
        jPanel1.setLayout(new BorderLayout());

        // The bundle texts are only initial values; getTableCellRendererComponent replaces them
        // for each row.
        org.openide.awt.Mnemonics.setLocalizedText(_iconLabel, NbBundle.getMessage(UsersTableCellRenderer.class, "UsersTableCellRenderer._iconLabel.text")); // NOI18N
        _iconLabel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        jPanel1.add(_iconLabel, BorderLayout.WEST);

        jPanel3.setOpaque(false);
        jPanel3.setLayout(new GridBagLayout());

        // The name font is made bold and one point larger than the label's default.
        _nameLabel.setFont(_nameLabel.getFont().deriveFont(_nameLabel.getFont().getStyle() | Font.BOLD, _nameLabel.getFont().getSize()+1));
        org.openide.awt.Mnemonics.setLocalizedText(_nameLabel, NbBundle.getMessage(UsersTableCellRenderer.class, "UsersTableCellRenderer._nameLabel.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The 8 px top and bottom insets on the name mostly set the height of a collapsed row.
        gridBagConstraints.insets = new Insets(8, 0, 8, 10);
        jPanel3.add(_nameLabel, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_statusLabel, NbBundle.getMessage(UsersTableCellRenderer.class, "UsersTableCellRenderer._statusLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 1.0;
        jPanel3.add(_statusLabel, gridBagConstraints);

        jPanel1.add(jPanel3, BorderLayout.CENTER);

        // The top row goes NORTH and the extra labels go CENTER, so hiding the extra labels
        // shrinks the preferred height to about the top row alone.
        add(jPanel1, BorderLayout.NORTH);

        jPanel2.setOpaque(false);
        jPanel2.setLayout(new GridBagLayout());

        org.openide.awt.Mnemonics.setLocalizedText(_versionLabel, NbBundle.getMessage(UsersTableCellRenderer.class, "UsersTableCellRenderer._versionLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The 28 px left inset indents the version text under the name.
        gridBagConstraints.insets = new Insets(0, 28, 6, 0);
        jPanel2.add(_versionLabel, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_lastSeenLabel, NbBundle.getMessage(UsersTableCellRenderer.class, "UsersTableCellRenderer._lastSeenLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        // Without a gridx the last-seen label is placed after the version label; weightx 1 takes
        // the spare width and FIRST_LINE_END pushes its text to the trailing edge.
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 6, 0, 6);
        jPanel2.add(_lastSeenLabel, gridBagConstraints);

        add(jPanel2, BorderLayout.CENTER);
    }
}
