/*
 * Writes transform messages to an output tab named "Transform Output" and colours each line by
 * severity. write prints any text as given. writeWithEntities prints a message only when the
 * TransformFilterSettings flag for its severity is on. It builds the line from chunks, and the
 * chunk holding the entity description carries a SelectTransformEntitiesListener for the graph and
 * entity IDs. getIO keeps the tab behind a weak reference and opens, selects and resets a new tab
 * once that reference is empty. The tab's filter action edits the four severity flags, and its
 * clear action resets the tab and empties the message cache through TransformMessageCacheManager.
 */
package com.dalnono.elnero.transform.runner.impl;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.runner.TransformMessageWindow;
import com.dalnono.elnero.transform.runner.api.TransformMessageCacheManager;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.output.MessageChunk;
import com.dalnono.elnero.util.output.OutputMessage;
import com.dalnono.elnero.util.ui.output.PrintMessage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.UIManager;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.windows.IOColorPrint;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;

public class DefaultTransformMessageWindow extends TransformMessageWindow
{
    /**
     * Weak, so the tab can be collected when nothing else holds it; getIO then creates a fresh one
     * instead of keeping a stale tab alive.
     */
    private WeakReference<InputOutput> _io;

    @Override
    public void write(TransformMessage.Severity severity, String message)
    {
        InputOutput io = getIO();
        try
        {
            // No severity filter applies here; only the colour depends on severity.
            IOColorPrint.print(io, message + "\n", getColor(severity));
        }
        catch (IOException ex)
        {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    public void writeWithEntities(TransformMessage.Severity severity, String message, GraphID graphID, Map<EntityID, ElneroEntity> inputEntities)
    {
        InputOutput io = getIO();
        
        // Stays false for any severity outside the four cases, in which case nothing is printed.
        boolean display = false;
        switch (severity)
        {
            case Debug:
                display = TransformFilterSettings.isShowDebug();
                break;
            case Info:
                display = TransformFilterSettings.isShowInfo();
                break;
            case Warning:
                display = TransformFilterSettings.isShowWarning();
                break;
            case Error:
                display = TransformFilterSettings.isShowError();
                break;
        }

        // Messages tied to no input entity are not printed at all, even when their severity is
        // shown.
        if (display && !inputEntities.isEmpty())
        {
            SelectTransformEntitiesListener listener = new SelectTransformEntitiesListener(graphID, inputEntities.keySet());
            String description = GraphTransactionHelper.getDescriptionForEntities(graphID, inputEntities.values(), false);

            OutputMessage msg = new OutputMessage();
            String trim = message == null ? "" : message.trim();
            // Removes a period followed only by whitespace up to the end. After trim, that is just
            // the final period: "Done." becomes "Done", and "Done..." becomes "Done..".
            trim = trim.replaceAll("\\.(?=\\s*$)", "");
            DateTime logDate = new DateTime();
            // Prefix such as "[<local time>] WARNING ", built from the enum name in upper case.
            msg.addChunk(new MessageChunk(String.format("[%s] %s ", logDate.toLocalString(), severity.name().toUpperCase())));
            msg.addChunk(new MessageChunk(trim + " (from "));
            // When the description reads "entity Foo", "entity " is printed as plain text and only
            // "Foo" carries the listener. The full line is then "[time] INFO Done (from entity
            // Foo)".
            if (description.matches("^entity .+$"))
            {
                String entityStr = "entity ";
                msg.addChunk(new MessageChunk(entityStr));
                description = description.substring(entityStr.length());
            }
            msg.addChunk(new MessageChunk(description, listener));
            msg.addChunk(new MessageChunk(")"));
            
            try
            {
                PrintMessage.printMessage(msg, getColor(severity), io, getColor(severity));
                // The chunks end without a newline, so this println ends the line before the next
                // message.
                io.getOut().println();
            }
            catch (IOException | NumberFormatException ex)
            {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Synchronized so that two writers cannot both find the reference empty and each create and
     * reset a tab.
     */
    private synchronized InputOutput getIO()
    {
        InputOutput io = null;
        if(_io != null)
            io = _io.get();
        
        if(io == null)
        {
            io = IOProvider.getDefault().getIO("Transform Output", new Action[]{new TransformOutputFilterAction(), new TransformOutputClearAction()});
            // A newly obtained tab is brought forward and its content reset, so output starts
            // empty whenever the weak reference has been cleared.
            io.select();
            try
            {
                io.getOut().reset();
            }
            catch (IOException ex)
            {
                Exceptions.printStackTrace(ex);
            }
            
            _io = new WeakReference<InputOutput>(io);
        }
        return io;
    }
    
    public class TransformOutputFilterAction extends AbstractAction
    {
        public TransformOutputFilterAction()
        {
            putValue(NAME, "Filter Transform Messages");
            String desc = "Choose the types of transform messages to display";
            putValue(SHORT_DESCRIPTION, desc);
            putValue(SMALL_ICON, ImageUtilities.loadImageIcon("com/dalnono/elnero/collab/resources/Filter.png", true));
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The dialog is seeded with the current flags. Only OK writes them back, and the new
            // flags affect only later writeWithEntities calls, not lines already printed.
            TransformFilterOutputPanel panel = new TransformFilterOutputPanel();
            panel.setShowDebug(TransformFilterSettings.isShowDebug());
            panel.setShowInfo(TransformFilterSettings.isShowInfo());
            panel.setShowWarning(TransformFilterSettings.isShowWarning());
            panel.setShowError(TransformFilterSettings.isShowError());
            
            NotifyDescriptor nd = new DialogDescriptor(panel, "Choose messages to display");
            if(NotifyDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(nd)))
            {
                TransformFilterSettings.setShowDebug(panel.isShowDebug());
                TransformFilterSettings.setShowInfo(panel.isShowInfo());
                TransformFilterSettings.setShowWarning(panel.isShowWarning());
                TransformFilterSettings.setShowError(panel.isShowError());
            }
        }
    }
    
    public class TransformOutputClearAction extends AbstractAction
    {
        public TransformOutputClearAction()
        {
            putValue(NAME, "Clear Transform Messages");
            String desc = "Clear the transform messages";
            putValue(SHORT_DESCRIPTION, desc);
            putValue(SMALL_ICON, ImageUtilities.loadImageIcon("com/dalnono/elnero/transform/runner/resources/Clear.png", true));
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            InputOutput io = getIO();
            try
            {
                // The tab is reset before the cache is cleared; if the reset throws, the cache
                // keeps its messages and the exception is printed.
                io.getOut().reset();
                TransformMessageCacheManager.getDefault().clear();
            }
            catch (Exception ex)
            {
                Exceptions.printStackTrace(ex);
            }
        }
    }
    
    /**
     * Shared by both write paths. Black is the fallback when no case returns. The Error colour
     * comes from the look-and-feel key "7-red", and the Warning colour is a fixed hex value.
     */
    public static Color getColor(TransformMessage.Severity severity)
    {
        switch (severity)
        {
            case Debug:
                return Color.lightGray.darker();
            case Info:
                return Color.darkGray.brighter();
            case Warning:
                return Color.decode("#E18804");
            case Error:
                return UIManager.getLookAndFeelDefaults().getColor("7-red");
        }
        return Color.black;
    }
}
