/*
 * Represents one graph entity as a leaf node with a checkbox, used in the filter dialog's list.
 * The node holds only the graph and entity IDs and reads the entity, its type and its display name
 * from the graph stores each time they are asked for. Its lookup carries the IDs, a GraphEntity,
 * the checkbox support and two converters that produce the entity and its spec lazily when looked
 * up. The checked state lives in the node, starts true, and is read by the dialog when the user
 * confirms.
 */
package com.dalnono.elnero.automation.actions.userfilter;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.imgfactory.parts.EntityImageFactory;
import com.dalnono.elnero.typing.editing.propertygrid.PropertySheetFactory;
import com.dalnono.elnero.ui.graph.nodes.EntityProperties;
import com.dalnono.elnero.ui.graph.nodes.NodeConverterKey;

import java.awt.Image;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.beans.BeanInfo;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.explorer.view.CheckableNode;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Sheet;
import org.openide.util.Exceptions;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class EntityNode extends AbstractNode
{
    private final GraphID _graphID;
    private final EntityID _entityID;
    /**
     * Every node starts checked; CheckSupport reads and writes this field.
     */
    private boolean _selected = true;
    
    public EntityNode(GraphID graphID, EntityID entityID)
    {
        this(graphID, entityID, new InstanceContent());
    }

    protected EntityNode(GraphID graphID, EntityID entityID, InstanceContent ic)
    {
        // The lookup is backed by the given InstanceContent, so whatever is added below becomes
        // visible through getLookup().
        super(Children.LEAF, new AbstractLookup(ic));
        _graphID = graphID;
        _entityID = entityID;
        ic.add(entityID);
        ic.add(graphID);
        ic.add(new CheckSupport());
        // Registered with converters so that the ElneroEntity and ElneroEntitySpec are computed
        // only when someone looks them up. Both keys wrap this node.
        ic.add(new NodeConverterKey(this), EntityNodeToElneroEntityConverter.instance());
        ic.add(new NodeConverterKey(this), EntityNodeToEntitySpecConverter.instance());
        ic.add(new GraphEntity(_graphID, _entityID));
    }

    public GraphID getGraphID()
    {
        return _graphID;
    }

    public EntityID getEntityID()
    {
        return _entityID;
    }
    
    @Override
    public Image getIcon(int type)
    {
        return EntityImageFactory.forGraph(_graphID).getImage(getEntity(),
                -1, getSize(type), null);
    }
    
    public ElneroEntity getEntity()
    {
        // Fetched from the graph store on each call; the node caches no entity.
        return GraphStoreHelper.getEntity(_graphID, _entityID);
    }

    /**
     * Returns null when the graph store cannot be read, after reporting the error.
     */
    public String getEntityType()
    {
        String type = null;
        try
        {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
            GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
            type = dataReader.getEntityType(_entityID);
        }
        catch (GraphStoreException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        return type;
    }
    
    /**
     * Resolves the entity's type name through the graph's entity registry.
     */
    public ElneroEntitySpec getEntitySpec()
    {
        String type = getEntityType();
        EntityRegistry registry = getRegistry();

        return registry.get(type);
    }
    
    private EntityRegistry getRegistry()
    {
        return EntityRegistry.forGraphID(_graphID);
    }

    /**
     * Maps BeanInfo icon kinds to a pixel size: the two 16x16 kinds give 16, and every other kind
     * gives 32.
     */
    private int getSize(int type)
    {
        int size = 32;
        switch (type)
        {
            case BeanInfo.ICON_COLOR_16x16:
            case BeanInfo.ICON_MONO_16x16:
                size = 16;
                break;
        }
        return size;
    }
    
    @Override
    public String getDisplayName()
    {
        return InheritanceHelper.getDisplayString(getRegistry(), getEntity());
    }
    
    /**
     * The preferred action runs on the node's default gesture and centres the topmost graph view
     * on this entity.
     */
    @Override
    public Action getPreferredAction()
    {
        return new NavigateToViewAction();
    }

    @Override
    public Transferable clipboardCopy() throws IOException
    {
        return super.clipboardCopy();
    }
    
    @Override
    public Action[] getActions(boolean context) {
        return null;
    }
    
    /**
     * Adds type, incoming-link and outgoing-link properties to the sheet's default set.
     */
    @Override
    protected Sheet createSheet()
    {
        Sheet sheet = PropertySheetFactory.createDefaultSheet();
        Sheet.Set defaultSet = sheet.get("");
        defaultSet.put(new EntityProperties.Type(this));
        defaultSet.put(new EntityProperties.IncomingLinks(this));
        defaultSet.put(new EntityProperties.OutgoingLinks(this));
        sheet.put(defaultSet);
        return sheet;
    }
    
    @Override
    public String toString() 
    {
        return InheritanceHelper.getDisplayString(getRegistry(), getEntity());
    }

    /**
     * Checkbox support placed in the node's lookup; the dialog finds it there to read the checked
     * state.
     */
    private class CheckSupport implements CheckableNode {

        /**
         * Whether the node can be checked.
         *
         * @return true if it can, false otherwise
         */
        @Override
        public boolean isCheckable() {
            return true;
        }

        /**
         * Whether the checkbox can be enabled.
         *
         * @return true if it can, false otherwise
         */
        @Override
        public boolean isCheckEnabled() {
            return true;
        }

        /**
         * Whether the checkbox is checked. This method must return a non-null value.
         *
         * @return true if it is checked, false otherwise
         */
        @Override
        public Boolean isSelected() {
            return _selected ;
        }

        /**
         * Change the current selected state of the checkbox.
         *
         * @param value whether the checkbox should be selected.
         */
        @Override
        public void setSelected(Boolean value) {
            // An icon change is fired only when the state actually changes, so listening views
            // know to repaint.
            if (_selected != value) {
                _selected = value;
                fireIconChange();
            }
        }

    }
    
    /**
     * Navigates in whichever graph view is topmost, using the entity's ID. If the entity can no
     * longer be read, nothing happens.
     */
    private class NavigateToViewAction extends AbstractAction
    {
        public NavigateToViewAction()
        {
            super("Navigate to");
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            ElneroEntity entity = getEntity();
            if (entity != null)
                EntityNodeHelper.navigateTo(entity.getID());
        }
    }
}
