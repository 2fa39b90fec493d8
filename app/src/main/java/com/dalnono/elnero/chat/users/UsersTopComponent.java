/*
 * Window that shows the users of the active chat room in a UsersPanel and is never persisted.
 * Opening the window registers a listener on the chat-room registry and passes the current active
 * room to the panel. Registry events for an active-room change send the newly active room through
 * onChatRoomChanged, the only path into the panel. Closing removes the listener and clears the
 * panel by passing null.
 */
package com.dalnono.elnero.chat.users;

import com.dalnono.elnero.chat.ChatRoomTopComponentRegistry;
import com.dalnono.elnero.chatapi.ChatRoom;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.UIManager;

import org.openide.windows.RetainLocation;
import org.openide.windows.TopComponent;

/**
 * UsersWindowAction looks the window up by this preferredID.
 */
@TopComponent.Description(
     preferredID = "UsersTopComponent",
 iconBase="",
 persistenceType = TopComponent.PERSISTENCE_NEVER
)
@RetainLocation(value = "ElneroSatellite")
public final class UsersTopComponent extends TopComponent {
    private final UsersPanel _usersPanel;
    private ChatRoomRegistryListener _registryListener;

    public UsersTopComponent() {
        initComponents();
        setName(Bundle.CTL_UsersTopComponent());

        setToolTipText(Bundle.HINT_UsersTopComponent());
        // BorderLayout replaces the GroupLayout set in initComponents, so the single added panel
        // fills the window.
        setLayout(new BorderLayout());

        // The window and the panel share one background taken from a look-and-feel key.
        Color bg = UIManager.getLookAndFeelDefaults().getColor("collaboration-user-window-background");
        setBackground(bg);

        _usersPanel = new UsersPanel();
        _usersPanel.setBackground(bg);
        add(_usersPanel);
    }

    private void initComponents() {
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }

    @Override
    public void componentOpened() {
        _registryListener = new ChatRoomRegistryListener();
        ChatRoomTopComponentRegistry registry = ChatRoomTopComponentRegistry.getDefault();
        registry.addPropertyChangeListener(_registryListener);

        ChatRoom chatRoom = registry.getActiveChatRoom();
        // With no active room the panel keeps its state, which after a close is the cleared state.
        if(chatRoom != null) {
            onChatRoomChanged(chatRoom);
        }
    }

    @Override
    public void componentClosed() {
        ChatRoomTopComponentRegistry registry = ChatRoomTopComponentRegistry.getDefault();
        // The listener is detached before the panel is cleared, so no registry event can give it a
        // room again after closing.
        registry.removePropertyChangeListener(_registryListener);
        _registryListener = null;
        onChatRoomChanged(null);


    }

    /**
     * Only a version key is written.
     */
    void writeProperties(Properties p) {
        p.setProperty("version", "1.0");
    }

    void readProperties(Properties p) {
        p.getProperty("version");
    }

    protected void onChatRoomChanged(ChatRoom chatRoom) {
        _usersPanel.setChatRoom(chatRoom);
    }

    private class ChatRoomRegistryListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Other registry properties are ignored; the room is read from the registry, not from
            // the event.
            if("chatRoomActiveChanged".equals(evt.getPropertyName())) {
                onChatRoomChanged(ChatRoomTopComponentRegistry.getDefault().getActiveChatRoom());
            }
        }
    }
}
