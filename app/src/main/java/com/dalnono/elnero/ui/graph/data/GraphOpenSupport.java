/*
 * Opens and closes a graph file's editor through the NetBeans OpenSupport cookies. Opening records
 * the file in RecentFiles unless the data object is a template. It then builds the multi-view
 * component through GraphViewFactory with a CloseHandler, names it after the data object, and
 * opens the detail-views window group. canClose refuses to close while the data object is
 * modified, and CloseHandler resolves closing the views by asking the user to save, discard or
 * cancel.
 */
package com.dalnono.elnero.ui.graph.data;

import com.dalnono.elnero.ui.graph.impl.GraphViewFactory;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;

import org.netbeans.core.spi.multiview.CloseOperationHandler;
import org.netbeans.core.spi.multiview.CloseOperationState;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.cookies.CloseCookie;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileStateInvalidException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.OpenSupport;
import org.openide.util.Exceptions;
import org.openide.windows.CloneableTopComponent;
import org.openide.windows.TopComponentGroup;
import org.openide.windows.WindowManager;

class GraphOpenSupport extends OpenSupport implements OpenCookie, CloseCookie{
    public GraphOpenSupport(MultiDataObject.Entry entry) {
        super(entry);
    }

    @Override
    protected String messageOpened() {
        return "Opened";  
    }

    @Override
    protected String messageOpening() {
        return "Opening...";
    }
    
    protected GraphDataObject getGraphDataObject(){
        // Assumes the entry's data object is a GraphDataObject; any other type fails with a
        // ClassCastException.
        return (GraphDataObject) entry.getDataObject();
    }
    
    @Override
    protected CloneableTopComponent createCloneableTopComponent() {
        if(!entry.getDataObject().isTemplate()){
            try {
                // If the file's URL cannot be resolved, the error is only logged and the editor
                // still opens.
                RecentFiles.getInstance().addFile(entry.getFile().getURL().toString());
            } catch (FileStateInvalidException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        // CloseHandler is the handler the multi-view uses to resolve closing with unsaved changes.
        CloneableTopComponent tc = GraphViewFactory.createViews(entry.getDataObject(), new CloseHandler());
        if(tc != null) {
            tc.putClientProperty("selection", "always"); //NOI18N
            tc.setDisplayName(entry.getDataObject().getName());
            // open the detail views together with the graph
            TopComponentGroup group = WindowManager.getDefault().findTopComponentGroup("ElneroDetailViewsGroup");
            // The group is looked up by name and skipped when the window system does not define
            // it.
            if(group != null)
                group.open();
            return tc;
        }
        // A null from the factory is passed on, so no component opens.
        return null;
    }

    @Override
    protected boolean canClose() {
        // Any unsaved change blocks closing here.
        return !entry.getDataObject().isModified();
    }
    
    private static class CloseHandler implements CloseOperationHandler, Serializable {
        private static final long serialVersionUID = 1L;
        
        public boolean resolveCloseOperation(CloseOperationState[] elements) {
            // Works on a mutable copy so saved states can be removed while the original array
            // stays intact for the discard branch.
            List notSaved = new LinkedList(Arrays.asList(elements));
            while(!notSaved.isEmpty()){
                NotifyDescriptor desc = new NotifyDescriptor.Confirmation("Save before closing?");
                DialogDisplayer.getDefault().notify(desc);

                // The one-argument Confirmation offers Yes, No and Cancel. Any answer other than
                // Yes or No, including closing the dialog, cancels the close.
                if ( desc.getValue().equals(NotifyDescriptor.YES_OPTION) ) {
                    // save, and ask again for the ones that could not be saved
                    for(Iterator it = notSaved.iterator(); it.hasNext();){
                        CloseOperationState curState = (CloseOperationState) it.next();
                        Action proceedAction = curState.getProceedAction();
                        proceedAction.actionPerformed(
                            new ActionEvent(this,	ActionEvent.ACTION_PERFORMED,"dirty"));
                        // A proceed action that is still enabled afterwards is treated as not
                        // saved. Its state stays in the list, and the question is asked again on
                        // the next pass.
                        if(!proceedAction.isEnabled()){
                            it.remove();// saved, remove from list
                        }
                    }

                }
                else if ( desc.getValue().equals(NotifyDescriptor.NO_OPTION) ) {
                    // allow closing without saving
                    for (int i = 0; i < elements.length; i++) {
                        // Discard runs on every state in the original array, including states
                        // already saved on an earlier Yes pass.
                        CloseOperationState curState = elements[i];
                        Action discardAction = curState.getDiscardAction();
                        discardAction.actionPerformed(
                                new ActionEvent(this,	ActionEvent.ACTION_PERFORMED,"dirty"));
                    }
                    return true;
                }
                else {
                    // prevent closing.
                    return false;
                }
            }
            // Reached once every state's proceed action has become disabled, or at once when the
            // array is empty.
            return true;
        }
    }
}
