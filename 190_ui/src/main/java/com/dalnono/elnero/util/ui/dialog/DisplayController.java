/*
 * Wraps a ready-made component as a validating wizard panel that shows it and neither reads nor
 * stores any settings.
 */
package com.dalnono.elnero.util.ui.dialog;

import javax.swing.JComponent;

import org.openide.WizardDescriptor;

public class DisplayController extends ValidatingController<JComponent> {
   private JComponent _component;

   public DisplayController(JComponent component) {
      _component = component;
   }

   @Override
   protected JComponent createComponent() {
      return _component;
   }


   @Override
   protected void readSettings(WizardDescriptor wiz) {
   }

   @Override
   protected void storeSettings(WizardDescriptor wiz) {
   }
}
