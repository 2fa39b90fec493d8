/*
 * Creates a new graph the way NewGraphAction does and shares it through a chat room given
 * beforehand.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.collab.graph.GraphChatRoom;
import com.dalnono.elnero.ui.graph.actions.NewGraphAction;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.io.IOException;

import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;

public class NewSharedGraphAction extends NewGraphAction {
    private GraphChatRoom _chatRoom;

    public void setChatRoom(GraphChatRoom chatRoom) {
        _chatRoom = chatRoom;
    }

    @Override
    protected DataObject getDataObject() throws DataObjectNotFoundException, IOException {
        // setChatRoom must be called first, since the room is used below without a null check; a
        // result that is not a GraphDataObject is returned without a room.
        final DataObject dob = super.getDataObject();
        
        if (dob instanceof GraphDataObject) {
            GraphDataObject gdo = ((GraphDataObject) dob);
            DataObjectUtils.attachGraphChatRoom(gdo, _chatRoom);
            _chatRoom.setGraphDataObject(gdo);
        }
        
        return dob;
    }
}
