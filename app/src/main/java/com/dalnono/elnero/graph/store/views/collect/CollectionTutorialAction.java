package com.dalnono.elnero.graph.store.views.collect;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * Explains collection nodes to the user. It is shown the first time a graph collects entities
 * into a collection node, and can be shown again on demand.
 */
public final class CollectionTutorialAction extends CallableSystemAction {

    @Override
    public void performAction() {
        // Uses the same method as the automatic showing, so title and text match.
        showTutorial();
    }

    /**
     * Collections are made while the view updates, so the message is queued for the event thread
     * and the caller does not wait for it.
     */
    public void showTutorial() {
        NotifyDescriptor nd = new NotifyDescriptor.Message(
                NbBundle.getMessage(CollectionTutorialAction.class, "CollectionTutorialAction.text"),
                NotifyDescriptor.INFORMATION_MESSAGE);
        nd.setTitle(NbBundle.getMessage(CollectionTutorialAction.class, "CollectionTutorialAction.title"));
        DialogDisplayer.getDefault().notifyLater(nd);
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(CollectionTutorialAction.class, "CTL_CollectionTutorialAction");
    }

    @Override
    public HelpCtx getHelpCtx() {
        // No help page for this action.
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        // False runs performAction on the calling thread; showTutorial only queues the message, so
        // the caller does not block.
        return false;
    }
}
