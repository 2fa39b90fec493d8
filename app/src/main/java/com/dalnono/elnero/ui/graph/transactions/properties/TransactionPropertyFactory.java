/*
 * Builds property-sheet properties that record edits as transactions. Each property from the
 * default factory is wrapped in an entity or link transaction property whenever its data can be
 * resolved to an entity or link, and all wrappers share one batcher.
 */
package com.dalnono.elnero.ui.graph.transactions.properties;

import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.GraphLink;
import com.dalnono.elnero.core.GraphPart;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.editing.UnsupportedEditorException;
import com.dalnono.elnero.typing.editing.propertygrid.editors.DefaultPropertyFactory;

import org.openide.nodes.Node;

public class TransactionPropertyFactory extends DefaultPropertyFactory{
    private final TransactionPropertyBatcher _batcher;

    public TransactionPropertyFactory(GraphID graphID) {
        // One batcher serves every property this factory creates, so edits on one graph go through
        // a single batcher.
        _batcher = new TransactionPropertyBatcher(graphID);
    }

    @Override
    public Node.Property<?> createProperty(DisplayDescriptor descriptor, DataSource data) throws UnsupportedEditorException {
        Node.Property prop = super.createProperty(descriptor, data);
        // Data that maps to a graph part is resolved to the underlying entity or link through the
        // store helper.
        GraphPart part = GraphStoreHelper.getPart(data);
        if(part != null){
            if(part instanceof GraphEntity){
                ElneroEntity entity = GraphStoreHelper.getEntity((GraphEntity) part);
                prop = new TransactionEntityProperty(prop, entity, descriptor, _batcher);
            }
            else if(part instanceof GraphLink){
                ElneroLink link = GraphStoreHelper.getLink((GraphLink) part);
                prop = new TransactionLinkProperty(prop, link, descriptor, _batcher);
            }
        }else{
            // Otherwise the data itself is checked for being an entity or a link.
            if(data instanceof ElneroEntity){
                prop = new TransactionEntityProperty(prop, (ElneroEntity)data, descriptor, _batcher);
            }
            else if(data instanceof ElneroLink){
                prop = new TransactionLinkProperty(prop, (ElneroLink)data, descriptor, _batcher);
            }
        }
        // Data that is neither an entity nor a link gets the plain default property back.
        return prop;
    }

}
