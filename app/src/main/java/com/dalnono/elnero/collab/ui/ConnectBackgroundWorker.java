/*
 * Connects to a collaboration room as background work: the session info becomes a GraphChatRoom,
 * optionally bound to a graph, which is connected unless the work was cancelled.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.collab.graph.GraphChatRoom;
import com.dalnono.elnero.collab.session.CollaborationSessionInfo;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;
import com.dalnono.elnero.util.ui.BackgroundWorker;
import com.dalnono.elnero.util.ui.BackgroundWorkerHandle;

class ConnectBackgroundWorker implements BackgroundWorker{
    /**
     * Stays null with the no-argument constructor, and the room is then built with no graph.
     */
    private GraphDataObject _gdo = null;

    public ConnectBackgroundWorker() {
    }

    public ConnectBackgroundWorker(GraphDataObject gdo) {
        _gdo = gdo;
    }
    
    @Override
    public Object doWork(Object op, BackgroundWorkerHandle handle) throws Exception 
    {
        CollaborationSessionInfo info = (CollaborationSessionInfo) op;
        
        GraphChatRoom room = new GraphChatRoom();
        room.setName(info.getRoomName());
        room.setDnsName(info.isUseDefaultServer() ? "" : info.getServer());
        if(_gdo != null)
            room.setGraphDataObject(_gdo);
        
        BackgroundWorkerCallback callback = new BackgroundWorkerCallback(room, handle);
        // When the work was cancelled, connect is skipped but the unconnected room is still
        // returned.
        if(!handle.isCancelled()){
            room.connect(info, callback);                    
        }
        
        return room;
    }
}
