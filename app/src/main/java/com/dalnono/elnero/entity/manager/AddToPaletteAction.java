package com.dalnono.elnero.entity.manager;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;

import java.util.ArrayList;
import java.util.Collection;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

/**
 * This action can be enabled if one or more of the activated nodes have an
 * unregistered ElneroEntitySpec.
 */
public class AddToPaletteAction extends NodeAction
{


    /**
     * Collects the unregistered specs of the activated nodes and adds them to the registry.
     */
    @Override
    protected void performAction(Node[] nodes)
    {
        Collection<ElneroEntitySpec> entities = getNewDescriptors(getActivatedNodes());
        addToRegistry(entities);
    }

    @Override
    protected boolean enable(Node[] nodes)
    {
        Node[] actnodes = getActivatedNodes();
        if(actnodes.length > 0)
        {
            // Recomputed on every enablement check, so it costs one registry lookup per activated
            // node.
            Collection<ElneroEntitySpec> entities = getNewDescriptors(actnodes);
            return entities.size() > 0;
        }
        else
            return false;
    }

    protected void addToRegistry(Collection<ElneroEntitySpec> entities)
    {
        EntityRegistry registry = EntityRegistry.getDefault();
        for (ElneroEntitySpec entity : entities)
        {
            registry.put(entity);
        }
    }

    /**
     * Returns specs whose type name the default registry does not contain yet, in node order; a
     * node with no spec in its lookup is skipped.
     */
    protected Collection<ElneroEntitySpec> getNewDescriptors(Node[] nodes)
    {
        EntityRegistry registry = EntityRegistry.getDefault();
        Collection<ElneroEntitySpec> entities = new ArrayList<ElneroEntitySpec>();
        for (Node node : nodes)
        {
            ElneroEntitySpec spec = node.getLookup().lookup(ElneroEntitySpec.class);
            // Two nodes carrying the same unregistered type are both returned, since the result is
            // not de-duplicated.
            if(spec != null && !registry.contains(spec.getTypeName()))
            {
                entities.add(spec);
            }
        }
        return entities;
    }

    @Override
    public String getName()
    {
        return "Add to palette";
    }

    @Override
    public HelpCtx getHelpCtx()
    {
        return HelpCtx.DEFAULT_HELP;
    }
}
