/*
 * Sends the current graph selection into the active chat room as clickable messages.
 * actionPerformed finds the active chat room window and requires it to hold a GraphChatRoom and a
 * GraphViewCookie. It then reads the selected entities and links from that window's graph and
 * sends up to two messages, one for entities and one for links. Each message is a single chunk:
 * its text describes the items, and its listener selects them again when the link is clicked.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.chat.ChatRoomTopComponentRegistry;
import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.ChatRoomCookie;
import com.dalnono.elnero.collab.graph.GraphChatRoom;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.actions.TopGraphSelectionContextAction;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.output.MessageChunk;
import com.dalnono.elnero.util.output.MessageLinkListener;
import com.dalnono.elnero.util.output.OutputMessage;

import java.util.Set;

import org.openide.util.HelpCtx;
import org.openide.windows.TopComponent;

import dalrarel.A.J.SA;

public final class SelectedAction extends TopGraphSelectionContextAction {
    public SelectedAction() {
        putValue(SHORT_DESCRIPTION, "Send selection as a chat message");
    }
    
    public String getName() {
        return Bundle.CTL_SelectedAction();
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/collab/resources/Highlight.png";
    }

    @Override
    protected void actionPerformed(GraphView graphView) {
        //check if the active TC is a chat room
        TopComponent chatRoomTC = ChatRoomTopComponentRegistry.getDefault().getActiveChatRoomTopComponent();
        // A null room, whether from no active chat window or from a window without a
        // ChatRoomCookie, also fails the instanceof test below, so one check covers both cases.
        ChatRoom chatRoom = getChatRoom(chatRoomTC);
        if(chatRoom instanceof GraphChatRoom){
            GraphChatRoom graphChatRoom = (GraphChatRoom) chatRoom;
            
            GraphViewCookie cookie = chatRoomTC.getLookup().lookup(GraphViewCookie.class);
            if(cookie != null){
                // The graph is taken from the chat window's own GraphViewCookie, so the selection
                // sent belongs to the graph tied to that chat room.
                SA graph = cookie.getGraphView().getViewGraph();
                GraphID graphID = GraphIDProvider.forGraph(graph);
                GraphSelection selection = GraphSelection.forGraph(graphID);
                //get selected entities
                Set<EntityID> selectedEntities = selection.getSelectedModelEntities();
                // Empty sets are skipped so no empty message is sent. When both entities and links
                // are selected, two separate messages go out, with entities first.
                if(!selectedEntities.isEmpty()){
                    
                    SelectEntitiesListener listener = new SelectEntitiesListener(graphChatRoom, selectedEntities);
                    String text = GraphTransactionHelper.getDescriptionForEntityIDs(graphID, selectedEntities, false);
                    sendSelection(text, listener, chatRoom);
                }
                
                //get selected links
                Set<LinkID> selectedLinks = selection.getSelectedModelLinks();
                if(!selectedLinks.isEmpty()){
                    SelectLinksListener listener = new SelectLinksListener(graphChatRoom, selectedLinks);
                    String text = GraphTransactionHelper.getDescriptionForLinkIDs(graphID, selectedLinks, false);
                    sendSelection(text, listener, chatRoom);
                }
            }
        }
    }
    
    /**
     * Wraps the description and the listener into one MessageChunk, so the whole text acts as the
     * link. The message is then sent as the room's own client user.
     */
    private void sendSelection(String description, MessageLinkListener listener, ChatRoom chatRoom){
        OutputMessage msg = new OutputMessage();
        MessageChunk chunk = new MessageChunk(description, listener);    
        msg.addChunk(chunk);
        chatRoom.sendChat(chatRoom.getClientUser(), msg);
    }
    
    /**
     * Returns null when the component is null or has no ChatRoomCookie in its lookup.
     */
    private ChatRoom getChatRoom(TopComponent topComponent){
        ChatRoom chatRoom = null;
        if(topComponent != null){
            ChatRoomCookie chatRoomCookie = topComponent.getLookup().lookup(ChatRoomCookie.class);
            if(chatRoomCookie != null)
                chatRoom = chatRoomCookie.getChatRoom();
        }
        
        return chatRoom;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
}
