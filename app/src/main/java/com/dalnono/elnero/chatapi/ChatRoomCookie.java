package com.dalnono.elnero.chatapi;

import org.openide.nodes.Node;

/**
 * The ChatRoomCookie is a node cookie that allows us to access
 * the ChatRoom object from it's node
 * 
 */
public class ChatRoomCookie implements Node.Cookie {
    private ChatRoom _chatRoom;
    
    public ChatRoomCookie(ChatRoom chatRoom) {
        // The room given here is returned unchanged by getChatRoom, and may be null.
        _chatRoom = chatRoom;        
    }
    
    public ChatRoom getChatRoom() {
        return _chatRoom;
    }
}
