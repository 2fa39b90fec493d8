/*
 * Shares the graph open in a top component by creating a collaboration chat room for it through a
 * modal dialog. performAction builds a ShareGraphFormContainer around the graph's data object,
 * wires the Connect and Cancel buttons, and shows the dialog; Connect starts the form's background
 * worker. When the worker completes, the listener registers a close handler, marks the room
 * initialized, closes the dialog, adds the room to the session registry and refreshes the chat
 * window. The action is enabled only for components that do not already hold a chat room.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.chat.ChatRoomTopComponentRegistry;
import com.dalnono.elnero.chatapi.ChatRoomCookie;
import com.dalnono.elnero.chatapi.session.ChatSessionRegistry;
import com.dalnono.elnero.collab.graph.GraphChatRoom;
import com.dalnono.elnero.ui.graph.actions.TopGraphAction;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.windows.TopComponent;

public class ShareCurrentGraphAction extends TopGraphAction {
    @Override
    protected void actionPerformed(TopComponent tc) {
        performAction(tc);
    }    

    public void performAction(TopComponent tc) {
        GraphDataObject gdo = tc.getLookup().lookup(GraphDataObject.class);
        if (gdo != null) {
            ShareGraphFormContainer formContainer = new ShareGraphFormContainer(gdo);
            
            // This one-element array is shared with the container because the listeners below are
            // built before the dialog exists. It is filled after createDialog, and each listener
            // reads slot 0 only when a click or a completion happens.
            final Dialog[] dialogHolder = formContainer.getDialogHolder();
            final ShareNewGraphForm form = formContainer.getForm();
            final JButton connectButton = formContainer.getConnectButton();
            final JButton cancelButton = formContainer.getCancelButton();
            
            formContainer.addBackgroundWorkerListener(new SharedGraphBackgroundWorkerListener(formContainer) {
                @Override
                public void workerCompleted(Object result) {
                    // The worker's result is cast to GraphChatRoom; any other type throws
                    // ClassCastException.
                    GraphChatRoom room = (GraphChatRoom) result;
                    PropertyChangeListener closeHandler = new ChatRoomCloseHandler(room);
                    ChatRoomTopComponentRegistry.getDefault().addPropertyChangeListener(closeHandler);

                    // Initialization is marked complete right away, because this graph is already
                    // open. ShareNewGraphAction instead waits for a graphLoadingDone event.
                    room.initializationComplete();

                    dialogHolder[0].setVisible(false);
                    dialogHolder[0].dispose();

                    // The room goes into the session registry only after the dialog is closed, and
                    // forceUpdate then refreshes the chat window to show it.
                    ChatSessionRegistry.getDefault().addChatRoom(room);
                    ChatWindowController.get().forceUpdate();
                }
            });

            ActionListener connectListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // One listener serves both buttons and branches on the event source. Connect
                    // is disabled so the worker cannot start twice; the container also toggles it
                    // on ERROR_STATE changes.
                    if (e.getSource() == connectButton) {
                        connectButton.setEnabled(false);
                        form.start("Establishing collaboration session...");
                    } else if (e.getSource() == cancelButton) {
                        // Cancel is disabled at once. If the worker is running, it is asked to
                        // stop and the dialog stays open; otherwise the dialog is closed here.
                        cancelButton.setEnabled(false);
                        if (form.isBusy()) {
                            form.cancel();
                        } else {
                            dialogHolder[0].setVisible(false);
                            dialogHolder[0].dispose();
                        }
                    }
                }
            };
            DialogDescriptor dd = new DialogDescriptor(form, String.format("Sharing Current Graph: %s",gdo.getName()), true, new Object[]{connectButton, cancelButton}, connectButton, DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, connectListener);
            Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
            dialogHolder[0] = dialog;

            // Using the preferred size as the minimum keeps the dialog from shrinking below its
            // laid-out content.
            dialog.setMinimumSize(dialog.getPreferredSize());
            // The dialog is modal, so setVisible blocks until it closes, and storeInfo then runs
            // whether the user connected or cancelled.
            dialog.setVisible(true);
            form.storeInfo();
        }
    }

    @Override
    public String getName() {
        return Bundle.CTL_ShareCurrentGraph();
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/collab/resources/ChatSession.png";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean isEnabled(TopComponent tc) {
        boolean enabled = false;
        if (tc != null) {
            ChatRoomCookie cookie = tc.getLookup().lookup(ChatRoomCookie.class);
            enabled = cookie == null;
        }
        return enabled;
    }
}
