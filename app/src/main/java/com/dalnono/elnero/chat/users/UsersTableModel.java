/*
 * Exposes a chat room's users as a one-column table in which every cell is a User, sorted with
 * UserComparator whenever a cell is read. setChatRoom moves the property-change listener from the
 * old room to the new one and refreshes the table. The listener then refreshes the whole table on
 * user added, removed, presence or changed events.
 */
package com.dalnono.elnero.chat.users;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.user.User;
import com.dalnono.elnero.chatapi.user.UserComparator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.openide.util.Utilities;

class UsersTableModel extends AbstractTableModel {
    private ChatRoom _chatRoom;
    private ChatRoomListener _chatRoomListener = new ChatRoomListener();

    public void setChatRoom(ChatRoom chatRoom) {
        // compareObjects treats two nulls as equal, so setting the same room again does nothing
        // and the listener is not registered twice.
        if(!Utilities.compareObjects(_chatRoom, chatRoom)) {
            if(_chatRoom != null) {
                _chatRoom.removePropertyChangeListener(_chatRoomListener);
            }

            _chatRoom = chatRoom;

            if(_chatRoom != null) {
                _chatRoom.addPropertyChangeListener(_chatRoomListener);
            }

            fireTableDataChanged();
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return User.class;
    }

    @Override
    public int getRowCount() {
        return _chatRoom != null ? _chatRoom.getUsers().size() : 0;
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if(_chatRoom != null) {
            // The row index refers to sorted order, because the list is sorted before it is
            // indexed.
            return getSortedUsers().get(rowIndex);
        }
        return null;
    }

    private List<User> getSortedUsers(){
        List<User> users = _chatRoom.getUsers();
        // This sorts the list that getUsers returns, and it runs on every cell read.
        Collections.sort(users, new UserComparator(_chatRoom));
        return users;
    }

    private class ChatRoomListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The listener is attached only while a room is set, so an event with no room is
            // treated as a state error.
            if(_chatRoom == null)
                throw new IllegalStateException("receiving events for null chatroom");

            if ("chatRoomUserAdded".equals(evt.getPropertyName()) || "chatRoomUserRemoved".equals(evt.getPropertyName()) || "chatRoomUserPresence".equals(evt.getPropertyName())|| "chatRoomUserChanged".equals(evt.getPropertyName())) {
                fireTableDataChanged();
            }
        }
    }
}
