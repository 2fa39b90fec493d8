/*
 * Pastes graph data from the clipboard into a graph view: it takes the GraphML flavor from the
 * clipboard contents, converts it to a graph and copies that graph into the target. Subclasses
 * hook in through prePasteGraph and postPasteGraph, which perform calls before and after
 * pasteGraph with the same two graphs. A paste whose á() exceeds 50 needs the user's confirmation
 * first, and a wait cursor covers the whole run.
 */
package com.dalnono.elnero.ui.graph.clipboard;

import com.dalnono.elnero.ui.graph.CopyFactories;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.actions.CookieAction;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

import dalrarel.A.A.E;
import dalrarel.A.D.q;
import dalrarel.A.I.$A;
import dalrarel.A.I.QA;
import dalrarel.A.I.S;
import dalrarel.A.I.o;

/**
 * Action that pastes GraphML into the graph.
 *
 */
public abstract class AbstractGraphMLPasteAction extends CookieAction<GraphViewCookie> {
    public AbstractGraphMLPasteAction() {
        super(GraphViewCookie.class);
    }

    protected abstract void prePasteGraph(QA target, QA toPaste);

    protected abstract void postPasteGraph(QA target, QA toPaste);

    @Override
    protected void performAction(GraphViewCookie cookie) {
        JComponent control = cookie.getGraphView().getViewControl();
        // Controls that are not an S are ignored, so the action then does nothing.
        if (control instanceof S) {
            S viewControl = (S) control;
            perform(viewControl.H());
        }
    }

    public void perform(QA target) {
        try {
            // The wait cursor is hidden in the finally block, so every exit restores it, including
            // the early returns for a missing flavor or a cancelled dialog.
            WindowUtil.showWaitCursor();
            
            Transferable trans = getTransferable();
            if (trans != null) {
                if (!trans.isDataFlavorSupported(ElneroFlavor.graphMLFlavor)) {
                    return;
                }
                
                GraphML graphML = (GraphML) trans.getTransferData(ElneroFlavor.graphMLFlavor);
                QA toPaste = GraphMLConverter.convert(graphML);

                // Above 50 the user may cancel, which ends the paste with nothing changed. On OK
                // each node is visited in cursor order and passed to A with true from the 51st on,
                // so with 60 nodes, indices 0 to 49 get false and 50 to 59 get true.
                if (toPaste.á() > 50) {
                    NotifyDescriptor.Confirmation d = new NotifyDescriptor.Confirmation("Only 50 entities can be pasted in the free version of Elnero. Proceed with paste?", "Paste Limit Reached", NotifyDescriptor.OK_CANCEL_OPTION);
                    if(NotifyDescriptor.Confirmation.OK_OPTION.equals(DialogDisplayer.getDefault().notify(d))) {
                        toPaste.Ċ();
                        int i = 0;
                        for (E nc = toPaste.Ñ(); nc.ok(); nc.next(), i++) {
                            toPaste.A(nc.node(), i >= 50);
                        }
                        toPaste.Ĕ();
                    }else
                        return;
                }
                
                prePasteGraph(target, toPaste);
                pasteGraph(target, toPaste);
                postPasteGraph(target, toPaste);
            }
        } catch (UnsupportedFlavorException ex) {
            // An unsupported flavor is only logged, whereas a read failure below is shown to the
            // user as an error dialog.
            Exceptions.printStackTrace(ex);
        } catch (IOException ex) {
            NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Failed to create entities from text.\n" + ex.getMessage(), NotifyDescriptor.ERROR_MESSAGE);
            msg.setTitle("Paste Error");
            DialogDisplayer.getDefault().notify(msg);
        } finally {
            WindowUtil.hideWaitCursor();
        }
    }

    protected void pasteGraph(QA target, QA toPaste) {
        $A nf = target.Đ();
        o ef = target.Ė();

        // The copier's factory takes the target's Đ() and Ė() results, and the copy from toPaste
        // into target is bracketed by target.ã() and target.Ð().
        target.ã();
        q._E factory = CopyFactories.create(nf, ef, true);
        q copier = new q(factory);
        copier.A(toPaste, target);
        target.Ð();
    }

    private Transferable getTransferable() {
        Clipboard clipboard = getClipboard();
        // Returns null when no Clipboard is registered in the global Lookup, which perform treats
        // as nothing to paste.
        if (clipboard != null) {
            return clipboard.getContents(this);
        }
        return null;
    }

    private Clipboard getClipboard() {
        return (Clipboard) Lookup.getDefault().lookup(Clipboard.class);
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

}
