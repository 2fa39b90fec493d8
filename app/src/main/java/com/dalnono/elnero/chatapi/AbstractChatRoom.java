/*
 * Holds the state that chat room implementations share: name, DNS name, users mapped to their
 * presence, the client's own user, a creation time and a file transfer controller for this room.
 * Changes to membership and presence update the user map and are then announced to property change
 * listeners. Chat and log messages are handed to ChatMessagePropagator with this room as the
 * source. Subclasses supply the connection and sending methods that ChatRoom declares.
 */
package com.dalnono.elnero.chatapi;

import com.dalnono.elnero.chatapi.file.DefaultFileTransferController;
import com.dalnono.elnero.chatapi.file.FileTransferController;
import com.dalnono.elnero.chatapi.msg.ChatMessagePropagator;
import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.chatapi.user.User;
import com.dalnono.elnero.chatapi.user.UserPresence;
import com.dalnono.elnero.util.output.OutputMessage;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractChatRoom implements ChatRoom {
    private String _name;
    private String _dnsName;
    /**
     * Map keys are unique, so adding a user who is already present replaces the old presence
     * instead of listing the user twice.
     */
    private Map<User, UserPresence> _users = new HashMap<>();
    private User _clientUser;
    private PropertyChangeSupport _changeSupport;
    private FileTransferController _fileTransferController;
    private Date _created;
    
    public AbstractChatRoom() {
        _changeSupport = new PropertyChangeSupport(this);
        _fileTransferController = new DefaultFileTransferController();
        // getCreatedDate reports when this object was built, and nothing else in the class changes
        // it.
        _created = new Date();
    }

    @Override
    public String getName() {
        return _name;
    }
    
    @Override
    public void setName(String name) {
        _name = name;
    }
    
    @Override
    public String getDnsName() {
        return _dnsName;
    }
    
    @Override
    public void setDnsName(String dnsName) {
        _dnsName = dnsName;
    }
    
    public void add(User user, UserPresence presence) {
        _users.put(user, presence);
        
        // The old value is null and the new value is the user, so PropertyChangeSupport fires this
        // event even when the user was already present. It only skips events whose old and new
        // values are non-null and equal.
        firePropertyChanged(PROP_USER_ADDED, null, user);
    }
    
    public void remove(User user) {
        _users.remove(user);
        
        // This event fires even when the user was not in the room, with the removed user as the
        // old value.
        firePropertyChanged(PROP_USER_REMOVED, user, null);
    }
    
    @Override
    public List<User> getUsers() {
        // Callers get a copy, so changing the list does not change membership. Its order follows
        // the HashMap and is not stable.
        return new ArrayList<>(_users.keySet());
    }
    
    public void setClientUser(User user) {
        _clientUser = user;
    }
    
    @Override
    public User getClientUser() {
        return _clientUser;
    }

    @Override
    public UserPresence getPresence(User user) {
        // Returns null for a user who is not in the room.
        return _users.get(user);
    }
    
    public void setPresence(User user, UserPresence presence) {
        // An unknown user is added here too, but listeners receive only PROP_USER_PRESENCE and
        // never PROP_USER_ADDED for that user.
        _users.put(user, presence);
        
        firePropertyChanged(PROP_USER_PRESENCE, null, user);
    }
    
    @Override
    public String getAlias(User user) {
        // For the client user with alias "bob" this gives "bob (you)", and other users get their
        // plain alias. user must not be null, because equals is called on it.
        return (user.equals(getClientUser())) ? String.format("%s (you)", user.getAlias()) : user.getAlias();
    }

    @Override
    public String getCreator() {
        // A fixed placeholder that subclasses may override.
        return "<unknown>";
    }

    @Override
    public Date getCreatedDate() {
        return _created;
    }
    
    @Override
    public void logMessage(LogMessageLevel level, OutputMessage chatMessage, Date date) {
        fireLogMessage(level, chatMessage, date);
    }
    
    @Override
    public void logMessage(LogMessageLevel level, OutputMessage chatMessage, Color color, Date date) {
        fireLogMessage(level, chatMessage, color, date);
    }
    
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }
    
    @Override
    public FileTransferController getFileTransferController() {
        return _fileTransferController;
    }

    protected void fireReceivedChatMessage(User user, OutputMessage chatMessage, Date date) {
        ChatMessagePropagator.chatMessage(this, user, chatMessage, date);
    }
    
    protected void fireLogMessage(LogMessageLevel level, OutputMessage chatMessage, Date date) {
        ChatMessagePropagator.logMessage(this, level, chatMessage, date);
    }    
    
    protected void fireLogMessage(LogMessageLevel level, OutputMessage chatMessage, Color color, Date date) {
        ChatMessagePropagator.logMessage(this, level, chatMessage, color, date);
    }
    
    protected void fireUserChanged(User user) {
        firePropertyChanged(PROP_USER_CHANGED, null, user);
    }

    protected void firePropertyChanged(String property, Object oldValue, Object newValue) {
        _changeSupport.firePropertyChange(property, oldValue, newValue);
    }
}
