/*
 * Defines what a chat room offers: its users and their presence, server details, sending chats and
 * notifications, local log messages, property change events and a per-room file transfer
 * controller. It extends ConnectionHandler, so every room also handles connecting and reports
 * connection status.
 */
package com.dalnono.elnero.chatapi;

import com.dalnono.elnero.chatapi.conn.ConnectionHandler;
import com.dalnono.elnero.chatapi.file.FileTransferController;
import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.chatapi.user.User;
import com.dalnono.elnero.chatapi.user.UserPresence;
import com.dalnono.elnero.util.output.OutputMessage;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.List;

/**
 * The general interface for chat room implementations.
 * 
 */
public interface ChatRoom extends ConnectionHandler {
    /**
     * These are the property names for events on a room's listeners. AbstractChatRoom fires the
     * first four and sends the user as the new value, or as the old value on removal.
     */
    static final String PROP_USER_ADDED = "chatRoomUserAdded";
    static final String PROP_USER_REMOVED = "chatRoomUserRemoved";
    static final String PROP_USER_PRESENCE = "chatRoomUserPresence";
    static final String PROP_USER_CHANGED = "chatRoomUserChanged";
    static final String PROP_SESSION_INFO_CHANGED = "chatRoomSessionInfoChanged";
    
    public String getName();
    public void setName(String name);
    
    public List<User> getUsers();
    public User getClientUser();
    
    public UserPresence getPresence(User user);
    /**
     * AbstractChatRoom appends " (you)" to the client user's alias.
     */
    public String getAlias(User user);
    
    public String getCreator();
    public Date getCreatedDate();
    
    public String getDnsName();
    public void setDnsName(String dnsName);
    
    public String getServerName();
    public String getServerVersion();
    public String getServerOSVersion();
    
    public void sendChat(User receiver, OutputMessage chatMessage);
    public void sendInfoNotification(String message);
    public void sendNotification(User to, String eventID, OutputMessage msg);
    public void setStatus(String message);
    
    public void logMessage(LogMessageLevel level, OutputMessage msg, Date date);
    public void logMessage(LogMessageLevel level, OutputMessage msg, Color color, Date date);
    
    public void addPropertyChangeListener(PropertyChangeListener listener);
    public void removePropertyChangeListener(PropertyChangeListener listener);
    
    public FileTransferController getFileTransferController();
    
    public void close();
}
