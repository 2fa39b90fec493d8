/*
 * Node action labelled "Attach" that adds files to a single selected AttachmentsNode. Both the
 * menu path (performAction) and the direct path (perform with a file list) wrap the node in a
 * one-element list and hand it to a private AbstractAddAttachmentsAction subclass. That subclass's
 * attachFile callbacks forward each file and its source URL to AttachmentsNode.addFile.
 */
package com.dalnono.elnero.typing.editing.attachments;

import com.dalnono.elnero.typing.editing.AbstractAddAttachmentsAction;
import com.dalnono.elnero.util.FastURL;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

public class AttachmentsAddAction extends NodeAction {
    private final NodeAddAttachmentsAction _delegate = new NodeAddAttachmentsAction();
    
    @Override
    public String getName() {
        return "Attach";
    }

    @Override
    public boolean enable(Node[] activatedNodes) {
        // Requires exactly one selected node, and it must be an AttachmentsNode, which is what
        // keeps the cast in performAction valid.
        return activatedNodes.length == 1 && activatedNodes[0] instanceof AttachmentsNode;
    }

    @Override
    public void performAction(Node[] activatedNodes) {
        AttachmentsNode attsNode = (AttachmentsNode) activatedNodes[0];
        final List attsNodes = new ArrayList(1);
        attsNodes.add(attsNode);
        // The node goes into a list because the delegate's attachFile overloads take either one
        // target object or a list of targets.
        _delegate.perform(attsNodes);
    }
    
    /**
     * Used when files are pasted onto an AttachmentsNode: the files are already known, so they go
     * straight to attachFiles.
     */
    public void perform(AttachmentsNode attsNode, List<File> files) {
        final List attsNodes = new ArrayList(1);
        attsNodes.add(attsNode);
        _delegate.attachFiles(attsNodes, files);
    }

    @Override
    protected boolean surviveFocusChange() {
        return false;
    }

    @Override
    protected boolean asynchronous() {
        return false;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    private class NodeAddAttachmentsAction extends AbstractAddAttachmentsAction {

        @Override
        public void attachFile(Object obj, File file, FastURL source) throws IOException {
            // Targets that are not AttachmentsNode instances are silently ignored, in this
            // overload and the list overload alike.
            if(obj instanceof AttachmentsNode){
                AttachmentsNode attsNode = (AttachmentsNode) obj;
                attsNode.addFile(file, source);
            }
        }

        @Override
        public void attachFile(List objs, File file, FastURL source) throws IOException {
            for (Object obj : objs) {
                if(obj instanceof AttachmentsNode){
                    AttachmentsNode attsNode = (AttachmentsNode) obj;
                    attsNode.addFile(file, source);
                }
            }
        }

        @Override
        public void done() {
        }
        
    }
}
