package com.dalnono.elnero.chat.users;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.util.ui.table.TableRowHeightAnimator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

/**
 * The users of the active chat room, one row each; the row under the mouse expands, and a click on
 * the first row (this user) asks for a new status text.
 */
class UsersPanel extends JPanel {
    private final UsersTableModel _model = new UsersTableModel();
    private final UsersTableCellRenderer _renderer = new UsersTableCellRenderer();
    private final JTable _table = new JTable(_model);
    /**
     * Built from _table and _renderer, so both must be initialized before this field.
     */
    private final TableRowHeightAnimator _animator = new TableRowHeightAnimator(_table, _renderer);
    private ChatRoom _chatRoom;

    public UsersPanel() {
        super(new BorderLayout());
        _table.setDefaultRenderer(Object.class, _renderer);
        _table.setTableHeader(null);
        _table.setShowGrid(false);
        // Every row starts at the collapsed height of row 0. Hovering then expands a row through
        // the animator.
        _table.setRowHeight(_renderer.getCollapsedHeight(0));
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                setHoverRow(_table.rowAtPoint(e.getPoint()));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setHoverRow(-1);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // Acts only once a room is set. Clicks on other rows, or below the rows (-1), are
                // ignored.
                if (_chatRoom != null && _table.rowAtPoint(e.getPoint()) == 0) {
                    askStatus();
                }
            }
        };
        // Both registrations are needed: mouseMoved arrives only through the motion listener,
        // while exited and clicked arrive through the mouse listener.
        _table.addMouseListener(mouse);
        _table.addMouseMotionListener(mouse);
        JScrollPane scroll = new JScrollPane(_table);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        add(scroll);
    }

    @Override
    public void setBackground(Color bg) {
        super.setBackground(bg);
        // The JPanel constructor can call setBackground before _table is assigned, hence the null
        // check. getComponent(0) must stay the scroll pane, the only child added.
        if (_table != null) {
            _table.setBackground(bg);
            ((JScrollPane) getComponent(0)).getViewport().setBackground(bg);
        }
    }

    public void setChatRoom(ChatRoom chatRoom) {
        _chatRoom = chatRoom;
        _renderer.setChatRoom(chatRoom);
        _model.setChatRoom(chatRoom);
    }

    private void setHoverRow(int row) {
        // Acts only when the hovered row changes, since mouseMoved fires on every move. -1 means
        // no row and is passed on as is.
        if (row != _renderer.getHoverRow()) {
            _renderer.setHoverRow(row);
            _animator.setExpandedRow(row);
            _table.repaint();
        }
    }

    private void askStatus() {
        NotifyDescriptor.InputLine input = new NotifyDescriptor.InputLine("Status:", "Set your status");
        // Cancelling or closing the dialog leaves the status unchanged. An empty entry is sent as
        // is.
        if (NotifyDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(input))) {
            _chatRoom.setStatus(input.getInputText());
        }
    }
}
