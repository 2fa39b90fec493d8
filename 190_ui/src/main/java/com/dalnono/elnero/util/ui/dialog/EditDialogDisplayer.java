/*
 * DialogDisplayer that shows EditDialogDescriptor instances itself and hands every other
 * descriptor to the platform's standard implementation. For an edit descriptor it builds the
 * delegate DialogDescriptor and intercepts OK, so the dialog closes only if tryClose succeeds. The
 * pressed button is recorded as the descriptor's value.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;

public class EditDialogDisplayer extends DialogDisplayer {

   /**
    * Static, so one delegate is shared by all instances. Each constructor call replaces it, and
    * when it is null displayer() loads it on first use.
    */
   private static DialogDisplayer _displayer;

   public EditDialogDisplayer() {
      this(null);
   }

   public EditDialogDisplayer(DialogDisplayer dialogDisplayer) {
      _displayer = dialogDisplayer;
   }

   private DialogDisplayer displayer() {
      if (_displayer == null) {
         // Loads the platform implementation class by name through the class loader found in
         // Lookup. On failure the exception is reported and null is returned.
         ClassLoader cl = Lookup.getDefault().lookup(ClassLoader.class);
         try {
            _displayer = (DialogDisplayer) cl.loadClass("org.netbeans.core.windows.services.DialogDisplayerImpl").newInstance();
         } catch (InstantiationException ex) {
            Exceptions.printStackTrace(ex);
         } catch (IllegalAccessException ex) {
            Exceptions.printStackTrace(ex);
         } catch (ClassNotFoundException ex) {
            Exceptions.printStackTrace(ex);
         }
      }
      return _displayer;
   }

   @Override
   public Object notify(NotifyDescriptor descriptor) {
      if (descriptor instanceof EditDialogDescriptor) {
         return notify((EditDialogDescriptor) descriptor);
      } else {
         return displayer().notify(descriptor);
      }
   }

   @Override
   public Dialog createDialog(DialogDescriptor descriptor) {
      if (descriptor instanceof EditDialogDescriptor) {
         return createDialog((EditDialogDescriptor) descriptor);
      } else {
         return displayer().createDialog(descriptor);
      }
   }

   /**
    * Blocks in setVisible while the modal dialog is open, then disposes it and returns the button
    * recorded by the listener.
    */
   public Object notify(EditDialogDescriptor descriptor) {
      Dialog dialog = createDialog(descriptor);
      try {
         dialog.setVisible(true);
      } finally {
         dialog.dispose();
      }
      return descriptor.getValue();
   }

   public Dialog createDialog(final EditDialogDescriptor descriptor) {
      final DialogDescriptor dlgDescriptor = descriptor.createDialogDescriptor();
      // A one-element holder lets the button listener reach the dialog, which is only created
      // after the listener is installed.
      final Object[] dialogHolder = new Object[1];
      dlgDescriptor.setButtonListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            descriptor.setValue(e.getSource());
            if (e.getSource() == DialogDescriptor.OK_OPTION) {
               if (descriptor.tryClose()) {
                  Dialog d = (Dialog) dialogHolder[0];
                  try {
                     d.setVisible(false);
                  } finally {
                     d.dispose();
                  }
               } else {
                  // Failed validation replaces the OK value with CLOSED_OPTION, so OK does not
                  // stay as the value while the dialog remains open.
                  descriptor.setValue(NotifyDescriptor.CLOSED_OPTION);
               }
            }
         }
      });
      // Only Cancel closes the dialog automatically; OK is not a closing option, so it closes only
      // through the listener above.
      dlgDescriptor.setClosingOptions(new Object[]{DialogDescriptor.CANCEL_OPTION});
      final Dialog dialog = displayer().createDialog(dlgDescriptor);
      dialogHolder[0] = dialog;
      return dialog;
   }
}
