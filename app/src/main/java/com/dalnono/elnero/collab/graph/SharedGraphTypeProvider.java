/*
 * Classifies a graph data object as "shared" when its lookup holds a ChatRoomCookie, and returns
 * null otherwise.
 */
package com.dalnono.elnero.collab.graph;

import com.dalnono.elnero.chatapi.ChatRoomCookie;
import com.dalnono.elnero.ui.graph.GraphTypeProvider;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;

public class SharedGraphTypeProvider implements GraphTypeProvider {
    public static final String SHARED = "shared";

    @Override
    public String getType(GraphDataObject gdo) {
        ChatRoomCookie cookie = gdo.getLookup().lookup(ChatRoomCookie.class);
        return cookie != null ? SHARED : null;
    }
}
