/*
 * Gives each graph one cached property-sheet factory that records edits as transactions, as long
 * as the graph has a transactor.
 */
package com.dalnono.elnero.ui.graph.transactions.properties;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.typing.editing.propertygrid.PropertySheetFactory;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactor;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorRegistry;

public class TransactionPropertySheetFactories {
    /**
     * Synchronized so that two callers for the same graph cannot each build and store a separate
     * factory.
     */
    public static synchronized PropertySheetFactory get(GraphID graphID){
        PropertySheetFactory factory;

        GraphTransactor transactor = GraphTransactorRegistry.getDefault().get(graphID);
        if(transactor != null){
            GraphUserData gud = GraphUserData.forGraph(graphID);
            String key = PropertySheetFactory.class.getName();
            // The factory is cached in the graph's user data under the PropertySheetFactory class
            // name and built on first request.
            factory = (PropertySheetFactory) gud.get(key);
            if(factory == null){
                factory = new PropertySheetFactory(new TransactionPropertyFactory(graphID));
                gud.put(key, factory);
            }
        }else{
            // Graphs without a transactor fall back to the shared default factory, which records
            // no transactions.
            factory = PropertySheetFactory.getDefault();
        }
        return factory;
    }
}
