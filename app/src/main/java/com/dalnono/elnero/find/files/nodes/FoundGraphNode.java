/*
 * Node for one searched graph file's result, named after the graph and holding one child per
 * matched part. Children come from FoundPartsChildFactory, which builds them in the background.
 * Each part becomes a FoundEntityNode or a FoundLinkNode carrying its snippet. The result object
 * is placed in the lookup, where the match-count property reads it. Both icons are loaded once and
 * shared by all instances through soft references.
 */
package com.dalnono.elnero.find.files.nodes;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.find.files.FindInFilesResult;
import com.dalnono.elnero.find.files.actions.MergeWithActiveGraphAction;
import com.dalnono.elnero.find.files.actions.OpenGraphAction;
import com.dalnono.elnero.typing.editing.propertygrid.PropertySheetFactory;

import java.awt.Image;
import java.beans.BeanInfo;
import java.lang.ref.SoftReference;
import java.util.List;

import javax.swing.Action;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.ImageUtilities;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class FoundGraphNode extends AbstractNode {
    /**
     * Static soft references let the loaded images be reclaimed under memory pressure and reloaded
     * on the next request.
     */
    private static SoftReference<Image> _icon16;
    private static SoftReference<Image> _icon32;
    
    public FoundGraphNode(FindInFilesResult result) {
        this(result, new InstanceContent());
    }

    public FoundGraphNode(FindInFilesResult result, InstanceContent content) {
        // The true flag makes the factory create children asynchronously, so a long list of parts
        // does not block the caller.
        super(Children.create(new FoundPartsChildFactory(result), true), new AbstractLookup(content));
        
        // TotalMatches reads the result back from this lookup, so it must stay here.
        content.add(result);
        content.add(this);

        setDisplayName(result.getGraphName());
    }

    @Override
    public Image getIcon(int type) {
        return getCachedImage(type);
    }

    @Override
    public Image getOpenedIcon(int type) {
        // The same image is used whether the node is open or closed.
        return getIcon(type);
    }
    
    private static Image getCachedImage(int type) {
        Image image;
        if(type == BeanInfo.ICON_COLOR_16x16 || type == BeanInfo.ICON_MONO_16x16) {
            // A cleared reference returns null, which triggers the reload below.
            image = _icon16 != null ? _icon16.get() : null;
            if(image == null) {
                image = ImageUtilities.loadImage("com/dalnono/elnero/find/resources/Graph.png", true);
                _icon16 = new SoftReference<>(image);
            }
        }
        else {
            // Any type other than the two 16x16 kinds uses the 32-pixel image.
            image = _icon32 != null ? _icon32.get() : null;
            if(image == null) {
                image = ImageUtilities.loadImage("com/dalnono/elnero/find/resources/Graph32.png", true);
                _icon32 = new SoftReference<>(image);
            }
        }
        return image;
    }
    
    @Override
    protected Sheet createSheet() {
        Sheet sheet = PropertySheetFactory.createDefaultSheet();
        GraphProperties.add(sheet, this);
        // Adds the match count beside the graph properties.
        PropertyUtils.addGraphFindProperties(sheet, this);
        return sheet;
    }
    
    @Override
    public Action[] getActions(boolean context) {
        return new Action[] {
            SystemAction.get(OpenGraphAction.class),
            SystemAction.get(MergeWithActiveGraphAction.class)
        };
    }
    
    @Override
    public Action getPreferredAction() {
        // Opening the graph is the default action.
        return SystemAction.get(OpenGraphAction.class);
    }
    
    private static class FoundPartsChildFactory extends ChildFactory<FindInFilesResult.Part> {
        private final FindInFilesResult _result;

        public FoundPartsChildFactory(FindInFilesResult result) {
            _result = result;
        }
        
        @Override
        protected boolean createKeys(List<FindInFilesResult.Part> toPopulate) {
            // Copies the matched parts as they are at this moment. Returning true marks the key
            // list as complete.
            toPopulate.addAll(_result.getMatchedParts());
            return true;
        }

        @Override
        protected Node createNodeForKey(FindInFilesResult.Part key) {
            ElneroPart part = key.getPart();
            // A part that is neither an entity nor a link yields null, so that key gets no child.
            if(part instanceof ElneroEntity) {
                return new FoundEntityNode((ElneroEntity)part, key.getMatchSnippet());
            }
            else if(part instanceof ElneroLink) {
                return new FoundLinkNode((ElneroLink)part, key.getMatchSnippet());
            }
            return null;
        }
    }
}
