/*
 * Shows EditDialogDescriptor instances as modal OK/Cancel dialogs that close on OK only once the
 * descriptor's current panel validates, and passes every other descriptor to a delegate displayer.
 * The delegate comes from the constructor or, when that is null, is loaded by class name through
 * the ClassLoader found in the default Lookup and then cached. createDialog wraps the descriptor's
 * DialogDescriptor, installs a button listener that calls tryClose, and lets the delegate build
 * the real dialog. notify shows that dialog, disposes it and returns the descriptor's value.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;

public class EditDialogDisplayer extends DialogDisplayer
{

    /**
     * Static, so it is shared by all instances, and each constructor call sets it, null included.
     */
    private static DialogDisplayer _displayer;

    public EditDialogDisplayer()
    {
        this(null);
    }

    public EditDialogDisplayer(DialogDisplayer delegate)
    {
        _displayer = delegate;
    }

    /**
     * Creates the platform dialog displayer through reflection on first use. Any failure is
     * printed and null is returned, so the next call tries again.
     */
    private DialogDisplayer displayer()
    {
        if (_displayer == null)
        {
            ClassLoader loader = Lookup.getDefault().lookup(ClassLoader.class);
            try
            {
                Class clazz = loader.loadClass("org.netbeans.core.windows.services.DialogDisplayerImpl");
                _displayer = (DialogDisplayer) clazz.newInstance();
            }
            catch (InstantiationException ex)
            {
                Exceptions.printStackTrace(ex);
            }
            catch (IllegalAccessException ex)
            {
                Exceptions.printStackTrace(ex);
            }
            catch (ClassNotFoundException ex)
            {
                Exceptions.printStackTrace(ex);
            }
        }
        return _displayer;
    }

    @Override
    public Object notify(NotifyDescriptor descriptor)
    {
        // The cast selects the EditDialogDescriptor overload at compile time, so this call does
        // not recurse into itself.
        if (descriptor instanceof EditDialogDescriptor)
        {
            return notify((EditDialogDescriptor) descriptor);
        }
        else
        {
            return displayer().notify(descriptor);
        }
    }

    @Override
    public Dialog createDialog(DialogDescriptor descriptor)
    {
        if (descriptor instanceof EditDialogDescriptor)
        {
            return createDialog((EditDialogDescriptor) descriptor);
        }
        else
        {
            return displayer().createDialog(descriptor);
        }
    }

    /**
     * The dialog is modal, so setVisible blocks until it closes. It is disposed even if showing
     * throws, and the value returned is the option recorded by the button listener.
     */
    public Object notify(final EditDialogDescriptor descriptor)
    {
        Dialog dlg = createDialog(descriptor);
        try
        {
            dlg.setVisible(true);
        }
        finally
        {
            dlg.dispose();
        }
        return descriptor.getValue();
    }

    public Dialog createDialog(final EditDialogDescriptor descriptor)
    {
        final DialogDescriptor dd = descriptor.createDialogDescriptor();

        // A one-element array lets the listener reach the dialog, which is created only after the
        // listener is installed.
        final Object[] array = new Object[1];
        ActionListener listener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The value is set before validation; if tryClose rejects an OK press, the
                // previous value is restored.
                Object previous = descriptor.getValue();
                descriptor.setValue(e.getSource());
                // Only OK is handled here; Cancel closes the dialog through the closing options
                // below.
                if (e.getSource() == DialogDescriptor.OK_OPTION)
                {
                    if (descriptor.tryClose())
                    {
                        Dialog dlg = (Dialog) array[0];
                        try
                        {
                            dlg.setVisible(false);
                        }
                        finally
                        {
                            dlg.dispose();
                        }
                    }
                    else
                    {
                        descriptor.setValue(previous);
                    }
                }
            }
        };
        dd.setButtonListener(listener);
        // OK is left out of the closing options, so the dialog stays open unless the listener
        // closes it after tryClose succeeds.
        dd.setClosingOptions(new Object[] { DialogDescriptor.CANCEL_OPTION });

        Dialog dialog = displayer().createDialog(dd);
        array[0] = dialog;
        
        // When the descriptor asks for it and the root pane has a default button, Enter in any
        // text field that already has an action listener also clicks that button.
        JRootPane rootpane = SwingUtilities.getRootPane(dialog);
        if(descriptor.enforceDefaultButton() && rootpane != null){
            final JButton button = rootpane.getDefaultButton();
            if(button != null){
                attachDefaultButtonFunction(rootpane.getComponents(), new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        button.doClick();
                    }                
                });
            }
        }
        
        return dialog;
    }

    /**
     * Recurses through JComponent children. A JTextField is checked first and its children are not
     * walked, and fields with no action listeners are skipped.
     */
    private void attachDefaultButtonFunction(Component[] components, ActionListener al){
        for(Component component : components){
            if(component instanceof JTextField){
                JTextField field = (JTextField) component;
                if(field.getActionListeners().length != 0){
                    field.addActionListener(al);
                }                
            }else if(component instanceof JComponent){
                attachDefaultButtonFunction(((JComponent) component).getComponents(), al);
            }            
        }
    }
}
