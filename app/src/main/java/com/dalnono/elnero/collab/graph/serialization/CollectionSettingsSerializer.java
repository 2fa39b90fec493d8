/*
 * Converts collection settings to and from XML through a CollectionSettingsStub, creating a fresh
 * XmlSerializer on each call so no state is shared between calls. Writing first copies per-graph
 * values into the stub and then serializes the stub. Reading returns the stub rather than live
 * settings.
 */
package com.dalnono.elnero.collab.graph.serialization;

import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.views.collect.CollectionSettings;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.IOException;

public class CollectionSettingsSerializer {
    public CollectionSettingsSerializer() {
    }

    public CollectionSettingsStub read(String str) throws CollaborationException {
        try {
            XmlSerializer persister = new XmlSerializer();
            return persister.read(CollectionSettingsStub.class, str);
        } catch (Exception ex) {
            throw new CollaborationException(ex, true);
        }
    }

    public String toString(GraphID graphID, CollectionSettings settings) throws CollaborationException {
        CollectionSettingsStub stub = new CollectionSettingsStub();
        stub.setEnabled(settings.isEnabled(graphID));
        stub.setMinEntities(settings.getMinRequiredEntitiesPerNode(graphID));
        // The ratio is read without the graph ID, unlike the enabled flag and the minimum entity
        // count.
        stub.setRatio(settings.getRuleRatio());
        return this.toString(stub);
    }

    public String toString(CollectionSettingsStub settings) throws CollaborationException {
        try {
            XmlSerializer persister = new XmlSerializer();
            return persister.toString(settings);
        } catch (IOException ex) {
            throw new CollaborationException(ex, true);
        }
    }
}
