/*
 * Leaf node that shows one entity found by a find-in-files search. Its name is the entity's
 * display string and its tooltip is the match snippet. Its lookup carries the entity, the node
 * itself and, when the registry knows the type, the entity's spec. The property sheet combines the
 * entity's own properties with a find-info snippet property.
 */
package com.dalnono.elnero.find.files.nodes;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.find.files.actions.SelectNodesAction;
import com.dalnono.elnero.imgfactory.parts.EntityImageFactory;
import com.dalnono.elnero.ui.graph.nodes.EntityProperties;

import java.awt.Image;
import java.beans.BeanInfo;

import javax.swing.Action;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Sheet;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class FoundEntityNode extends AbstractNode {
    private ElneroEntity _entity;
    private String _snippet;
    
    public FoundEntityNode(ElneroEntity entity, String snippet) {
        // Supplies a fresh InstanceContent to back the lookup; the three-argument form lets a
        // caller pass its own.
        this(entity, snippet, new InstanceContent());
    }

    public FoundEntityNode(ElneroEntity entity, String snippet, InstanceContent content) {
        // The lookup wraps the content before anything is added, and later additions to the
        // content appear in it.
        super(Children.LEAF, new AbstractLookup(content));
        
        _entity = entity;
        _snippet = snippet;

        content.add(_entity);
        content.add(this);
        
        // The spec is added only when the registry finds it, so lookup users must cope with its
        // absence.
        ElneroEntitySpec spec = getEntitySpec();
        if(spec != null) {
            content.add(spec);
        }
        

        EntityRegistry registry = EntityRegistry.getDefault();
        String name = InheritanceHelper.getDisplayString(registry, _entity);
        setDisplayName(name);
        setShortDescription(snippet);
    }

    @Override
    public Image getIcon(int type) {
        // The image is requested from the factory on every call; nothing is cached here.
        return EntityImageFactory.getDefault().getImage(_entity, -1, getSize(type), null);
    }

    private int getSize(int type) {
        // Both 16x16 icon kinds, colour and mono, map to 16; every other kind gets 32.
        if(type == BeanInfo.ICON_COLOR_16x16 || type == BeanInfo.ICON_MONO_16x16) {
            return 16;
        }
        return 32;
    }
    
    @Override
    protected Sheet createSheet() {
        // The find-info snippet set is added on top of the entity sheet.
        Sheet sheet = EntityProperties.createSheetNoLinkInfo(this, _entity, getEntitySpec());
        PropertyUtils.addPartFindProperties(sheet, this, _snippet);
        return sheet;
    }    
    
    private ElneroEntitySpec getEntitySpec() {
        EntityRegistry registry = EntityRegistry.getDefault();
        // Looked up by type name on each call; the result is null for an unknown type.
        return registry.get(_entity.getTypeName());
    }
    
    @Override
    public Action[] getActions(boolean context) {
        return new Action[]{
            SystemAction.get(SelectNodesAction.class)
        };
    }
    
    @Override
    public Action getPreferredAction() {
        // Selecting is also the default action, as on double-click.
        return SystemAction.get(SelectNodesAction.class);
    }
}
