/*
 * Shows a chat room's conversation in a NetBeans output pane with timestamps and colors, and lists
 * the room's file transfers and add-on components above an input field for sending chat. Listeners
 * on the file transfer controller, the add-ons registry, the room's connection status and the
 * global keyboard focus manager are attached in addNotify and detached in removeNotify, so they
 * are active only while the panel is displayable. Each send raises a messages-in-transit count,
 * and each echo of the client user's own message lowers it. A one-shot 15-second timer clears any
 * count left over, and the count drives the input's progress animation. Connection changes enable
 * or disable the input, and keys typed while the output has focus are sent into the input.
 */
package com.dalnono.elnero.chat.box;

import com.dalnono.elnero.chat.files.FileReceivePanel;
import com.dalnono.elnero.chat.files.FileSendPanel;
import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.conn.ConnectionStatus;
import com.dalnono.elnero.chatapi.conn.ConnectionStatusEvent;
import com.dalnono.elnero.chatapi.conn.ConnectionStatusListener;
import com.dalnono.elnero.chatapi.file.FileTransferController;
import com.dalnono.elnero.chatapi.file.receive.FileReceiveOperation;
import com.dalnono.elnero.chatapi.file.send.FileSendOperation;
import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.chatapi.user.User;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.output.OutputMessage;
import com.dalnono.elnero.util.ui.output.PrintMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyEventDispatcher;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.openide.windows.IOColorPrint;
import org.openide.windows.IOContainer;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;
import org.openide.windows.WindowManager;

/**
 * This panel displays the chat text output as well as any files that are being transferred.
 *
 */
public class ChatHistoryPanel extends JPanel
{
    private ChatRoom _chatRoom;
    private ChatOutputPanel _chatOutputPanel;
    private InputOutput _chatOutput;
    private FileTransferListener _fileTransferListener;
    private JPanel _filesPanel;
    private AddOnsListener _addOnsListener;
    private JPanel _addOnsPanel;
    private ChatInputPanel _chatInput;
    /**
     * Last time string printed; printTime compares against it to print a repeated minute in a
     * different color, and chat and log lines share it.
     */
    private String _previousTimeStr;
    /**
     * Sent messages whose echo has not yet arrived; chatMessage only decrements it while it is
     * positive, and the timeout sets it back to zero.
     */
    private int _messagesInTransit = 0;
    /**
     * One-shot 15000 ms timer (setRepeats(false) in the constructor); it is restarted on each send
     * and on each echo that leaves messages pending, and it zeroes the count if no echo arrives in
     * time.
     */
    private Timer _transitTimeoutTimer = new Timer(1000 * 15, new TransitTimeoutListener());
    private ConnectionStatusListener _connListener = new ConnectionListener();
    /**
     * Created anew in each addListeners call and set to null in removeListeners.
     */
    private OutputKeyDispatcher _outputKeyDispatcher;

    public ChatHistoryPanel(ChatRoom chatRoom)
    {
        _transitTimeoutTimer.setRepeats(false);
        setLayout(new BorderLayout());

        _chatRoom = chatRoom;

        // The output panel is wrapped as the container of a NetBeans InputOutput named ChatOutput
        // with no toolbar actions; all printing goes through _chatOutput.
        _chatOutputPanel = new ChatOutputPanel();
        IOContainer container = IOContainer.create(_chatOutputPanel);
        _chatOutput = IOProvider.getDefault().getIO("ChatOutput", new Action[]{}, container);
        add(_chatOutputPanel);
        try
        {
            // Clears the pane before any line is printed; an IOException is only reported.
            _chatOutput.getOut().reset();
        }
        catch (IOException ex)
        {
            NormalException.showStackTrace(ex);
        }

        // The output fills CENTER (the default constraint of add), add-ons sit NORTH, and the
        // south holds the vertically stacked file transfer rows above the input field.
        JPanel filesWrapper = new JPanel(new BorderLayout());
        _addOnsPanel = new JPanel();
        _addOnsPanel.setBackground(Color.WHITE);
        _addOnsPanel.setLayout(new BoxLayout(_addOnsPanel, BoxLayout.Y_AXIS));
        add(_addOnsPanel, BorderLayout.NORTH);
        _filesPanel = new JPanel();
        _filesPanel.setLayout(new BoxLayout(_filesPanel, BoxLayout.Y_AXIS));
        filesWrapper.add(_filesPanel, BorderLayout.SOUTH);
        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.add(filesWrapper);
        _chatInput = new ChatInputPanel();
        _chatInput.addChatListener(new ChatInputListener());
        bottomPanel.add(_chatInput, BorderLayout.SOUTH);
        add(bottomPanel, BorderLayout.SOUTH);
    }

    private void addListeners()
    {
        FileTransferController fileTransferController = _chatRoom.getFileTransferController();
        if(fileTransferController != null)
        {
            _fileTransferListener = new FileTransferListener();
            fileTransferController.addPropertyChangeListener(_fileTransferListener);

            // Builds rows for transfers that already exist, because the listener only reports
            // later additions and discards.
            refreshFiles();
        }
        ChatWindowAddOns addOns = ChatWindowAddOns.getDefault();
        // Fills the add-on area once before listening, since AddOnsListener only rebuilds it on a
        // change.
        refreshAddOns(addOns);
        _addOnsListener = new AddOnsListener();
        addOns.addPropertyChangeListener(_chatRoom, _addOnsListener);

        // The count restarts at zero each time the panel is shown; the timer itself is not touched
        // here.
        _messagesInTransit = 0;
        _chatRoom.addConnectionStatusListener(_connListener);
        _outputKeyDispatcher = new OutputKeyDispatcher();
        // Registered with the global focus manager, so it sees every key event in the application
        // until removeListeners unregisters it.
        DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(_outputKeyDispatcher);
    }

    private void removeListeners()
    {
        FileTransferController fileTransferController = _chatRoom.getFileTransferController();
        if(fileTransferController != null)
        {
            fileTransferController.removePropertyChangeListener(_fileTransferListener);
            _fileTransferListener = null;
        }
        // The file and add-on rows are emptied here and rebuilt by addListeners, so no stale rows
        // survive a hide and show cycle.
        _filesPanel.removeAll();
        
        ChatWindowAddOns addOns = ChatWindowAddOns.getDefault();
        addOns.removePropertyChangeListener(_chatRoom, _addOnsListener);
        _addOnsListener = null;
        _addOnsPanel.removeAll();

        _chatRoom.removeConnectionStatusListener(_connListener);
        DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(_outputKeyDispatcher);
        _outputKeyDispatcher = null;
    }

    public void requestInputFocus()
    {
        _chatInput.requestFocusInWindow();
    }

    @Override
    public void addNotify()
    {
        super.addNotify();
        // Listeners are attached only once the panel is displayable, and updateChatEnabled then
        // syncs the input with the current connection state, because status changes before this
        // point were not heard.
        addListeners();
        updateChatEnabled();
    }

    @Override
    public void removeNotify()
    {
        super.removeNotify();
        removeListeners();
    }

    /**
     * Prints one chat line as time, alias and message. A line from the client user counts as the
     * echo of one sent message: with 2 in transit the count drops to 1 and the timeout restarts,
     * while with 1 it drops to 0 and the timer stops, which lets the input's animation fade out.
     */
    public void chatMessage(User user, OutputMessage message, Date date)
    {
        if(_chatRoom.getClientUser().equals(user))
        {
            if(_messagesInTransit > 0)
                _messagesInTransit--;
            if(_messagesInTransit > 0)
                _transitTimeoutTimer.restart();
            else if(_transitTimeoutTimer.isRunning())
                _transitTimeoutTimer.stop();
            
            _chatInput.setMessagesInTransit(_messagesInTransit);
        }
        
        try
        {
            printTime(date);

            // The colors come from bundle strings decoded with Color.decode; the room supplies the
            // alias shown for the user.
            IOColorPrint.print(_chatOutput, _chatRoom.getAlias(user) + ": " , Color.decode(Bundle.CTL_UserNameColor()));
            PrintMessage.printMessage(message, Color.decode(Bundle.CTL_ChatColor()), _chatOutput, Color.decode(Bundle.CTL_LinkColor()));
            // Ends the entry with a line break so the next entry starts on its own line.
            _chatOutput.getOut().println();
        }
        catch (IOException ex)
        {
            NormalException.showStackTrace(ex);
        }
    }

    /**
     * Maps each known level to its color from the bundle; any other level falls back to black.
     */
    public void logMessage(LogMessageLevel level, OutputMessage message, Date date)
    {
        Color color;
        switch(level)
        {
            case Debug:
                color = Color.decode(Bundle.CTL_LogDebugColor());
                break;
            case Info:
                color = Color.decode(Bundle.CTL_LogInfoColor());
                break;
            case Warning:
                color = Color.decode(Bundle.CTL_LogWarningColor());
                break;
            case Error:
                color = Color.decode(Bundle.CTL_LogErrorColor());
                break;
            default:
                color = Color.BLACK;
        }
        logMessage(level, message, color, date);
    }

    /**
     * Prints the same layout as a chat line but without an alias; level is not used in this
     * overload, only color.
     */
    public void logMessage(LogMessageLevel level, OutputMessage message, Color color, Date date)
    {
        try
        {
            printTime(date);
            
            PrintMessage.printMessage(message, color, _chatOutput, Color.decode(Bundle.CTL_LinkColor()));
            _chatOutput.getOut().println();
        }
        catch (IOException ex)
        {
            NormalException.showStackTrace(ex);
        }
    }

    /**
     * Prints the time as 12-hour hh:mm with an AM/PM marker, followed by spaces as padding before
     * the text; a null date means now. When the string matches the previous one, for example two
     * lines in the same minute, the second is printed in white instead of the time color.
     */
    private void printTime(Date date) throws IOException, NumberFormatException
    {
        if(date == null)
            date = new Date();
        String timeStr = new SimpleDateFormat("hh:mm a   ").format(date);
        Color color;
        if(timeStr.equals(_previousTimeStr))
            color = Color.WHITE;
        else
            color = Color.decode(Bundle.CTL_TimeColor());
        _previousTimeStr = timeStr;
        IOColorPrint.print(_chatOutput, timeStr, color);
    }

    /**
     * Takes text submitted from the input and sends it as the client user's chat, then raises the
     * transit count and restarts the 15-second timeout.
     */
    private class ChatInputListener implements InputListener
    {
        public void inputMessage(String message)
        {
            OutputMessage chatMessage = new OutputMessage(message);
            _chatRoom.sendChat(_chatRoom.getClientUser(), chatMessage);

            // A message equal to this literal adds one extra to the count, so its echo leaves one
            // message pending and only the timeout clears it.
            if("!test the transmit progress timeout!".equals(message))
                _messagesInTransit++;
            // The pre-increment passes the new value, so the first send reports 1 and starts the
            // input animation.
            _chatInput.setMessagesInTransit(++_messagesInTransit);
            _transitTimeoutTimer.restart();
        }
    }

    
    /**
     * Rebuilds the files area from the controller, adding send operations first and then receive
     * operations; nothing is added when the room has no controller.
     */
    private void refreshFiles()
    {
        _filesPanel.removeAll();
        FileTransferController fileTransferController = _chatRoom.getFileTransferController();
        if(fileTransferController != null)
        {
            List<FileSendOperation> fileSendOperations = fileTransferController.getFileSendOperations();
            for (FileSendOperation fileSendOperation : fileSendOperations)
            {
                addFilePanel(fileSendOperation);
            }
            
            List<FileReceiveOperation> fileReceiveOperations = fileTransferController.getFileReceiveOperations();
            for (FileReceiveOperation fileReceiveOperation : fileReceiveOperations)
            {
                addFilePanel(fileReceiveOperation);
            }

        }
    }
    
    private void addFilePanel(FileSendOperation fileSendOperation)
    {
        FileSendPanel fileSendPanel = new FileSendPanel(_chatRoom.getFileTransferController(), fileSendOperation);
        _filesPanel.add(fileSendPanel);
        // Validates the whole panel so the south area grows to fit the new row.
        validate();
        repaint();
    }

    private void addFilePanel(FileReceiveOperation fileReceiveOperation)
    {
        FileReceivePanel fileReceivePanel = new FileReceivePanel(_chatRoom.getFileTransferController(), fileReceiveOperation);
        _filesPanel.add(fileReceivePanel);
        validate();
        repaint();
    }

    /**
     * Removes the first FileSendPanel whose operation equals the given one; receive rows are
     * skipped.
     */
    private void removeFilePanel(FileSendOperation fileSendOperation)
    {
        FileSendPanel panelToRemove = null;
        Component[] filePanels = _filesPanel.getComponents();
        for (Component filePanel : filePanels)
        {
            if(filePanel instanceof FileSendPanel)
            {
                FileSendPanel fileSendPanel = (FileSendPanel)filePanel;
                if(fileSendOperation.equals(fileSendPanel.getFileSendOperation()))
                {
                    panelToRemove = fileSendPanel;
                    break;
                }
            }
        }
        _filesPanel.remove(panelToRemove);
        validate();
        repaint();
    }

    /**
     * Same search as the send variant, but over FileReceivePanel rows only.
     */
    private void removeFilePanel(FileReceiveOperation fileReceiveOperation)
    {
        FileReceivePanel panelToRemove = null;
        Component[] filePanels = _filesPanel.getComponents();
        for (Component filePanel : filePanels)
        {
            if(filePanel instanceof FileReceivePanel)
            {
                FileReceivePanel fileReceivePanel = (FileReceivePanel)filePanel;
                if(fileReceiveOperation.equals(fileReceivePanel.getFileReceiveOperation()))
                {
                    panelToRemove = fileReceivePanel;
                    break;
                }
            }
        }
        _filesPanel.remove(panelToRemove);
        validate();
        repaint();
    }
    
    /**
     * Replaces every add-on row with the registry's current components for this room, in the
     * registry's order.
     */
    private void refreshAddOns(ChatWindowAddOns addOns)
    {
        _addOnsPanel.removeAll();
        for (Component addOn : addOns.get(_chatRoom))
        {
            _addOnsPanel.add(addOn);
        }
        validate();
        repaint();
    }

    /**
     * The input is enabled only when ConnectionStatus.isConnected accepts the current status. On
     * disconnect the text is backed up only while the field is still enabled, so a second
     * disconnected status cannot overwrite the backup with the status text. For example, typing
     * "hi" and then losing the connection stores "hi" and shows the status name in parentheses,
     * and the next connected status restores "hi".
     */
    private void updateChatEnabled()
    {
        ConnectionStatus connStatus = _chatRoom.getConnectionStatus();
        boolean enable = ConnectionStatus.isConnected(connStatus);
        if(enable)
        {
            if(!_chatInput.isChatEnabled())
                _chatInput.restoreText();
        }
        else
        {
            if(_chatInput.isChatEnabled())
                _chatInput.backupText();
            _chatInput.setText("(" + connStatus.getDisplayName() + ")");
        }
        _chatInput.setChatEnabled(enable);
    }

    /**
     * Turns controller events into row changes: a new operation arrives as the event's new value,
     * a discarded one as its old value, and other property names are ignored.
     */
    private class FileTransferListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            if ("newFileSendOperation".equals(evt.getPropertyName()))
            {
                FileSendOperation operation = (FileSendOperation) evt.getNewValue();
                addFilePanel(operation);
            }
            else if ("discardFileSendOperation".equals(evt.getPropertyName()))
            {
                FileSendOperation operation = (FileSendOperation) evt.getOldValue();
                removeFilePanel(operation);
            }
            else if ("newFileReceiveOperation".equals(evt.getPropertyName()))
            {
                FileReceiveOperation operation = (FileReceiveOperation) evt.getNewValue();
                addFilePanel(operation);
            }
            else if ("discardFileReceiveOperation".equals(evt.getPropertyName()))
            {
                FileReceiveOperation operation = (FileReceiveOperation) evt.getOldValue();
                removeFilePanel(operation);
            }
        }
    }

    private class AddOnsListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Ignores which component changed and rebuilds the whole list, so added and removed
            // events are handled alike.
            refreshAddOns(ChatWindowAddOns.getDefault());
        }

    }

    private class TransitTimeoutListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Runs 15 seconds after the last restart if no echo has arrived, and treats every
            // pending message as done so the input animation fades out.
            _messagesInTransit = 0;
            _chatInput.setMessagesInTransit(_messagesInTransit);
        }
    }

    private class ConnectionListener implements ConnectionStatusListener
    {
        public void statusChanged(ConnectionStatusEvent evt)
        {
            updateChatEnabled();
        }
    }

    private class OutputKeyDispatcher implements KeyEventDispatcher
    {
        public boolean dispatchKeyEvent(KeyEvent e)
        {
            final char keyChar = e.getKeyChar();
            // Only KEY_TYPED events with a defined character (0xFFFF is KeyEvent.CHAR_UNDEFINED)
            // and no Alt, Ctrl or Meta modifier are taken, so modified keystrokes still reach
            // their normal handlers.
            if (e.getID() == KeyEvent.KEY_TYPED &&
                keyChar != 0xFFFF &&
                !e.isAltDown() &&
                !e.isControlDown() &&
                !e.isMetaDown())
            {
                // Focus is read from the NetBeans main window, and an event is taken only when
                // that focus lies inside this panel's output.
                Component focusOwner = WindowManager.getDefault().getMainWindow().getFocusOwner();
                if(focusOwner != null && _chatOutputPanel.isAncestorOf(focusOwner))
                {
                    // The focus change and the append run later on the event thread, after the
                    // current dispatch has finished.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            _chatInput.requestFocusInWindow();
                            _chatInput.addCharacter(keyChar);
                        }
                    }
                    );
                    
                    // Returning true consumes the event, so the output never receives the
                    // character and it is not typed twice.
                    return true;
                }
            }
            return false;
        }
    }
}
