/*
 * Orders users for display: users with equal ids tie. When built with a chat room, the room's
 * client user leads and the others group by presence. Alias order settles the rest.
 */
package com.dalnono.elnero.chatapi.user;

import com.dalnono.elnero.chatapi.ChatRoom;

import java.util.Comparator;

public class UserComparator implements Comparator<User>
{
    private ChatRoom _chatRoom;
    
    public UserComparator()
    {
        // Without a room, only alias order is used.
        this(null);
    }

    public UserComparator(ChatRoom chatRoom)
    {
        this._chatRoom = chatRoom;
    }

    @Override
    public int compare(User user1, User user2)
    {
        if(user1.equals(user2))
        {
            return 0;
        }
        
        // With a chat room: the client user comes first, then users are ordered by presence
        if(_chatRoom != null)
        {
            User clientUser = _chatRoom.getClientUser();
            if(user1.equals(clientUser))
                return -1;
            
            if(user2.equals(clientUser))
                return 1;
            
            UserPresence user1Presence = _chatRoom.getPresence(user1);
            UserPresence user2Presence = _chatRoom.getPresence(user2);
            if(user1Presence != user2Presence)
            {
                // Enum declaration order applies, so, for example, a BUSY user sorts before an
                // AWAY user.
                return user1Presence.compareTo(user2Presence);
            }
        }
        
        return user1.getAlias().compareTo(user2.getAlias());
    }
    
}
