/*
 * Opens NodeEditor for the single selected element of the top graph. When exactly one entity is
 * selected, that entity is edited and links are ignored. Otherwise a link is edited only if
 * exactly one link is selected, so two entities plus one link still opens the link, while no
 * entities plus two links does nothing.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.ui.graph.GraphView;

import java.util.Set;

import javax.swing.SwingUtilities;

import org.openide.util.HelpCtx;

public class EditNodeAction extends TopGraphSelectionContextAction {

    @Override
    protected void actionPerformed(GraphView graphView) {
        GraphID graphID = getTopGraphID();
        GraphSelection selection = GraphSelection.forGraph(graphID);
        Set<EntityID> entities = selection.getSelectedModelEntities();
        if(entities.size() == 1){
            final EntityID entityID = entities.iterator().next();
            // Queued on the Swing event thread rather than opened inline; the final ID is captured
            // by the lambda.
            SwingUtilities.invokeLater(() -> NodeEditor.getDefault().edit(graphID, entityID));
        }else{
            Set<LinkID> links = selection.getSelectedModelLinks();
            if(links.size() == 1){
                final LinkID linkID = links.iterator().next();
                SwingUtilities.invokeLater(() -> NodeEditor.getDefault().edit(graphID, linkID));
            }
        }
    }
            
    @Override
    public String getName() {
        return "Properties...";
    }
    
    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/EditEntityNode.png";
    }


}
