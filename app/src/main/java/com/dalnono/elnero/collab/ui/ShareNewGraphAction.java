/*
 * Shares a brand-new graph as a collaboration session through a modal dialog. performAction sets
 * up a ShareGraphFormContainer with no data object, wires the Connect and Cancel buttons, and
 * shows the dialog; Connect starts the form's worker. When the worker finishes, the inner listener
 * registers the room and a close handler, then waits for a graphLoadingDone event that names the
 * room. Only then does it mark the room initialized and close the dialog, so the dialog stays open
 * until that graph has loaded.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.chat.ChatRoomTopComponentRegistry;
import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.ChatRoomCookie;
import com.dalnono.elnero.chatapi.session.ChatSessionRegistry;
import com.dalnono.elnero.collab.graph.GraphChatRoom;
import com.dalnono.elnero.ui.graph.GraphViewNotificationAdapter;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;

public final class ShareNewGraphAction implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
        performAction();
    }
    
    public void performAction() {
        ShareGraphFormContainer formContainer = new ShareGraphFormContainer();

        final ShareNewGraphForm form = formContainer.getForm();
        // Slot 0 is filled only after createDialog below; the listeners read it when events
        // arrive, by which time it is set.
        final Dialog[] dialog = formContainer.getDialogHolder();
        final JButton connectButton = formContainer.getConnectButton();
        final JButton cancelButton = formContainer.getCancelButton();

        formContainer.addBackgroundWorkerListener(new SharedGraphBackgroundWorkerListenerImpl(formContainer));
                
        ActionListener connectListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Connect is disabled so the worker starts only once; the container can enable it
                // again through ERROR_STATE changes.
                if(e.getSource() == connectButton){
                    connectButton.setEnabled(false);
                    form.start("Establishing collaboration session...");
                }else if(e.getSource() == cancelButton){
                    cancelButton.setEnabled(false);
                    // While the worker runs, Cancel only stops it and the dialog remains open;
                    // when the worker is idle, Cancel closes the dialog.
                    if(form.isBusy()){
                        form.cancel();
                    }else{
                        dialog[0].setVisible(false);
                        dialog[0].dispose();
                    }
                }
            }
        };
        
        DialogDescriptor dd = new DialogDescriptor(
            form, 
            "Share New Graph", 
            true,
            new Object[] {connectButton, cancelButton},
            connectButton, 
            DialogDescriptor.DEFAULT_ALIGN, 
            HelpCtx.DEFAULT_HELP, 
            connectListener);

        Dialog d = DialogDisplayer.getDefault().createDialog(dd);
        dialog[0] = d;

        d.setMinimumSize(d.getPreferredSize());
        
        // The dialog is modal, so this call blocks until it closes; storeInfo then runs on both
        // the connect and the cancel paths.
        d.setVisible(true);
        form.storeInfo();        
    }
    
    /**
     * Handles the finished connection for a new graph. Marking the room initialized and closing
     * the dialog are held back until the room's graph reports that it has loaded.
     */
    private class SharedGraphBackgroundWorkerListenerImpl extends SharedGraphBackgroundWorkerListener {
        private final Dialog[] _dialogHolder;

        public SharedGraphBackgroundWorkerListenerImpl (ShareGraphFormContainer shareGraphFormContainer) {
            super(shareGraphFormContainer);
            _dialogHolder = shareGraphFormContainer.getDialogHolder();
        }
        
        @Override
        public void workerCompleted(Object result) {
            // The worker's result is cast to GraphChatRoom; any other type throws
            // ClassCastException.
            final GraphChatRoom room = (GraphChatRoom) result;

            PropertyChangeListener closeHandler = new ChatRoomCloseHandler(room);
            ChatRoomTopComponentRegistry.getDefault().addPropertyChangeListener(closeHandler);

            PropertyChangeListener viewCreatedListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Acts only on a graphLoadingDone event whose new value is a GraphDataObject
                    // with a ChatRoomCookie holding this same room; other events and other graphs
                    // are ignored.
                    if (evt.getPropertyName().equals("graphLoadingDone")) {
                        Object newValue = evt.getNewValue();
                        if (newValue instanceof GraphDataObject) {                            
                            GraphDataObject gdo = (GraphDataObject) newValue;
                            ChatRoomCookie cookie = gdo.getLookup().lookup(ChatRoomCookie.class);
                            if(cookie != null){
                                ChatRoom chatRoom = cookie.getChatRoom();
                                if(chatRoom.equals(room)){
                                    // The listener removes itself first, so later load events
                                    // cannot repeat the initialization or close the disposed
                                    // dialog again.
                                    GraphViewNotificationAdapter.getDefault().removePropertyChangeListener(this);
                                    room.initializationComplete();

                                    _dialogHolder[0].setVisible(false);
                                    _dialogHolder[0].dispose();
                                }
                            }
                        }
                    }
                }
            };
            // Registered before the room goes into the session registry, so a load event raised
            // during or after that call is seen.
            GraphViewNotificationAdapter.getDefault().addPropertyChangeListener(viewCreatedListener);

            ChatSessionRegistry.getDefault().addChatRoom(room);
        }
    }
}
