/*
 * Opens a modal Entity Manager dialog containing an EntityManagerForm and a single Close button.
 * The dialog is always built and shown on the Swing event thread, and the caller waits until it
 * returns.
 */
package com.dalnono.elnero.entity.manager;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;

public final class ShowEnitityManagerAction extends CallableSystemAction
{

    public void performAction()
    {
        // This check is needed because invokeAndWait throws an Error when it is called from the
        // event thread itself.
        if(SwingUtilities.isEventDispatchThread())
            performImpl();
        else
        {
            try
            {
                // Blocks the calling thread until performImpl finishes on the event thread.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        performImpl();
                    }
                });
            }
            catch (InterruptedException ex)
            {
                // An interruption or a failure inside performImpl is only reported, not rethrown.
                Exceptions.printStackTrace(ex);
            }
            catch (InvocationTargetException ex)
            {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    private void performImpl()
    {
        EntityManagerForm leftPanel = new EntityManagerForm();

        JButton closeButton = new JButton("Close");
        
        // Close is both the only option and the initial value, so it is the default button of the
        // modal dialog.
        DialogDescriptor nd = new DialogDescriptor(leftPanel, "Entity Manager", true, new JButton[]{closeButton}, closeButton, 0, HelpCtx.DEFAULT_HELP, null);

        DialogDisplayer.getDefault().notify(nd);
    }

    public String getName()
    {
        return "Manage Entities";
    }

    public HelpCtx getHelpCtx()
    {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected String iconResource()
    {
        // Classpath resource path to the icon for menus and toolbars.
        return "com/dalnono/elnero/entity/manager/resources/EntityManager.png";
    }
}
