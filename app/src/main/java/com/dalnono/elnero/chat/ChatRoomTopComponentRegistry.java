package com.dalnono.elnero.chat;

import com.dalnono.elnero.chatapi.ChatRoom;

import java.util.Set;

import org.openide.util.Lookup;
import org.openide.windows.TopComponent;

/**
 * Chat room registry whose rooms belong to open windows; the one registered in the global Lookup is
 * the default, else the window-system backed one.
 */
public abstract class ChatRoomTopComponentRegistry implements ChatRoomRegistry
{
    private static ChatRoomTopComponentRegistry _default;

    public static synchronized ChatRoomTopComponentRegistry getDefault()
    {
        // Resolved once and cached, so a registry added to the Lookup later is not picked up.
        // synchronized keeps concurrent first calls from creating two.
        if(_default == null)
        {
            _default = Lookup.getDefault().lookup(ChatRoomTopComponentRegistry.class);
            if(_default == null)
                _default = new DefaultChatRoomRegistry();
        }
        return _default;
    }

    public abstract TopComponent getActiveChatRoomTopComponent();

    public abstract Set<TopComponent> getChatRoomTopComponents();

    public abstract ChatRoom getChatRoom(TopComponent topComponent);

    public abstract void forceUpdate();
}
