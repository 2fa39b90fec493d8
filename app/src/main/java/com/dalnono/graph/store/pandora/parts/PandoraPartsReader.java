/*
 * Holds the read-side search handles for one graph: one over the entity database and one over the
 * link database. The store calls the two connection setters after it opens and again with null
 * when it closes. Each non-null connection gets a fresh searcher from a new PandoraLuceneFactory,
 * and null clears the handle. Subclasses read through the getters and turn Guid collections into
 * long arrays with the helpers.
 */
package com.dalnono.graph.store.pandora.parts;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.Guid;
import com.velnoren.pandora.PandoraConnection;
import com.velnoren.pandora.PandoraSearch;
import com.velnoren.pandora.lucene.PandoraLuceneFactory;

import java.util.Collection;

public abstract class PandoraPartsReader {
    private final GraphID _id;
    private PandoraSearch _entitySearch;
    private PandoraSearch _linkSearch;
    
    public PandoraPartsReader(GraphID id) {
        _id = id;
    }
    
    public GraphID getGraphID(){
        return _id;
    }
    
    public PandoraSearch getEntitySearch() {
        return _entitySearch;
    }
    
    public PandoraSearch getLinkSearch() {
        return _linkSearch;
    }
    
    /**
     * Package-private, so only classes in this package, such as the store, can swap connections;
     * the getters return null before open and after close.
     */
    void setEntityConnection(PandoraConnection entityConn) {
        if(entityConn == null){
            _entitySearch = null;
        }else{
            PandoraLuceneFactory factory = new PandoraLuceneFactory();
            _entitySearch = factory.createSearcher(entityConn, true);
        }
    }

    void setLinkConnection(PandoraConnection linkConn) {
        if (linkConn == null) {
            _linkSearch = null;
        } else {
            PandoraLuceneFactory factory = new PandoraLuceneFactory();
            _linkSearch = factory.createSearcher(linkConn, true);
        }
    }
    
    /**
     * Sizes the array from size() and fills it in iteration order, so an empty collection gives an
     * empty array; for example, two Guids with values 5 and 9 give {5, 9}.
     */
    protected long[] toLongIDs(Collection<? extends Guid> guids) {
        long[] longIDs = new long[guids.size()];
        int num = 0;
        for (Guid guid : guids) {
            longIDs[num] = guid.getValue();
            num++;
        }
        return longIDs;
    }

    /**
     * Same traversal as toLongIDs, but it stores boxed Long values.
     */
    protected Long[] toLongObjIDs(Collection<? extends Guid> guids) {
        Long[] longIDs = new Long[guids.size()];
        int num = 0;
        for (Guid guid : guids) {
            longIDs[num] = guid.getValue();
            num++;
        }
        return longIDs;
    }
}
